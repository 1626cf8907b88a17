/*
 * Inflates or wraps the inbox_message_detail_content layout and collects typed references to
 * fourteen of its views. These are the header texts and icon, the message body, the confirm and
 * reject buttons with their containers, a scroll view and a progress bar. Both inflate overloads
 * finish in bind, which resolves the IDs one by one in a fixed order. bind stops at the first
 * absent ID and throws with its resource name; otherwise it passes all references to the private
 * constructor. Only static methods and final instance fields exist, so each holder keeps just the
 * views it was built with.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;

import net.rd.android.membercentric.R;

public final class InboxMessageDetailContentBinding implements ViewBinding {
  /**
   * The inflated or supplied root; inboxMessageDetailContainer refers to this same LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView inboxMessageDetailAuthorName;

  @NonNull
  public final TextView inboxMessageDetailBody;

  @NonNull
  public final Button inboxMessageDetailButtonConfirm;

  @NonNull
  public final Button inboxMessageDetailButtonReject;

  @NonNull
  public final LinearLayout inboxMessageDetailButtonsContainer;

  @NonNull
  public final FrameLayout inboxMessageDetailButtonsFrame;

  @NonNull
  public final LinearLayout inboxMessageDetailContainer;

  @NonNull
  public final TextView inboxMessageDetailDate;

  @NonNull
  public final LinearLayout inboxMessageDetailHeaderContainer;

  @NonNull
  public final LinearLayout inboxMessageDetailHeaderTextContainer;

  @NonNull
  public final RoundedImageView inboxMessageDetailIcon;

  @NonNull
  public final ScrollView inboxMessageDetailScrollView;

  @NonNull
  public final ProgressBar inboxMessageDetailSpinner;

  @NonNull
  public final TextView inboxMessageDetailSubject;

  /**
   * Reached only from bind, once every lookup has returned a view, so no field here is ever null.
   */
  private InboxMessageDetailContentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView inboxMessageDetailAuthorName, @NonNull TextView inboxMessageDetailBody,
      @NonNull Button inboxMessageDetailButtonConfirm, @NonNull Button inboxMessageDetailButtonReject,
      @NonNull LinearLayout inboxMessageDetailButtonsContainer,
      @NonNull FrameLayout inboxMessageDetailButtonsFrame,
      @NonNull LinearLayout inboxMessageDetailContainer, @NonNull TextView inboxMessageDetailDate,
      @NonNull LinearLayout inboxMessageDetailHeaderContainer,
      @NonNull LinearLayout inboxMessageDetailHeaderTextContainer,
      @NonNull RoundedImageView inboxMessageDetailIcon,
      @NonNull ScrollView inboxMessageDetailScrollView,
      @NonNull ProgressBar inboxMessageDetailSpinner,
      @NonNull TextView inboxMessageDetailSubject) {
    this.rootView = rootView;
    this.inboxMessageDetailAuthorName = inboxMessageDetailAuthorName;
    this.inboxMessageDetailBody = inboxMessageDetailBody;
    this.inboxMessageDetailButtonConfirm = inboxMessageDetailButtonConfirm;
    this.inboxMessageDetailButtonReject = inboxMessageDetailButtonReject;
    this.inboxMessageDetailButtonsContainer = inboxMessageDetailButtonsContainer;
    this.inboxMessageDetailButtonsFrame = inboxMessageDetailButtonsFrame;
    this.inboxMessageDetailContainer = inboxMessageDetailContainer;
    this.inboxMessageDetailDate = inboxMessageDetailDate;
    this.inboxMessageDetailHeaderContainer = inboxMessageDetailHeaderContainer;
    this.inboxMessageDetailHeaderTextContainer = inboxMessageDetailHeaderTextContainer;
    this.inboxMessageDetailIcon = inboxMessageDetailIcon;
    this.inboxMessageDetailScrollView = inboxMessageDetailScrollView;
    this.inboxMessageDetailSpinner = inboxMessageDetailSpinner;
    this.inboxMessageDetailSubject = inboxMessageDetailSubject;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InboxMessageDetailContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no LayoutParams from a container
    // and the caller must add getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InboxMessageDetailContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach false, even when parent is given, so the parent
    // only shapes the root's LayoutParams and the addView below does the attaching. With
    // attachToParent true and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.inbox_message_detail_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding right after inflation means a layout missing any required ID fails immediately, not
    // at first field use.
    return bind(root);
  }

  @NonNull
  public static InboxMessageDetailContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // The fixed lookup order decides which ID the error names when several are absent. For
    // example, if both the reject button and the date are missing, id stops at
    // R.id.inboxMessageDetailButtonReject because that check comes first.
    missingId: {
      id = R.id.inboxMessageDetailAuthorName;
      TextView inboxMessageDetailAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageDetailAuthorName == null) {
        break missingId;
      }

      id = R.id.inboxMessageDetailBody;
      TextView inboxMessageDetailBody = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageDetailBody == null) {
        break missingId;
      }

      id = R.id.inboxMessageDetailButtonConfirm;
      Button inboxMessageDetailButtonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageDetailButtonConfirm == null) {
        break missingId;
      }

      id = R.id.inboxMessageDetailButtonReject;
      Button inboxMessageDetailButtonReject = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageDetailButtonReject == null) {
        break missingId;
      }

      id = R.id.inboxMessageDetailButtonsContainer;
      LinearLayout inboxMessageDetailButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageDetailButtonsContainer == null) {
        break missingId;
      }

      id = R.id.inboxMessageDetailButtonsFrame;
      FrameLayout inboxMessageDetailButtonsFrame = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageDetailButtonsFrame == null) {
        break missingId;
      }

      // The container is the root cast to LinearLayout without changing id. If the root is another
      // type, this throws ClassCastException after the six lookups above have already passed.
      LinearLayout inboxMessageDetailContainer = (LinearLayout) rootView;

      id = R.id.inboxMessageDetailDate;
      TextView inboxMessageDetailDate = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageDetailDate == null) {
        break missingId;
      }

      id = R.id.inboxMessageDetailHeaderContainer;
      LinearLayout inboxMessageDetailHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageDetailHeaderContainer == null) {
        break missingId;
      }

      id = R.id.inboxMessageDetailHeaderTextContainer;
      LinearLayout inboxMessageDetailHeaderTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageDetailHeaderTextContainer == null) {
        break missingId;
      }

      id = R.id.inboxMessageDetailIcon;
      RoundedImageView inboxMessageDetailIcon = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageDetailIcon == null) {
        break missingId;
      }

      id = R.id.inboxMessageDetailScrollView;
      ScrollView inboxMessageDetailScrollView = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageDetailScrollView == null) {
        break missingId;
      }

      id = R.id.inboxMessageDetailSpinner;
      ProgressBar inboxMessageDetailSpinner = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageDetailSpinner == null) {
        break missingId;
      }

      id = R.id.inboxMessageDetailSubject;
      TextView inboxMessageDetailSubject = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessageDetailSubject == null) {
        break missingId;
      }

      // rootView is cast again here, so the private root field and inboxMessageDetailContainer end
      // up the same object.
      return new InboxMessageDetailContentBinding((LinearLayout) rootView,
          inboxMessageDetailAuthorName, inboxMessageDetailBody, inboxMessageDetailButtonConfirm,
          inboxMessageDetailButtonReject, inboxMessageDetailButtonsContainer,
          inboxMessageDetailButtonsFrame, inboxMessageDetailContainer, inboxMessageDetailDate,
          inboxMessageDetailHeaderContainer, inboxMessageDetailHeaderTextContainer,
          inboxMessageDetailIcon, inboxMessageDetailScrollView, inboxMessageDetailSpinner,
          inboxMessageDetailSubject);
    }
    // The resource name gives the package, type and entry of the missing ID. For example, with the
    // spinner absent the message reads "Missing required view with ID:
    // <package>:id/inboxMessageDetailSpinner".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException so that bind never returns null and callers need no null
    // check on its result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
