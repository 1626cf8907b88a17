/*
 * Gives typed, direct access to the views of the library_entry_comment layout. inflate builds the
 * layout from R.layout.library_entry_comment, optionally adds it to a parent, and hands the root
 * to bind. bind looks up each required child by ID and passes them all to the constructor, which
 * stores them in final fields. Any child that can't be found stops binding with a
 * NullPointerException naming its ID, so a returned instance always holds all nine child views.
 * The object keeps no other state and never changes after construction.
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

import com.makeramen.roundedimageview.RoundedImageView;

import net.rd.android.membercentric.R;

/**
 * A class which allows access to all the elements in the XML layout.
 */ 
public final class LibraryEntryCommentBinding implements ViewBinding {
  /**
   * Root of the layout and the value getRoot returns; bind casts the passed view to LinearLayout,
   * so a root of any other type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authorName;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView date;

  /**
   * The delete and edit buttons are plain ImageButtons; nothing here attaches listeners, so
   * callers wire them after binding.
   */
  @NonNull
  public final ImageButton delete;

  @NonNull
  public final ImageButton edit;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final LinearLayout headerTextContainer;

  /**
   * RoundedImageView comes from the makeramen library, so the view under R.id.icon must be of that
   * class or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final RoundedImageView icon;

  @NonNull
  public final View separator;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument.
   */
  private LibraryEntryCommentBinding(@NonNull LinearLayout rootView, @NonNull TextView authorName,
      @NonNull TextView body, @NonNull TextView date, @NonNull ImageButton delete,
      @NonNull ImageButton edit, @NonNull LinearLayout headerContainer,
      @NonNull LinearLayout headerTextContainer, @NonNull RoundedImageView icon,
      @NonNull View separator) {
    this.rootView = rootView;
    this.authorName = authorName;
    this.body = body;
    this.date = date;
    this.delete = delete;
    this.edit = edit;
    this.headerContainer = headerContainer;
    this.headerTextContainer = headerTextContainer;
    this.icon = icon;
    this.separator = separator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryEntryCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no container supplies layout parameters and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryEntryCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops LayoutInflater from attaching the view and returning the parent, so root
    // is the layout's own top view, which bind needs; parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.library_entry_comment, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryEntryCommentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first miss, so only the earliest missing view
      // is reported; if both date and icon are absent, date is named.
      id = R.id.authorName;
      TextView authorName = ViewBindings.findChildViewById(rootView, id);
      if (authorName == null) {
        break missingId;
      }

      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.edit;
      ImageButton edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.headerTextContainer;
      LinearLayout headerTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerTextContainer == null) {
        break missingId;
      }

      id = R.id.icon;
      RoundedImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded.
      return new LibraryEntryCommentBinding((LinearLayout) rootView, authorName, body, date, delete,
          edit, headerContainer, headerTextContainer, icon, separator);
    }
    // id still holds the ID of the lookup that failed; getResourceName turns it into a readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
