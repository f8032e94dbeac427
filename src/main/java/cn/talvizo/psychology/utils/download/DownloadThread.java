/*
 * Writes the byte range from startOffset to endOffset of a URL into a file, retrying until the end
 * offset is reached or cancel() is called. Each attempt opens a fresh connection whose Range
 * header starts at the current offset, and writes at that same file position. A dropped connection
 * therefore resumes where it stopped instead of restarting. progress is updated after every chunk
 * and is the value DownloadTask polls.
 */
package cn.talvizo.psychology.utils.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * 实际进行文件全部的下载
 */

public class DownloadThread extends Thread {

    private URL url;
    private File file;
    private int startOffset;
    private int endOffset;
    private int downloadedBytes;
    private int progress = 0;
    private boolean cancelled = false;
    private boolean needRetry = false;
    public DownloadThread(URL url, File file, int startOffset, int endOffset){
        this.url = url;
        this.file = file;
        this.startOffset = startOffset;
        // progress and downloadedBytes begin at startOffset, so bytes already on disk count as
        // downloaded.
        this.progress = startOffset;
        this.downloadedBytes = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public void run() {
        while(!cancelled){ //作为死循环线程 就做个标志即可
            BufferedInputStream bis = null;
            RandomAccessFile fos = null;
            byte[] buff = new byte[1024];
            try {
                URLConnection connection = url.openConnection();
                connection.setAllowUserInteraction(true);
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(5000);
                connection.setUseCaches(false);
                connection.setRequestProperty("Range","bytes="+startOffset+ "-" + endOffset);
                // Mode "rw" keeps the file's existing content, and the seek places new bytes right
                // after what was already written.
                fos = new RandomAccessFile(file,"rw");
                fos.seek(startOffset);
                bis = new BufferedInputStream(connection.getInputStream());
                while (downloadedBytes < endOffset && !cancelled){
                    int len = bis.read(buff);
                    if(len == -1)
                        break;
                    fos.write(buff,0,len);
                    downloadedBytes += len;
                    progress = downloadedBytes;
                    // Advancing startOffset with each chunk makes the next attempt's Range header
                    // and seek start at the first byte not yet written.
                    startOffset =  downloadedBytes;
                }
                if(downloadedBytes>=endOffset){ //正常满足结束，直接return 防止重试机制
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if(e.getMessage() != null) {
                    Log.e("DownloadThread Catch :", e.getMessage());
                }
                // needRetry is never cleared, so after the first IOException every later
                // unfinished pass waits 500 ms before reconnecting. A stream that simply ends
                // early, with no error so far, reconnects at once.
                needRetry = true;
            } finally{
                try {
                    if(bis != null)
                        bis.close();
                    if(fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(cancelled) { //直接返回 不死循环
                    break;
                }
                else{ //执行重试机制 需要重试 外层循环
                    if (needRetry) {
                        try {
                            Thread.sleep(500);
                        }catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if(downloadedBytes>=endOffset) //重试-满足结束，直接return
                        break;
                }
            }
        }
    }
    public final void cancel(){ //置位取消标志，外部直接调用
        cancelled = true;
    }

    public final int getProgress(){
        return progress; //下载到文件的字节数
    }
}
