package cn.talvizo.psychology;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Listener for tv_time_four. Its doClick calls playFour on the held activity, and the debouncing base
 * class filters repeated clicks.
 */
class BreathTrainActivity_ViewBinding$5 extends DebouncingOnClickListener {
    final BreathTrainActivity_ViewBinding binding;
    final BreathTrainActivity target;

    BreathTrainActivity_ViewBinding$5(BreathTrainActivity_ViewBinding binding, BreathTrainActivity breathTrainActivity) {
        this.binding = binding;
        this.target = breathTrainActivity;
    }

    @Override
    public final void doClick(View p0) {
        this.target.playFour();
    }
}
