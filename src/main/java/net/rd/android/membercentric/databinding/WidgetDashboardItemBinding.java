/*
 * Binds one dashboard widget item, a FrameLayout root that also serves as the cell field, with a
 * badge TextView and icon and logo ImageViews inside it. inflate passes the new view to bind,
 * which takes cell by casting the root and finds the other three views by id, in the order badge,
 * icon, logo.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class WidgetDashboardItemBinding implements ViewBinding {
  /**
   * This root is returned by getRoot and is the same object as cell.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView badge;

  /**
   * This is not looked up by id; bind assigns the cast root here, so it always equals rootView.
   */
  @NonNull
  public final FrameLayout cell;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView logo;

  private WidgetDashboardItemBinding(@NonNull FrameLayout rootView, @NonNull TextView badge,
      @NonNull FrameLayout cell, @NonNull ImageView icon, @NonNull ImageView logo) {
    this.rootView = rootView;
    this.badge = badge;
    this.cell = cell;
    this.icon = icon;
    this.logo = logo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDashboardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDashboardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches below by hand, so the parent only supplies layout params; a null
    // parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.widget_dashboard_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDashboardItemBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.badge;
      TextView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout; a missing badge is
      // reported before this point is reached.
      FrameLayout cell = (FrameLayout) rootView;

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      return new WidgetDashboardItemBinding((FrameLayout) rootView, badge, cell, icon, logo);
    }
    // id names the view that failed; if only logo is absent, badge and icon are found and the
    // message names logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
