/*
 * Binds the organization-shortcut panel, a RelativeLayout root with a background view, body and
 * title text, an image and a create-shortcut button. The root is exposed twice, through getRoot
 * and the root field. inflate builds the tree and hands it to bind, which looks up the five
 * children in order. bind throws with the resource name of the first child it cannot find.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class OrgShortcutInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as a plain View, so any view class with this ID passes the lookup.
   */
  @NonNull
  public final View backgroundColor;

  @NonNull
  public final TextView body;

  /**
   * Declared as AppCompatButton, so the view under this ID must be that class or one derived from
   * it, otherwise the assignment throws ClassCastException.
   */
  @NonNull
  public final AppCompatButton createShortcut;

  @NonNull
  public final ImageView image;

  /**
   * Same object as rootView, since bind fills both from one cast of the root.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView title;

  private OrgShortcutInfoBinding(@NonNull RelativeLayout rootView, @NonNull View backgroundColor,
      @NonNull TextView body, @NonNull AppCompatButton createShortcut, @NonNull ImageView image,
      @NonNull RelativeLayout root, @NonNull TextView title) {
    this.rootView = rootView;
    this.backgroundColor = backgroundColor;
    this.body = body;
    this.createShortcut = createShortcut;
    this.image = image;
    this.root = root;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrgShortcutInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrgShortcutInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout parameters here; the explicit addView below runs only when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.org_shortcut_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrgShortcutInfoBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.backgroundColor;
      View backgroundColor = ViewBindings.findChildViewById(rootView, id);
      if (backgroundColor == null) {
        break missingId;
      }

      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.createShortcut;
      AppCompatButton createShortcut = ViewBindings.findChildViewById(rootView, id);
      if (createShortcut == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The root is taken directly rather than looked up, so this step has no null check. It
      // throws ClassCastException if the view is not a RelativeLayout.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new OrgShortcutInfoBinding((RelativeLayout) rootView, backgroundColor, body,
          createShortcut, image, root, title);
    }
    // Reached only through a break, so id names the child whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
