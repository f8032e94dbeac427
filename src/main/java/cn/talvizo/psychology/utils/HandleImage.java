/*
 * Builds a report image and stores it on the device. captureScreenshot grabs a GLSurfaceView into
 * the static cachedBitmap. saveScreenshotWithLabel then stacks a title, that capture scaled to the
 * views' width, a rendering of a strip view, the full content of a ScrollView and a logo into one
 * bitmap. The result is written as PNG to the app's files directory, then registered with
 * MediaStore and the media scanner. Static state links the calls: cachedBitmap carries the capture
 * forward, imageFileName names the file between the write and the gallery insert, and saving turns
 * away a save that starts while another runs.
 */
package cn.talvizo.psychology.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.widget.ScrollView;

import cn.talvizo.psychology.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HandleImage {

    private static HandleImage instance = null;

    private static String imageFileName = "";

    private static String fileNamePrefix = "IMG_";

    private static String fileExtension = ".png";

    /**
     * Set for the length of a save and reset at its end, so an overlapping call returns false
     * without touching imageFileName.
     */
    private static boolean saving = false;

    /**
     * captureScreenshot replaces this bitmap, saveScreenshotWithLabel consumes and recycles it,
     * and recycleCachedBitmap frees it. A bitmap handed out earlier becomes unusable once any of
     * these recycles it.
     */
    private static Bitmap cachedBitmap = null;

    /**
     * Title text per label index 0 to 7; saveScreenshot always draws index 0.
     */
    private static SparseArray<String> labelTexts = new SparseArray<String>();

    static {
        labelTexts.put(0, Constants.healthCheckReport);
        labelTexts.put(1, Constants.stressReliefReport);
        labelTexts.put(2, Constants.sleepAidReport);
        labelTexts.put(3, Constants.healthPreservationReport);
        labelTexts.put(4, Constants.brainWaveReport);
        labelTexts.put(5, Constants.energyRestoreReport);
        labelTexts.put(6, Constants.positiveEmotionReport);
        labelTexts.put(7, Constants.focusBoostReport);
    }

    /**
     * Lazily creates the single instance, which is needed only for captureScreenshot; every other
     * method is static.
     */
    public synchronized static HandleImage getInstance(){
        if(instance == null){
            synchronized (HandleImage.class){
                if(instance == null){
                    instance = new HandleImage();
                }
            }
        }
        return instance;
    }

    /**
     * Frees the capture's pixels if there are any, and drops the reference in both branches so
     * later checks see null.
     */
    public static void recycleCachedBitmap() {
        if (null != cachedBitmap && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        } else {
            cachedBitmap = null;
        }
    }

    /**
     * Recycles the previous capture before taking a new one, even if the null-context check then
     * throws. So a bitmap returned by an earlier call must not be drawn after this runs.
     */
    public final synchronized Bitmap captureScreenshot(final Context context, final GLSurfaceView glSurfaceView) {
        if (null != cachedBitmap && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        } else {
            cachedBitmap = null;
        }
        if (context == null) {
            throw new RuntimeException("content view cannot be null");
        }
        cachedBitmap = ScreenShotTaker.captureView(glSurfaceView);
        return cachedBitmap;
    }

    public static boolean saveScreenshot(final Context context, final View unityView, final ScrollView scrollView) {
       if (saving) {
           return false;
       }
       saving = true;
       boolean success = true;
       // The name is set here and read later by saveBitmapToFile and insertSavedImage, so both
       // must run before it is cleared.
       imageFileName = fileNamePrefix + DateUtils.currentCompactMinute() + fileExtension;
       // Passing null for the capture gives it zero height, so only the 100-pixel title margin
       // sits above the strip view.
       Bitmap bitmap = composeReportBitmap(context, 0, null,unityView, scrollView);
       success = (null != bitmap);
       if (success) {
          success = saveBitmapToFile(context, bitmap);
       }
       if (success) {
          success = insertSavedImage(context);
       }
       imageFileName = "";
       saving = false;
       return success;
   }

   public static boolean saveScreenshotWithLabel(final Context context, int imageLabel, final View unityView, final ScrollView scrollView) {
       if (saving) {
           return false;
       }
       saving = true;
       boolean success = true;
       imageFileName = fileNamePrefix + DateUtils.currentCompactMinute() + fileExtension;
       // composeReportBitmap has already drawn the capture into the result, so it can be recycled
       // right after. A later save with no new captureScreenshot therefore gets no screenshot.
       Bitmap bitmap = composeReportBitmap(context, imageLabel, cachedBitmap, unityView, scrollView);
       // release the cached screenshot after compose
       if (null != cachedBitmap && !cachedBitmap.isRecycled()) {
           cachedBitmap.recycle();
           cachedBitmap = null;
       } else {
           cachedBitmap = null;
       }
       success = (null != bitmap);
       if (success) {
          success = saveBitmapToFile(context, bitmap);
       }
       if (success) {
          success = insertSavedImage(context);
       }
       imageFileName = "";
       saving = false;
       return success;
   }

   private static Bitmap composeReportBitmap(final Context context, int imageLabel, final Bitmap unityBitmap,
                                             final View unityView,
                                             final ScrollView scrollView) {
        if (context == null) {
            throw new RuntimeException("content view cannot be null");
        }

        View contentView = null;

        if (scrollView != null) {
            if (scrollView.getChildCount() != 1) {
                throw new RuntimeException("scrollView should only has 1 child");
            }

            contentView = scrollView.getChildAt(0);
        }


        // Each missing part counts as size zero and is skipped when drawing, so the capture, strip
        // view and scroll view may each be null.
        int unityW = unityBitmap == null ? 0 : unityBitmap.getWidth();
        int unityH = unityBitmap == null ? 0 : unityBitmap.getHeight();
        int bottomBarW = unityView == null ? 0 : unityView.getWidth();
        int bottomBarH = unityView == null ? 0 : unityView.getHeight();
        int contentW = contentView == null ? 0 : contentView.getWidth();
        int contentH = contentView == null ? 0 : contentView.getHeight();

        float margin = 100;
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottom_logo);
        int logoH = logo.getHeight();
        int logoW = logo.getWidth();

        // the output width follows the views only, the screenshot is scaled to it
        int width = Math.max(Math.max(0, bottomBarW), contentW);

        if (width == 0) {
            return null;
        } else if (unityW != 0) {
            // Example: views 1080 wide and a 720 by 1280 capture give a ratio of 1.5, so the
            // capture is drawn at 1080 by 1920.
            float ratio = 1.0f * width / unityW;
            unityH = (int) (unityH * ratio);
            unityW = (int) (unityW * ratio);
        }

        // The capture starts at y = 100 below the title, the strip starts where the capture ends,
        // the content follows the strip, and the logo fills the rest. With the example above and a
        // 200-high strip, the strip starts at 2020, the content at 2220, and the logo at 2220 plus
        // the content height.
        int labelPositionY = (int) (unityH + margin);
        int bottomBarPositionY = labelPositionY + bottomBarH;
        int contentPositionY = bottomBarPositionY + contentH;
        // The logo band spans the full width at the logo's own aspect ratio; for example, a 540 by
        // 120 logo at width 1080 takes 240 pixels.
        int height = contentPositionY + (int)((width * 1.0f / logoW) * logoH);

        if (height == 0) {
            return null;
        }
        // The result has no alpha channel; the stretched background drawn first fills it, so
        // transparent areas of the view renderings blend onto that background.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Bitmap scaledUnity = null;
        Bitmap bottomBar = null;
        Bitmap contentBmp = null;

        if (unityH != 0 && unityW != 0) {
            scaledUnity = Bitmap.createScaledBitmap(unityBitmap, unityW, unityH, true);
        }

        // Views are rendered with View.draw into their own full-size bitmaps; for the ScrollView
        // this uses the child's whole height, not just the visible part.
        if(bottomBarH != 0 && bottomBarW != 0){
            bottomBar = Bitmap.createBitmap(bottomBarW, bottomBarH, Bitmap.Config.ARGB_8888);
            unityView.setDrawingCacheEnabled(true);
            unityView.draw(new Canvas(bottomBar));
            unityView.setDrawingCacheEnabled(false);
        }

        if (contentW != 0 && contentH != 0) {
            contentBmp = Bitmap.createBitmap(contentW, contentH, Bitmap.Config.ARGB_8888);
            contentView.setDrawingCacheEnabled(true);
            contentView.draw(new Canvas(contentBmp));
            contentView.setDrawingCacheEnabled(false);
        }

        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.main_color));
        paint.setTextSize(60);
        Canvas canvas = new Canvas(result);
        Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.window_background);
        canvas.drawBitmap(bg, null, new Rect(0, 0, width, height), paint);
        if(bg != null && !bg.isRecycled()){
            bg.recycle();
        }
        // The title is drawn at (20, 70) with text size 60, inside the 100-pixel margin above the
        // capture.
        canvas.drawText(labelTexts.get(imageLabel), 20, 70, paint);

        if (unityH !=0 && unityW != 0) {
            canvas.drawBitmap(scaledUnity, 0, margin, paint);
        }
        // Each intermediate bitmap is recycled as soon as it has been drawn, so only the result
        // stays alive; the returned bitmap belongs to the caller.
        if (scaledUnity != null && !scaledUnity.isRecycled()) {
            scaledUnity.recycle();
        }

        if(bottomBarH != 0 && bottomBarW != 0){
            // width is the larger of the two view widths, so a narrower view is centred and an
            // equal-width one starts at x = 0; neither can be wider.
            if (bottomBarW < width) {
                canvas.drawBitmap(bottomBar, (width - bottomBarW) / 2, labelPositionY, paint);
            } else {
                canvas.drawBitmap(bottomBar, 0, labelPositionY, paint);
            }
        }
        if (bottomBar != null && !bottomBar.isRecycled()) {
            bottomBar.recycle();
        }

        if (contentH != 0 && contentW != 0) {
            if (contentW < width) {
                canvas.drawBitmap(contentBmp, (width - contentW) / 2, bottomBarPositionY, paint);
            } else {
                canvas.drawBitmap(contentBmp, 0, bottomBarPositionY, paint);
            }
        }

        if(contentBmp != null && !contentBmp.isRecycled()){
            contentBmp.recycle();
        }

        canvas.drawBitmap(logo, null, new Rect(0, contentPositionY, width, height), paint);
        if (logo != null && !logo.isRecycled()){
            logo.recycle();
        }

        return result;

   }

   /**
    * Compresses to PNG in memory and writes the bytes into the app's files directory under
    * imageFileName; PNG is lossless, so the quality of 100 has no effect. Any IOException returns
    * false, and the stream is closed on every path.
    */
   private static boolean saveBitmapToFile(final Context context, final Bitmap bitmap) {
       FileOutputStream fos = null;
       try {
           fos = new FileOutputStream(new File(context.getFilesDir(), imageFileName));
           ByteArrayOutputStream baos = new ByteArrayOutputStream();
           bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
           byte[] bytes = baos.toByteArray();
           fos.write(bytes);
           fos.flush();
       } catch (IOException e) {
           e.printStackTrace();
           return false;
       } finally {
           if (fos != null) {
               try {
                   fos.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
       }
       return true;
   }

   /**
    * Rebuilds the same path saveBitmapToFile wrote, so it depends on imageFileName being unchanged
    * in between.
    */
   private static boolean insertSavedImage(final Context context) {
       File f = new File(context.getFilesDir(), imageFileName);
       return insertImageToGallery(context, f, imageFileName);
   }

   /**
    * Returns false when insertImage throws FileNotFoundException because the file at f cannot be
    * opened; otherwise it returns true after the scan broadcast is sent.
    */
   private static boolean insertImageToGallery(final Context context, final File f, final String name) {
       // insert into gallery DB
       try {
           MediaStore.Images.Media.insertImage(context.getContentResolver(), f.getAbsolutePath(), name, null);
       } catch (FileNotFoundException e) {
           e.printStackTrace();
           return false;
       }

       // ask the media scanner to pick up the file
       Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
       i.setData(Uri.fromFile(f));
       context.sendBroadcast(i);
       return true;
   }
}
