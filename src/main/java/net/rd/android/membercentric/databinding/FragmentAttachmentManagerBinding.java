/*
 * Binds fragment_attachment_manager, a LinearLayout whose root doubles as the attachments
 * container and holds a header text view. inflate builds the tree, and bind casts the root and
 * finds the header by id. If the header is absent, bind throws a NullPointerException naming
 * textView_attachmentsHeader.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class FragmentAttachmentManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, so views added here go straight into the root; no separate container
   * is looked up.
   */
  @NonNull
  public final LinearLayout linearLayoutAttachmentsContainer;

  @NonNull
  public final TextView textViewAttachmentsHeader;

  private FragmentAttachmentManagerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayoutAttachmentsContainer,
      @NonNull TextView textViewAttachmentsHeader) {
    this.rootView = rootView;
    this.linearLayoutAttachmentsContainer = linearLayoutAttachmentsContainer;
    this.textViewAttachmentsHeader = textViewAttachmentsHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAttachmentManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAttachmentManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params only. With attachToParent true the view is added
    // below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_attachment_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAttachmentManagerBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id for the error message.
    int id;
    missingId: {
      // The cast comes first, so a root of another type throws ClassCastException before the
      // header lookup.
      LinearLayout linearLayoutAttachmentsContainer = (LinearLayout) rootView;

      id = R.id.textView_attachmentsHeader;
      TextView textViewAttachmentsHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewAttachmentsHeader == null) {
        break missingId;
      }

      return new FragmentAttachmentManagerBinding((LinearLayout) rootView,
          linearLayoutAttachmentsContainer, textViewAttachmentsHeader);
    }
    // Only one lookup can break out, so id is always the header's id here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
