/*
 * An Otto bus that re-posts events from other threads on the main looper, so its subscribers
 * always run on the main thread. register and unregister are not overridden and keep Otto's
 * default main-thread enforcement.
 */
package cn.talvizo.psychology.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The bus of the screens: one shared instance (AppModule). A post made on another thread, such
 * as UartService's worker, is handed to the main thread, where the subscribers run.
 */
public class UiBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object event) {
        // On the main thread the event is delivered before post returns. From other threads it is
        // delivered later, in the order of the queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    UiBus.super.post(event);
                }
            });
        }
    }
}
