/*
 * Sends each frame id to the presenter's handler as arg1 of a pooled Message.
 */
package cn.talvizo.psychology.breath.present;

import android.os.Message;

class FrameTask extends AnimPresenter.AnimTask {

    AnimPresenter presenter;

    @Override
    final void onFrame(int imageId) {
        Message message = Message.obtain();
        message.arg1 = imageId;
        presenter.handler.sendMessage(message);
    }

}
