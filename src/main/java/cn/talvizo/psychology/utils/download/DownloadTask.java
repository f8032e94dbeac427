/*
 * Supervises one download from a URL to a local path. It reads the server's content length, takes
 * the local file's current length as the resume offset, and hands the transfer to a
 * DownloadThread. It then polls that thread's progress once a second and reports size, progress,
 * completion, stalls and resumed progress to an optional listener. Polling ends when the size is
 * reached or cancel() is called, and any exception is reported once through onError.
 */
package cn.talvizo.psychology.utils.download;

import android.util.Log;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

/**
 * 进行下载的任务
 */

public class DownloadTask extends Thread {

    private DownloadListener listener;
    private String url,filePath;
    private int downloadedSize = 0;
    private int totalSize = 0;
    private boolean cancelled = false;



    public DownloadTask(String url, String filePath){
        this.url = url;
        this.filePath = filePath;

    }

    /**
     * The listener is read at each callback, so one set after start only misses the events already
     * fired.
     */
    public final void setListener(DownloadListener listener){
        this.listener = listener;
    }

    /**
     * Cancel the download task
     */
    public final void cancel(){
        cancelled  = true;
    }

    // stall detection state
    int lastSize = 0;
    int unchangedPolls = 0;
    @Override
    public void run() {
        try {
            URL url = new URL(this.url);
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            // getContentLength gives -1 when the length is unknown; finished then stays false and
            // the loop runs until cancelled.
            totalSize = conn.getContentLength();
            if(listener != null){
                listener.onFileSize(totalSize);
            }
            File gameFile = new File(filePath);
            if (gameFile.exists()){
                // An existing file counts as a partial download whose length becomes the start
                // offset; for example, a 4000-byte file with a 10000-byte total resumes at byte
                // 4000.
                downloadedSize = (int) gameFile.length();
            }
            Log.d("", "fileSize -> "+totalSize + "\ndownloadedSize ->" +downloadedSize);
            final DownloadThread downloadThread = new DownloadThread(url,gameFile,downloadedSize,totalSize);
            downloadThread.setName("zipThread");
            downloadThread.start();
            boolean finished = false;
            int changedPolls = 0;
            // 如果下载没有完成，一直循环
            while(!finished){

                if (cancelled) { //在下载中的情况下 在别的线程让当前线程停止
                    downloadThread.cancel();
                    break;
                }

                downloadedSize = downloadThread.getProgress();
                finished = !(downloadedSize <totalSize || totalSize == -1);

                Log.d("", "onDownloadProgress -> "+downloadedSize);
                if(listener != null){
                    listener.onProgress(downloadedSize,totalSize);
                    // onComplete fires only when the size matches totalSize exactly.
                    if(downloadedSize == totalSize) listener.onComplete();
                }
                Thread.sleep(1000);
                // A poll whose size equals the previous poll's counts as unchanged. onStall first
                // fires on the 11th consecutive unchanged poll, then every 10 polls while the size
                // stays still.
                if(lastSize == downloadedSize){
                    //no change for 10 checks --> report stall
                    if(unchangedPolls == 10){
                        lastSize = 0;
                        unchangedPolls = 0;
                        if(listener != null){
                            listener.onStall();
                        }
                    }
                    unchangedPolls++;
                }else {
                    //change happened
                    if(++changedPolls > 4){
                        unchangedPolls = 0;
                        if(listener != null){
                            listener.onProgressResumed();
                        }
                        changedPolls = 0;
                    }
                }
                lastSize = downloadedSize;
            }
            if (cancelled) { //释放下载资源
               downloadThread.cancel();
            }
        } catch (Exception e) {
            Log.w("XADAX.DownloadTask", "run: ---> Exception " + e.getMessage());
            e.printStackTrace();
            if(listener != null) listener.onError();
        }
    }

    public interface DownloadListener {
        void onFileSize(int size);
        void onProgress(int downloadSize,int totalSize);
        void onComplete();
        void onError();
        void onStall();
        void onProgressResumed();
    }
}
