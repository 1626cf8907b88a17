/*
 * Wraps the community landing screen layout so callers get typed references to its views instead
 * of repeated lookups. A caller either uses inflate, which inflates community_activity and passes
 * the result to bind, or calls bind on a view that is already inflated. bind looks up nineteen
 * child views by id, in a fixed order, and stops at the first one it cannot find. If all are
 * found, the private constructor stores them in final fields, so a returned binding never has a
 * null view. If one is missing, it throws an exception naming that id.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class CommunityActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView blogsCount;

  @NonNull
  public final RelativeLayout blogsRow;

  @NonNull
  public final View blogsSeparator;

  @NonNull
  public final TextView blogsTitle;

  @NonNull
  public final LinearLayout communityLandingContainer;

  @NonNull
  public final ScrollView communityScrollView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView discussionsCount;

  @NonNull
  public final RelativeLayout discussionsRow;

  @NonNull
  public final View discussionsSeparator;

  @NonNull
  public final TextView discussionsTitle;

  @NonNull
  public final TextView libraryCount;

  @NonNull
  public final RelativeLayout libraryRow;

  @NonNull
  public final View librarySeparator;

  @NonNull
  public final TextView libraryTitle;

  @NonNull
  public final TextView membersCount;

  @NonNull
  public final RelativeLayout membersRow;

  @NonNull
  public final TextView membersTitle;

  /**
   * Filled from the id ptr_layout, so the field name and the layout id differ.
   */
  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  /**
   * Private so instances come only from bind, which passes in views it has already checked for
   * null.
   */
  private CommunityActivityBinding(@NonNull LinearLayout rootView, @NonNull TextView blogsCount,
      @NonNull RelativeLayout blogsRow, @NonNull View blogsSeparator,
      @NonNull TextView blogsTitle, @NonNull LinearLayout communityLandingContainer,
      @NonNull ScrollView communityScrollView, @NonNull TextView description,
      @NonNull TextView discussionsCount, @NonNull RelativeLayout discussionsRow,
      @NonNull View discussionsSeparator, @NonNull TextView discussionsTitle,
      @NonNull TextView libraryCount, @NonNull RelativeLayout libraryRow,
      @NonNull View librarySeparator, @NonNull TextView libraryTitle,
      @NonNull TextView membersCount, @NonNull RelativeLayout membersRow,
      @NonNull TextView membersTitle, @NonNull SwipeRefreshLayout ptrLayout) {
    this.rootView = rootView;
    this.blogsCount = blogsCount;
    this.blogsRow = blogsRow;
    this.blogsSeparator = blogsSeparator;
    this.blogsTitle = blogsTitle;
    this.communityLandingContainer = communityLandingContainer;
    this.communityScrollView = communityScrollView;
    this.description = description;
    this.discussionsCount = discussionsCount;
    this.discussionsRow = discussionsRow;
    this.discussionsSeparator = discussionsSeparator;
    this.discussionsTitle = discussionsTitle;
    this.libraryCount = libraryCount;
    this.libraryRow = libraryRow;
    this.librarySeparator = librarySeparator;
    this.libraryTitle = libraryTitle;
    this.membersCount = membersCount;
    this.membersRow = membersRow;
    this.membersTitle = membersTitle;
    this.ptrLayout = ptrLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommunityActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the inflated view gets no layout params from a parent and
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommunityActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching, because inflate with true returns the parent rather
    // than the new view, and bind needs the new view as its root; the parent here only supplies
    // layout params.
    View root = inflater.inflate(R.layout.community_activity, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommunityActivityBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Labeled block: any failed lookup breaks to the throw below, and only a run where all
    // nineteen lookups succeed reaches the return.
    missingId: {
      id = R.id.blogsCount;
      TextView blogsCount = ViewBindings.findChildViewById(rootView, id);
      if (blogsCount == null) {
        break missingId;
      }

      id = R.id.blogsRow;
      RelativeLayout blogsRow = ViewBindings.findChildViewById(rootView, id);
      if (blogsRow == null) {
        break missingId;
      }

      id = R.id.blogsSeparator;
      View blogsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (blogsSeparator == null) {
        break missingId;
      }

      id = R.id.blogsTitle;
      TextView blogsTitle = ViewBindings.findChildViewById(rootView, id);
      if (blogsTitle == null) {
        break missingId;
      }

      id = R.id.communityLandingContainer;
      LinearLayout communityLandingContainer = ViewBindings.findChildViewById(rootView, id);
      if (communityLandingContainer == null) {
        break missingId;
      }

      id = R.id.communityScrollView;
      ScrollView communityScrollView = ViewBindings.findChildViewById(rootView, id);
      if (communityScrollView == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.discussionsCount;
      TextView discussionsCount = ViewBindings.findChildViewById(rootView, id);
      if (discussionsCount == null) {
        break missingId;
      }

      id = R.id.discussionsRow;
      RelativeLayout discussionsRow = ViewBindings.findChildViewById(rootView, id);
      if (discussionsRow == null) {
        break missingId;
      }

      id = R.id.discussionsSeparator;
      View discussionsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (discussionsSeparator == null) {
        break missingId;
      }

      id = R.id.discussionsTitle;
      TextView discussionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (discussionsTitle == null) {
        break missingId;
      }

      id = R.id.libraryCount;
      TextView libraryCount = ViewBindings.findChildViewById(rootView, id);
      if (libraryCount == null) {
        break missingId;
      }

      id = R.id.libraryRow;
      RelativeLayout libraryRow = ViewBindings.findChildViewById(rootView, id);
      if (libraryRow == null) {
        break missingId;
      }

      id = R.id.librarySeparator;
      View librarySeparator = ViewBindings.findChildViewById(rootView, id);
      if (librarySeparator == null) {
        break missingId;
      }

      id = R.id.libraryTitle;
      TextView libraryTitle = ViewBindings.findChildViewById(rootView, id);
      if (libraryTitle == null) {
        break missingId;
      }

      id = R.id.membersCount;
      TextView membersCount = ViewBindings.findChildViewById(rootView, id);
      if (membersCount == null) {
        break missingId;
      }

      id = R.id.membersRow;
      RelativeLayout membersRow = ViewBindings.findChildViewById(rootView, id);
      if (membersRow == null) {
        break missingId;
      }

      id = R.id.membersTitle;
      TextView membersTitle = ViewBindings.findChildViewById(rootView, id);
      if (membersTitle == null) {
        break missingId;
      }

      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      // rootView must itself be a LinearLayout or this cast throws ClassCastException, even when
      // every child was found.
      return new CommunityActivityBinding((LinearLayout) rootView, blogsCount, blogsRow,
          blogsSeparator, blogsTitle, communityLandingContainer, communityScrollView, description,
          discussionsCount, discussionsRow, discussionsSeparator, discussionsTitle, libraryCount,
          libraryRow, librarySeparator, libraryTitle, membersCount, membersRow, membersTitle,
          ptrLayout);
    }
    // Turns the numeric id into its resource name. For example, if blogsCount is found but
    // blogsRow is not, id still holds R.id.blogsRow, so the message ends with the name of
    // blogsRow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
