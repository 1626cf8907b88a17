/*
 * Binds the listitem_orgsearch layout, a CardView holding an abbreviation, a logo and a name, to
 * typed fields. inflate loads it and hands the root to bind. bind looks up the three children and
 * throws a NullPointerException naming the first missing ID.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

/**
 * A class which allows access to all the elements in the XML layout.
 */ 
public final class ListitemOrgsearchBinding implements ViewBinding {
  /**
   * The same CardView as orgListItemOuterContainer, since bind fills both from the view it
   * receives.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView abbreviation;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView name;

  /**
   * Not a child lookup: bind casts the root to it, so this field and getRoot return the same
   * object.
   */
  @NonNull
  public final CardView orgListItemOuterContainer;

  private ListitemOrgsearchBinding(@NonNull CardView rootView, @NonNull TextView abbreviation,
      @NonNull ImageView logo, @NonNull TextView name, @NonNull CardView orgListItemOuterContainer) {
    this.rootView = rootView;
    this.abbreviation = abbreviation;
    this.logo = logo;
    this.name = name;
    this.orgListItemOuterContainer = orgListItemOuterContainer;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemOrgsearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemOrgsearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the card itself rather than the parent; parent still
    // supplies layout parameters.
    View root = inflater.inflate(R.layout.listitem_orgsearch, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemOrgsearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      // Children are checked as abbreviation, logo, then name, and the first missing one ends the
      // block.
      id = R.id.abbreviation;
      TextView abbreviation = ViewBindings.findChildViewById(rootView, id);
      if (abbreviation == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches only below the root, so the root is taken by cast.
      // This cannot report a missing ID, but a non-CardView root throws ClassCastException.
      CardView orgListItemOuterContainer = (CardView) rootView;

      return new ListitemOrgsearchBinding((CardView) rootView, abbreviation, logo, name,
          orgListItemOuterContainer);
    }
    // id holds the failed lookup's ID, which getResourceName makes readable for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
