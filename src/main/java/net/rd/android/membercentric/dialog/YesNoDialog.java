/*
 * Builds an AlertDialog from values that newInstance put into the fragment arguments, so icon,
 * title, message and button labels come back when the fragment is recreated. Button clicks go to
 * the listener set by setYesNoDialogListener, which is held only in a field. The AlertDialog
 * closes itself after either button is pressed.
 */
package net.rd.android.membercentric.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Title, message and two buttons; each button closes the dialog and tells the listener.
 */
public class YesNoDialog extends DialogFragment {

    private static final String ARG_ICON = "icon";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_YES = "yes";
    private static final String ARG_NO = "no";

    private YesNoDialogListener listener;

    //region Constructor

    /**
     * icon is a drawable resource id, or 0 for none.
     */
    public static YesNoDialog newInstance(Context ctx, int icon, String title, String message, String yesText, String noText) {
        // The context argument is not used; everything shown is taken from the other parameters.
        YesNoDialog dialog = new YesNoDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_ICON, icon);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_YES, yesText);
        args.putString(ARG_NO, noText);
        dialog.setArguments(args);
        return dialog;
    }

    //endregion

    public void setYesNoDialogListener(YesNoDialogListener l) {
        listener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when no arguments were set. Arguments are
        // set only when the instance comes from newInstance.
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_YES), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is called only if one is set. The dialog closes either way.
                        if (listener != null) {
                            listener.onPositiveActionSelected();
                        }
                    }
                })
                .setNegativeButton(args.getString(ARG_NO), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNegativeActionSelected();
                        }
                    }
                });
        // 0 means no icon. A missing int in a Bundle also reads as 0, so both cases leave the icon
        // unset.
        if (args.getInt(ARG_ICON) != 0) {
            builder.setIcon(args.getInt(ARG_ICON));
        }
        return builder.create();
    }
}
