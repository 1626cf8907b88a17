/*
 * Binds the discussions list screen: a compose button, a list, an empty-state text and a
 * swipe-refresh container. inflate inflates discussions_activity and hands the root to bind. bind
 * looks up four child views by id and throws naming the first one not found.
 * listMessagesLinearLayout is the exception: it is taken as the root view itself, with no lookup.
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

import com.getbase.floatingactionbutton.FloatingActionButton;

import net.rd.android.membercentric.R;

public final class DiscussionsActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton fabCompose;

  /**
   * Same object as rootView and as the value getRoot returns, not a separate child.
   */
  @NonNull
  public final LinearLayout listMessagesLinearLayout;

  @NonNull
  public final ListView listMessagesListView;

  @NonNull
  public final TextView listMessagesNoItems;

  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  private DiscussionsActivityBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton fabCompose, @NonNull LinearLayout listMessagesLinearLayout,
      @NonNull ListView listMessagesListView, @NonNull TextView listMessagesNoItems,
      @NonNull SwipeRefreshLayout ptrLayout) {
    this.rootView = rootView;
    this.fabCompose = fabCompose;
    this.listMessagesLinearLayout = listMessagesLinearLayout;
    this.listMessagesListView = listMessagesListView;
    this.listMessagesNoItems = listMessagesNoItems;
    this.ptrLayout = ptrLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscussionsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout params and not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscussionsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false so the new root comes back; with attachToParent true, parent must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.discussions_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscussionsActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fabCompose;
      FloatingActionButton fabCompose = ViewBindings.findChildViewById(rootView, id);
      if (fabCompose == null) {
        break missingId;
      }

      // The root itself is used rather than a search by id, so this step cannot fail and has no
      // break. It does throw ClassCastException if the root is not a LinearLayout.
      LinearLayout listMessagesLinearLayout = (LinearLayout) rootView;

      id = R.id.listMessagesListView;
      ListView listMessagesListView = ViewBindings.findChildViewById(rootView, id);
      if (listMessagesListView == null) {
        break missingId;
      }

      id = R.id.listMessagesNoItems;
      TextView listMessagesNoItems = ViewBindings.findChildViewById(rootView, id);
      if (listMessagesNoItems == null) {
        break missingId;
      }

      // Uses the id ptr_layout, the same id the community landing binding looks up for its refresh
      // container.
      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      return new DiscussionsActivityBinding((LinearLayout) rootView, fabCompose,
          listMessagesLinearLayout, listMessagesListView, listMessagesNoItems, ptrLayout);
    }
    // For example, if fabCompose and listMessagesListView are found but listMessagesNoItems is
    // not, id still holds R.id.listMessagesNoItems, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
