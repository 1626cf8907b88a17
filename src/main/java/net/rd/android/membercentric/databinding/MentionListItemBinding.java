/*
 * Wraps the mention_list_item layout: a LinearLayout with two TextViews and a RoundedImageView
 * from the makeramen library. inflate with a container as parent and attachToParent false sizes
 * the row for that container without attaching it. bind checks the three children and returns the
 * holder, throwing on the first one absent.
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

import com.makeramen.roundedimageview.RoundedImageView;

import net.rd.android.membercentric.R;

public final class MentionListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mentionListItemContactName;

  @NonNull
  public final TextView mentionListItemEmailAddress;

  /**
   * The lookup's generic result is cast to this library type on assignment, so a view with this id
   * but another class throws ClassCastException.
   */
  @NonNull
  public final RoundedImageView mentionListItemPhoto;

  /**
   * Private, so instances come only through bind.
   */
  private MentionListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mentionListItemContactName, @NonNull TextView mentionListItemEmailAddress,
      @NonNull RoundedImageView mentionListItemPhoto) {
    this.rootView = rootView;
    this.mentionListItemContactName = mentionListItemContactName;
    this.mentionListItemEmailAddress = mentionListItemEmailAddress;
    this.mentionListItemPhoto = mentionListItemPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attaching, so the row has no container layout parameters.
   */
  @NonNull
  public static MentionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MentionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. The row is added to it below only when
    // attachToParent is true, and a null parent is then not allowed.
    View root = inflater.inflate(R.layout.mention_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MentionListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which names it in the exception.
    int id;
    // The lookups run in the order name, email address, photo, and the first one absent sets the
    // id the exception reports.
    missingId: {
      id = R.id.mentionListItemContactName;
      TextView mentionListItemContactName = ViewBindings.findChildViewById(rootView, id);
      if (mentionListItemContactName == null) {
        break missingId;
      }

      id = R.id.mentionListItemEmailAddress;
      TextView mentionListItemEmailAddress = ViewBindings.findChildViewById(rootView, id);
      if (mentionListItemEmailAddress == null) {
        break missingId;
      }

      id = R.id.mentionListItemPhoto;
      RoundedImageView mentionListItemPhoto = ViewBindings.findChildViewById(rootView, id);
      if (mentionListItemPhoto == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three children are found.
      return new MentionListItemBinding((LinearLayout) rootView, mentionListItemContactName,
          mentionListItemEmailAddress, mentionListItemPhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
