/*
 * Holds behaviour every screen shares. RoboGuice injects uiBus and mAuth before onCreate. The
 * activity is listed in ActivityCollector from onCreate to onDestroy, and both it and mAuth are on
 * the UI bus between onStart and onStop. It also manages one tagged loading dialog, an app-wide
 * count of started screens, and a picture flow. cameraBtnClick or albumBtnClick fill one private
 * file, onActivityResult shrinks that file and passes it to handleOverImage, and uploadImage or
 * uploadHeader send the same file to the server with the session cookie.
 */
package cn.talvizo.psychology.base;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.talvizo.psychology.MergeDialogFragment;
import cn.talvizo.psychology.R;
import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.bus.UiBus;
import cn.talvizo.psychology.utils.ActivityCollector;
import cn.talvizo.psychology.utils.CiooAuth;
import cn.talvizo.psychology.utils.Constants;
import cn.talvizo.psychology.utils.FileProvider7;
import cn.talvizo.psychology.utils.SPUtil;
import cn.talvizo.psychology.utils.ToastUtils;

import com.avast.android.dialogs.fragment.ProgressDialogFragment;
import com.google.inject.Inject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the app's screens: injected by RoboGuice, kept in ActivityCollector while it
 * lives, and on the UI bus (with its CiooAuth) while it is visible.
 */
public class BaseActivity extends RoboAppCompatActivity {

    /** The two layouts of the result screens. */
    public enum UiLayout {
        UiOld, UiNew
    }

    /**
     * Looking the dialog up by this tag is what keeps at most one loading dialog shown at a time.
     */
    private static final String LOADING_DIALOG = "loading_dialog";
    /** Request codes of the picture choice (fragment_choose_image). */
    private static final int REQUEST_CAMERA = 40;
    private static final int REQUEST_ALBUM = 41;
    /** The longest side of a chosen picture, in pixels. */
    private static final int IMAGE_SIZE = 512;
    /** Activities of the app between onStart and onStop. */
    private static int startedActivities;

    /**
     * Injected by RoboAppCompatActivity before onCreate runs, so both fields are usable from a
     * subclass's onCreate onward.
     */
    @Inject
    protected UiBus uiBus;
    @Inject
    protected CiooAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedActivities++;
        // Subscribers get bus events only from here until onStop. Anything posted while the screen
        // is stopped does not reach it.
        uiBus.register(this);
        uiBus.register(mAuth);
    }

    @Override
    protected void onStop() {
        // The unregistering runs in the reverse order of onStart, and before super.onStop.
        uiBus.unregister(mAuth);
        uiBus.unregister(this);
        startedActivities--;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.remove(this);
        super.onDestroy();
    }

    /**
     * The counter is static and shared by all screens. When screen A opens screen B, B's onStart
     * runs before A's onStop, so the count goes 1, 2, 1 and never passes through zero during the
     * switch.
     */
    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    /** Asks the user to turn Bluetooth on; the answer comes to onActivityResult with code 30. */
    public void requestBluetoothEnable() {
        // onActivityResult below returns early for any code other than 40 and 41, so code 30 has
        // to be handled in a subclass's override.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 30);
    }

    /** Shows the loading dialog unless it is already up; callable from any thread. */
    public void showLoadingDialog(final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pending transactions are run first so that a dialog committed a moment ago is
                // found by its tag. Two quick calls then show one dialog, not two.
                getSupportFragmentManager().executePendingTransactions();
                if (!isFinishing() && getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG) == null) {
                    ProgressDialogFragment.createBuilder(BaseActivity.this, getSupportFragmentManager())
                            .setMessage(R.string.loading_dialog_message)
                            .setTag(LOADING_DIALOG)
                            .show()
                            .setCancelable(cancelable);
                }
            }
        });
    }

    /** Closes the loading dialog if it is up; callable from any thread. */
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().executePendingTransactions();
                DialogFragment progress = (DialogFragment) getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG);
                if (progress != null) {
                    // dismissAllowingStateLoss still works after the activity has saved its state,
                    // for example when a reply arrives while the screen is in the background.
                    progress.dismissAllowingStateLoss();
                }
            }
        });
    }

    /** Closes the dialog (MergeDialogFragment) whose cancel button was tapped. */
    public void cancelBtnClick(View v) {
        // This closes every MergeDialogFragment attached to the activity, not only the one whose
        // button was tapped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MergeDialogFragment) {
                ((MergeDialogFragment) fragment).dismiss();
            }
        }
    }

    /** fragment_choose_image: takes a photo with the camera. */
    public void cameraBtnClick(View v) {
        cancelBtnClick(v);
        // The camera app writes the full-size photo straight into the private file, through a
        // content URI from FileProvider7.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriForFile(this, getChosenImage()));
        // The write grant lets the camera app write through that URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** fragment_choose_image: picks a picture from the gallery. */
    public void albumBtnClick(View v) {
        cancelBtnClick(v);
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
    }

    /** Where the chosen picture is kept, shrunk, for uploadHeader. */
    private File getChosenImage() {
        // Camera output, gallery copy and upload all use this one file, so each new choice
        // overwrites the last.
        return new File(getFilesDir(), "head_photo.jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes, such as 30, pass on to the subclass untouched.
        if (resultCode != RESULT_OK || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM)) {
            return;
        }
        try {
            if (requestCode == REQUEST_ALBUM) {
                // The gallery picture is copied into the private file first, so both sources
                // continue from the same file.
                InputStream in = getContentResolver().openInputStream(data.getData());
                FileOutputStream copy = new FileOutputStream(getChosenImage());
                IOUtils.copy(in, copy);
                copy.close();
                in.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image's width and height; it does not allocate a
            // bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getChosenImage().getPath(), options);
            // A 4000 x 3000 photo gives 4000 / 512 = 7. The decoder rounds that down to a power of
            // two, 4, and decodes at 1000 x 750. Images of 512 pixels or less give 0, which max
            // raises to 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / IMAGE_SIZE);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(getChosenImage().getPath(), options);
            FileOutputStream out = new FileOutputStream(getChosenImage());
            // The shrunk bitmap is written back over the same file as JPEG at quality 90, so later
            // uploads send the small version.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // onActivityResult runs on the main thread, so the subclass hook may update views
            // directly.
            handleOverImage(new BitmapDrawable(getResources(), bitmap));
        } catch (Exception e) {
            // no picture came back, or it cannot be read
            e.printStackTrace();
        }
    }

    /** The chosen picture, shrunk; each screen that offers the choice shows or sends it. */
    protected void handleOverImage(Drawable drawable) {
    }

    /** What becomes of a picture that uploadImage sent: the server's path of it. */
    protected interface ImageUploaded {
        void onUploaded(String path);
    }

    /**
     * Uploads the chosen picture as the user's head photo; on success the photo path of the reply
     * is stored and then onUploaded runs, off the UI thread.
     */
    public void uploadHeader(final Runnable onUploaded) {
        uploadImage(Constants.editImageUrl, new ImageUploaded() {
            @Override
            public void onUploaded(String photo) {
                // The new photo path is stored both in the in-memory context and in preferences
                // before the caller's Runnable runs.
                TalvizoContext.getInstance().setHeadPhoto(photo);
                SPUtil.setPhoto(BaseActivity.this, photo);
                onUploaded.run();
            }
        });
    }

    /** Uploads the chosen picture to that address; on success done gets its path, off the UI thread. */
    protected void uploadImage(String url, final ImageUploaded done) {
        // Not cancelable, so the user cannot close the dialog while the upload is in flight.
        showLoadingDialog(false);
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("image", getChosenImage().getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), getChosenImage()))
                .build();
        // The session id from TalvizoContext goes in a cookie; that is how the server ties the
        // upload to the logged-in user.
        Request request = new Request.Builder().url(url)
                .header("Cookie", "PRESSROUTERPHPSESSID=" + TalvizoContext.getInstance().getSessionId())
                .post(body).build();
        // Each upload gets a new client and an asynchronous call. The callbacks run on OkHttp's
        // thread, which is why UI work goes through runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                uploadFailed(getString(R.string.upload_fail));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject reply = new JSONObject(response.body().string());
                    // Success is the errorCode field in the JSON body, not the HTTP status. A body
                    // without errorCode yields 0 and is treated as a failure.
                    if (reply.optInt("errorCode") != HttpURLConnection.HTTP_OK) {
                        uploadFailed(reply.optString("errorMessage"));
                        return;
                    }
                    // A reply without data.image throws JSONException and ends in the parse-error
                    // message.
                    String path = reply.getJSONObject("data").getString("image");
                    // The dialog is closed before done runs, so the callback can show its own UI.
                    dismissLoadingDialog();
                    done.onUploaded(path);
                } catch (JSONException e) {
                    uploadFailed(getString(R.string.network_parseerror));
                }
            }
        });
    }

    /**
     * Callable from any thread: the dialog is dismissed through its own runOnUiThread, and the
     * toast is posted to the main thread.
     */
    private void uploadFailed(final String message) {
        dismissLoadingDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(BaseActivity.this, message);
            }
        });
    }
}
