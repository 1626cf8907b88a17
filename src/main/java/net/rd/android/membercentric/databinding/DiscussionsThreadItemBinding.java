/*
 * Gives typed access to the views of the discussions_thread_item layout, whose root is a
 * FrameLayout. Callers either inflate the layout through one of the two inflate methods or pass an
 * existing view to bind. Both routes end in bind, which resolves twelve required children by ID
 * and builds the binding through the private constructor. The first child missing in bind's lookup
 * order causes an exception naming its resource ID.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;

import net.rd.android.membercentric.R;

/**
 * @noinspection ALL
 */
public final class DiscussionsThreadItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view bind received, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView listThreadItemAuthorName;

  @NonNull
  public final LinearLayout listThreadItemBodyContainer;

  @NonNull
  public final TextView listThreadItemByline;

  @NonNull
  public final TextView listThreadItemCommunityName;

  /**
   * Typed as the makeramen RoundedImageView; bind's assignment throws ClassCastException if the
   * view under this ID is of another type.
   */
  @NonNull
  public final RoundedImageView listThreadItemIcon;

  @NonNull
  public final TextView listThreadItemLatestPost;

  @NonNull
  public final LinearLayout listThreadItemLinearLayout;

  @NonNull
  public final LinearLayout listThreadItemTextContainer;

  @NonNull
  public final TextView listThreadItemTimestamp;

  @NonNull
  public final TextView listThreadItemTitle;

  /**
   * R.id.loadMore is one shared constant, also used by the list item binding, so both layouts use
   * the same ID name for this FrameLayout.
   */
  @NonNull
  public final FrameLayout loadMore;

  /**
   * Like loadMore, the ID name progress is shared with the list item binding and resolves to the
   * same R.id constant.
   */
  @NonNull
  public final ProgressBar progress;

  /**
   * Private, so instances come only from bind, after every argument has been found non-null.
   */
  private DiscussionsThreadItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView listThreadItemAuthorName,
      @NonNull LinearLayout listThreadItemBodyContainer, @NonNull TextView listThreadItemByline,
      @NonNull TextView listThreadItemCommunityName, @NonNull RoundedImageView listThreadItemIcon,
      @NonNull TextView listThreadItemLatestPost, @NonNull LinearLayout listThreadItemLinearLayout,
      @NonNull LinearLayout listThreadItemTextContainer, @NonNull TextView listThreadItemTimestamp,
      @NonNull TextView listThreadItemTitle, @NonNull FrameLayout loadMore,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.listThreadItemAuthorName = listThreadItemAuthorName;
    this.listThreadItemBodyContainer = listThreadItemBodyContainer;
    this.listThreadItemByline = listThreadItemByline;
    this.listThreadItemCommunityName = listThreadItemCommunityName;
    this.listThreadItemIcon = listThreadItemIcon;
    this.listThreadItemLatestPost = listThreadItemLatestPost;
    this.listThreadItemLinearLayout = listThreadItemLinearLayout;
    this.listThreadItemTextContainer = listThreadItemTextContainer;
    this.listThreadItemTimestamp = listThreadItemTimestamp;
    this.listThreadItemTitle = listThreadItemTitle;
    this.loadMore = loadMore;
    this.progress = progress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscussionsThreadItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and no attaching: no layout parameters come from a
    // container, and the caller must add the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscussionsThreadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the inflater only uses the parent for layout parameters; the
    // attach step is done separately below.
    View root = inflater.inflate(R.layout.discussions_thread_item, parent, false);
    if (attachToParent) {
      // Runs only for attachToParent true, which needs a non-null parent; a null parent makes this
      // throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscussionsThreadItemBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the exception.
    int id;
    // The lookups run in declaration order and leave the block at the first null, keeping that
    // view's ID in id. For example, a layout missing only listThreadItemTimestamp gets through the
    // first eight checks and breaks out at the ninth.
    missingId: {
      id = R.id.listThreadItemAuthorName;
      TextView listThreadItemAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (listThreadItemAuthorName == null) {
        break missingId;
      }

      id = R.id.listThreadItemBodyContainer;
      LinearLayout listThreadItemBodyContainer = ViewBindings.findChildViewById(rootView, id);
      if (listThreadItemBodyContainer == null) {
        break missingId;
      }

      id = R.id.listThreadItemByline;
      TextView listThreadItemByline = ViewBindings.findChildViewById(rootView, id);
      if (listThreadItemByline == null) {
        break missingId;
      }

      id = R.id.listThreadItemCommunityName;
      TextView listThreadItemCommunityName = ViewBindings.findChildViewById(rootView, id);
      if (listThreadItemCommunityName == null) {
        break missingId;
      }

      id = R.id.listThreadItemIcon;
      RoundedImageView listThreadItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (listThreadItemIcon == null) {
        break missingId;
      }

      id = R.id.listThreadItemLatestPost;
      TextView listThreadItemLatestPost = ViewBindings.findChildViewById(rootView, id);
      if (listThreadItemLatestPost == null) {
        break missingId;
      }

      id = R.id.listThreadItemLinearLayout;
      LinearLayout listThreadItemLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (listThreadItemLinearLayout == null) {
        break missingId;
      }

      id = R.id.listThreadItemTextContainer;
      LinearLayout listThreadItemTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (listThreadItemTextContainer == null) {
        break missingId;
      }

      id = R.id.listThreadItemTimestamp;
      TextView listThreadItemTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (listThreadItemTimestamp == null) {
        break missingId;
      }

      id = R.id.listThreadItemTitle;
      TextView listThreadItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (listThreadItemTitle == null) {
        break missingId;
      }

      id = R.id.loadMore;
      FrameLayout loadMore = ViewBindings.findChildViewById(rootView, id);
      if (loadMore == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // Reached only once all twelve children are found. Because the cast comes last, a root that
      // is not a FrameLayout gives ClassCastException instead of the missing-view message.
      return new DiscussionsThreadItemBinding((FrameLayout) rootView, listThreadItemAuthorName,
          listThreadItemBodyContainer, listThreadItemByline, listThreadItemCommunityName,
          listThreadItemIcon, listThreadItemLatestPost, listThreadItemLinearLayout,
          listThreadItemTextContainer, listThreadItemTimestamp, listThreadItemTitle, loadMore,
          progress);
    }
    // Resolves the numeric ID to a name such as
    // net.rd.android.membercentric:id/listThreadItemTimestamp so the failure points at the layout
    // element.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned; one absent required view aborts the whole bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
