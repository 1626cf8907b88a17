/*
 * Binds one organization-list row, whose LinearLayout root doubles as the outer container, to
 * fields for its abbreviation text, icon, inner container and title. inflate builds the row and
 * passes it to bind, which looks up four children and takes the outer container from the root
 * itself. Any missing child stops bind with an exception naming its ID.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class OrgListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView orgListItemAbbr;

  @NonNull
  public final ImageView orgListItemIcon;

  @NonNull
  public final LinearLayout orgListItemInnerContainer;

  /**
   * Always the same object as the private root, because bind assigns it by casting the root
   * instead of searching for it.
   */
  @NonNull
  public final LinearLayout orgListItemOuterContainer;

  @NonNull
  public final TextView orgListItemTitle;

  private OrgListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView orgListItemAbbr,
      @NonNull ImageView orgListItemIcon, @NonNull LinearLayout orgListItemInnerContainer,
      @NonNull LinearLayout orgListItemOuterContainer, @NonNull TextView orgListItemTitle) {
    this.rootView = rootView;
    this.orgListItemAbbr = orgListItemAbbr;
    this.orgListItemIcon = orgListItemIcon;
    this.orgListItemInnerContainer = orgListItemInnerContainer;
    this.orgListItemOuterContainer = orgListItemOuterContainer;
    this.orgListItemTitle = orgListItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrgListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating against the parent gives the row matching layout parameters without adding it;
   * attachToParent decides whether addView follows, and true requires a non-null parent.
   */
  @NonNull
  public static OrgListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.org_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup records its ID first, so the exception after the labeled block names exactly the
   * child that was not found.
   */
  @NonNull
  public static OrgListItemBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.orgListItemAbbr;
      TextView orgListItemAbbr = ViewBindings.findChildViewById(rootView, id);
      if (orgListItemAbbr == null) {
        break missingId;
      }

      id = R.id.orgListItemIcon;
      ImageView orgListItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (orgListItemIcon == null) {
        break missingId;
      }

      id = R.id.orgListItemInnerContainer;
      LinearLayout orgListItemInnerContainer = ViewBindings.findChildViewById(rootView, id);
      if (orgListItemInnerContainer == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so it can never be missing. The cast throws
      // ClassCastException if bind is given a view that is not a LinearLayout, before the title
      // lookup runs.
      LinearLayout orgListItemOuterContainer = (LinearLayout) rootView;

      id = R.id.orgListItemTitle;
      TextView orgListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (orgListItemTitle == null) {
        break missingId;
      }

      // The root is cast a second time here, which is why getRoot and orgListItemOuterContainer
      // return one view.
      return new OrgListItemBinding((LinearLayout) rootView, orgListItemAbbr, orgListItemIcon,
          orgListItemInnerContainer, orgListItemOuterContainer, orgListItemTitle);
    }
    // Only reached through a break; id is the ID of the failed lookup, expanded by getResourceName
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
