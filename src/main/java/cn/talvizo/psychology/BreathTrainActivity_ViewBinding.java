package cn.talvizo.psychology;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talvizo.psychology.breath.view.RoundProgressBar;

/**
 * Connects views from source to the fields of a BreathTrainActivity. The start view and seven time
 * views each get a click listener that calls one activity method.
 */
public class BreathTrainActivity_ViewBinding<T extends BreathTrainActivity> implements Unbinder {
  protected T target;

  private View viewStart;

  private View viewTimeOne;

  private View viewTimeTwo;

  private View viewTimeThree;

  private View viewTimeFour;

  private View viewTimeFive;

  private View viewTimeSix;

  private View viewTimeSeven;

  /**
   * Must run on the UI thread. Every id used here must exist in the source layout with the type
   * named for it.
   */
  @UiThread
  public BreathTrainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The id name differs from the field name, so renaming either one needs the other checked
    // against the layout.
    target.rpbBreath = Utils.findRequiredViewAsType(source, R.id.rpb_gdStartLoad, "field 'rpbBreath'", RoundProgressBar.class);
    // One view fills three roles: it sets the activity field, it is kept in viewStart, and it gets
    // the listener that calls startTrain.
    view = Utils.findRequiredView(source, R.id.tv_start, "field 'tvStart' and method 'startTrain'");
    target.tvStart = Utils.castView(view, R.id.tv_start, "field 'tvStart'", TextView.class);
    viewStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      /*
       * Listener for tv_start. Its doClick calls startTrain on the held activity, and the debouncing base
       * class filters repeated clicks.
       */
      @Override
      public final void doClick(View p0) {
        target.startTrain();
      }
    });
    // The seven time views repeat the start pattern. tvTimeOne through tvTimeSeven map in order to
    // playOne through playSeven.
    view = Utils.findRequiredView(source, R.id.tv_time_one, "field 'tvTimeOne' and method 'playOne'");
    target.tvTimeOne = Utils.castView(view, R.id.tv_time_one, "field 'tvTimeOne'", TextView.class);
    viewTimeOne = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      /*
       * Listener for tv_time_one. Its doClick calls playOne on the held activity, and the debouncing base
       * class filters repeated clicks.
       */
      @Override
      public final void doClick(View p0) {
        target.playOne();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_time_two, "field 'tvTimeTwo' and method 'playTwo'");
    target.tvTimeTwo = Utils.castView(view, R.id.tv_time_two, "field 'tvTimeTwo'", TextView.class);
    viewTimeTwo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      /*
       * Listener for tv_time_two. Its doClick calls playTwo on the held activity, and the debouncing base
       * class filters repeated clicks.
       */
      @Override
      public final void doClick(View p0) {
        target.playTwo();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_time_three, "field 'tvTimeThree' and method 'playThree'");
    target.tvTimeThree = Utils.castView(view, R.id.tv_time_three, "field 'tvTimeThree'", TextView.class);
    viewTimeThree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      /*
       * Listener for tv_time_three. Its doClick calls playThree on the held activity, and the debouncing
       * base class filters repeated clicks.
       */
      @Override
      public final void doClick(View p0) {
        target.playThree();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_time_four, "field 'tvTimeFour' and method 'playFour'");
    target.tvTimeFour = Utils.castView(view, R.id.tv_time_four, "field 'tvTimeFour'", TextView.class);
    viewTimeFour = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      /*
       * Listener for tv_time_four. Its doClick calls playFour on the held activity, and the debouncing base
       * class filters repeated clicks.
       */
      @Override
      public final void doClick(View p0) {
        target.playFour();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_time_five, "field 'tvTimeFive' and method 'playFive'");
    target.tvTimeFive = Utils.castView(view, R.id.tv_time_five, "field 'tvTimeFive'", TextView.class);
    viewTimeFive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      /*
       * Listener for tv_time_five. Its doClick calls playFive on the held activity, and the debouncing base
       * class filters repeated clicks.
       */
      @Override
      public final void doClick(View p0) {
        target.playFive();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_time_six, "field 'tvTimeSix' and method 'playSix'");
    target.tvTimeSix = Utils.castView(view, R.id.tv_time_six, "field 'tvTimeSix'", TextView.class);
    viewTimeSix = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      /*
       * Listener for tv_time_six. Its doClick calls playSix on the held activity, and the debouncing base
       * class filters repeated clicks.
       */
      @Override
      public final void doClick(View p0) {
        target.playSix();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_time_seven, "field 'tvTimeSeven' and method 'playSeven'");
    target.tvTimeSeven = Utils.castView(view, R.id.tv_time_seven, "field 'tvTimeSeven'", TextView.class);
    viewTimeSeven = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      /*
       * Listener for tv_time_seven. Its doClick calls playSeven on the held activity, and the debouncing
       * base class filters repeated clicks.
       */
      @Override
      public final void doClick(View p0) {
        target.playSeven();
      }
    });
    // These two views are bound without a listener.
    target.tvBreathText = Utils.findRequiredViewAsType(source, R.id.tv_breath_text, "field 'tvBreathText'", TextView.class);
    target.ivView = Utils.findRequiredViewAsType(source, R.id.iv_view, "field 'ivView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rpbBreath = null;
    target.tvStart = null;
    target.tvTimeOne = null;
    target.tvTimeTwo = null;
    target.tvTimeThree = null;
    target.tvTimeFour = null;
    target.tvTimeFive = null;
    target.tvTimeSix = null;
    target.tvTimeSeven = null;
    target.tvBreathText = null;
    target.ivView = null;

    viewStart.setOnClickListener(null);
    viewStart = null;
    viewTimeOne.setOnClickListener(null);
    viewTimeOne = null;
    viewTimeTwo.setOnClickListener(null);
    viewTimeTwo = null;
    viewTimeThree.setOnClickListener(null);
    viewTimeThree = null;
    viewTimeFour.setOnClickListener(null);
    viewTimeFour = null;
    viewTimeFive.setOnClickListener(null);
    viewTimeFive = null;
    viewTimeSix.setOnClickListener(null);
    viewTimeSix = null;
    viewTimeSeven.setOnClickListener(null);
    viewTimeSeven = null;

    this.target = null;
  }
}
