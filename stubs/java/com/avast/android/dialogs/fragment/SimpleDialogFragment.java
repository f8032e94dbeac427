package com.avast.android.dialogs.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;

/**
 * Stand-in for the avast styled-dialogs library, which no registry serves: a message with a
 * positive and a negative button. A positive click calls the host activity's
 * IPositiveButtonDialogListener with the request code; a negative click only closes it.
 */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * The context is ignored in this stub, and the builder keeps only the fragment manager.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(args.getInt("message"));
        if (args.getInt("positive") != 0) {
            builder.setPositiveButton(args.getInt("positive"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the host activity hears the click in this stub, while the library also
                    // tells a target fragment when one is set.
                    if (getActivity() instanceof IPositiveButtonDialogListener) {
                        ((IPositiveButtonDialogListener) getActivity()).onPositiveButtonClicked(args.getInt("request_code"));
                    }
                }
            });
        }
        if (args.getInt("negative") != 0) {
            builder.setNegativeButton(args.getInt("negative"), null);
        }
        return builder.create();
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

        public Builder setPositiveButtonText(int text) {
            args.putInt("positive", text);
            return this;
        }

        public Builder setNegativeButtonText(int text) {
            args.putInt("negative", text);
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            args.putInt("request_code", requestCode);
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public DialogFragment show() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            fragment.show(fragmentManager, tag);
            return fragment;
        }
    }
}
