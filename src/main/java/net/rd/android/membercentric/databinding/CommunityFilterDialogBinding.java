/*
 * Binds the three text options of the community filter dialog to typed fields. inflate inflates
 * community_filter_dialog and hands the root to bind. bind finds the options by id in the order
 * all, can join, mine, and either builds the binding or throws naming the first id it did not
 * find.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class CommunityFilterDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView communityFilterAll;

  @NonNull
  public final TextView communityFilterCanJoin;

  @NonNull
  public final TextView communityFilterMine;

  private CommunityFilterDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView communityFilterAll, @NonNull TextView communityFilterCanJoin,
      @NonNull TextView communityFilterMine) {
    this.rootView = rootView;
    this.communityFilterAll = communityFilterAll;
    this.communityFilterCanJoin = communityFilterCanJoin;
    this.communityFilterMine = communityFilterMine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommunityFilterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommunityFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false so the method gets the new root back; if asked, it then adds the root to
    // parent, which must be non-null in that case.
    View root = inflater.inflate(R.layout.community_filter_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommunityFilterDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves its id in id and breaks here, so the throw names the first missing
    // option.
    missingId: {
      id = R.id.communityFilterAll;
      TextView communityFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (communityFilterAll == null) {
        break missingId;
      }

      id = R.id.communityFilterCanJoin;
      TextView communityFilterCanJoin = ViewBindings.findChildViewById(rootView, id);
      if (communityFilterCanJoin == null) {
        break missingId;
      }

      id = R.id.communityFilterMine;
      TextView communityFilterMine = ViewBindings.findChildViewById(rootView, id);
      if (communityFilterMine == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast fails after all three lookups succeed.
      return new CommunityFilterDialogBinding((LinearLayout) rootView, communityFilterAll,
          communityFilterCanJoin, communityFilterMine);
    }
    // For example, if communityFilterAll is found but communityFilterCanJoin is not, the message
    // carries the resource name of communityFilterCanJoin.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
