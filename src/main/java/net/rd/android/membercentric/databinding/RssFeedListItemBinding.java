/*
 * Gives typed access to one rss_feed_list_item row: title, date and body TextViews under a
 * LinearLayout root. A row is inflated through inflate, or an existing row view is rebound with
 * bind. Either way, every required child is checked before the holder is built. If a child is
 * missing, bind throws with that child's resource name instead of returning a partial holder.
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

public final class RssFeedListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView rssBody;

  @NonNull
  public final TextView rssDate;

  @NonNull
  public final LinearLayout rssLinearLayout;

  @NonNull
  public final TextView rssTitle;

  private RssFeedListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView rssBody,
      @NonNull TextView rssDate, @NonNull LinearLayout rssLinearLayout,
      @NonNull TextView rssTitle) {
    this.rootView = rootView;
    this.rssBody = rssBody;
    this.rssDate = rssDate;
    this.rssLinearLayout = rssLinearLayout;
    this.rssTitle = rssTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RssFeedListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RssFeedListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the row itself. attachToParent true therefore needs a non-null
    // parent, which receives the row through addView.
    View root = inflater.inflate(R.layout.rss_feed_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RssFeedListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Checks go body, date, title. If both date and title are missing, only the date is reported,
    // because the break happens before title is searched.
    missingId: {
      id = R.id.rssBody;
      TextView rssBody = ViewBindings.findChildViewById(rootView, id);
      if (rssBody == null) {
        break missingId;
      }

      id = R.id.rssDate;
      TextView rssDate = ViewBindings.findChildViewById(rootView, id);
      if (rssDate == null) {
        break missingId;
      }

      // rssLinearLayout is the root view cast, so it is the same object that getRoot returns.
      LinearLayout rssLinearLayout = (LinearLayout) rootView;

      id = R.id.rssTitle;
      TextView rssTitle = ViewBindings.findChildViewById(rootView, id);
      if (rssTitle == null) {
        break missingId;
      }

      return new RssFeedListItemBinding((LinearLayout) rootView, rssBody, rssDate, rssLinearLayout,
          rssTitle);
    }
    // The id left by the break is converted to its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
