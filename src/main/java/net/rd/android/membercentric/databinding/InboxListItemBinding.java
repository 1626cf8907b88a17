/*
 * Inflates or wraps the inbox_list_item layout and collects typed references to twelve of its
 * views in one immutable holder, so callers use fields instead of repeated lookups. Both inflate
 * overloads end in bind. bind resolves every child ID in a fixed order, then either builds the
 * holder through the private constructor or throws with the name of the first ID not found. The
 * root LinearLayout is kept privately and returned by getRoot, and one public field points at that
 * same object.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public final class InboxListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final FrameLayout inboxMessageIconContainer;

  @NonNull
  public final TextView inboxMessageItemBody;

  @NonNull
  public final TextView inboxMessageItemByline;

  @NonNull
  public final RoundedImageView inboxMessageItemIcon;

  @NonNull
  public final ImageView inboxMessageItemInviteIcon;

  @NonNull
  public final LinearLayout inboxMessageItemLeftContainer;

  /**
   * Not looked up by ID: bind fills it with the root view itself, so it is the same object
   * getRoot() returns.
   */
  @NonNull
  public final LinearLayout inboxMessageItemLinearLayout;

  @NonNull
  public final LinearLayout inboxMessageItemTextContainer;

  @NonNull
  public final TextView inboxMessageItemTimestamp;

  @NonNull
  public final TextView inboxMessageItemTitle;

  @NonNull
  public final ImageView inboxMessageItemUnread;

  private InboxListItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox,
      @NonNull FrameLayout inboxMessageIconContainer, @NonNull TextView inboxMessageItemBody,
      @NonNull TextView inboxMessageItemByline, @NonNull RoundedImageView inboxMessageItemIcon,
      @NonNull ImageView inboxMessageItemInviteIcon,
      @NonNull LinearLayout inboxMessageItemLeftContainer,
      @NonNull LinearLayout inboxMessageItemLinearLayout,
      @NonNull LinearLayout inboxMessageItemTextContainer, @NonNull TextView inboxMessageItemTimestamp,
      @NonNull TextView inboxMessageItemTitle, @NonNull ImageView inboxMessageItemUnread) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.inboxMessageIconContainer = inboxMessageIconContainer;
    this.inboxMessageItemBody = inboxMessageItemBody;
    this.inboxMessageItemByline = inboxMessageItemByline;
    this.inboxMessageItemIcon = inboxMessageItemIcon;
    this.inboxMessageItemInviteIcon = inboxMessageItemInviteIcon;
    this.inboxMessageItemLeftContainer = inboxMessageItemLeftContainer;
    this.inboxMessageItemLinearLayout = inboxMessageItemLinearLayout;
    this.inboxMessageItemTextContainer = inboxMessageItemTextContainer;
    this.inboxMessageItemTimestamp = inboxMessageItemTimestamp;
    this.inboxMessageItemTitle = inboxMessageItemTitle;
    this.inboxMessageItemUnread = inboxMessageItemUnread;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InboxListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build the root's LayoutParams from, so the
    // caller must add getRoot() somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InboxListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach false even when a parent is given, so the parent only
    // shapes the root's LayoutParams and the addView below does the attaching. With attachToParent
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.inbox_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding right after inflation means a layout lacking any required ID fails here, not at
    // first field use.
    return bind(root);
  }

  @NonNull
  public static InboxListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // For example, if checkbox is found but the icon container is not, the second break leaves id
    // equal to R.id.inboxMessageIconContainer, and the later message names that resource.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.inboxMessageIconContainer;
      FrameLayout inboxMessageIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageIconContainer == null) {
        break missingId;
      }

      id = R.id.inboxMessageItemBody;
      TextView inboxMessageItemBody = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageItemBody == null) {
        break missingId;
      }

      id = R.id.inboxMessageItemByline;
      TextView inboxMessageItemByline = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageItemByline == null) {
        break missingId;
      }

      id = R.id.inboxMessageItemIcon;
      RoundedImageView inboxMessageItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageItemIcon == null) {
        break missingId;
      }

      id = R.id.inboxMessageItemInviteIcon;
      ImageView inboxMessageItemInviteIcon = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageItemInviteIcon == null) {
        break missingId;
      }

      id = R.id.inboxMessageItemLeftContainer;
      LinearLayout inboxMessageItemLeftContainer = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageItemLeftContainer == null) {
        break missingId;
      }

      // The root is cast rather than found by ID, and id is not updated; a root of another type
      // throws ClassCastException here, after the seven lookups above have passed.
      LinearLayout inboxMessageItemLinearLayout = (LinearLayout) rootView;

      id = R.id.inboxMessageItemTextContainer;
      LinearLayout inboxMessageItemTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageItemTextContainer == null) {
        break missingId;
      }

      id = R.id.inboxMessageItemTimestamp;
      TextView inboxMessageItemTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageItemTimestamp == null) {
        break missingId;
      }

      id = R.id.inboxMessageItemTitle;
      TextView inboxMessageItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageItemTitle == null) {
        break missingId;
      }

      id = R.id.inboxMessageItemUnread;
      ImageView inboxMessageItemUnread = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageItemUnread == null) {
        break missingId;
      }

      return new InboxListItemBinding((LinearLayout) rootView, checkbox, inboxMessageIconContainer,
          inboxMessageItemBody, inboxMessageItemByline, inboxMessageItemIcon,
          inboxMessageItemInviteIcon, inboxMessageItemLeftContainer, inboxMessageItemLinearLayout,
          inboxMessageItemTextContainer, inboxMessageItemTimestamp, inboxMessageItemTitle,
          inboxMessageItemUnread);
    }
    // getResourceName turns the numeric ID into package:type/entry form, so the message reads like
    // "Missing required view with ID: <package>:id/inboxMessageItemTitle". Throwing instead of
    // returning null keeps bind's @NonNull result.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
