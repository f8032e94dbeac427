/*
 * Streams PCM data to an AudioTrack through a ring of 16 byte-array slots shared between callers
 * and one play thread. write copies a chunk into a free slot. run takes the first filled slot from
 * curBufIdx, plays it with a blocking track write and frees it, so slots play in ring order. The
 * buf array's monitor guards the slots and the index. acquire must come first to create the track
 * and thread; close ends the thread before releasing the track.
 */
package cn.talvizo.psychology.mind.music;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;

public class MusicPlayer implements Runnable {

    private AudioTrack audioTrack;

    private Thread audioPlayerThread;

    private int sampleRate;

    public static final int BUFFER_COUNT = 16;

    private byte[][] buf = new byte[BUFFER_COUNT][];

    /**
     * The slot the play thread last took or will take next. write and the play loop both search
     * forward from it, wrapping at 16.
     */
    private int curBufIdx = 0;

    /**
     * Set by caller threads and read by the play thread on each pass of its loop.
     */
    private boolean paused;
    private boolean closed;

    private int stereo;
    private int audioFormat;
    private int bufferSize;

    private int mindId;

    public static final int AFMT_S16_LE = 1<<4;

    public static final int AFMT_S16_BE = 1<<5;

    public static final int AFMT_U8 = 1<<3;

    public static final String TAG = "MusicPlayer";

    public void setEngineDesc(int mindId){
        this.mindId = mindId;
    }

    /**
     * Fills the first empty slot found from curBufIdx onward. Example: with curBufIdx 14 and slots
     * 14 and 15 full, the copy goes to slot 0. When all 16 are full nothing is stored and 0 is
     * returned, so the caller must offer the data again.
     */
    public int write(byte[] buf0) {

        int ret = 0;
        synchronized (buf) {
            int c = 0;
            for (int i = curBufIdx; i < curBufIdx + buf.length; i++) {
                c = i % BUFFER_COUNT;
                if (buf[c] == null) {
                    buf[c] = Arrays.copyOf(buf0, buf0.length);
                    ret = buf[c].length;

                    break;
                }
            }
        }

        return ret;
    }


    /**
     * Free capacity in bytes, counting bufferSize per empty slot whatever the stored chunk sizes
     * are; for example, 10 empty slots at 32832 bytes give 328320.
     */
    public int getBufferSize(){
        int ret = 0;
        synchronized (buf) {
            int c = 0;
            for (int i = curBufIdx; i < curBufIdx + buf.length; i++) {
                c = i % BUFFER_COUNT;
                if (buf[c] == null) {
                   ret+=bufferSize;
                }
            }
        }

        return ret;

    }

    public int acquire(int rate,int channel,int format){

        Log.v(TAG,"acquire() called "+rate + " " + channel + " " + format);

        // A second acquire while a track exists returns 0 without changing rate, channels or
        // format.
        if(audioTrack != null){
            return 0;
        }

        closed = false;
        // Only 8 selects 8-bit PCM; every other format value gives 16-bit.
        if(format == 8){
            this.audioFormat = AudioFormat.ENCODING_PCM_8BIT;
        }else{
            this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        }

        this.sampleRate = rate;
        if(channel == 0){
            stereo = AudioFormat.CHANNEL_OUT_MONO;
        }else{
            stereo = AudioFormat.CHANNEL_OUT_STEREO;
        }
        // Twice the platform minimum, raised to at least 32832 bytes; for example, a minimum of
        // 7104 doubles to 14208, so 32832 is used.
        bufferSize = AudioTrack.getMinBufferSize(this.sampleRate, stereo, audioFormat)*2;//IN BYTES
        bufferSize = Math.max(4*8208, bufferSize);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, stereo, audioFormat, bufferSize, AudioTrack.MODE_STREAM);

         if(audioTrack.getState() != AudioTrack.PLAYSTATE_PLAYING){
             audioTrack.play();
         }
        // Started only after the track exists, since run writes to it.
        audioPlayerThread = new Thread(this);
        audioPlayerThread.start();

        return 0;

    }

    public void pause(){
        // The track stops at once, but the thread blocks only when it next finds data.
        paused = true;
        Log.v(TAG, "pause() called");
        audioTrack.pause();
    }

    public void resume(){

        Log.v(TAG, "resume() >>");

        paused = false;
        audioTrack.play();
        // Wakes the thread from its wait while paused, or ends a short idle wait early.
        synchronized (audioPlayerThread) {
            audioPlayerThread.notify();
        }

        Log.v(TAG, "resume() <<");
    }

    /**
     * Requires a prior acquire, since the thread and track fields are used directly. After the
     * join no other thread reads the slots, so they are cleared without the lock. Nulling the
     * fields lets a later acquire build a new track.
     */
    public void close(){
        closed = true;
        Log.v(TAG, "close() >>");
        // Wakes a play thread that waits while paused, so the join below can end.
        synchronized (audioPlayerThread) {
            audioPlayerThread.notify();
        }
        try {
            audioPlayerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        audioTrack.flush();
        audioTrack.release();

        for(int i = 0; i < buf.length; i++){
            buf[i] = null;
        }

        audioTrack = null;
        audioPlayerThread = null;
        Log.v(TAG, "close() <<");
    }

    /**
     * Drops queued audio from the track and from all slots; the thread and curBufIdx stay as they
     * are.
     */
    public void reset(){
        Log.v(TAG, "reset() >>");
        audioTrack.flush();
        synchronized (buf) {
            for(int i = 0; i < buf.length; i++){
                buf[i] = null;
            }
        }

        Log.v(TAG, "reset() <<");
    }

    @Override
    public void run() {

        while(!closed){

            byte[] d = null;
            synchronized (buf) {
                int c = 0;
                for (int i = curBufIdx; i < curBufIdx + buf.length; i++) {
                    c = i % BUFFER_COUNT;
                    // The index moves to the found slot so the freeing step below knows which slot
                    // to clear.
                    if (buf[c] != null) {
                        d = buf[c];
                        curBufIdx = c;
                        break;
                    }
                }


            }

            synchronized (audioPlayerThread) {
                // A pause is only honoured when data is waiting, and resume or close wakes this
                // wait; the slots are then looked at again.
                if(d == null){
                    try {
                        // wait only briefly so the thread is not blocked forever when no data arrives
                        audioPlayerThread.wait(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }else if(paused){
                    Log.v(TAG, "paused");
                    try {
                        if (!closed) audioPlayerThread.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }

            // Runs outside both locks, so write can fill other slots while this call blocks on the
            // track.
            audioTrack.write(d,0,d.length);
            // Freeing the slot after it plays lets write refill it. The index wraps from 15 to 0.
            // A slot that reset emptied and write refilled meanwhile is kept, to play next.
            synchronized (buf) {
                if (buf[curBufIdx] == d) {
                    buf[curBufIdx] = null;
                    if(curBufIdx == BUFFER_COUNT - 1){
                        curBufIdx = 0;
                    }else{
                        curBufIdx++;
                    }
                }
            }
        }
    }
};
