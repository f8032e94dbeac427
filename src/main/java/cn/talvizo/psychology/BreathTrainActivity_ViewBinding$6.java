package cn.talvizo.psychology;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Listener for tv_time_five. Its a() calls playFive on the held activity, and the debouncing base
 * class filters repeated clicks.
 */
class BreathTrainActivity_ViewBinding$6 extends DebouncingOnClickListener {
    final BreathTrainActivity_ViewBinding binding;
    final BreathTrainActivity target;

    BreathTrainActivity_ViewBinding$6(BreathTrainActivity_ViewBinding binding, BreathTrainActivity breathTrainActivity) {
        this.binding = binding;
        this.target = breathTrainActivity;
    }

    @Override
    public final void a() {
        this.target.playFive();
    }
}
