/*
 * Holds typed references to the views of one announcement list row: the title, byline and body
 * text, plus the row's LinearLayout. Each inflate call produces a fresh set of row views, and bind
 * validates them before wrapping them. If a required text view is absent, bind throws instead of
 * returning a partial holder.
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

public final class AnnouncementsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView announcementsItemBody;

  @NonNull
  public final TextView announcementsItemByline;

  @NonNull
  public final LinearLayout announcementsItemLinearLayout;

  @NonNull
  public final TextView announcementsItemTitle;

  private AnnouncementsListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView announcementsItemBody, @NonNull TextView announcementsItemByline,
      @NonNull LinearLayout announcementsItemLinearLayout,
      @NonNull TextView announcementsItemTitle) {
    this.rootView = rootView;
    this.announcementsItemBody = announcementsItemBody;
    this.announcementsItemByline = announcementsItemByline;
    this.announcementsItemLinearLayout = announcementsItemLinearLayout;
    this.announcementsItemTitle = announcementsItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnnouncementsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnnouncementsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false still lets the inflater build the root's layout params from the
    // parent, while this method keeps control of attaching.
    View root = inflater.inflate(R.layout.announcements_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnnouncementsListItemBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order (body, byline, then title), and the first one that returns
    // null decides which name appears in the exception.
    missingId: {
      id = R.id.announcementsItemBody;
      TextView announcementsItemBody = ViewBindings.findChildViewById(rootView, id);
      if (announcementsItemBody == null) {
        break missingId;
      }

      id = R.id.announcementsItemByline;
      TextView announcementsItemByline = ViewBindings.findChildViewById(rootView, id);
      if (announcementsItemByline == null) {
        break missingId;
      }

      // This field is the root view itself, cast rather than searched for, because the child
      // search never matches the root. It is the same object that getRoot() returns.
      LinearLayout announcementsItemLinearLayout = (LinearLayout) rootView;

      id = R.id.announcementsItemTitle;
      TextView announcementsItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (announcementsItemTitle == null) {
        break missingId;
      }

      // The root is cast twice, once for the field above and once here; both casts require a
      // LinearLayout root.
      return new AnnouncementsListItemBinding((LinearLayout) rootView, announcementsItemBody,
          announcementsItemByline, announcementsItemLinearLayout, announcementsItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
