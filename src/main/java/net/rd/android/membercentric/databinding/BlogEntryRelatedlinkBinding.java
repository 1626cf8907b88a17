/*
 * Binds the related-link row layout, a RelativeLayout root holding an ImageButton and a TextView.
 * inflate passes the inflated root to bind, which looks up both views and either returns an
 * instance holding them or throws, naming the first id not found.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

@SuppressWarnings("all")
public final class BlogEntryRelatedlinkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton delete;

  @NonNull
  public final TextView label;

  private BlogEntryRelatedlinkBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton delete,
      @NonNull TextView label) {
    this.rootView = rootView;
    this.delete = delete;
    this.label = label;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlogEntryRelatedlinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlogEntryRelatedlinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the layout's own root, which bind casts to
    // RelativeLayout; attachment, when requested, follows through addView on a parent that must
    // then be non-null.
    View root = inflater.inflate(R.layout.blog_entry_relatedlink, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlogEntryRelatedlinkBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // delete is checked before label, so when both are absent the exception names delete.
    missingId: {
      id = R.id.delete;
      ImageButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a RelativeLayout.
      return new BlogEntryRelatedlinkBinding((RelativeLayout) rootView, delete, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
