/*
 * Binds the people_list_item layout: a FrameLayout root holding a loadMore frame, a name TextView,
 * an outer LinearLayout, a rounded photo image and a ProgressBar. inflate creates the row and
 * hands it to bind. bind can also re-wrap a row view that already exists. bind resolves the five
 * children in a fixed order and either returns a binding holding all of them or throws, naming the
 * first one absent. Holding the references avoids repeating id lookups each time the row is used.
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

public final class PeopleListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as FrameLayout, the same class as the root, but it is a separate child found by the
   * loadMore id, not the root itself.
   */
  @NonNull
  public final FrameLayout loadMore;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout peopleItemOuterContainer;

  @NonNull
  public final RoundedImageView photo;

  @NonNull
  public final ProgressBar progress;

  private PeopleListItemBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout loadMore,
      @NonNull TextView name, @NonNull LinearLayout peopleItemOuterContainer,
      @NonNull RoundedImageView photo, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.loadMore = loadMore;
    this.name = name;
    this.peopleItemOuterContainer = peopleItemOuterContainer;
    this.photo = photo;
    this.progress = progress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PeopleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must not be null when attachToParent is true. Passing a list parent with
   * attachToParent false still gives the row that parent's LayoutParams.
   */
  @NonNull
  public static PeopleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.people_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PeopleListItemBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being resolved, so leaving the block through any break reports
    // exactly that view. The order is loadMore, name, peopleItemOuterContainer, photo, progress.
    missingId: {
      id = R.id.loadMore;
      FrameLayout loadMore = ViewBindings.findChildViewById(rootView, id);
      if (loadMore == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.peopleItemOuterContainer;
      LinearLayout peopleItemOuterContainer = ViewBindings.findChildViewById(rootView, id);
      if (peopleItemOuterContainer == null) {
        break missingId;
      }

      id = R.id.photo;
      // The view found under this id must be a RoundedImageView. Because the lookup is generic, a
      // different type fails with ClassCastException here rather than with the missing-view
      // message.
      RoundedImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all five children are found.
      return new PeopleListItemBinding((FrameLayout) rootView, loadMore, name,
          peopleItemOuterContainer, photo, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
