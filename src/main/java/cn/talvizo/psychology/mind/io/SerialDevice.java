/*
 * Connects to a USB serial sensor through the usb-serial driver library. connect opens the first
 * driver in the device list at the given baud rate, starts a SerialInputOutputManager on a
 * single-thread executor and then runs the base class state change. Incoming bytes reach
 * onDataReceived on the manager's thread, and writes are queued to the manager. close stops the
 * manager before closing the driver.
 */
package cn.talvizo.psychology.mind.io;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import cn.talvizo.psychology.mind.Exception.EngineSensorException;
import cn.talvizo.psychology.mind.Exception.InvalidSensorStateException;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerialDevice extends PsychologyDevice<SerialDevice.DeviceEntry> {

    public static final String TAG = "SerialDevice";

    /**
     * connect uses only the first entry; a null or empty list makes it throw before anything is
     * opened.
     */
    private List<DeviceEntry> deviceList;

    private UsbSerialDriver usbSerialDriver;

    private UsbManager mUsbManager;

    /**
     * Simple container for a UsbDevice and its driver.
     */
    public static class DeviceEntry {
        public UsbDevice device;
        public UsbSerialDriver driver;

        DeviceEntry(UsbDevice device, UsbSerialDriver driver) {
            this.device = device;
            this.driver = driver;
        }
    }

    /**
     * Tasks on one worker run one after another, so a newly submitted manager starts only once the
     * previous one's run has ended.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private SerialInputOutputManager mSerialIoManager;

    private final SerialInputOutputManager.Listener mListener =
            new SerialInputOutputManager.Listener() {

                @Override
                public void onRunError(Exception e) {
                    Log.d(TAG, "Runner stopped.");
                }

                @Override
                public void onNewData(final byte[] data) {
                    // Runs on the executor thread and forwards each whole chunk the manager read.
                    SerialDevice.this.onDataReceived(data, 0, data.length);
                }
            };


    public SerialDevice(int mindHandle) {
        super(mindHandle);
    }

    public SerialDevice(int mindHandle, UsbManager usbManager) {
        super(mindHandle);
        this.mUsbManager = usbManager;
    }

    /**
     * Reports connected whether or not a driver is open.
     */
    @Override
    public boolean checkConnectionStatus() {

        Log.d(TAG, "checkConnectionStatus() called");
        return true;
    }

    @Override
    public void connect(int baudRate) throws IOException {
        if(deviceList == null || deviceList.isEmpty()){
            throw  new IOException("No Device Detected");
        }

        usbSerialDriver = deviceList.get(0).driver;
        usbSerialDriver.open();
        usbSerialDriver.setBaudRate(baudRate);

        // Stopping first leaves only one manager reading the driver after a reconnect.
        stopIoManager();
        startIoManager();
        try {
            // An InvalidSensorStateException is only printed, so connect returns normally with the
            // driver open. An EngineSensorException becomes an IOException.
            connectionStateChange(true);
        } catch (EngineSensorException e) {
            e.printStackTrace();
            throw new IOException("Connection error");
        } catch (InvalidSensorStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {

        stopIoManager();
        if(usbSerialDriver != null){
            try {
                usbSerialDriver.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared even when close throws, so a second close skips the driver.
            usbSerialDriver = null;
        }
    }

    @Override
    public int write(byte[] buf) {
        // Without a running manager the bytes are not sent, yet the full length is still returned.
        if (mSerialIoManager != null) {
            mSerialIoManager.writeAsync(buf);
        }

        return buf.length;
    }


    private void startIoManager() {
        if (usbSerialDriver != null) {
            Log.i(TAG, "Starting io manager ..");
            mSerialIoManager = new SerialInputOutputManager(usbSerialDriver, mListener);
            mExecutor.submit(mSerialIoManager);
        }
    }

    private void stopIoManager() {
        if (mSerialIoManager != null) {
            Log.i(TAG, "Stopping io manager ..");
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
    }

}
