/*
 * Binds the blog entry compose screen: title and body text inputs with their wrapping layouts,
 * three spinners for community and permissions, and an included toolbar. bind looks up eight
 * children in order, and for the toolbar it wraps the found view in a ToolbarBinding, so callers
 * reach the toolbar through a nested binding. inflate always goes through bind, so a returned
 * instance has all eight present.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.rd.android.membercentric.R;

public final class BlogEntryComposeActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText body;

  @NonNull
  public final TextInputLayout bodyLayout;

  @NonNull
  public final Spinner commentPermission;

  @NonNull
  public final Spinner community;

  @NonNull
  public final TextInputEditText title;

  @NonNull
  public final TextInputLayout titleLayout;

  /**
   * This field holds the nested binding built from the included view, not the view itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final Spinner viewPermission;

  private BlogEntryComposeActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText body, @NonNull TextInputLayout bodyLayout,
      @NonNull Spinner commentPermission, @NonNull Spinner community,
      @NonNull TextInputEditText title, @NonNull TextInputLayout titleLayout,
      @NonNull ToolbarBinding toolbar, @NonNull Spinner viewPermission) {
    this.rootView = rootView;
    this.body = body;
    this.bodyLayout = bodyLayout;
    this.commentPermission = commentPermission;
    this.community = community;
    this.title = title;
    this.titleLayout = titleLayout;
    this.toolbar = toolbar;
    this.viewPermission = viewPermission;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlogEntryComposeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlogEntryComposeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.blog_entry_compose_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlogEntryComposeActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.body;
      TextInputEditText body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      // bodyLayout is checked after body, so if both are missing, only body is named in the
      // exception.
      id = R.id.bodyLayout;
      TextInputLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = R.id.commentPermission;
      Spinner commentPermission = ViewBindings.findChildViewById(rootView, id);
      if (commentPermission == null) {
        break missingId;
      }

      id = R.id.community;
      Spinner community = ViewBindings.findChildViewById(rootView, id);
      if (community == null) {
        break missingId;
      }

      id = R.id.title;
      TextInputEditText title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      TextInputLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The included toolbar is looked up as a plain View because only its ID matters here; its
      // contents are bound in the next step.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // ToolbarBinding.bind runs before viewPermission is checked, so the toolbar is bound even
      // when viewPermission later turns out to be missing.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.viewPermission;
      Spinner viewPermission = ViewBindings.findChildViewById(rootView, id);
      if (viewPermission == null) {
        break missingId;
      }

      // The constructor receives binding_toolbar, not the raw toolbar view found above.
      return new BlogEntryComposeActivityBinding((RelativeLayout) rootView, body, bodyLayout,
          commentPermission, community, title, titleLayout, binding_toolbar, viewPermission);
    }
    // id holds whichever of the eight lookups broke out. For example, if body and bodyLayout exist
    // but commentPermission does not, the message names commentPermission and the title fields are
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
