/*
 * Wraps the announcement detail layout so callers reach its subject, date, body, link button,
 * scroll view and header container through typed fields instead of repeated lookups. Both inflate
 * overloads funnel into bind, and bind is the only place the fields are filled. The constructor is
 * private, so every instance comes from a root that has passed all six checks.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class AnnouncementDetailContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView announcementDetailBody;

  @NonNull
  public final TextView announcementDetailDate;

  @NonNull
  public final LinearLayout announcementDetailHeaderContainer;

  @NonNull
  public final Button announcementDetailLink;

  @NonNull
  public final ScrollView announcementDetailScrollView;

  @NonNull
  public final TextView announcementDetailSubject;

  private AnnouncementDetailContentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView announcementDetailBody, @NonNull TextView announcementDetailDate,
      @NonNull LinearLayout announcementDetailHeaderContainer,
      @NonNull Button announcementDetailLink, @NonNull ScrollView announcementDetailScrollView,
      @NonNull TextView announcementDetailSubject) {
    this.rootView = rootView;
    this.announcementDetailBody = announcementDetailBody;
    this.announcementDetailDate = announcementDetailDate;
    this.announcementDetailHeaderContainer = announcementDetailHeaderContainer;
    this.announcementDetailLink = announcementDetailLink;
    this.announcementDetailScrollView = announcementDetailScrollView;
    this.announcementDetailSubject = announcementDetailSubject;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnnouncementDetailContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnnouncementDetailContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.announcement_detail_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnnouncementDetailContentBinding bind(@NonNull View rootView) {
    // id holds the ID of the lookup in progress. When a check breaks out of the labeled block, the
    // code after it knows which view was missing.
    int id;
    missingId: {
      id = R.id.announcementDetailBody;
      // ViewBindings.findChildViewById searches the root's children and their subtrees, not the
      // root itself, and returns null when nothing matches.
      TextView announcementDetailBody = ViewBindings.findChildViewById(rootView, id);
      if (announcementDetailBody == null) {
        break missingId;
      }

      id = R.id.announcementDetailDate;
      TextView announcementDetailDate = ViewBindings.findChildViewById(rootView, id);
      if (announcementDetailDate == null) {
        break missingId;
      }

      id = R.id.announcementDetailHeaderContainer;
      LinearLayout announcementDetailHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (announcementDetailHeaderContainer == null) {
        break missingId;
      }

      id = R.id.announcementDetailLink;
      Button announcementDetailLink = ViewBindings.findChildViewById(rootView, id);
      if (announcementDetailLink == null) {
        break missingId;
      }

      id = R.id.announcementDetailScrollView;
      ScrollView announcementDetailScrollView = ViewBindings.findChildViewById(rootView, id);
      if (announcementDetailScrollView == null) {
        break missingId;
      }

      id = R.id.announcementDetailSubject;
      TextView announcementDetailSubject = ViewBindings.findChildViewById(rootView, id);
      if (announcementDetailSubject == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout. A layout with a different root
      // type would fail here with ClassCastException even after every child lookup succeeded.
      return new AnnouncementDetailContentBinding((LinearLayout) rootView, announcementDetailBody,
          announcementDetailDate, announcementDetailHeaderContainer, announcementDetailLink,
          announcementDetailScrollView, announcementDetailSubject);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message names
    // the first failing lookup. Once one lookup fails, the IDs after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException with a descriptive message instead of a null
    // field reaching the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
