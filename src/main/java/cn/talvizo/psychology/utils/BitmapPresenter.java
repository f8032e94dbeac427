/*
 * Decodes drawable resources into half-size bitmaps and keeps them in an LRU cache sized to a
 * quarter of the heap, so each repeated frame is decoded only once.
 */
package cn.talvizo.psychology.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

class BitmapPresenter
{
    private LruCache<Integer, Bitmap> cache;

    private BitmapFactory.Options decodeOptions;

    private Resources resources;

    public BitmapPresenter( Context context )
    {
        decodeOptions = new BitmapFactory.Options();

        resources = context.getResources();

        // The limit is in bytes because sizeOf returns each bitmap's byte count, so a 256 MB
        // maximum heap gives a 64 MB cache.
        cache = new LruCache<Integer, Bitmap>( (int) ( Runtime.getRuntime().maxMemory() / 4 ) )
        {
            @Override
            protected int sizeOf( Integer key, Bitmap bitmap )
            {
                return bitmap.getByteCount();
            }
        };

        MyLog.info( "P.D:BitmapPresenter", "BitmapPresenter mCache:" + cache );
    }

    public final Bitmap getBitmap( int res, int w, int h )
    {
        // Cache key combines the resource id with the target size
        int key = res + 47 * w + 23 * h;
        // With w 100 and h 200 the key is res + 4700 + 4600 = res + 9300; the sizes only choose
        // the key, and the decode ignores them.
        Bitmap bitmap = cache.get( key );
        if ( bitmap == null )
        {
            // The bounds-only pass reads the image size without allocating pixels; the second pass
            // decodes with inSampleSize 2, halving width and height, so a 400x400 image becomes
            // 200x200.
            decodeOptions.inJustDecodeBounds = true;
            decodeOptions.inSampleSize = 1;
            BitmapFactory.decodeResource( resources, res, decodeOptions );
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize = 2;
            bitmap = BitmapFactory.decodeResource( resources, res, decodeOptions );
            if ( bitmap != null )
            {
                cache.put( key, bitmap );
                MyLog.debug( "P.D:BitmapPresenter", "getBitmap cache key:" + key + " ;bitmap :" + bitmap.getByteCount() );
            }
        }
        MyLog.verbose( "P.D:BitmapPresenter", "getBitmap key:" + key );
        return bitmap;
    }

}
