/*
 * Holds typed references to the views of the blog entry detail layout, so callers read fields
 * instead of repeating id lookups. Both inflate overloads inflate the layout and hand its root to
 * bind, and a caller may also pass an already inflated tree straight to bind. bind looks up all
 * twelve required views in a fixed order and builds an instance only once every one is found;
 * otherwise it throws, naming the first id it could not find. The instance keeps the root,
 * returned by getRoot, and the found views, all final and set once in the constructor.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;

import net.rd.android.membercentric.R;

@SuppressWarnings("all")
public final class BlogEntryDetailActivityBinding implements ViewBinding {
  /**
   * Root of the inflated tree, cast from the View given to bind, so bind fails with a
   * ClassCastException if the layout's root is not a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public view field is non-null once an instance exists, because bind only calls the
   * constructor after each lookup has succeeded.
   */
  @NonNull
  public final TextView authorName;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final Button commentsButton;

  @NonNull
  public final WebView content;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView descriptionRecommendations;

  @NonNull
  public final TextView descriptionTitle;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final LinearLayout headerTextContainer;

  @NonNull
  public final RoundedImageView photo;

  @NonNull
  public final Button relatedLinksButton;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private BlogEntryDetailActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView authorName, @NonNull LinearLayout buttonsContainer,
      @NonNull Button commentsButton, @NonNull WebView content,
      @NonNull LinearLayout contentContainer, @NonNull TextView date,
      @NonNull TextView descriptionRecommendations, @NonNull TextView descriptionTitle,
      @NonNull LinearLayout headerContainer, @NonNull LinearLayout headerTextContainer,
      @NonNull RoundedImageView photo, @NonNull Button relatedLinksButton) {
    this.rootView = rootView;
    this.authorName = authorName;
    this.buttonsContainer = buttonsContainer;
    this.commentsButton = commentsButton;
    this.content = content;
    this.contentContainer = contentContainer;
    this.date = date;
    this.descriptionRecommendations = descriptionRecommendations;
    this.descriptionTitle = descriptionTitle;
    this.headerContainer = headerContainer;
    this.headerTextContainer = headerTextContainer;
    this.photo = photo;
    this.relatedLinksButton = relatedLinksButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlogEntryDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlogEntryDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and attaches by hand below, so root is always the layout's
    // own root rather than the parent, which is what bind must receive; a non-null parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.blog_entry_detail_activity, parent, false);
    // Passing true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlogEntryDetailActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores its id before searching, so a break leaves id holding the view that was not
    // found, and checks stop at the first miss. For example, if both date and photo are absent,
    // the break happens at date and the message names only date's resource.
    missingId: {
      id = R.id.authorName;
      TextView authorName = ViewBindings.findChildViewById(rootView, id);
      if (authorName == null) {
        break missingId;
      }

      id = R.id.buttonsContainer;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.commentsButton;
      Button commentsButton = ViewBindings.findChildViewById(rootView, id);
      if (commentsButton == null) {
        break missingId;
      }

      id = R.id.content;
      WebView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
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

      id = R.id.photo;
      RoundedImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.relatedLinksButton;
      Button relatedLinksButton = ViewBindings.findChildViewById(rootView, id);
      if (relatedLinksButton == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned a view.
      return new BlogEntryDetailActivityBinding((RelativeLayout) rootView, authorName,
          buttonsContainer, commentsButton, content, contentContainer, date,
          descriptionRecommendations, descriptionTitle, headerContainer, headerTextContainer,
          photo, relatedLinksButton);
    }
    // Runs only after a break; turns the numeric id into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
