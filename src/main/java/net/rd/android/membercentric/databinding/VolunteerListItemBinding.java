/*
 * Holds the views of one volunteer list row, a LinearLayout root with three TextViews inside it,
 * as final fields so callers read them directly instead of searching the tree again. Callers
 * either call inflate, which creates the row and hands it to bind, or pass a view that already
 * exists straight to bind. Either way bind resolves every view once and returns a binding only
 * when all of them are present.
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

public final class VolunteerListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView volunteerItemBody;

  @NonNull
  public final TextView volunteerItemByline;

  /**
   * This is the same object as rootView, because bind takes it by casting the root instead of
   * looking up a child.
   */
  @NonNull
  public final LinearLayout volunteerItemLinearLayout;

  @NonNull
  public final TextView volunteerItemTitle;

  private VolunteerListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView volunteerItemBody, @NonNull TextView volunteerItemByline,
      @NonNull LinearLayout volunteerItemLinearLayout, @NonNull TextView volunteerItemTitle) {
    this.rootView = rootView;
    this.volunteerItemBody = volunteerItemBody;
    this.volunteerItemByline = volunteerItemByline;
    this.volunteerItemLinearLayout = volunteerItemLinearLayout;
    this.volunteerItemTitle = volunteerItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Creates the row with no parent, so the root gets no layout params from a container; same as
   * calling inflate(inflater, null, false).
   */
  @NonNull
  public static VolunteerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VolunteerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches below by hand, so here the parent only supplies layout params; a
    // null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.volunteer_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VolunteerListItemBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.volunteerItemBody;
      TextView volunteerItemBody = ViewBindings.findChildViewById(rootView, id);
      if (volunteerItemBody == null) {
        break missingId;
      }

      id = R.id.volunteerItemByline;
      TextView volunteerItemByline = ViewBindings.findChildViewById(rootView, id);
      if (volunteerItemByline == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, and it is reached
      // only after body and byline were found.
      LinearLayout volunteerItemLinearLayout = (LinearLayout) rootView;

      id = R.id.volunteerItemTitle;
      TextView volunteerItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (volunteerItemTitle == null) {
        break missingId;
      }

      return new VolunteerListItemBinding((LinearLayout) rootView, volunteerItemBody,
          volunteerItemByline, volunteerItemLinearLayout, volunteerItemTitle);
    }
    // id still holds the last id tried, so the message names the first missing view; if byline is
    // missing, the title is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
