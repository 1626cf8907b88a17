/*
 * Binds the events_list_item layout. inflate reads the layout and passes its root to bind, which
 * checks for the date, location and title text views under it and fails with a
 * NullPointerException naming the first one missing. The root is a LinearLayout held both as
 * rootView and as eventsItemLinearLayout, so the two fields name one view.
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

public final class EventsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView eventsItemDate;

  /**
   * Alias of rootView, taken by casting the root rather than by id lookup.
   */
  @NonNull
  public final LinearLayout eventsItemLinearLayout;

  @NonNull
  public final TextView eventsItemLocation;

  @NonNull
  public final TextView eventsItemTitle;

  private EventsListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView eventsItemDate,
      @NonNull LinearLayout eventsItemLinearLayout, @NonNull TextView eventsItemLocation,
      @NonNull TextView eventsItemTitle) {
    this.rootView = rootView;
    this.eventsItemDate = eventsItemDate;
    this.eventsItemLinearLayout = eventsItemLinearLayout;
    this.eventsItemLocation = eventsItemLocation;
    this.eventsItemTitle = eventsItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false in the inflater call so the view can be added by hand
    // below. Passing true with a null parent therefore fails at addView.
    View root = inflater.inflate(R.layout.events_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsListItemBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id for the error message.
    int id;
    missingId: {
      // Lookups run in declaration order, so when several views are absent the date is reported
      // first.
      id = R.id.eventsItemDate;
      TextView eventsItemDate = ViewBindings.findChildViewById(rootView, id);
      if (eventsItemDate == null) {
        break missingId;
      }

      // The cast comes after the date lookup, so a non-LinearLayout root with no date view reports
      // the missing id rather than a ClassCastException.
      LinearLayout eventsItemLinearLayout = (LinearLayout) rootView;

      id = R.id.eventsItemLocation;
      TextView eventsItemLocation = ViewBindings.findChildViewById(rootView, id);
      if (eventsItemLocation == null) {
        break missingId;
      }

      id = R.id.eventsItemTitle;
      TextView eventsItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventsItemTitle == null) {
        break missingId;
      }

      return new EventsListItemBinding((LinearLayout) rootView, eventsItemDate,
          eventsItemLinearLayout, eventsItemLocation, eventsItemTitle);
    }
    // id still holds the id of the lookup that broke out, so the message names exactly that view,
    // for example ":id/eventsItemTitle" when only the title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
