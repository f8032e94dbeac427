/*
 * Captures the current frame of a GLSurfaceView as a Bitmap. The caller's thread queues a read on
 * the view's GL thread, then blocks on a latch until glReadPixels has filled the shared pixel
 * array. It then swaps two color bytes in each pixel and flips the rows into a new array for the
 * bitmap. Returns null when the view is not attached to a window.
 */
package cn.talvizo.psychology.utils;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * 截屏
 */
public class ScreenShotTaker {

    /**
     * GLSurfaceView截屏
     */
    public static Bitmap captureView(GLSurfaceView view) {
        if (view.getWindowToken() != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            final int width = view.getWidth();
            final int height = view.getHeight();
            int[] pixels = new int[width * height];
            final IntBuffer pixelBuffer = IntBuffer.wrap(pixels);
            pixelBuffer.position(0);
            // Must not be called on the view's GL thread, since that thread would then wait on a
            // latch that only it can release.
            final CountDownLatch latch = new CountDownLatch(1);
            view.queueEvent(new Runnable() {
                public final void run() {
                    EGL10 egl = (EGL10) EGLContext.getEGL();
                    egl.eglWaitGL();
                    GL10 gl = (GL10) egl
                            .eglGetCurrentContext().getGL();
                    // glFinish blocks until the queued GL commands have completed; the read then
                    // follows a further 200 ms pause.
                    gl.glFinish();
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    gl.glReadPixels(0, 0, width, height,
                            GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int pixelCount = width * height;
            int[] flipped = new int[pixelCount];
            int row = 0;
            // 交换红蓝通道 (RGBA -> ARGB) 并上下翻转
            while (row < height) {
                int col = 0;
                while (col < width) {
                    int src = col + row * width;
                    // GL rows run from the bottom, so source row r lands at row height - r - 1;
                    // with height 4, row 0 goes to row 3.
                    int dst = col + (height - row - 1) * width;
                    int alphaGreen = 0xFF00FF00 & pixels[src];
                    int red = pixels[src] << 16 & 0xFF0000;
                    // Shift binds tighter than &, and & binds tighter than |; the & 0xFF is needed
                    // because >> sign-extends. Example: 0x80332211 gives 0x80002200 | 0x110000 |
                    // 0x33 = 0x80112233.
                    int color = red | alphaGreen | pixels[src] >> 16 & 0xFF;
                    flipped[dst] = color;
                    ++col;
                }
                ++row;
            }

            return Bitmap.createBitmap(flipped, width, height,
                    Bitmap.Config.ARGB_8888);
        }
        return null;
    }
}
