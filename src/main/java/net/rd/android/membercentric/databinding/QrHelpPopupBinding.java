/*
 * Binds the qr_help_popup layout, whose FrameLayout root is itself the popup and contains an arrow
 * view and a text view. bind takes the root directly as the popup and then resolves the two
 * children by id, throwing on the first one absent. PeopleActivityBinding builds one of these
 * through bind on its included help popup. rootView and helpPopup refer to the same FrameLayout.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class QrHelpPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, because bind passes the cast root for both.
   */
  @NonNull
  public final FrameLayout helpPopup;

  /**
   * Declared as plain View, so any view type with this id is accepted.
   */
  @NonNull
  public final View helpPopupArrow;

  @NonNull
  public final TextView helpPopupText;

  private QrHelpPopupBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout helpPopup,
      @NonNull View helpPopupArrow, @NonNull TextView helpPopupText) {
    this.rootView = rootView;
    this.helpPopup = helpPopup;
    this.helpPopupArrow = helpPopupArrow;
    this.helpPopupText = helpPopupText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrHelpPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null if attachToParent is true, since the root is added to it
   * by hand.
   */
  @NonNull
  public static QrHelpPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.qr_help_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrHelpPopupBinding bind(@NonNull View rootView) {
    // The root view itself is the help popup.
    FrameLayout helpPopup = (FrameLayout) rootView;

    int id;
    // Lookup order is helpPopupArrow then helpPopupText. If both are missing, only helpPopupArrow
    // is named, because id still holds it at the break.
    missingId: {
      id = R.id.helpPopupArrow;
      View helpPopupArrow = ViewBindings.findChildViewById(rootView, id);
      if (helpPopupArrow == null) {
        break missingId;
      }

      id = R.id.helpPopupText;
      TextView helpPopupText = ViewBindings.findChildViewById(rootView, id);
      if (helpPopupText == null) {
        break missingId;
      }

      return new QrHelpPopupBinding(helpPopup, helpPopup, helpPopupArrow,
          helpPopupText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
