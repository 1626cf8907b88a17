/*
 * Wraps the login_code_of_conduct layout: a RelativeLayout root with a WebView, a LinearLayout and
 * two AppCompatButtons below it. inflate produces the tree, and bind finds the four children in
 * order, failing with a NullPointerException that names the first one absent. The result exposes
 * each child as a non-null final field.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class LoginCodeOfConductBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton loginConductButtonAccept;

  @NonNull
  public final AppCompatButton loginConductButtonDecline;

  @NonNull
  public final LinearLayout loginConductButtonsContainer;

  /**
   * The WebView is only referenced here, and nothing in this holder loads content into it.
   */
  @NonNull
  public final WebView loginConductText;

  /**
   * Private, so bind is the only way to obtain an instance.
   */
  private LoginCodeOfConductBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton loginConductButtonAccept,
      @NonNull AppCompatButton loginConductButtonDecline,
      @NonNull LinearLayout loginConductButtonsContainer, @NonNull WebView loginConductText) {
    this.rootView = rootView;
    this.loginConductButtonAccept = loginConductButtonAccept;
    this.loginConductButtonDecline = loginConductButtonDecline;
    this.loginConductButtonsContainer = loginConductButtonsContainer;
    this.loginConductText = loginConductText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent, so the root is inflated detached and without layout parameters from a container.
   */
  @NonNull
  public static LoginCodeOfConductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginCodeOfConductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false and serves only for layout parameters. addView
    // runs only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.login_code_of_conduct, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginCodeOfConductBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which names it in the exception.
    int id;
    // The four lookups run in the order accept, decline, container, text. If both buttons are
    // absent, id still holds the accept button's id when the block is left, so only that one is
    // reported.
    missingId: {
      id = R.id.loginConductButtonAccept;
      AppCompatButton loginConductButtonAccept = ViewBindings.findChildViewById(rootView, id);
      if (loginConductButtonAccept == null) {
        break missingId;
      }

      id = R.id.loginConductButtonDecline;
      AppCompatButton loginConductButtonDecline = ViewBindings.findChildViewById(rootView, id);
      if (loginConductButtonDecline == null) {
        break missingId;
      }

      id = R.id.loginConductButtonsContainer;
      LinearLayout loginConductButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginConductButtonsContainer == null) {
        break missingId;
      }

      id = R.id.loginConductText;
      WebView loginConductText = ViewBindings.findChildViewById(rootView, id);
      if (loginConductText == null) {
        break missingId;
      }

      // The cast happens only after all four children are found, so a root of another type throws
      // ClassCastException rather than the missing-view error.
      return new LoginCodeOfConductBinding((RelativeLayout) rootView, loginConductButtonAccept,
          loginConductButtonDecline, loginConductButtonsContainer, loginConductText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
