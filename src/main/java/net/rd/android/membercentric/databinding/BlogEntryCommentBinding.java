/*
 * Binds the layout of a single blog entry comment: author name, date, body, edit and delete
 * buttons, a rounded avatar image, a separator and two header containers. inflate creates the view
 * tree, and bind resolves all nine children, returning a holder only when every one is present.
 * The fields are final and set once, so a binding stays tied to the views it was built from.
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

public final class BlogEntryCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authorName;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageButton delete;

  @NonNull
  public final ImageButton edit;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final LinearLayout headerTextContainer;

  /**
   * findChildViewById returns a generic type, so a view with this ID that is not a
   * RoundedImageView fails with ClassCastException at the assignment in bind.
   */
  @NonNull
  public final RoundedImageView icon;

  /**
   * separator is typed as a plain View, so any view class with this ID satisfies the lookup.
   */
  @NonNull
  public final View separator;

  private BlogEntryCommentBinding(@NonNull LinearLayout rootView, @NonNull TextView authorName,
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
  public static BlogEntryCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlogEntryCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.blog_entry_comment, parent, false);
    if (attachToParent) {
      // A non-null parent is required when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlogEntryCommentBinding bind(@NonNull View rootView) {
    int id;
    // Each of the nine lookups assigns id before searching, and a break carries the last assigned
    // ID to the error code. For example, if only delete is missing, authorName, body and date
    // succeed, id is R.id.delete, and edit and the later views are never searched.
    missingId: {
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

      return new BlogEntryCommentBinding((LinearLayout) rootView, authorName, body, date, delete,
          edit, headerContainer, headerTextContainer, icon, separator);
    }
    // The name is resolved through the root view's Resources, which turns the numeric ID into a
    // readable package, type and entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
