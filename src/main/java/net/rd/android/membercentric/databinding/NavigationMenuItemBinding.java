/*
 * Binds one navigation-menu row, built on a FrameLayout root, to fields covering its badge,
 * divider, filter button, header, hero area, icon, label and logo. inflate creates the tree and
 * passes it to bind, which requires all thirteen children before constructing the binding. Because
 * bind is public and static, callers can also apply it to an already inflated row view. Either
 * path yields a fully populated object, or throws an exception naming the first missing ID.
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

import com.makeramen.roundedimageview.RoundedImageView;

import net.rd.android.membercentric.R;

public final class NavigationMenuItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView badgeLabel;

  @NonNull
  public final LinearLayout content;

  /**
   * Typed as a plain View, so a view of any class carrying this ID satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView filterButton;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final FrameLayout hero;

  /**
   * Uses the RoundedImageView widget. The view under this ID must be of that class, or assigning
   * the generic lookup result throws ClassCastException.
   */
  @NonNull
  public final RoundedImageView heroPhoto;

  @NonNull
  public final TextView heroSubtitle;

  @NonNull
  public final TextView heroTitle;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageView orgLogo;

  private NavigationMenuItemBinding(@NonNull FrameLayout rootView, @NonNull TextView badgeLabel,
      @NonNull LinearLayout content, @NonNull View divider, @NonNull ImageView filterButton,
      @NonNull LinearLayout header, @NonNull TextView headerTitle, @NonNull FrameLayout hero,
      @NonNull RoundedImageView heroPhoto, @NonNull TextView heroSubtitle,
      @NonNull TextView heroTitle, @NonNull ImageView icon, @NonNull TextView label,
      @NonNull ImageView orgLogo) {
    this.rootView = rootView;
    this.badgeLabel = badgeLabel;
    this.content = content;
    this.divider = divider;
    this.filterButton = filterButton;
    this.header = header;
    this.headerTitle = headerTitle;
    this.hero = hero;
    this.heroPhoto = heroPhoto;
    this.heroSubtitle = heroSubtitle;
    this.heroTitle = heroTitle;
    this.icon = icon;
    this.label = label;
    this.orgLogo = orgLogo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout parameters during inflation; adding the row happens below, and
   * only when attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static NavigationMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.navigation_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No field here is the root itself, so every child comes from a lookup below the root. The root
   * is cast to FrameLayout only when the result is constructed.
   */
  @NonNull
  public static NavigationMenuItemBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    // Lookups run in field order from badgeLabel to orgLogo, so when several children are absent
    // the one reported is the earliest in that sequence.
    missingId: {
      id = R.id.badgeLabel;
      TextView badgeLabel = ViewBindings.findChildViewById(rootView, id);
      if (badgeLabel == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.filterButton;
      ImageView filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.hero;
      FrameLayout hero = ViewBindings.findChildViewById(rootView, id);
      if (hero == null) {
        break missingId;
      }

      id = R.id.heroPhoto;
      RoundedImageView heroPhoto = ViewBindings.findChildViewById(rootView, id);
      if (heroPhoto == null) {
        break missingId;
      }

      id = R.id.heroSubtitle;
      TextView heroSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (heroSubtitle == null) {
        break missingId;
      }

      id = R.id.heroTitle;
      TextView heroTitle = ViewBindings.findChildViewById(rootView, id);
      if (heroTitle == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.orgLogo;
      ImageView orgLogo = ViewBindings.findChildViewById(rootView, id);
      if (orgLogo == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups returned non-null views, which is what makes every
      // @NonNull field hold.
      return new NavigationMenuItemBinding((FrameLayout) rootView, badgeLabel, content, divider,
          filterButton, header, headerTitle, hero, heroPhoto, heroSubtitle, heroTitle, icon, label,
          orgLogo);
    }
    // Reached only via a break, so id names the view that was not found, expanded to its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
