/*
 * Binds an inflated twitter_feed_activity tree: a SwipeRefreshLayout, a ListView, an empty-state
 * TextView and the LinearLayout root. Both inflate overloads produce the tree and defer to bind.
 * bind checks each child by id and throws on the first miss, so a returned holder always has all
 * of its fields set. twitterFeedLinearLayout and getRoot() return the same root object.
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

public final class TwitterFeedActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  @NonNull
  public final LinearLayout twitterFeedLinearLayout;

  @NonNull
  public final ListView twitterFeedListView;

  @NonNull
  public final TextView twitterFeedNoItems;

  private TwitterFeedActivityBinding(@NonNull LinearLayout rootView,
      @NonNull SwipeRefreshLayout ptrLayout, @NonNull LinearLayout twitterFeedLinearLayout,
      @NonNull ListView twitterFeedListView, @NonNull TextView twitterFeedNoItems) {
    this.rootView = rootView;
    this.ptrLayout = ptrLayout;
    this.twitterFeedLinearLayout = twitterFeedLinearLayout;
    this.twitterFeedListView = twitterFeedListView;
    this.twitterFeedNoItems = twitterFeedNoItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwitterFeedActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is not attached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwitterFeedActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view equal to this layout's root.
    // attachToParent true then requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.twitter_feed_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwitterFeedActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Lookups go ptr_layout, twitterFeedListView, twitterFeedNoItems. For example, if the list
    // view is missing, id remains R.id.twitterFeedListView when the block is left, and
    // twitterFeedNoItems is never searched.
    missingId: {
      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      // Not a child lookup: the root is cast directly. A root of another type raises
      // ClassCastException before the list and empty-state lookups run.
      LinearLayout twitterFeedLinearLayout = (LinearLayout) rootView;

      id = R.id.twitterFeedListView;
      ListView twitterFeedListView = ViewBindings.findChildViewById(rootView, id);
      if (twitterFeedListView == null) {
        break missingId;
      }

      id = R.id.twitterFeedNoItems;
      TextView twitterFeedNoItems = ViewBindings.findChildViewById(rootView, id);
      if (twitterFeedNoItems == null) {
        break missingId;
      }

      return new TwitterFeedActivityBinding((LinearLayout) rootView, ptrLayout,
          twitterFeedLinearLayout, twitterFeedListView, twitterFeedNoItems);
    }
    // The thrown message carries the missing view's full resource name, resolved from the id left
    // by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
