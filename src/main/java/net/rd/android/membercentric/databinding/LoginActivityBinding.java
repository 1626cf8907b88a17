/*
 * Wraps the login_activity layout, a RelativeLayout root, in a holder of eleven child views: a
 * plain background View, four TextViews, three AppCompatButtons, a logo ImageView and the username
 * and password EditTexts. inflate builds the tree and passes it to bind. bind looks up each child
 * in a fixed order and constructs the holder only after every lookup has found a view, so callers
 * can use any public field without a null check. The fields are final and are set once, in the
 * private constructor.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class LoginActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View backgroundColor;

  @NonNull
  public final TextView brandedName;

  @NonNull
  public final TextView changeOrganization;

  @NonNull
  public final AppCompatButton forgotPassword;

  @NonNull
  public final AppCompatButton login;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final AppCompatButton oAuthLogin;

  @NonNull
  public final EditText password;

  @NonNull
  public final EditText username;

  @NonNull
  public final TextView welcomeText;

  @NonNull
  public final TextView welcomeTitle;

  /**
   * Instances come only from bind, which passes non-null views found in the tree.
   */
  private LoginActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull View backgroundColor, @NonNull TextView brandedName,
      @NonNull TextView changeOrganization, @NonNull AppCompatButton forgotPassword,
      @NonNull AppCompatButton login, @NonNull ImageView logo, @NonNull AppCompatButton oAuthLogin,
      @NonNull EditText password, @NonNull EditText username, @NonNull TextView welcomeText,
      @NonNull TextView welcomeTitle) {
    this.rootView = rootView;
    this.backgroundColor = backgroundColor;
    this.brandedName = brandedName;
    this.changeOrganization = changeOrganization;
    this.forgotPassword = forgotPassword;
    this.login = login;
    this.logo = logo;
    this.oAuthLogin = oAuthLogin;
    this.password = password;
    this.username = username;
    this.welcomeText = welcomeText;
    this.welcomeTitle = welcomeTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching, so the root has no
   * parent-derived layout parameters.
   */
  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here. The root is added to it below only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which names it in the exception.
    int id;
    // Lookups run in field order and stop at the first absent view. For example, a layout with
    // backgroundColor, brandedName and changeOrganization but no forgotPassword leaves id at
    // R.id.forgotPassword, and the exception names only that view even if later ones are also
    // absent.
    missingId: {
      id = R.id.backgroundColor;
      View backgroundColor = ViewBindings.findChildViewById(rootView, id);
      if (backgroundColor == null) {
        break missingId;
      }

      id = R.id.brandedName;
      TextView brandedName = ViewBindings.findChildViewById(rootView, id);
      if (brandedName == null) {
        break missingId;
      }

      id = R.id.changeOrganization;
      TextView changeOrganization = ViewBindings.findChildViewById(rootView, id);
      if (changeOrganization == null) {
        break missingId;
      }

      id = R.id.forgotPassword;
      AppCompatButton forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.login;
      AppCompatButton login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.oAuthLogin;
      AppCompatButton oAuthLogin = ViewBindings.findChildViewById(rootView, id);
      if (oAuthLogin == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.welcomeText;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      id = R.id.welcomeTitle;
      TextView welcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTitle == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a RelativeLayout throws
      // ClassCastException here, after all eleven lookups have succeeded.
      return new LoginActivityBinding((RelativeLayout) rootView, backgroundColor, brandedName,
          changeOrganization, forgotPassword, login, logo, oAuthLogin, password, username,
          welcomeText, welcomeTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
