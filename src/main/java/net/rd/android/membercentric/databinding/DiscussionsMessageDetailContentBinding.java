/*
 * Gives typed access to the views of the discussions_message_detail_content layout, whose root is
 * a LinearLayout. The inflate overloads inflate that layout, attach it to a parent only on
 * request, and then delegate to bind. bind looks up ten required children in a fixed order and
 * builds the binding through the private constructor. If any child is missing, bind throws instead
 * of returning a binding.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;

import net.rd.android.membercentric.R;

/**
 * @noinspection ALL
 */
public final class DiscussionsMessageDetailContentBinding implements ViewBinding {
  /**
   * The inflated or supplied root, exposed only through getRoot; bind casts it to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout bestAnswer;

  @NonNull
  public final TextView bestAnswerLabel;

  @NonNull
  public final TextView listMessageDetailAuthorName;

  /**
   * A WebView rather than a TextView, so callers fill it by loading content, not by setting text.
   * A different view type under this ID fails the assignment in bind.
   */
  @NonNull
  public final WebView listMessageDetailBody;

  @NonNull
  public final TextView listMessageDetailDate;

  @NonNull
  public final LinearLayout listMessageDetailHeaderContainer;

  @NonNull
  public final LinearLayout listMessageDetailHeaderTextContainer;

  @NonNull
  public final RoundedImageView listMessageDetailIcon;

  @NonNull
  public final TextView listMessageDetailRecommendationCount;

  @NonNull
  public final TextView listMessageDetailSubject;

  /**
   * Only bind calls this, so every field it sets is a view already confirmed present.
   */
  private DiscussionsMessageDetailContentBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout bestAnswer, @NonNull TextView bestAnswerLabel,
      @NonNull TextView listMessageDetailAuthorName, @NonNull WebView listMessageDetailBody,
      @NonNull TextView listMessageDetailDate,
      @NonNull LinearLayout listMessageDetailHeaderContainer,
      @NonNull LinearLayout listMessageDetailHeaderTextContainer,
      @NonNull RoundedImageView listMessageDetailIcon,
      @NonNull TextView listMessageDetailRecommendationCount,
      @NonNull TextView listMessageDetailSubject) {
    this.rootView = rootView;
    this.bestAnswer = bestAnswer;
    this.bestAnswerLabel = bestAnswerLabel;
    this.listMessageDetailAuthorName = listMessageDetailAuthorName;
    this.listMessageDetailBody = listMessageDetailBody;
    this.listMessageDetailDate = listMessageDetailDate;
    this.listMessageDetailHeaderContainer = listMessageDetailHeaderContainer;
    this.listMessageDetailHeaderTextContainer = listMessageDetailHeaderTextContainer;
    this.listMessageDetailIcon = listMessageDetailIcon;
    this.listMessageDetailRecommendationCount = listMessageDetailRecommendationCount;
    this.listMessageDetailSubject = listMessageDetailSubject;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscussionsMessageDetailContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a container: the root gets no layout parameters from a
    // parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscussionsMessageDetailContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the parent only supplies layout parameters, and any
    // attaching happens in the next step.
    View root = inflater.inflate(R.layout.discussions_message_detail_content, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent throws NullPointerException on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscussionsMessageDetailContentBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be named in the exception.
    int id;
    // Every failed lookup jumps past the return to the error path, with id still holding the ID
    // that was not found. For example, if both bestAnswer and the subject are absent, bestAnswer
    // is named because it is checked first.
    missingId: {
      id = R.id.bestAnswer;
      RelativeLayout bestAnswer = ViewBindings.findChildViewById(rootView, id);
      if (bestAnswer == null) {
        break missingId;
      }

      id = R.id.bestAnswerLabel;
      TextView bestAnswerLabel = ViewBindings.findChildViewById(rootView, id);
      if (bestAnswerLabel == null) {
        break missingId;
      }

      id = R.id.listMessageDetailAuthorName;
      TextView listMessageDetailAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (listMessageDetailAuthorName == null) {
        break missingId;
      }

      id = R.id.listMessageDetailBody;
      WebView listMessageDetailBody = ViewBindings.findChildViewById(rootView, id);
      if (listMessageDetailBody == null) {
        break missingId;
      }

      id = R.id.listMessageDetailDate;
      TextView listMessageDetailDate = ViewBindings.findChildViewById(rootView, id);
      if (listMessageDetailDate == null) {
        break missingId;
      }

      id = R.id.listMessageDetailHeaderContainer;
      LinearLayout listMessageDetailHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (listMessageDetailHeaderContainer == null) {
        break missingId;
      }

      id = R.id.listMessageDetailHeaderTextContainer;
      LinearLayout listMessageDetailHeaderTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (listMessageDetailHeaderTextContainer == null) {
        break missingId;
      }

      id = R.id.listMessageDetailIcon;
      RoundedImageView listMessageDetailIcon = ViewBindings.findChildViewById(rootView, id);
      if (listMessageDetailIcon == null) {
        break missingId;
      }

      id = R.id.listMessageDetailRecommendationCount;
      TextView listMessageDetailRecommendationCount = ViewBindings.findChildViewById(rootView, id);
      if (listMessageDetailRecommendationCount == null) {
        break missingId;
      }

      id = R.id.listMessageDetailSubject;
      TextView listMessageDetailSubject = ViewBindings.findChildViewById(rootView, id);
      if (listMessageDetailSubject == null) {
        break missingId;
      }

      // All ten lookups succeeded at this point. The LinearLayout cast of the root comes after
      // them, so a root of another type raises ClassCastException here rather than a missing-view
      // error.
      return new DiscussionsMessageDetailContentBinding((LinearLayout) rootView, bestAnswer,
          bestAnswerLabel, listMessageDetailAuthorName, listMessageDetailBody,
          listMessageDetailDate, listMessageDetailHeaderContainer,
          listMessageDetailHeaderTextContainer, listMessageDetailIcon,
          listMessageDetailRecommendationCount, listMessageDetailSubject);
    }
    // getResourceName gives the package, type and entry of the ID, for example
    // net.rd.android.membercentric:id/bestAnswerLabel, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as NullPointerException with that name appended to a fixed
    // prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
