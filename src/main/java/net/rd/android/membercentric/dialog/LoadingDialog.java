/*
 * Shows an indeterminate ProgressDialog from a DialogFragment. The message is stored in the
 * arguments so it is still there when the system recreates the fragment.
 */
package net.rd.android.membercentric.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Modal progress dialog with a message, shown while a task runs.
 */
public class LoadingDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    //region Constructor

    public static LoadingDialog newInstance(String message) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        // Not cancelable, and also not closed by outside touches (see onCreateDialog), so only the
        // code that showed it can dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    //endregion

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        // With no arguments the dialog shows no message.
        dialog.setMessage(getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
