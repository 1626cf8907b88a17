/*
 * Binds the library_entry_relatedlink layout, a LinearLayout row holding a delete button, a label
 * and a separator, to typed fields. inflate loads it and passes the root to bind. bind checks the
 * three children in order and throws a NullPointerException naming the first missing ID.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

/**
 * A class which allows access to all the elements in the XML layout.
 */ 
public final class LibraryEntryRelatedlinkBinding implements ViewBinding {
  /**
   * getRoot returns this; bind casts the incoming view to LinearLayout, so another root type fails
   * with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton delete;

  @NonNull
  public final TextView label;

  @NonNull
  public final View separator;

  /**
   * Private, so instances exist only after bind has found all three children.
   */
  private LibraryEntryRelatedlinkBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton delete, @NonNull TextView label, @NonNull View separator) {
    this.rootView = rootView;
    this.delete = delete;
    this.label = label;
    this.separator = separator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryEntryRelatedlinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryEntryRelatedlinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the row's own root rather than the parent; parent
    // still supplies layout parameters.
    View root = inflater.inflate(R.layout.library_entry_relatedlink, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryEntryRelatedlinkBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      // The order is delete, label, separator; if both label and separator are absent, label is
      // reported.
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

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // Reached only when all three children were found.
      return new LibraryEntryRelatedlinkBinding((LinearLayout) rootView, delete, label, separator);
    }
    // id holds the failed lookup's ID, turned into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
