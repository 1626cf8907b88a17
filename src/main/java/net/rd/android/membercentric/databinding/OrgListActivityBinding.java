/*
 * Binds the organization-list screen, a RelativeLayout root holding a search field and two welcome
 * text views, to typed fields. inflate creates the tree and calls bind, which checks the three
 * children in order. If one is missing, bind throws with that ID's resource name; otherwise the
 * binding holds the root and all three views.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class OrgListActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText search;

  @NonNull
  public final TextView welcome;

  @NonNull
  public final TextView welcomeText;

  private OrgListActivityBinding(@NonNull RelativeLayout rootView, @NonNull EditText search,
      @NonNull TextView welcome, @NonNull TextView welcomeText) {
    this.rootView = rootView;
    this.search = search;
    this.welcome = welcome;
    this.welcomeText = welcomeText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrgListActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent lends layout parameters to the inflated root, while attaching is left to the
   * explicit addView below. That step runs only when attachToParent is true, which needs a
   * non-null parent.
   */
  @NonNull
  public static OrgListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.org_list_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is search, then welcome, then welcomeText. For example, if both welcome views are
   * absent, the exception names welcome.
   */
  @NonNull
  public static OrgListActivityBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.search;
      EditText search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.welcome;
      TextView welcome = ViewBindings.findChildViewById(rootView, id);
      if (welcome == null) {
        break missingId;
      }

      id = R.id.welcomeText;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after all three lookups succeeded. A root of
      // another type throws ClassCastException at this point.
      return new OrgListActivityBinding((RelativeLayout) rootView, search, welcome, welcomeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The id left by the failed step is turned into its full resource name before being placed in
    // the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
