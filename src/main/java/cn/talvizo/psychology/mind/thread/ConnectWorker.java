package cn.talvizo.psychology.mind.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 网络工作线程
 *
 */
public class ConnectWorker
{
    /**
     * Handler.post returns false once the looper has quit; the worker thread is then rebuilt and
     * the task posted again on its live looper.
     */
    public static final int TASK_PRIORITY_NORMAL = 0;
    public static final int TASK_PRIORITY_LOW = 1;
    public static final int TASK_PRIORITY_HIGH = 2;

    private static ConnectWorker sInstance = null;
    private HandlerThread mThread = null;
    private Looper mLooper = null;
    private Handler mHandler = null;

    public static ConnectWorker getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ConnectWorker();
        }

        return sInstance;
    }

    /**
     * 提交任务队列
     *
     * @param task  任务
     */
    public void post(Runnable task)
    {
        // A false return means this handler's looper is quitting or gone, so the worker is torn
        // down and recreated, and the task goes to the new one.
        if (!this.mHandler.post(task))
        {
            release();
            init();
            this.mHandler.post(task);
        }
    }

    /**
     * 延时提交任务队列
     *
     * @param task      任务
     * @param delayMs   延时时间 (ms)
     */
    public void post(Runnable task, int delayMs)
    {
        // Same recovery as the undelayed post: a refused delayed post rebuilds the worker thread.
        if (!this.mHandler.postDelayed(task, delayMs))
        {
            release();
            init();
            this.mHandler.postDelayed(task, delayMs);
        }
    }

    /**
     * 从队列中删除任务
     *
     * @param task  任务
     */
    public void cancel(Runnable task)
    {
        this.mHandler.removeCallbacks(task);
    }

    /**
     * 释放
     */
    public void release()
    {
        // Runs only when init has completed; a second call after release finds the fields null and
        // does nothing.
        if (mLooper != null && mThread != null && mHandler != null)
        {
            mLooper.quit();

            // Waits up to 100 x 20 ms = 2 s for the thread to finish after quit, then continues
            // regardless.
            for (int i = 0; i < 100 && mThread.isAlive(); i++)
            {
                sleep(20);  // 20ms
            }

            // A null token removes every pending callback and message on this handler.
            this.mHandler.removeCallbacksAndMessages(null);

            // 释放所有对象
            sInstance = null;
            mThread = null;
            mLooper = null;
            mHandler = null;
        }
    }

    /**
     * 构造函数
     */
    private ConnectWorker()
    {
        init();
    }

    /**
     * 初始化
     */
    private void init()
    {
        this.mThread = new HandlerThread("ConnectWorker");
        // The thread must be started first, because getLooper blocks until the started thread has
        // prepared its looper.
        this.mThread.start();
        this.mLooper = this.mThread.getLooper();
        this.mHandler = new Handler(this.mLooper);
    }

    /**
     * 延时
     *
     * @param ms    延时时间 (ms)
     */
    private void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (Exception e)
        {
            // can do nothing
        }
    }
}
