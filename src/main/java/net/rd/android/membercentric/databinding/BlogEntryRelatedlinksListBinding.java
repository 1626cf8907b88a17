/*
 * Binds the related-links list layout, whose FrameLayout root holds a FloatingActionButton, a
 * ListView and a TextView. Both inflate overloads inflate the layout and pass its root to bind,
 * which looks the three views up in order. It returns an instance only if all three exist;
 * otherwise it throws with the resource name of the first missing id.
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

@SuppressWarnings("all")
public final class BlogEntryRelatedlinksListBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view that was passed to bind, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton fabCompose;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView noItems;

  private BlogEntryRelatedlinksListBinding(@NonNull FrameLayout rootView,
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
  public static BlogEntryRelatedlinksListBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent with attach set to false: no layout params from a container and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlogEntryRelatedlinksListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached during inflation, so root is the FrameLayout that bind expects,
    // not the parent.
    View root = inflater.inflate(R.layout.blog_entry_relatedlinks_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlogEntryRelatedlinksListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order fabCompose, listView, noItems decides which id is reported when several are
    // missing.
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

      return new BlogEntryRelatedlinksListBinding((FrameLayout) rootView, fabCompose, listView,
          noItems);
    }
    // getResourceName turns the numeric id into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
