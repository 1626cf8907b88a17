/*
 * Inflates or wraps the libraries_activity layout and collects typed references to its collections
 * and libraries sections, plus their parent container, a SwipeRefreshLayout and a ScrollView. Each
 * section has a header and an items container. inflate always hands the new root to bind, which
 * looks the IDs up in a fixed order. bind throws with the name of the first absent ID, or builds
 * the holder when all are present. The root LinearLayout is returned by getRoot and is also the
 * outerContainer field.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class LibrariesActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout collectionsContainer;

  @NonNull
  public final TextView collectionsHeader;

  @NonNull
  public final LinearLayout collectionsItemsContainer;

  @NonNull
  public final LinearLayout librariesContainer;

  @NonNull
  public final TextView librariesHeader;

  @NonNull
  public final LinearLayout librariesItemsContainer;

  @NonNull
  public final LinearLayout libraryListParentContainer;

  /**
   * Not found by ID: bind fills it with the cast root, so it is the same object as the private
   * rootView.
   */
  @NonNull
  public final LinearLayout outerContainer;

  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  @NonNull
  public final ScrollView scrollView;

  private LibrariesActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout collectionsContainer, @NonNull TextView collectionsHeader,
      @NonNull LinearLayout collectionsItemsContainer, @NonNull LinearLayout librariesContainer,
      @NonNull TextView librariesHeader, @NonNull LinearLayout librariesItemsContainer,
      @NonNull LinearLayout libraryListParentContainer, @NonNull LinearLayout outerContainer,
      @NonNull SwipeRefreshLayout ptrLayout, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.collectionsContainer = collectionsContainer;
    this.collectionsHeader = collectionsHeader;
    this.collectionsItemsContainer = collectionsItemsContainer;
    this.librariesContainer = librariesContainer;
    this.librariesHeader = librariesHeader;
    this.librariesItemsContainer = librariesItemsContainer;
    this.libraryListParentContainer = libraryListParentContainer;
    this.outerContainer = outerContainer;
    this.ptrLayout = ptrLayout;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibrariesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no LayoutParams from a container, and nothing is attached;
    // the caller adds getRoot() where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibrariesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false is passed regardless of attachToParent, so the parent is used only to build the
    // root's LayoutParams. The addView below attaches, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.libraries_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibrariesActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    missingId: {
      id = R.id.collectionsContainer;
      LinearLayout collectionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (collectionsContainer == null) {
        break missingId;
      }

      id = R.id.collectionsHeader;
      TextView collectionsHeader = ViewBindings.findChildViewById(rootView, id);
      if (collectionsHeader == null) {
        break missingId;
      }

      id = R.id.collectionsItemsContainer;
      LinearLayout collectionsItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (collectionsItemsContainer == null) {
        break missingId;
      }

      id = R.id.librariesContainer;
      LinearLayout librariesContainer = ViewBindings.findChildViewById(rootView, id);
      if (librariesContainer == null) {
        break missingId;
      }

      id = R.id.librariesHeader;
      TextView librariesHeader = ViewBindings.findChildViewById(rootView, id);
      if (librariesHeader == null) {
        break missingId;
      }

      id = R.id.librariesItemsContainer;
      LinearLayout librariesItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (librariesItemsContainer == null) {
        break missingId;
      }

      id = R.id.libraryListParentContainer;
      LinearLayout libraryListParentContainer = ViewBindings.findChildViewById(rootView, id);
      if (libraryListParentContainer == null) {
        break missingId;
      }

      // outerContainer is the root itself, cast without setting id. A root of another type throws
      // ClassCastException here, after the seven lookups above have passed.
      LinearLayout outerContainer = (LinearLayout) rootView;

      id = R.id.ptr_layout;
      // The resource ID is ptr_layout, so when this view is absent the error message names
      // ptr_layout rather than the field name ptrLayout.
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // All ten references are non-null at this point, and rootView and outerContainer are passed
      // as the same cast root.
      return new LibrariesActivityBinding((LinearLayout) rootView, collectionsContainer,
          collectionsHeader, collectionsItemsContainer, librariesContainer, librariesHeader,
          librariesItemsContainer, libraryListParentContainer, outerContainer, ptrLayout,
          scrollView);
    }
    // For example, with only the scroll view missing, id is R.id.scrollView and the exception text
    // ends in ":id/scrollView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
