/*
 * Binds the eventsential_activity layout, whose root is a ScrollView. It exposes a logo image, an
 * image button, a launch button and two text views, plus the root itself. inflate reads the layout
 * and passes the root to bind, which looks up the five children in a fixed order. bind throws a
 * NullPointerException naming the first absent one, or else builds the binding. The root appears
 * both as rootView, returned by getRoot, and as eventsentialContainer.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class EventsentialActivityBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Alias of rootView, assigned from the cast root in bind.
   */
  @NonNull
  public final ScrollView eventsentialContainer;

  @NonNull
  public final ImageView eventsentialLogo;

  @NonNull
  public final ImageButton googlePlayBadge;

  @NonNull
  public final Button launchIt;

  @NonNull
  public final TextView legalText;

  @NonNull
  public final TextView promoText;

  private EventsentialActivityBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView eventsentialContainer, @NonNull ImageView eventsentialLogo,
      @NonNull ImageButton googlePlayBadge, @NonNull Button launchIt,
      @NonNull TextView legalText, @NonNull TextView promoText) {
    this.rootView = rootView;
    this.eventsentialContainer = eventsentialContainer;
    this.eventsentialLogo = eventsentialLogo;
    this.googlePlayBadge = googlePlayBadge;
    this.launchIt = launchIt;
    this.legalText = legalText;
    this.promoText = promoText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsentialActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventsentialActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the parent's layout params on the root. The
    // manual addView below then attaches it once.
    View root = inflater.inflate(R.layout.eventsential_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsentialActivityBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id for the error message.
    int id;
    missingId: {
      // The cast is the first step, so a root of any other type throws ClassCastException before
      // any id is checked.
      ScrollView eventsentialContainer = (ScrollView) rootView;

      id = R.id.eventsentialLogo;
      ImageView eventsentialLogo = ViewBindings.findChildViewById(rootView, id);
      if (eventsentialLogo == null) {
        break missingId;
      }

      id = R.id.googlePlayBadge;
      ImageButton googlePlayBadge = ViewBindings.findChildViewById(rootView, id);
      if (googlePlayBadge == null) {
        break missingId;
      }

      id = R.id.launchIt;
      Button launchIt = ViewBindings.findChildViewById(rootView, id);
      if (launchIt == null) {
        break missingId;
      }

      id = R.id.legalText;
      TextView legalText = ViewBindings.findChildViewById(rootView, id);
      if (legalText == null) {
        break missingId;
      }

      id = R.id.promoText;
      TextView promoText = ViewBindings.findChildViewById(rootView, id);
      if (promoText == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded, so every field of the binding is non-null.
      return new EventsentialActivityBinding((ScrollView) rootView, eventsentialContainer,
          eventsentialLogo, googlePlayBadge, launchIt, legalText, promoText);
    }
    // Example: with the logo and badge present but launchIt absent, the last id set is launchIt,
    // so the message ends in ":id/launchIt".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
