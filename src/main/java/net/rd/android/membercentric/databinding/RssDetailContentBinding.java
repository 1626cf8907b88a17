/*
 * Holds direct references to the views of one inflated rss_detail_content layout, so callers skip
 * repeated view lookups. Both inflate overloads build the view tree and pass it to bind. bind
 * either returns a holder whose fields are all non-null or throws, naming the first missing view.
 * getRoot hands back the ScrollView that callers attach or set as content.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class RssDetailContentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView rssDetailBody;

  @NonNull
  public final TextView rssDetailDate;

  @NonNull
  public final Button rssDetailLink;

  @NonNull
  public final ScrollView rssDetailScrollView;

  @NonNull
  public final TextView rssDetailTitle;

  private RssDetailContentBinding(@NonNull ScrollView rootView, @NonNull TextView rssDetailBody,
      @NonNull TextView rssDetailDate, @NonNull Button rssDetailLink,
      @NonNull ScrollView rssDetailScrollView, @NonNull TextView rssDetailTitle) {
    this.rootView = rootView;
    this.rssDetailBody = rssDetailBody;
    this.rssDetailDate = rssDetailDate;
    this.rssDetailLink = rssDetailLink;
    this.rssDetailScrollView = rssDetailScrollView;
    this.rssDetailTitle = rssDetailTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RssDetailContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RssDetailContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always uses attachToRoot false and attaches by hand below, so the layout's own
    // root comes back rather than parent. A given parent still supplies layout parameters. Passing
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.rss_detail_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RssDetailContentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Lookups run in a fixed order and stop at the first miss. For example, if rssDetailDate is
    // absent, id still holds R.id.rssDetailDate when the block is left, and the link and title are
    // never searched.
    missingId: {
      id = R.id.rssDetailBody;
      TextView rssDetailBody = ViewBindings.findChildViewById(rootView, id);
      if (rssDetailBody == null) {
        break missingId;
      }

      id = R.id.rssDetailDate;
      TextView rssDetailDate = ViewBindings.findChildViewById(rootView, id);
      if (rssDetailDate == null) {
        break missingId;
      }

      id = R.id.rssDetailLink;
      Button rssDetailLink = ViewBindings.findChildViewById(rootView, id);
      if (rssDetailLink == null) {
        break missingId;
      }

      // This field is not looked up; it is the root itself, cast. A root that is not a ScrollView
      // throws ClassCastException rather than the missing-view error.
      ScrollView rssDetailScrollView = (ScrollView) rootView;

      id = R.id.rssDetailTitle;
      TextView rssDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (rssDetailTitle == null) {
        break missingId;
      }

      return new RssDetailContentBinding((ScrollView) rootView, rssDetailBody, rssDetailDate,
          rssDetailLink, rssDetailScrollView, rssDetailTitle);
    }
    // getResourceName turns the int id into a package:type/entry name, so the message names the
    // view instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
