package net.rd.android.membercentric.dialog;

import net.rd.android.membercentric.model.Constants;

/**
 * Receives the filter chosen in a {@link CommunityFilterDialog}.
 */
public interface CommunityFilterDialogListener {

    void onCommunityFilterSelected(Constants.CommunityFilter filter);
}
