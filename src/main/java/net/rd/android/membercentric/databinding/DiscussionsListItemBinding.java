/*
 * Gives typed access to the views of the discussions_list_item layout. Both inflate overloads
 * inflate that layout, optionally add it to a parent, and hand the root to bind; bind can also be
 * called on a view that is already inflated. bind finds each required child by ID and passes them
 * all to the private constructor. A successful bind yields a binding whose fields all hold views
 * found under one FrameLayout root. A missing child stops binding with an exception that names its
 * ID.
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
public final class DiscussionsListItemBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; it is the same view that was passed to bind, cast to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView listMessageItemBody;

  @NonNull
  public final TextView listMessageItemByline;

  /**
   * Typed as the makeramen RoundedImageView, so a plain ImageView under this ID would fail the
   * assignment in bind with a ClassCastException.
   */
  @NonNull
  public final RoundedImageView listMessageItemIcon;

  @NonNull
  public final LinearLayout listMessageItemLeftContainer;

  @NonNull
  public final LinearLayout listMessageItemLinearLayout;

  @NonNull
  public final TextView listMessageItemListName;

  @NonNull
  public final LinearLayout listMessageItemTextContainer;

  @NonNull
  public final TextView listMessageItemTimestamp;

  @NonNull
  public final TextView listMessageItemTitle;

  @NonNull
  public final FrameLayout loadMore;

  @NonNull
  public final ProgressBar progress;

  /**
   * Private so that bind is the only way to build an instance, which means every field was found
   * and is non-null; the arguments are stored as given, with no further checks.
   */
  private DiscussionsListItemBinding(
      @NonNull FrameLayout rootView,
      @NonNull TextView listMessageItemBody,
      @NonNull TextView listMessageItemByline,
      @NonNull RoundedImageView listMessageItemIcon,
      @NonNull LinearLayout listMessageItemLeftContainer,
      @NonNull LinearLayout listMessageItemLinearLayout,
      @NonNull TextView listMessageItemListName,
      @NonNull LinearLayout listMessageItemTextContainer,
      @NonNull TextView listMessageItemTimestamp,
      @NonNull TextView listMessageItemTitle,
      @NonNull FrameLayout loadMore,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.listMessageItemBody = listMessageItemBody;
    this.listMessageItemByline = listMessageItemByline;
    this.listMessageItemIcon = listMessageItemIcon;
    this.listMessageItemLeftContainer = listMessageItemLeftContainer;
    this.listMessageItemLinearLayout = listMessageItemLinearLayout;
    this.listMessageItemListName = listMessageItemListName;
    this.listMessageItemTextContainer = listMessageItemTextContainer;
    this.listMessageItemTimestamp = listMessageItemTimestamp;
    this.listMessageItemTitle = listMessageItemTitle;
    this.loadMore = loadMore;
    this.progress = progress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscussionsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater builds no layout parameters for the root, and the root is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscussionsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root.
    // Attaching is always false here and is done by hand below when requested.
    View root = inflater.inflate(R.layout.discussions_list_item, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so a non-null parent is a precondition; with a
      // null parent this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscussionsListItemBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each lookup breaks out of this block at the first missing view and leaves id set to that
    // view's ID. The checks run in a fixed order, so when several views are missing only the
    // earliest one in this order is reported.
    missingId: {
      id = R.id.listMessageItemBody;
      TextView listMessageItemBody = ViewBindings.findChildViewById(rootView, id);
      if (listMessageItemBody == null) {
        break missingId;
      }

      id = R.id.listMessageItemByline;
      TextView listMessageItemByline = ViewBindings.findChildViewById(rootView, id);
      if (listMessageItemByline == null) {
        break missingId;
      }

      id = R.id.listMessageItemIcon;
      RoundedImageView listMessageItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (listMessageItemIcon == null) {
        break missingId;
      }

      id = R.id.listMessageItemLeftContainer;
      LinearLayout listMessageItemLeftContainer = ViewBindings.findChildViewById(rootView, id);
      if (listMessageItemLeftContainer == null) {
        break missingId;
      }

      id = R.id.listMessageItemLinearLayout;
      LinearLayout listMessageItemLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (listMessageItemLinearLayout == null) {
        break missingId;
      }

      id = R.id.listMessageItemListName;
      TextView listMessageItemListName = ViewBindings.findChildViewById(rootView, id);
      if (listMessageItemListName == null) {
        break missingId;
      }

      id = R.id.listMessageItemTextContainer;
      LinearLayout listMessageItemTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (listMessageItemTextContainer == null) {
        break missingId;
      }

      id = R.id.listMessageItemTimestamp;
      TextView listMessageItemTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (listMessageItemTimestamp == null) {
        break missingId;
      }

      id = R.id.listMessageItemTitle;
      TextView listMessageItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (listMessageItemTitle == null) {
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

      // Reached only after all eleven children are found. The root is cast last, so a root that is
      // not a FrameLayout fails with ClassCastException only after every child lookup has passed.
      return new DiscussionsListItemBinding((FrameLayout) rootView, listMessageItemBody,
          listMessageItemByline, listMessageItemIcon, listMessageItemLeftContainer,
          listMessageItemLinearLayout, listMessageItemListName, listMessageItemTextContainer,
          listMessageItemTimestamp, listMessageItemTitle, loadMore, progress);
    }
    // Turns the numeric ID into its full resource name, for example
    // net.rd.android.membercentric:id/listMessageItemTitle when the title view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view raises an exception rather than producing a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
