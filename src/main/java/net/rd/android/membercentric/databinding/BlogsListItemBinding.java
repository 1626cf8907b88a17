/*
 * Binds a blog list row layout whose FrameLayout root holds four TextViews, a RoundedImageView, a
 * ProgressBar, two LinearLayouts and two nested FrameLayouts. Callers either inflate the row
 * through inflate, optionally attaching it to a parent, or hand an existing row to bind; both
 * paths end in bind. bind looks up the ten views in the same order as the fields and returns an
 * instance only when all are found; otherwise it throws, naming the first id that is missing.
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

@SuppressWarnings("all")
public final class BlogsListItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view passed to bind, so the cast to FrameLayout fails if the
   * row's root is another type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView byline;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final RoundedImageView icon;

  @NonNull
  public final FrameLayout loadMore;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView timestamp;

  @NonNull
  public final TextView title;

  @NonNull
  public final FrameLayout unpublished;

  /**
   * Private, so an instance exists only after bind has found all ten views.
   */
  private BlogsListItemBinding(@NonNull FrameLayout rootView, @NonNull TextView body,
      @NonNull TextView byline, @NonNull LinearLayout content, @NonNull RoundedImageView icon,
      @NonNull FrameLayout loadMore, @NonNull ProgressBar progress,
      @NonNull LinearLayout textContainer, @NonNull TextView timestamp, @NonNull TextView title,
      @NonNull FrameLayout unpublished) {
    this.rootView = rootView;
    this.body = body;
    this.byline = byline;
    this.content = content;
    this.icon = icon;
    this.loadMore = loadMore;
    this.progress = progress;
    this.textContainer = textContainer;
    this.timestamp = timestamp;
    this.title = title;
    this.unpublished = unpublished;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlogsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the row gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlogsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps root as the row itself, which bind requires; a
    // non-null parent, such as a list the row will sit in, still supplies layout params.
    View root = inflater.inflate(R.layout.blogs_list_item, parent, false);
    // Passing true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlogsListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so a break leaves id on the first view not found. For
    // example, with both title and unpublished absent the break happens at title, and only title
    // is named.
    missingId: {
      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.byline;
      TextView byline = ViewBindings.findChildViewById(rootView, id);
      if (byline == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.icon;
      RoundedImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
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

      id = R.id.textContainer;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.timestamp;
      TextView timestamp = ViewBindings.findChildViewById(rootView, id);
      if (timestamp == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.unpublished;
      FrameLayout unpublished = ViewBindings.findChildViewById(rootView, id);
      if (unpublished == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned a view, so no field of the new instance is
      // null.
      return new BlogsListItemBinding((FrameLayout) rootView, body, byline, content, icon, loadMore,
          progress, textContainer, timestamp, title, unpublished);
    }
    // Runs only after a break; the numeric id becomes its package:type/name resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
