/*
 * Binds the widget configuration layout, a LinearLayout root holding one RecyclerView that is its
 * only required descendant. inflate creates the layout and passes it to bind, which looks up the
 * list and either returns the binding or throws naming the missing id.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class WidgetDashboardConfigureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind sets no adapter or layout manager on this list; it holds whatever the inflated layout
   * gave it.
   */
  @NonNull
  public final RecyclerView myOrgs;

  private WidgetDashboardConfigureBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView myOrgs) {
    this.rootView = rootView;
    this.myOrgs = myOrgs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDashboardConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDashboardConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches below by hand, so the parent only supplies layout params;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_dashboard_configure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDashboardConfigureBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.myOrgs;
      RecyclerView myOrgs = ViewBindings.findChildViewById(rootView, id);
      if (myOrgs == null) {
        break missingId;
      }

      // The root cast runs only after the list is found, and it throws ClassCastException if the
      // root is not a LinearLayout.
      return new WidgetDashboardConfigureBinding((LinearLayout) rootView, myOrgs);
    }
    // With a single lookup, this message can only ever name myOrgs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
