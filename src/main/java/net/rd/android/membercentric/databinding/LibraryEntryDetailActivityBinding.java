/*
 * Binds the library_entry_detail_activity layout, whose root is a RelativeLayout, to typed fields.
 * The fields cover its header, description, attachments, comments, related links, scroll view and
 * floating action menu. inflate loads R.layout.library_entry_detail_activity and hands the root to
 * bind. bind looks up the twenty-three required children by ID in a fixed order and stops with a
 * NullPointerException naming the first one absent. Once built, the instance only exposes these
 * final references; it attaches no listeners and fills in no content.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.makeramen.roundedimageview.RoundedImageView;

import net.rd.android.membercentric.R;

/**
 * A class which allows access to all the elements in the XML layout.
 */ 
public final class LibraryEntryDetailActivityBinding implements ViewBinding {
  /**
   * The root is a RelativeLayout, unlike the LinearLayout rows; getRoot returns this type, so
   * callers get it without a cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Attachments, comments and related links each have three fields: an outer container, a header
   * TextView and an items container. bind requires all three in every group, so a layout lacking
   * any of them can't be bound.
   */
  @NonNull
  public final LinearLayout attachmentsContainer;

  @NonNull
  public final TextView attachmentsHeader;

  /**
   * A LinearLayout distinct from attachmentsContainer, looked up by its own ID anywhere below the
   * root rather than through the outer container.
   */
  @NonNull
  public final LinearLayout attachmentsItemsContainer;

  /**
   * authorName and date are TextViews, photo is a RoundedImageView, and the two header
   * LinearLayouts group them; all are required by bind.
   */
  @NonNull
  public final TextView authorName;

  @NonNull
  public final LinearLayout commentsContainer;

  @NonNull
  public final TextView commentsHeader;

  @NonNull
  public final LinearLayout commentsItemsContainer;

  @NonNull
  public final TextView date;

  /**
   * The description group has a container and three TextViews: title, content and recommendations.
   * They share one type, so only their IDs tell them apart.
   */
  @NonNull
  public final LinearLayout descriptionContainer;

  @NonNull
  public final TextView descriptionContent;

  @NonNull
  public final TextView descriptionRecommendations;

  @NonNull
  public final TextView descriptionTitle;

  /**
   * A FloatingActionsMenu from the com.getbase library; the view under R.id.fab must be that class
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final FloatingActionsMenu fab;

  /**
   * fabAddComment and fabAddRelated are found from the root like every other view, not through the
   * fab menu, so they are present wherever they sit below the root.
   */
  @NonNull
  public final FloatingActionButton fabAddComment;

  @NonNull
  public final FloatingActionButton fabAddRelated;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final LinearLayout headerTextContainer;

  /**
   * innerContainer is required by bind like the rest, although no other field is derived from it.
   */
  @NonNull
  public final LinearLayout innerContainer;

  /**
   * A RoundedImageView from the makeramen library, found under R.id.photo.
   */
  @NonNull
  public final RoundedImageView photo;

  @NonNull
  public final LinearLayout relatedLinksContainer;

  @NonNull
  public final TextView relatedLinksHeader;

  @NonNull
  public final LinearLayout relatedLinksItemsContainer;

  /**
   * The ScrollView is looked up last; if it alone is missing, every earlier lookup has already run
   * before the exception.
   */
  @NonNull
  public final ScrollView scrollView;

  /**
   * Private and only called from bind. Many parameters share a type, such as the nine TextViews,
   * so a swapped argument in bind's call would still compile; the order there must match this list
   * exactly.
   */
  private LibraryEntryDetailActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout attachmentsContainer, @NonNull TextView attachmentsHeader,
      @NonNull LinearLayout attachmentsItemsContainer, @NonNull TextView authorName,
      @NonNull LinearLayout commentsContainer, @NonNull TextView commentsHeader,
      @NonNull LinearLayout commentsItemsContainer, @NonNull TextView date,
      @NonNull LinearLayout descriptionContainer, @NonNull TextView descriptionContent,
      @NonNull TextView descriptionRecommendations, @NonNull TextView descriptionTitle,
      @NonNull FloatingActionsMenu fab, @NonNull FloatingActionButton fabAddComment,
      @NonNull FloatingActionButton fabAddRelated, @NonNull LinearLayout headerContainer,
      @NonNull LinearLayout headerTextContainer, @NonNull LinearLayout innerContainer,
      @NonNull RoundedImageView photo, @NonNull LinearLayout relatedLinksContainer,
      @NonNull TextView relatedLinksHeader, @NonNull LinearLayout relatedLinksItemsContainer,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.attachmentsContainer = attachmentsContainer;
    this.attachmentsHeader = attachmentsHeader;
    this.attachmentsItemsContainer = attachmentsItemsContainer;
    this.authorName = authorName;
    this.commentsContainer = commentsContainer;
    this.commentsHeader = commentsHeader;
    this.commentsItemsContainer = commentsItemsContainer;
    this.date = date;
    this.descriptionContainer = descriptionContainer;
    this.descriptionContent = descriptionContent;
    this.descriptionRecommendations = descriptionRecommendations;
    this.descriptionTitle = descriptionTitle;
    this.fab = fab;
    this.fabAddComment = fabAddComment;
    this.fabAddRelated = fabAddRelated;
    this.headerContainer = headerContainer;
    this.headerTextContainer = headerTextContainer;
    this.innerContainer = innerContainer;
    this.photo = photo;
    this.relatedLinksContainer = relatedLinksContainer;
    this.relatedLinksHeader = relatedLinksHeader;
    this.relatedLinksItemsContainer = relatedLinksItemsContainer;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryEntryDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no container supplies layout parameters and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryEntryDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps LayoutInflater from returning the parent, so root is the RelativeLayout
    // bind casts; parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.library_entry_detail_activity, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryEntryDetailActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      // Each lookup sets id first so that a break leaves the failing ID behind. The first miss in
      // this order is the only one reported; with both fab and photo absent, fab is named.
      id = R.id.attachmentsContainer;
      LinearLayout attachmentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsContainer == null) {
        break missingId;
      }

      id = R.id.attachmentsHeader;
      TextView attachmentsHeader = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsHeader == null) {
        break missingId;
      }

      id = R.id.attachmentsItemsContainer;
      LinearLayout attachmentsItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsItemsContainer == null) {
        break missingId;
      }

      id = R.id.authorName;
      TextView authorName = ViewBindings.findChildViewById(rootView, id);
      if (authorName == null) {
        break missingId;
      }

      id = R.id.commentsContainer;
      LinearLayout commentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (commentsContainer == null) {
        break missingId;
      }

      id = R.id.commentsHeader;
      TextView commentsHeader = ViewBindings.findChildViewById(rootView, id);
      if (commentsHeader == null) {
        break missingId;
      }

      id = R.id.commentsItemsContainer;
      LinearLayout commentsItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (commentsItemsContainer == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.descriptionContainer;
      LinearLayout descriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (descriptionContainer == null) {
        break missingId;
      }

      id = R.id.descriptionContent;
      TextView descriptionContent = ViewBindings.findChildViewById(rootView, id);
      if (descriptionContent == null) {
        break missingId;
      }

      id = R.id.descriptionRecommendations;
      TextView descriptionRecommendations = ViewBindings.findChildViewById(rootView, id);
      if (descriptionRecommendations == null) {
        break missingId;
      }

      id = R.id.descriptionTitle;
      TextView descriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTitle == null) {
        break missingId;
      }

      // findChildViewById returns its result typed to the variable, so a view of the wrong class
      // under R.id.fab fails here with ClassCastException rather than a null.
      id = R.id.fab;
      FloatingActionsMenu fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fabAddComment;
      FloatingActionButton fabAddComment = ViewBindings.findChildViewById(rootView, id);
      if (fabAddComment == null) {
        break missingId;
      }

      id = R.id.fabAddRelated;
      FloatingActionButton fabAddRelated = ViewBindings.findChildViewById(rootView, id);
      if (fabAddRelated == null) {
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

      id = R.id.innerContainer;
      LinearLayout innerContainer = ViewBindings.findChildViewById(rootView, id);
      if (innerContainer == null) {
        break missingId;
      }

      id = R.id.photo;
      RoundedImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.relatedLinksContainer;
      LinearLayout relatedLinksContainer = ViewBindings.findChildViewById(rootView, id);
      if (relatedLinksContainer == null) {
        break missingId;
      }

      id = R.id.relatedLinksHeader;
      TextView relatedLinksHeader = ViewBindings.findChildViewById(rootView, id);
      if (relatedLinksHeader == null) {
        break missingId;
      }

      id = R.id.relatedLinksItemsContainer;
      LinearLayout relatedLinksItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (relatedLinksItemsContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeeded; the root cast throws
      // ClassCastException if the layout root isn't a RelativeLayout.
      return new LibraryEntryDetailActivityBinding((RelativeLayout) rootView, attachmentsContainer,
          attachmentsHeader, attachmentsItemsContainer, authorName, commentsContainer,
          commentsHeader, commentsItemsContainer, date, descriptionContainer, descriptionContent,
          descriptionRecommendations, descriptionTitle, fab, fabAddComment, fabAddRelated,
          headerContainer, headerTextContainer, innerContainer, photo, relatedLinksContainer,
          relatedLinksHeader, relatedLinksItemsContainer, scrollView);
    }
    // getResourceName turns the retained id into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
