/*
 * Sends bytes to a Bluetooth UART service held as the writer, splitting each buffer into 20-byte
 * chunks and retrying each chunk up to 8 times with a 6 ms pause after each failure. Connection
 * status is read from the writer's reported state. connect hands off to the base class's native
 * state change, which also updates the engine.
 */
package cn.talvizo.psychology.mind.io;

import android.util.Log;

import cn.talvizo.psychology.UartService;
import cn.talvizo.psychology.mind.Exception.EngineSensorException;
import cn.talvizo.psychology.mind.Exception.InvalidSensorStateException;

import java.io.IOException;
import java.util.Arrays;

public class BlueToothDevice extends PsychologyDevice<UartService> {

    private static final String TAG = BlueToothDevice.class.getName();

    /**
     * Attempts allowed per chunk in write; the whole write fails once one chunk has thrown this
     * many times.
     */
    private final int MAX_WRITE_FAILURES = 8;

    public BlueToothDevice(int mindHandle) {
        super(mindHandle);

    }


    /**
     * Only a writer state of 2 counts as connected. The writer must be set through setWriter
     * before this is called.
     */
    @Override
    public boolean checkConnectionStatus() {
        Log.v(TAG, "Current connection status: " + writer.getConnectionState());
        if (writer.getConnectionState() == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The baud rate is not passed on. The base class state change alone decides the result and
     * throws InvalidSensorStateException when the native state does not match the engine's.
     */
    @Override
    public void connect(int baudRate) throws  InvalidSensorStateException, EngineSensorException {
        connectionStateChange(true);
    }

    @Override
    public void close() {
        Log.d("Device", "close bt device.");
    }

    /**
     * On success the returned count equals buf.length. When a chunk fails for good, the exception
     * replaces the partial count.
     */
    @Override
    public int write(byte[] buf) throws IOException {
        Log.d("BTDevice", "bluetooth buf:" +Arrays.toString(buf));

        int written = 0;
        int offset = 0;
        final int m_chunk_size = 20;
        final int m_delay = 6;
        // The chunk count rounds up: 45 bytes gives 2 full chunks plus lastChunkSize = 5, so sends
        // of 20, 20 and 5 bytes. An empty buffer sends nothing and returns 0.
        int chunkCount = buf.length / m_chunk_size;
        int lastChunkSize = buf.length % m_chunk_size;
        if(lastChunkSize != 0)
            chunkCount = chunkCount +1;

        int loopFailCount = 0;
        for (int i = 0; i < chunkCount; i++) {
            for(loopFailCount = 0; loopFailCount < MAX_WRITE_FAILURES; loopFailCount++){
                try{

                    //最后一段判断是否要合和发送
                    if(i == buf.length / m_chunk_size){
                        // Only the final partial chunk reaches this branch. When the length is a
                        // multiple of 20, i never equals length / 20, so every chunk takes the
                        // full-size branch.
                        this.writer.writeRxCharacteristic(Arrays.copyOfRange(buf,offset,offset+lastChunkSize));
                        written = written + lastChunkSize;
                    }else
                    {
                            this.writer.writeRxCharacteristic(Arrays.copyOfRange(buf,offset,offset+m_chunk_size));
                            // offset equals written before this step, so both move on by 20
                            // together.
                            offset = written + m_chunk_size;
                            written = written + m_chunk_size;
                        }

                    break;
                }catch (IOException ioe){

                    // The pause gives the link time before the same chunk is sent again. An
                    // interrupt only cuts the pause short, and the retry goes on.
                    try {
                        Thread.sleep(m_delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
            // The inner loop leaves loopFailCount below 8 only through the break after a
            // successful send.
            if (loopFailCount == MAX_WRITE_FAILURES) break;
        }

        // Reaching 8 here means every attempt at a chunk threw; the chunks after it are not sent.
        if (loopFailCount == MAX_WRITE_FAILURES) {
            throw  new IOException("Write Failed!");
        }
        return written;
    }
}
