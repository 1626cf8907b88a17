/*
 * Binds file_attachment_item, a RelativeLayout row holding a delete image button and a file name
 * text view. inflate creates the row, and bind resolves both children by id, throwing a
 * NullPointerException that names the missing one.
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

public final class FileAttachmentItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonDelete;

  @NonNull
  public final TextView textViewFileName;

  private FileAttachmentItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonDelete, @NonNull TextView textViewFileName) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.textViewFileName = textViewFileName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileAttachmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileAttachmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and attaching happens below, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.file_attachment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileAttachmentItemBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id for the error message.
    int id;
    missingId: {
      // The delete button is checked first, so it is the one reported if both views are missing.
      id = R.id.button_delete;
      ImageButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.textView_fileName;
      TextView textViewFileName = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileName == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only here, after both lookups, so a missing child is
      // reported before a wrong root type.
      return new FileAttachmentItemBinding((RelativeLayout) rootView, buttonDelete,
          textViewFileName);
    }
    // id holds the id of the lookup that failed, giving for example ":id/textView_fileName" when
    // only the name view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
