package com.avast.android.dialogs.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the avast styled-dialogs library, which no registry serves: a spinning progress
 * dialog with a message.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * The context is ignored in this stub. The dialog is the platform ProgressDialog rather than
     * the library's own styled layout.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(getArguments().getInt("message")));
        return dialog;
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private String tag;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setMessage(int message) {
            args.putInt("message", message);
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public DialogFragment show() {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setArguments(args);
            fragment.show(fragmentManager, tag);
            return fragment;
        }
    }
}
