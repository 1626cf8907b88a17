/*
 * Binds the dashboard widget layout: a LinearLayout root with five FrameLayout cells, five badge
 * TextViews, four icon ImageViews and a logo ImageView. inflate produces the view and passes it to
 * bind, which fetches the fifteen descendants by id in the order badges, cells, icons, logo. bind
 * builds the object only when all fifteen are present. The fields are final and set once, so a
 * binding always refers to the tree it was made from, and a freshly inflated tree needs a new
 * binding.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class WidgetDashboardBinding implements ViewBinding {
  /**
   * This is the root LinearLayout returned by getRoot; none of the public fields refers to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView badge1;

  @NonNull
  public final TextView badge2;

  @NonNull
  public final TextView badge3;

  @NonNull
  public final TextView badge4;

  @NonNull
  public final TextView badge5;

  @NonNull
  public final FrameLayout cell1;

  @NonNull
  public final FrameLayout cell2;

  @NonNull
  public final FrameLayout cell3;

  @NonNull
  public final FrameLayout cell4;

  @NonNull
  public final FrameLayout cell5;

  /**
   * There is no icon1 field: the icons run from icon2 to icon5, while the badges and cells run
   * from 1 to 5.
   */
  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final ImageView icon4;

  @NonNull
  public final ImageView icon5;

  /**
   * orgLogo is the last view looked up, so a layout missing only the logo gets through fourteen
   * lookups before it fails.
   */
  @NonNull
  public final ImageView orgLogo;

  private WidgetDashboardBinding(@NonNull LinearLayout rootView, @NonNull TextView badge1,
      @NonNull TextView badge2, @NonNull TextView badge3, @NonNull TextView badge4,
      @NonNull TextView badge5, @NonNull FrameLayout cell1, @NonNull FrameLayout cell2,
      @NonNull FrameLayout cell3, @NonNull FrameLayout cell4, @NonNull FrameLayout cell5,
      @NonNull ImageView icon2, @NonNull ImageView icon3, @NonNull ImageView icon4,
      @NonNull ImageView icon5, @NonNull ImageView orgLogo) {
    this.rootView = rootView;
    this.badge1 = badge1;
    this.badge2 = badge2;
    this.badge3 = badge3;
    this.badge4 = badge4;
    this.badge5 = badge5;
    this.cell1 = cell1;
    this.cell2 = cell2;
    this.cell3 = cell3;
    this.cell4 = cell4;
    this.cell5 = cell5;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.icon4 = icon4;
    this.icon5 = icon5;
    this.orgLogo = orgLogo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the view with no parent; same as calling inflate(inflater, null, false).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand below; the parent only supplies layout params here, and
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.widget_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDashboardBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below.
    int id;
    missingId: {
      // findChildViewById searches only beneath the root, so an id carried by the root itself
      // would not be found here.
      id = R.id.badge1;
      TextView badge1 = ViewBindings.findChildViewById(rootView, id);
      if (badge1 == null) {
        break missingId;
      }

      id = R.id.badge2;
      TextView badge2 = ViewBindings.findChildViewById(rootView, id);
      if (badge2 == null) {
        break missingId;
      }

      id = R.id.badge3;
      TextView badge3 = ViewBindings.findChildViewById(rootView, id);
      if (badge3 == null) {
        break missingId;
      }

      id = R.id.badge4;
      TextView badge4 = ViewBindings.findChildViewById(rootView, id);
      if (badge4 == null) {
        break missingId;
      }

      id = R.id.badge5;
      TextView badge5 = ViewBindings.findChildViewById(rootView, id);
      if (badge5 == null) {
        break missingId;
      }

      // The cells are found as descendants too, so none of them is the root LinearLayout.
      id = R.id.cell1;
      FrameLayout cell1 = ViewBindings.findChildViewById(rootView, id);
      if (cell1 == null) {
        break missingId;
      }

      id = R.id.cell2;
      FrameLayout cell2 = ViewBindings.findChildViewById(rootView, id);
      if (cell2 == null) {
        break missingId;
      }

      id = R.id.cell3;
      FrameLayout cell3 = ViewBindings.findChildViewById(rootView, id);
      if (cell3 == null) {
        break missingId;
      }

      id = R.id.cell4;
      FrameLayout cell4 = ViewBindings.findChildViewById(rootView, id);
      if (cell4 == null) {
        break missingId;
      }

      id = R.id.cell5;
      FrameLayout cell5 = ViewBindings.findChildViewById(rootView, id);
      if (cell5 == null) {
        break missingId;
      }

      id = R.id.icon2;
      // Assigning to ImageView means a view with this id of another class throws
      // ClassCastException, not the missing-view error.
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon3;
      ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.icon4;
      ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
      if (icon4 == null) {
        break missingId;
      }

      id = R.id.icon5;
      ImageView icon5 = ViewBindings.findChildViewById(rootView, id);
      if (icon5 == null) {
        break missingId;
      }

      id = R.id.orgLogo;
      ImageView orgLogo = ViewBindings.findChildViewById(rootView, id);
      if (orgLogo == null) {
        break missingId;
      }

      // The root is cast only after all fifteen lookups pass, and the cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new WidgetDashboardBinding((LinearLayout) rootView, badge1, badge2, badge3, badge4,
          badge5, cell1, cell2, cell3, cell4, cell5, icon2, icon3, icon4, icon5, orgLogo);
    }
    // id is left at the first id whose lookup failed; if cell3 is missing, the badges, cell1 and
    // cell2 pass and the message names cell3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
