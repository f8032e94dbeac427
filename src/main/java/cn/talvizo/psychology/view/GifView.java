/*
 * Draws an animated GIF from a raw resource through Movie, stretched to fill the view and looping
 * on the uptime clock. When Movie cannot decode it, the resource is decoded once as a still
 * bitmap. Until setMovieResource runs, onDraw draws nothing.
 */
package cn.talvizo.psychology.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF from res/raw in a loop, scaled to the view. Where the platform cannot decode the
 * animation, the GIF's first frame is shown.
 */
public class GifView extends View {

    private Movie movie;
    private Bitmap frame;
    private long movieStart;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only on a software canvas
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int rawId) {
        movie = Movie.decodeStream(getResources().openRawResource(rawId));
        frame = movie == null ? BitmapFactory.decodeResource(getResources(), rawId) : null;
        // Resetting the start makes a new resource play from its first frame.
        movieStart = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            // A zero duration counts as 1000 ms so the modulo never divides by zero; 2500 ms after
            // the start, a 1000 ms movie shows time 500.
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            movie.setTime((int) ((now - movieStart) % duration));
            canvas.save();
            // Width and height scale separately, so the GIF is stretched rather than kept in
            // proportion.
            canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
            movie.draw(canvas, 0, 0);
            canvas.restore();
            // Asking for the next draw at once keeps the animation running while the view is
            // shown.
            invalidate();
        } else if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
