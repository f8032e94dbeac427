package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for usb-serial-for-android's I/O loop, which no registry serves. Run on a thread, it
 * hands what the port reads to the listener and writes what writeAsync queued, until stop().
 */
public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private static final int TIMEOUT_MILLIS = 200;

    private final UsbSerialDriver driver;
    private final Listener listener;
    private final LinkedBlockingQueue<byte[]> writes = new LinkedBlockingQueue<>();
    private volatile boolean running = true;

    public SerialInputOutputManager(UsbSerialDriver driver, Listener listener) {
        this.driver = driver;
        this.listener = listener;
    }

    public void writeAsync(byte[] data) {
        writes.add(data);
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (running) {
                int count = driver.read(buffer, TIMEOUT_MILLIS);
                if (count > 0 && listener != null) {
                    listener.onNewData(Arrays.copyOf(buffer, count));
                }
                byte[] out;
                while ((out = writes.poll()) != null) {
                    driver.write(out, TIMEOUT_MILLIS);
                }
            }
        } catch (IOException e) {
            // Only an IOException reaches onRunError in this stub. The library's loop passes any
            // Exception to the listener, whereas here a runtime exception leaves the thread
            // uncaught.
            if (listener != null) {
                listener.onRunError(e);
            }
        }
    }
}
