/*
 * Wraps an inflated settings_activity tree: two Switch controls and two TextViews inside a
 * ScrollView root. inflate creates the tree and calls bind. bind finds all four children by id in
 * a fixed order and only then builds the holder, so every public field is non-null on return. The
 * root is reachable only through getRoot; no public field holds it.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class SettingsActivityBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Switch notificationsAnnouncements;

  @NonNull
  public final TextView notificationsHeading;

  @NonNull
  public final Switch notificationsInboxMessages;

  @NonNull
  public final TextView notificationsInstructions;

  private SettingsActivityBinding(@NonNull ScrollView rootView,
      @NonNull Switch notificationsAnnouncements, @NonNull TextView notificationsHeading,
      @NonNull Switch notificationsInboxMessages, @NonNull TextView notificationsInstructions) {
    this.rootView = rootView;
    this.notificationsAnnouncements = notificationsAnnouncements;
    this.notificationsHeading = notificationsHeading;
    this.notificationsInboxMessages = notificationsInboxMessages;
    this.notificationsInstructions = notificationsInstructions;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned root equal to this layout's ScrollView
    // even when a parent is supplied. addView is then done only when attachToParent is true.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Lookup order is announcements, heading, inbox messages, instructions. For example, if the
    // heading is missing, the block exits with id equal to R.id.notificationsHeading, and neither
    // later view is searched.
    missingId: {
      id = R.id.notificationsAnnouncements;
      Switch notificationsAnnouncements = ViewBindings.findChildViewById(rootView, id);
      if (notificationsAnnouncements == null) {
        break missingId;
      }

      id = R.id.notificationsHeading;
      TextView notificationsHeading = ViewBindings.findChildViewById(rootView, id);
      if (notificationsHeading == null) {
        break missingId;
      }

      id = R.id.notificationsInboxMessages;
      Switch notificationsInboxMessages = ViewBindings.findChildViewById(rootView, id);
      if (notificationsInboxMessages == null) {
        break missingId;
      }

      id = R.id.notificationsInstructions;
      TextView notificationsInstructions = ViewBindings.findChildViewById(rootView, id);
      if (notificationsInstructions == null) {
        break missingId;
      }

      // The cast to ScrollView happens only after all four lookups succeed. A root of another type
      // therefore raises ClassCastException here, not the missing-view error.
      return new SettingsActivityBinding((ScrollView) rootView, notificationsAnnouncements,
          notificationsHeading, notificationsInboxMessages, notificationsInstructions);
    }
    // Converts the id of the first missing view to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
