/*
 * Wraps the login_dialog layout, whose LinearLayout root is also exposed as loginDialogContainer,
 * together with a message TextView and two EditTexts. bind casts the root, looks up the three
 * children, and builds the holder only when all of them are present. inflate is a thin front that
 * inflates the layout and calls bind.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class LoginDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the private root, exposed as a public field under this name.
   */
  @NonNull
  public final LinearLayout loginDialogContainer;

  @NonNull
  public final TextView loginDialogMessage;

  @NonNull
  public final EditText loginDialogPassword;

  @NonNull
  public final EditText loginDialogUsername;

  private LoginDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout loginDialogContainer, @NonNull TextView loginDialogMessage,
      @NonNull EditText loginDialogPassword, @NonNull EditText loginDialogUsername) {
    this.rootView = rootView;
    this.loginDialogContainer = loginDialogContainer;
    this.loginDialogMessage = loginDialogMessage;
    this.loginDialogPassword = loginDialogPassword;
    this.loginDialogUsername = loginDialogUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and leaves the root detached, without layout parameters from a
   * container.
   */
  @NonNull
  public static LoginDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout parameters at this step. It receives the root below only
    // when attachToParent is true, and must then be non-null.
    View root = inflater.inflate(R.layout.login_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast before any lookup, so a root that is not a LinearLayout throws
   * ClassCastException even if every child is present.
   */
  @NonNull
  public static LoginDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which names it in the exception.
    LinearLayout loginDialogContainer = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.loginDialogMessage;
      TextView loginDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (loginDialogMessage == null) {
        break missingId;
      }

      id = R.id.loginDialogPassword;
      EditText loginDialogPassword = ViewBindings.findChildViewById(rootView, id);
      if (loginDialogPassword == null) {
        break missingId;
      }

      id = R.id.loginDialogUsername;
      EditText loginDialogUsername = ViewBindings.findChildViewById(rootView, id);
      if (loginDialogUsername == null) {
        break missingId;
      }

      // The root is cast a second time here, and both casts yield the same object, which is passed
      // as rootView and as loginDialogContainer.
      return new LoginDialogBinding((LinearLayout) rootView, loginDialogContainer, loginDialogMessage,
          loginDialogPassword, loginDialogUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
