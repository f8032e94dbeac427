/*
 * Base for transports that link a sensor to the engine. Subclasses supply connect, close, write
 * and status over a writer of type T. Received bytes pass through onDataReceived to a native
 * handler. connectionStateChange runs the native state change, stores the result in the engine and
 * keeps the handshake flag in step, so subclasses call it when a link comes up or goes down.
 */
package cn.talvizo.psychology.mind.io;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.mind.Exception.EngineSensorException;
import cn.talvizo.psychology.mind.Exception.InvalidSensorStateException;
import cn.talvizo.psychology.mind.engine.Engine;

import java.io.IOException;
import java.util.Arrays;

public abstract class PsychologyDevice<T> implements DeviceDataListener {

    public final static int DEVICE_HAND_SHAKED = 0;

    public final static int DEVICE_NEED_HAND_SHAKE = 1;

    private int boundRate;

    private int mindHandle;

    public PsychologyDevice(int mindHandle){
        this.mindHandle = mindHandle;
    }

    /**
     * Must be set through setWriter before any subclass method that uses it.
     */
    public T writer;

    public void setWriter(T writer) {
        this.writer = writer;
    }

    private int handShakeStatus = DEVICE_NEED_HAND_SHAKE;


    public abstract boolean checkConnectionStatus();

    public abstract void connect(int baudRate) throws InvalidSensorStateException, IOException, EngineSensorException;

    public abstract void close();

    public abstract int write(byte[] buf) throws IOException;

    @Override
    public int onDataReceived(byte[] buf, int start, int len) {
        // Copies only the given range, so the native side gets an array of exactly len bytes; for
        // example, start 4 and len 6 pass elements 4 to 9.
        return dataReceived(Arrays.copyOfRange(buf, start, len + start));
    }

    private native int dataReceived(byte[] buf);

    public int getHandShakeStatus(){
        return this.handShakeStatus;
    }

    public native int connectionStateChange(boolean connected, int desiredState);

    public int connectionStateChange(boolean connected) throws InvalidSensorStateException, EngineSensorException {

        // States above 3 are replaced by 0 before being passed on, so 5 is sent as 0.
        int desiredState = Engine.getInstance().getState();

        if(desiredState > 3){
            desiredState =  0;
        }

        //native connect state change
        int ret = connectionStateChange(connected, desiredState);


        // The engine takes the returned state before the check below, so it is updated even when
        // an exception follows.
        Engine.getInstance().setState(ret);
        if(!connected)
        {
            this.handShakeStatus = DEVICE_NEED_HAND_SHAKE;

            Engine.getInstance().setDeviceBattery(-1);
        }


        // A result of 0 is always accepted. Example: with desired 2, a native result of 1 throws,
        // while 0 or 2 passes. When connected, the device is then marked handshaked and its serial
        // number becomes the context's device id.
        if(ret != desiredState && ret !=  0 ){

            throw new InvalidSensorStateException("Sensor state incorrect!");

        }else if(connected){
            this.handShakeStatus = DEVICE_HAND_SHAKED;
            TalvizoContext.getInstance().setDeviceId(Engine.getInstance().getDeviceUtils().getSerialNumber());
        }

        return ret;

    }

}
