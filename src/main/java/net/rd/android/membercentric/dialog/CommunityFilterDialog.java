/*
 * Shows three text options inside an AlertDialog. Each option's click handler passes its filter to
 * the registered listener and then dismisses the dialog. The listener lives in a field set by the
 * caller, not in the fragment arguments.
 */
package net.rd.android.membercentric.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.databinding.CommunityFilterDialogBinding;
import net.rd.android.membercentric.model.Constants;

/**
 * Lets the user pick which communities the drawer lists: all, mine, or those the user can join.
 */
public class CommunityFilterDialog extends DialogFragment {

    private CommunityFilterDialogListener listener;

    //region Constructor

    public static CommunityFilterDialog newInstance(Context ctx) {
        // The context is not used and no arguments are stored, so nothing about the dialog depends
        // on saved state.
        return new CommunityFilterDialog();
    }

    //endregion

    public void setCommunityFilterDialogListener(CommunityFilterDialogListener l) {
        listener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CommunityFilterDialogBinding binding = CommunityFilterDialogBinding.inflate(getLayoutInflater());
        binding.communityFilterAll.setText(R.string.CommunityFilterDialogAll);
        binding.communityFilterMine.setText(R.string.CommunityFilterDialogMine);
        binding.communityFilterCanJoin.setText(R.string.CommunityFilterDialogCanJoin);
        // Each option gets its own listener that captures its filter value, so one handler method
        // serves all three.
        binding.communityFilterAll.setOnClickListener(pick(Constants.CommunityFilter.ALL));
        binding.communityFilterMine.setOnClickListener(pick(Constants.CommunityFilter.MINE));
        binding.communityFilterCanJoin.setOnClickListener(pick(Constants.CommunityFilter.CAN_JOIN));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.CommunitiesActivityLabel)
                .setView(binding.getRoot())
                .create();
    }

    private View.OnClickListener pick(final Constants.CommunityFilter filter) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the choice is dropped, but the dialog still closes.
                if (listener != null) {
                    listener.onCommunityFilterSelected(filter);
                }
                dismiss();
            }
        };
    }
}
