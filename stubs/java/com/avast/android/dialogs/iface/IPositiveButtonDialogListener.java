package com.avast.android.dialogs.iface;

/**
 * Stand-in for the avast styled-dialogs library, which no registry serves: the host of a
 * SimpleDialogFragment hears its positive button here, with the dialog's request code.
 */
public interface IPositiveButtonDialogListener {
    void onPositiveButtonClicked(int requestCode);
}
