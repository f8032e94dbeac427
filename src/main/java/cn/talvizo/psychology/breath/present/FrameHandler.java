/*
 * Created with no Looper argument, it handles messages on the thread that built it: arg1 is a
 * drawable id, decoded through the presenter's cache and shown when non-null.
 */
package cn.talvizo.psychology.breath.present;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class FrameHandler extends Handler {

    AnimPresenter presenter;

    public void handleMessage(Message msg) {
        Bitmap bitmap = presenter.bitmapPresenter.getScaledBitmap(msg.arg1,
                presenter.imageView.getWidth(), presenter.imageView.getHeight());
        if (bitmap != null) {
            presenter.imageView.setImageBitmap(bitmap);
        }
    }

}
