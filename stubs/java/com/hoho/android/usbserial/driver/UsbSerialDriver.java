package com.hoho.android.usbserial.driver;

import java.io.IOException;

/**
 * Stand-in for usb-serial-for-android's driver of one USB serial port, which no registry serves:
 * the members SerialDevice calls, and the reads and writes SerialInputOutputManager moves data with.
 */
public interface UsbSerialDriver {

    void open() throws IOException;

    void setBaudRate(int baudRate) throws IOException;

    void close() throws IOException;

    /** Reads into dest, waiting at most timeoutMillis; returns the count read, 0 on timeout. */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    /** Writes src, waiting at most timeoutMillis; returns the count written. */
    int write(byte[] src, int timeoutMillis) throws IOException;
}
