/*
 * Binds an inflated rss_feed_activity tree to typed fields: a SwipeRefreshLayout, a ListView, an
 * empty-state TextView and the LinearLayout root. inflate builds the tree and delegates to bind.
 * bind resolves each child by id and throws on the first one it cannot find, so a returned
 * instance never has a null field. rssFeedLinearLayout and getRoot() are the same object.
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

public final class RssFeedActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  @NonNull
  public final LinearLayout rssFeedLinearLayout;

  @NonNull
  public final ListView rssFeedListView;

  @NonNull
  public final TextView rssFeedNoItems;

  private RssFeedActivityBinding(@NonNull LinearLayout rootView,
      @NonNull SwipeRefreshLayout ptrLayout, @NonNull LinearLayout rssFeedLinearLayout,
      @NonNull ListView rssFeedListView, @NonNull TextView rssFeedNoItems) {
    this.rootView = rootView;
    this.ptrLayout = ptrLayout;
    this.rssFeedLinearLayout = rssFeedLinearLayout;
    this.rssFeedListView = rssFeedListView;
    this.rssFeedNoItems = rssFeedNoItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RssFeedActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout parameters and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RssFeedActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives this layout's root, not the parent. Attaching is
    // done afterwards, and only when asked.
    View root = inflater.inflate(R.layout.rss_feed_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RssFeedActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // id is reassigned before every lookup, so after a break it names exactly the view that was
    // missing. Views after that point are not checked.
    missingId: {
      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      // The root is cast, not searched for. A non-LinearLayout root raises ClassCastException
      // before the remaining lookups.
      LinearLayout rssFeedLinearLayout = (LinearLayout) rootView;

      id = R.id.rssFeedListView;
      ListView rssFeedListView = ViewBindings.findChildViewById(rootView, id);
      if (rssFeedListView == null) {
        break missingId;
      }

      id = R.id.rssFeedNoItems;
      TextView rssFeedNoItems = ViewBindings.findChildViewById(rootView, id);
      if (rssFeedNoItems == null) {
        break missingId;
      }

      return new RssFeedActivityBinding((LinearLayout) rootView, ptrLayout, rssFeedLinearLayout,
          rssFeedListView, rssFeedNoItems);
    }
    // The thrown NullPointerException carries the resolved resource name, for example "Missing
    // required view with ID: " followed by the package:id/rssFeedListView form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
