/*
 * Holds typed references to the community settings screen: four rows (all, default, mine, none),
 * each with a label, a row container and a CheckBox toggle, plus two headings and an included
 * toolbar. inflate inflates community_settings_activity and passes the root to bind. bind resolves
 * each view by id in a fixed order and stops at the first id it cannot find. The toolbar is
 * treated differently: it is found as a plain View and then wrapped by ToolbarBinding.bind, so the
 * field exposes a nested binding rather than a view.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class CommunitySettingsActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView allLabel;

  @NonNull
  public final RelativeLayout allRow;

  /**
   * One of four CheckBox toggles, one per row; this class only holds them and sets no checked
   * state.
   */
  @NonNull
  public final CheckBox allToggle;

  @NonNull
  public final TextView defaultHeading;

  @NonNull
  public final TextView defaultLabel;

  @NonNull
  public final RelativeLayout defaultRow;

  @NonNull
  public final CheckBox defaultToggle;

  @NonNull
  public final TextView mineLabel;

  @NonNull
  public final RelativeLayout mineRow;

  @NonNull
  public final CheckBox mineToggle;

  @NonNull
  public final TextView noneLabel;

  @NonNull
  public final RelativeLayout noneRow;

  @NonNull
  public final CheckBox noneToggle;

  @NonNull
  public final TextView notificationHeading;

  /**
   * Nested binding whose root is the view with id toolbar; reach the toolbar's inner views through
   * this object.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private so only bind can create instances, after each argument has been checked or bound.
   */
  private CommunitySettingsActivityBinding(@NonNull LinearLayout rootView,
      @NonNull TextView allLabel, @NonNull RelativeLayout allRow, @NonNull CheckBox allToggle,
      @NonNull TextView defaultHeading, @NonNull TextView defaultLabel,
      @NonNull RelativeLayout defaultRow, @NonNull CheckBox defaultToggle,
      @NonNull TextView mineLabel, @NonNull RelativeLayout mineRow, @NonNull CheckBox mineToggle,
      @NonNull TextView noneLabel, @NonNull RelativeLayout noneRow, @NonNull CheckBox noneToggle,
      @NonNull TextView notificationHeading, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.allLabel = allLabel;
    this.allRow = allRow;
    this.allToggle = allToggle;
    this.defaultHeading = defaultHeading;
    this.defaultLabel = defaultLabel;
    this.defaultRow = defaultRow;
    this.defaultToggle = defaultToggle;
    this.mineLabel = mineLabel;
    this.mineRow = mineRow;
    this.mineToggle = mineToggle;
    this.noneLabel = noneLabel;
    this.noneRow = noneRow;
    this.noneToggle = noneToggle;
    this.notificationHeading = notificationHeading;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommunitySettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommunitySettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the call returns the new root rather than the parent; attaching is done by
    // hand afterwards, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.community_settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommunitySettingsActivityBinding bind(@NonNull View rootView) {
    int id;
    // On any failed lookup, id keeps the id being searched and control jumps to the throw after
    // this block.
    missingId: {
      id = R.id.allLabel;
      TextView allLabel = ViewBindings.findChildViewById(rootView, id);
      if (allLabel == null) {
        break missingId;
      }

      id = R.id.allRow;
      RelativeLayout allRow = ViewBindings.findChildViewById(rootView, id);
      if (allRow == null) {
        break missingId;
      }

      id = R.id.allToggle;
      CheckBox allToggle = ViewBindings.findChildViewById(rootView, id);
      if (allToggle == null) {
        break missingId;
      }

      id = R.id.defaultHeading;
      TextView defaultHeading = ViewBindings.findChildViewById(rootView, id);
      if (defaultHeading == null) {
        break missingId;
      }

      id = R.id.defaultLabel;
      TextView defaultLabel = ViewBindings.findChildViewById(rootView, id);
      if (defaultLabel == null) {
        break missingId;
      }

      id = R.id.defaultRow;
      RelativeLayout defaultRow = ViewBindings.findChildViewById(rootView, id);
      if (defaultRow == null) {
        break missingId;
      }

      id = R.id.defaultToggle;
      CheckBox defaultToggle = ViewBindings.findChildViewById(rootView, id);
      if (defaultToggle == null) {
        break missingId;
      }

      id = R.id.mineLabel;
      TextView mineLabel = ViewBindings.findChildViewById(rootView, id);
      if (mineLabel == null) {
        break missingId;
      }

      id = R.id.mineRow;
      RelativeLayout mineRow = ViewBindings.findChildViewById(rootView, id);
      if (mineRow == null) {
        break missingId;
      }

      id = R.id.mineToggle;
      CheckBox mineToggle = ViewBindings.findChildViewById(rootView, id);
      if (mineToggle == null) {
        break missingId;
      }

      id = R.id.noneLabel;
      TextView noneLabel = ViewBindings.findChildViewById(rootView, id);
      if (noneLabel == null) {
        break missingId;
      }

      id = R.id.noneRow;
      RelativeLayout noneRow = ViewBindings.findChildViewById(rootView, id);
      if (noneRow == null) {
        break missingId;
      }

      id = R.id.noneToggle;
      CheckBox noneToggle = ViewBindings.findChildViewById(rootView, id);
      if (noneToggle == null) {
        break missingId;
      }

      id = R.id.notificationHeading;
      TextView notificationHeading = ViewBindings.findChildViewById(rootView, id);
      if (notificationHeading == null) {
        break missingId;
      }

      // Looked up only as a View, because this binding needs just the toolbar's root; its inner
      // views are resolved by ToolbarBinding.bind.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the null check above, so it never receives null. Any exception it throws
      // passes straight out of this method and skips the missing-id message below.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root must be a LinearLayout, or this cast throws even after all lookups succeed.
      return new CommunitySettingsActivityBinding((LinearLayout) rootView, allLabel, allRow,
          allToggle, defaultHeading, defaultLabel, defaultRow, defaultToggle, mineLabel, mineRow,
          mineToggle, noneLabel, noneRow, noneToggle, notificationHeading, binding_toolbar);
    }
    // Reports only the first missing id in lookup order. For example, if allLabel and allRow are
    // found but allToggle is not, the message names allToggle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
