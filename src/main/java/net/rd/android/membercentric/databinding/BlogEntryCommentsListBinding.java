/*
 * Binds the comments list layout: the list, its empty-state text and a floating compose button.
 * inflate hands its root to bind, which checks the three children in declaration order and throws
 * on the first one that is missing.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.getbase.floatingactionbutton.FloatingActionButton;

import net.rd.android.membercentric.R;

public final class BlogEntryCommentsListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * fabCompose uses the com.getbase floating action button, not the Material one. The layout must
   * declare that class or the implicit cast in bind fails.
   */
  @NonNull
  public final FloatingActionButton fabCompose;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView noItems;

  private BlogEntryCommentsListBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton fabCompose, @NonNull ListView listView,
      @NonNull TextView noItems) {
    this.rootView = rootView;
    this.fabCompose = fabCompose;
    this.listView = listView;
    this.noItems = noItems;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlogEntryCommentsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlogEntryCommentsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns the new root; addView below attaches it when
    // asked.
    View root = inflater.inflate(R.layout.blog_entry_comments_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlogEntryCommentsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fabCompose;
      FloatingActionButton fabCompose = ViewBindings.findChildViewById(rootView, id);
      if (fabCompose == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.noItems;
      TextView noItems = ViewBindings.findChildViewById(rootView, id);
      if (noItems == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root, and the constructor stores the views as given.
      return new BlogEntryCommentsListBinding((FrameLayout) rootView, fabCompose, listView,
          noItems);
    }
    // Only the ID of the first failed lookup is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
