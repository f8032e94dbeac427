/*
 * The shadowed onLayout runs the view's own layout first, then sizes the holder's bitmap. That
 * bitmap is the view's foreground and is redrawn through lockCanvas and unlockCanvasAndPost, under
 * one lock.
 */
package cn.talvizo.stubs.display;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import cn.talvizo.psychology.fivechess.animated.ChessGameView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The device's display behind five-in-a-row's SurfaceView, which Robolectric gives no surface (its
 * holder has no canvas), as a Robolectric shadow (src/test/resources/robolectric.properties): the
 * view gets a surface of its own size once it is laid out, its holder's callbacks hear of it
 * (created and changed after the layout, destroyed when the view leaves the window), lockCanvas
 * draws into it from any thread, and the window shows what was last posted, over the view.
 */
@Implements(ChessGameView.class)
public class ShadowChessGameView extends ShadowSurfaceView {

    @RealObject
    private ChessGameView view;
    private final Holder holder = new Holder();
    private boolean laying;

    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** After each layout the surface takes the view's size. */
    @Implementation
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (laying) {
            // View's own onLayout, reached through the view's super call: it does nothing
            return;
        }
        laying = true;
        try {
            reflector(ChessGameViewReflector.class, view).onLayout(changed, left, top, right, bottom);
        } finally {
            laying = false;
        }
        final int width = view.getWidth();
        final int height = view.getHeight();
        if (width > 0 && height > 0 && (width != holder.width || height != holder.height)) {
            final boolean created = holder.resize(width, height);
            if (created) {
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        holder.resize(0, 0);
                        for (SurfaceHolder.Callback callback : holder.callbacks) {
                            callback.surfaceDestroyed(holder);
                        }
                    }
                });
            }
            view.setForeground(new BitmapDrawable(view.getResources(), holder.frame));
            view.post(new Runnable() {
                @Override
                public void run() {
                    for (SurfaceHolder.Callback callback : holder.callbacks) {
                        if (created) {
                            callback.surfaceCreated(holder);
                        }
                        callback.surfaceChanged(holder, holder.format, width, height);
                    }
                }
            });
        }
    }

    @ForType(ChessGameView.class)
    interface ChessGameViewReflector {
        @Direct
        void onLayout(boolean changed, int left, int top, int right, int bottom);
    }

    private final class Holder implements SurfaceHolder {
        final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        final ReentrantLock lock = new ReentrantLock();
        int format = PixelFormat.OPAQUE;
        int width;
        int height;
        Bitmap frame;

        /** Gives the surface that size (none if 0); true if it came or went. */
        boolean resize(int width, int height) {
            lock.lock();
            try {
                boolean hadNone = frame == null;
                this.width = width;
                this.height = height;
                frame = width > 0 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
                return hadNone != (frame == null);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            // This always gives false, unlike Android's SurfaceView holder, which gives true while
            // surfaceCreated callbacks run.
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
            this.format = format;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        /** A canvas on the surface, held until posted; null while there is no surface. */
        @Override
        public Canvas lockCanvas() {
            lock.lock();
            if (frame == null) {
                lock.unlock();
                return null;
            }
            return new Canvas(frame);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lock.unlock();
            view.postInvalidate();
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, width, height);
        }

        @Override
        public Surface getSurface() {
            // This gives null, where Android gives the view's Surface.
            return null;
        }
    }
}
