/*
 * Carries six int HRV values between Engine and its listener: Engine passes a new one to native
 * getHrvData and then to onHrvData, and it can also move between processes as a Parcelable.
 */
package cn.talvizo.psychology.mind.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class HrvPower implements Parcelable {
    private int tp;
    private int vlf;
    private int lf;
    private int hf;
    private int vhf;
    private int time;

    /**
     * Reads the six fields in the order writeToParcel wrote them; changing one order without the
     * other mixes up the values.
     */
    protected HrvPower(Parcel in) {
        tp = in.readInt();
        vlf = in.readInt();
        lf = in.readInt();
        hf = in.readInt();
        vhf = in.readInt();
        time = in.readInt();
    }

    public HrvPower(){

    }


    public int getTp() {
        return tp;
    }

    public int getVlf() {
        return vlf;
    }

    public int getLf() {
        return lf;
    }

    public int getHf() {
        return hf;
    }

    public int getVhf() {
        return vhf;
    }

    public int getTime() {
        return time;
    }

    /**
     * time is the only field with a setter; in the Java code here the rest are set only from a
     * Parcel.
     */
    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tp);
        dest.writeInt(vlf);
        dest.writeInt(lf);
        dest.writeInt(hf);
        dest.writeInt(vhf);
        dest.writeInt(time);
    }

    public static final Creator<HrvPower> CREATOR = new Creator<HrvPower>() {
        @Override
        public HrvPower createFromParcel(Parcel in) {
            return new HrvPower(in);
        }

        @Override
        public HrvPower[] newArray(int size) {
            return new HrvPower[size];
        }
    };
}
