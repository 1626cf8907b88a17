/*
 * Wraps the members_activity layout: a LinearLayout root, which doubles as membersContainer, with
 * a ListView, a TextView and a SwipeRefreshLayout below it. bind resolves the three children in
 * order and throws on the first one absent. inflate only inflates the layout and delegates to
 * bind.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class MembersActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout membersContainer;

  @NonNull
  public final ListView membersListView;

  @NonNull
  public final TextView membersNoItems;

  /**
   * Looked up under R.id.ptr_layout. The field name differs from that resource id, and the
   * missing-view message prints the resource name, not the field name.
   */
  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  private MembersActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout membersContainer, @NonNull ListView membersListView,
      @NonNull TextView membersNoItems, @NonNull SwipeRefreshLayout ptrLayout) {
    this.rootView = rootView;
    this.membersContainer = membersContainer;
    this.membersListView = membersListView;
    this.membersNoItems = membersNoItems;
    this.ptrLayout = ptrLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent, so the root stays detached and gets no container layout parameters.
   */
  @NonNull
  public static MembersActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MembersActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here. Attaching happens below, only when
    // attachToParent is true, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.members_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * membersContainer is the root itself, cast up front, so both fields refer to one object and a
   * non-LinearLayout root fails before any lookup.
   */
  @NonNull
  public static MembersActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which names it in the exception.
    LinearLayout membersContainer = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.membersListView;
      ListView membersListView = ViewBindings.findChildViewById(rootView, id);
      if (membersListView == null) {
        break missingId;
      }

      id = R.id.membersNoItems;
      TextView membersNoItems = ViewBindings.findChildViewById(rootView, id);
      if (membersNoItems == null) {
        break missingId;
      }

      // This is the last lookup. If only this view is absent, the two views found earlier are
      // discarded along with the exception.
      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      return new MembersActivityBinding((LinearLayout) rootView, membersContainer, membersListView,
          membersNoItems, ptrLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
