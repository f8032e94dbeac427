/*
 * Reads a named resource through native open, read, seek and position calls: each InputStream
 * method forwards to one of these, and close releases the native side and zeroes the Java fields.
 */
package cn.talvizo.psychology.mind.engine;

import java.io.IOException;
import java.io.InputStream;

public class ResourceInputStream extends InputStream {
    private static final int SEEK_CUR = 0;
    private static final int SEEK_SET = 1;
    private static final int SEEK_END = 2;

    private int mindHandle;
    private int fileDescriptor;
    private int totalSize;
    private int curPos;

    public ResourceInputStream(String fileName, int mindHandle) {
        this.mindHandle = mindHandle;
        fileDescriptor = open(fileName);
    }

    @Override
    public int read() {
        byte[] b = new byte[1];
        // Masking with 0xff turns a byte into 0 to 255, so the byte 0xFF returns 255 rather than
        // -1, which would mean end of stream.
        return read(b) == -1 ? -1 : b[0] & 0xff;
    }

    @Override
    public int read(byte[] b) {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) {
        return read0(b, off, len);
    }

    @Override
    public long skip(long n) {
        // Skipping seeks relative to the current position using SEEK_CUR.
        return seek(n, SEEK_CUR);
    }

    @Override
    public int available() {
        curPos = getPosition();
        return totalSize - curPos;
    }

    @Override
    public void close() {
        close0();
        fileDescriptor = 0;
        totalSize = curPos = 0;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        seek(0, SEEK_SET);
    }

    private native int open(String filePath);
    private native void close0();
    private native int read0(byte[] b, int off, int len);
    private native int getPosition();
    private native long seek(long offset, int whence);
}
