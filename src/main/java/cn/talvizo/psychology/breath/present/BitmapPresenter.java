/*
 * Decodes drawable resources at half resolution and keeps them in an LRU cache sized to a quarter
 * of the VM's maximum heap, each entry weighed by its byte count.
 */
package cn.talvizo.psychology.breath.present;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

class BitmapPresenter {

    private Resources resources;
    private LruCache<Integer, Bitmap> cache;
    private BitmapFactory.Options decodeOptions;

    BitmapPresenter(Context context) {
        resources = context.getResources();
        decodeOptions = new BitmapFactory.Options();
        cache = new LruCache<Integer, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 4)) {
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public final Bitmap getScaledBitmap(int imageResId, int scaleWidth, int scaleHeight) {
        // The width and height only shape the key: 100 by 200 gives the resource id plus 9300; the
        // decode below ignores them.
        int key = scaleWidth * 47 + imageResId + scaleHeight * 23;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            // Reads only the bounds, allocating no pixels.
            decodeOptions.inJustDecodeBounds = true;
            decodeOptions.inSampleSize = 1;
            BitmapFactory.decodeResource(resources, imageResId, decodeOptions);
            decodeOptions.inJustDecodeBounds = false;
            // Sample size 2 halves each side, so a 400 by 400 image decodes to 200 by 200.
            decodeOptions.inSampleSize = 2;
            bitmap = BitmapFactory.decodeResource(resources, imageResId, decodeOptions);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }
}
