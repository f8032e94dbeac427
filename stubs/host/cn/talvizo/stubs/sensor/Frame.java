package cn.talvizo.stubs.sensor;

import java.util.Arrays;

/**
 * The byte format of the stand-ins for the heart sensor and the native library (the real one is
 * not known here): one frame a notification, at most 20 bytes:
 * 0xA5, type, payload length n, n payload bytes, then the XOR of type, length and payload.
 * Sensor to app: BEAT (sensor uptime in ms, 4 bytes, and the RR interval in ms, 2 bytes; 0 when
 * no pulse was found), BATTERY (percent, 1 byte), INFO (hardware version, software version,
 * battery, then the serial number in ASCII). App to sensor: HELLO (no payload), answered by INFO.
 */
public final class Frame {

    public static final int BEAT = 1;
    public static final int BATTERY = 2;
    public static final int INFO = 3;
    public static final int HELLO = 0x10;

    private static final int SYNC = 0xA5;

    private Frame() {
    }

    public static byte[] encode(int type, byte... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) SYNC;
        frame[1] = (byte) type;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = check(frame, frame.length - 1);
        return frame;
    }

    public static byte[] beat(long uptime, int rr) {
        return encode(BEAT, (byte) (uptime >> 24), (byte) (uptime >> 16), (byte) (uptime >> 8), (byte) uptime,
                (byte) (rr >> 8), (byte) rr);
    }

    /** The frame's type, or -1 if it is no whole frame with a right check byte. */
    public static int type(byte[] frame) {
        if (frame == null || frame.length < 4 || (frame[0] & 0xFF) != SYNC || frame.length != (frame[2] & 0xFF) + 4
                || frame[frame.length - 1] != check(frame, frame.length - 1)) {
            return -1;
        }
        return frame[1] & 0xFF;
    }

    public static byte[] payload(byte[] frame) {
        return Arrays.copyOfRange(frame, 3, frame.length - 1);
    }

    /** The unsigned big-endian number in that part of the payload. */
    public static long number(byte[] payload, int from, int length) {
        long value = 0;
        for (int i = from; i < from + length; i++) {
            value = value << 8 | (payload[i] & 0xFF);
        }
        return value;
    }

    private static byte check(byte[] frame, int end) {
        byte check = 0;
        for (int i = 1; i < end; i++) {
            check ^= frame[i];
        }
        return check;
    }
}
