/*
 * Binds an inflated thread_activity tree: a SwipeRefreshLayout, a ListView, a TextView for the
 * empty state, and the LinearLayout root. inflate creates the tree and passes it to bind. bind
 * confirms each child by id before building an immutable holder, or throws with the name of the
 * first absent one. threadViewLinearLayout and getRoot refer to the same root object.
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

public final class ThreadActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  @NonNull
  public final TextView threadListNoItems;

  @NonNull
  public final ListView threadListView;

  @NonNull
  public final LinearLayout threadViewLinearLayout;

  private ThreadActivityBinding(@NonNull LinearLayout rootView,
      @NonNull SwipeRefreshLayout ptrLayout, @NonNull TextView threadListNoItems,
      @NonNull ListView threadListView, @NonNull LinearLayout threadViewLinearLayout) {
    this.rootView = rootView;
    this.ptrLayout = ptrLayout;
    this.threadListNoItems = threadListNoItems;
    this.threadListView = threadListView;
    this.threadViewLinearLayout = threadViewLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThreadActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent form: the root is neither attached nor given layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThreadActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that bind gets its own root. Attachment is done
    // afterwards, and fails if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.thread_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThreadActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Children are checked in the order ptr_layout, threadListNoItems, threadListView. A break
    // leaves id on the first one missing, and the rest are not examined.
    missingId: {
      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      id = R.id.threadListNoItems;
      TextView threadListNoItems = ViewBindings.findChildViewById(rootView, id);
      if (threadListNoItems == null) {
        break missingId;
      }

      id = R.id.threadListView;
      ListView threadListView = ViewBindings.findChildViewById(rootView, id);
      if (threadListView == null) {
        break missingId;
      }

      // Cast only after every lookup has passed. A root that is not a LinearLayout raises
      // ClassCastException here.
      LinearLayout threadViewLinearLayout = (LinearLayout) rootView;

      return new ThreadActivityBinding((LinearLayout) rootView, ptrLayout, threadListNoItems,
          threadListView, threadViewLinearLayout);
    }
    // getResourceName turns the remaining id into a readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
