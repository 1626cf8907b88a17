/*
 * Binds the events_activity layout into typed view references. inflate reads the layout and hands
 * the new tree to bind. bind looks up each required child by id, and either builds the binding or
 * throws a NullPointerException naming the first id it cannot find. The root must be a
 * LinearLayout, and it is exposed both through getRoot and as eventsLinearLayout, so the two refer
 * to one view.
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

public final class EventsActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, since bind casts the root itself rather than searching for a child.
   */
  @NonNull
  public final LinearLayout eventsLinearLayout;

  @NonNull
  public final ListView eventsListView;

  @NonNull
  public final TextView eventsNoItems;

  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  private EventsActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout eventsLinearLayout, @NonNull ListView eventsListView,
      @NonNull TextView eventsNoItems, @NonNull SwipeRefreshLayout ptrLayout) {
    this.rootView = rootView;
    this.eventsLinearLayout = eventsLinearLayout;
    this.eventsListView = eventsListView;
    this.eventsNoItems = eventsNoItems;
    this.ptrLayout = ptrLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it. Attaching is left
    // to the next step, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.events_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsActivityBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id for the error message.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout fails with a
      // ClassCastException rather than the missing-view error.
      LinearLayout eventsLinearLayout = (LinearLayout) rootView;

      id = R.id.eventsListView;
      ListView eventsListView = ViewBindings.findChildViewById(rootView, id);
      if (eventsListView == null) {
        break missingId;
      }

      id = R.id.eventsNoItems;
      TextView eventsNoItems = ViewBindings.findChildViewById(rootView, id);
      if (eventsNoItems == null) {
        break missingId;
      }

      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      return new EventsActivityBinding((LinearLayout) rootView, eventsLinearLayout, eventsListView,
          eventsNoItems, ptrLayout);
    }
    // Reached only through a break, after id was set to the missing view. For a missing ptr_layout
    // the message ends in ":id/ptr_layout", since getResourceName returns package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
