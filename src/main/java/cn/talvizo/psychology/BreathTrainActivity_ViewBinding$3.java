package cn.talvizo.psychology;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Listener for tv_time_two. Its a() calls playTwo on the held activity, and the debouncing base
 * class filters repeated clicks.
 */
class BreathTrainActivity_ViewBinding$3 extends DebouncingOnClickListener {
    final BreathTrainActivity_ViewBinding binding;
    final BreathTrainActivity target;

    BreathTrainActivity_ViewBinding$3(BreathTrainActivity_ViewBinding binding, BreathTrainActivity breathTrainActivity) {
        this.binding = binding;
        this.target = breathTrainActivity;
    }

    @Override
    public final void a() {
        this.target.playTwo();
    }
}
