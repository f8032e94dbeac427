/*
 * Holds sixteen table ints, four range ints and a function code that Engine's native
 * getSensorTable and setSensorTable exchange by index, and can travel in a Parcel.
 */
package cn.talvizo.psychology.mind.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorTable implements Parcelable {
    public int[] sensorTable = new int[4 * 4];
    public int[] sensorRange = new int[4];
    public int function;

    public SensorTable() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Written as range, table, function; readFromParcel must read them in that same order.
        dest.writeIntArray(sensorRange);
        dest.writeIntArray(sensorTable);
        dest.writeInt(function);
    }

    public void readFromParcel(Parcel source) {
        // createIntArray makes new arrays sized as written, so the default 4 and 16 entry arrays
        // are replaced, not filled.
        sensorRange = source.createIntArray();
        sensorTable = source.createIntArray();
        function = source.readInt();
    }

    protected SensorTable(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<SensorTable> CREATOR = new Creator<SensorTable>() {
        @Override
        public SensorTable createFromParcel(Parcel source) {
            return new SensorTable(source);
        }

        @Override
        public SensorTable[] newArray(int size) {
            return new SensorTable[size];
        }
    };
}
