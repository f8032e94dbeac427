/*
 * Shows any layout resource as a title-less dialog. The layout id travels in the fragment's
 * arguments, so a dialog recreated after rotation inflates the same layout. Its buttons are
 * usually handled by BaseActivity methods such as cancelBtnClick.
 */
package cn.talvizo.psychology;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog that shows one layout, such as the image choice or the share panel. The layout is
 * inflated with the activity, so its android:onClick handlers are the activity's methods.
 */
public class MergeDialogFragment extends DialogFragment {

    private static final String LAYOUT = "layout";

    /**
     * The layout id goes into the arguments rather than a field, because the arguments are
     * restored when the system recreates the fragment.
     */
    public static MergeDialogFragment newInstance(int layout) {
        MergeDialogFragment fragment = new MergeDialogFragment();
        Bundle args = new Bundle();
        args.putInt(LAYOUT, layout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog framework attaches the returned view itself.
        return LayoutInflater.from(getActivity()).inflate(getArguments().getInt(LAYOUT), container, false);
    }
}
