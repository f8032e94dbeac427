/*
 * Produces a round drawable from any drawable by taking a private bitmap copy and passing it to
 * CircleTransfrom, which recycles what it is given.
 */
package cn.talvizo.psychology.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Makes a round copy of a picture, for the title bar's avatar; the picture itself is left as it is.
 */
public class MakeCircleImage {

    public static Drawable makeCircle(Drawable drawable) {
        Bitmap copy;
        // The copy keeps CircleTransfrom from recycling the bitmap the drawable still shows.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // the bitmap itself: a drawing of it may still be fading in
            copy = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        } else {
            // Other drawables are drawn at their intrinsic size, with at least 1×1 because that
            // size is -1 when there is none; their bounds are put back afterwards.
            copy = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Rect bounds = drawable.copyBounds();
            drawable.setBounds(0, 0, copy.getWidth(), copy.getHeight());
            drawable.draw(new Canvas(copy));
            drawable.setBounds(bounds);
        }
        return new BitmapDrawable(null, new CircleTransfrom().transform(copy));
    }
}
