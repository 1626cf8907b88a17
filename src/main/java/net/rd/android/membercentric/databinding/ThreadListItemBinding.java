/*
 * Gives typed access to all views of one thread_list_item row under a FrameLayout root. The row
 * has an original-message block (author photo, name, subject, preview, timestamp), a reply block
 * (author photo, name, preview, timestamp), a best-answer icon and a show-more button. inflate
 * builds the row and hands it to bind. bind checks each of the thirteen children by id before
 * constructing the holder, so no field is ever null. If any child is missing, bind throws with its
 * resource name.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;

import net.rd.android.membercentric.R;

public final class ThreadListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like every public field here, set once in the constructor. It is non-null because bind builds
   * the holder only after its lookup succeeded.
   */
  @NonNull
  public final ImageView iconBestAnswer;

  @NonNull
  public final TextView originalMessageAuthorName;

  /**
   * Typed as RoundedImageView from the makeramen library. If the view with this id were of another
   * type, the assignment from the generic lookup would throw ClassCastException.
   */
  @NonNull
  public final RoundedImageView originalMessageAuthorPhoto;

  @NonNull
  public final TextView originalMessagePreview;

  @NonNull
  public final TextView originalMessageSubject;

  @NonNull
  public final TextView originalMessageTimestamp;

  @NonNull
  public final TextView replyAuthorName;

  @NonNull
  public final RoundedImageView replyAuthorPhoto;

  @NonNull
  public final TextView replyPreview;

  @NonNull
  public final TextView replyTimestamp;

  @NonNull
  public final Button showMoreButton;

  /**
   * Container for the original-message views. It is looked up as a child like the others, not
   * taken from the root.
   */
  @NonNull
  public final LinearLayout threadListItemOriginalMessage;

  @NonNull
  public final LinearLayout threadListItemReply;

  /**
   * Private, so the only way to obtain an instance is through bind, directly or via inflate. That
   * is what guarantees every argument has been checked.
   */
  private ThreadListItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView iconBestAnswer,
      @NonNull TextView originalMessageAuthorName,
      @NonNull RoundedImageView originalMessageAuthorPhoto,
      @NonNull TextView originalMessagePreview, @NonNull TextView originalMessageSubject,
      @NonNull TextView originalMessageTimestamp, @NonNull TextView replyAuthorName,
      @NonNull RoundedImageView replyAuthorPhoto, @NonNull TextView replyPreview,
      @NonNull TextView replyTimestamp, @NonNull Button showMoreButton,
      @NonNull LinearLayout threadListItemOriginalMessage,
      @NonNull LinearLayout threadListItemReply) {
    this.rootView = rootView;
    this.iconBestAnswer = iconBestAnswer;
    this.originalMessageAuthorName = originalMessageAuthorName;
    this.originalMessageAuthorPhoto = originalMessageAuthorPhoto;
    this.originalMessagePreview = originalMessagePreview;
    this.originalMessageSubject = originalMessageSubject;
    this.originalMessageTimestamp = originalMessageTimestamp;
    this.replyAuthorName = replyAuthorName;
    this.replyAuthorPhoto = replyAuthorPhoto;
    this.replyPreview = replyPreview;
    this.replyTimestamp = replyTimestamp;
    this.showMoreButton = showMoreButton;
    this.threadListItemOriginalMessage = threadListItemOriginalMessage;
    this.threadListItemReply = threadListItemReply;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThreadListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent. The row is not attached and gets no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThreadListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that bind receives the row's own FrameLayout. A parent,
    // if given, still shapes the layout parameters, and it receives the row only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.thread_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThreadListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Thirteen lookups run in a fixed order, and id is reassigned before each one. A break
    // therefore leaves id on the first absent view only. For example, if replyPreview and
    // showMoreButton are both missing, the message names replyPreview and showMoreButton is never
    // searched. The photo fields need their library view type to be assignable.
    missingId: {
      id = R.id.iconBestAnswer;
      ImageView iconBestAnswer = ViewBindings.findChildViewById(rootView, id);
      if (iconBestAnswer == null) {
        break missingId;
      }

      id = R.id.originalMessageAuthorName;
      TextView originalMessageAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (originalMessageAuthorName == null) {
        break missingId;
      }

      id = R.id.originalMessageAuthorPhoto;
      RoundedImageView originalMessageAuthorPhoto = ViewBindings.findChildViewById(rootView, id);
      if (originalMessageAuthorPhoto == null) {
        break missingId;
      }

      id = R.id.originalMessagePreview;
      TextView originalMessagePreview = ViewBindings.findChildViewById(rootView, id);
      if (originalMessagePreview == null) {
        break missingId;
      }

      id = R.id.originalMessageSubject;
      TextView originalMessageSubject = ViewBindings.findChildViewById(rootView, id);
      if (originalMessageSubject == null) {
        break missingId;
      }

      id = R.id.originalMessageTimestamp;
      TextView originalMessageTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (originalMessageTimestamp == null) {
        break missingId;
      }

      id = R.id.replyAuthorName;
      TextView replyAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (replyAuthorName == null) {
        break missingId;
      }

      id = R.id.replyAuthorPhoto;
      RoundedImageView replyAuthorPhoto = ViewBindings.findChildViewById(rootView, id);
      if (replyAuthorPhoto == null) {
        break missingId;
      }

      id = R.id.replyPreview;
      TextView replyPreview = ViewBindings.findChildViewById(rootView, id);
      if (replyPreview == null) {
        break missingId;
      }

      id = R.id.replyTimestamp;
      TextView replyTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (replyTimestamp == null) {
        break missingId;
      }

      id = R.id.showMoreButton;
      Button showMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (showMoreButton == null) {
        break missingId;
      }

      id = R.id.threadListItemOriginalMessage;
      LinearLayout threadListItemOriginalMessage = ViewBindings.findChildViewById(rootView, id);
      if (threadListItemOriginalMessage == null) {
        break missingId;
      }

      id = R.id.threadListItemReply;
      LinearLayout threadListItemReply = ViewBindings.findChildViewById(rootView, id);
      if (threadListItemReply == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed. The root is cast here, so a root that is
      // not a FrameLayout fails with ClassCastException, not with the missing-view message.
      return new ThreadListItemBinding((FrameLayout) rootView, iconBestAnswer,
          originalMessageAuthorName, originalMessageAuthorPhoto, originalMessagePreview,
          originalMessageSubject, originalMessageTimestamp, replyAuthorName, replyAuthorPhoto,
          replyPreview, replyTimestamp, showMoreButton, threadListItemOriginalMessage,
          threadListItemReply);
    }
    // getResourceName converts the id left by the break into its package:type/entry form, so the
    // message names the missing view rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
