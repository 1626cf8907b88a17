/*
 * Binds the announcements screen layout, exposing its list, its empty-state text and its
 * swipe-to-refresh container. inflate builds the tree and defers to bind, which checks three
 * children and fills the fields. If any of them is missing, bind throws an exception naming it.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class AnnouncementsActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout announcementsLayout;

  @NonNull
  public final ListView announcementsListView;

  @NonNull
  public final TextView announcementsNoItems;

  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  private AnnouncementsActivityBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout announcementsLayout, @NonNull ListView announcementsListView,
      @NonNull TextView announcementsNoItems, @NonNull SwipeRefreshLayout ptrLayout) {
    this.rootView = rootView;
    this.announcementsLayout = announcementsLayout;
    this.announcementsListView = announcementsListView;
    this.announcementsNoItems = announcementsNoItems;
    this.ptrLayout = ptrLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnnouncementsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnnouncementsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the new root rather than the parent; the view is
    // attached by hand below when asked.
    View root = inflater.inflate(R.layout.announcements_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnnouncementsActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This field's view is the root itself, so it is taken from rootView by cast instead of
      // looked up, because findChildViewById only searches below the root. As a result,
      // announcementsLayout and getRoot() return the same object.
      FrameLayout announcementsLayout = (FrameLayout) rootView;

      id = R.id.announcementsListView;
      ListView announcementsListView = ViewBindings.findChildViewById(rootView, id);
      if (announcementsListView == null) {
        break missingId;
      }

      id = R.id.announcementsNoItems;
      TextView announcementsNoItems = ViewBindings.findChildViewById(rootView, id);
      if (announcementsNoItems == null) {
        break missingId;
      }

      // The ID here is R.id.ptr_layout while the field is named ptrLayout. The lookup depends only
      // on the resource ID, so renaming the field alone does not change which view is found.
      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      return new AnnouncementsActivityBinding((FrameLayout) rootView, announcementsLayout,
          announcementsListView, announcementsNoItems, ptrLayout);
    }
    // This line is only reached through a break, so id has been assigned by then. For example, if
    // ptr_layout is missing, the message ends with the resource name of that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
