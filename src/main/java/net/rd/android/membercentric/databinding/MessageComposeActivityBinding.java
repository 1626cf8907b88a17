/*
 * Binds the message-compose layout to typed, final fields that callers read instead of searching
 * the view tree. inflate builds the tree from the layout resource and hands it to bind. bind finds
 * each required child by ID and passes them all to the private constructor. If any child is
 * absent, bind throws an exception naming the first missing ID. The toolbar child is not stored as
 * a raw view but wrapped in its own ToolbarBinding.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.rd.android.membercentric.R;

public final class MessageComposeActivityBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as composeContainer, because both are casts of the
   * view passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button attachFileButton;

  @NonNull
  public final TextView composeActionTarget;

  @NonNull
  public final TextView composeActionType;

  @NonNull
  public final LinearLayout composeContainer;

  @NonNull
  public final LinearLayout composeHeader;

  @NonNull
  public final TextInputEditText composeSubject;

  @NonNull
  public final Spinner composeTargetSpinner;

  @NonNull
  public final EditText composeText;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final Button mentionLookupButton;

  @NonNull
  public final Button originalPostButton;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextInputLayout subjectLayout;

  /**
   * A nested binding built from the toolbar view, so the toolbar's own children are reached
   * through this object rather than through a view field.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private MessageComposeActivityBinding(@NonNull LinearLayout rootView,
      @NonNull Button attachFileButton, @NonNull TextView composeActionTarget,
      @NonNull TextView composeActionType, @NonNull LinearLayout composeContainer,
      @NonNull LinearLayout composeHeader, @NonNull TextInputEditText composeSubject,
      @NonNull Spinner composeTargetSpinner, @NonNull EditText composeText,
      @NonNull LinearLayout footer, @NonNull Button mentionLookupButton,
      @NonNull Button originalPostButton, @NonNull ScrollView scrollView,
      @NonNull TextInputLayout subjectLayout, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.attachFileButton = attachFileButton;
    this.composeActionTarget = composeActionTarget;
    this.composeActionType = composeActionType;
    this.composeContainer = composeContainer;
    this.composeHeader = composeHeader;
    this.composeSubject = composeSubject;
    this.composeTargetSpinner = composeTargetSpinner;
    this.composeText = composeText;
    this.footer = footer;
    this.mentionLookupButton = mentionLookupButton;
    this.originalPostButton = originalPostButton;
    this.scrollView = scrollView;
    this.subjectLayout = subjectLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. The returned root therefore has no
   * container-specific layout parameters until the caller adds it somewhere.
   */
  @NonNull
  public static MessageComposeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageComposeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters suited to it; attaching is
    // always deferred to the step below. If attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.message_compose_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks each required child in a fixed order. The first one not found ends the labeled block,
   * so when several are missing only the earliest in this order is reported.
   */
  @NonNull
  public static MessageComposeActivityBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    missingId: {
      // Each step writes id before its lookup, which is what lets the code after the block name
      // the view that failed.
      id = R.id.attachFileButton;
      Button attachFileButton = ViewBindings.findChildViewById(rootView, id);
      if (attachFileButton == null) {
        break missingId;
      }

      id = R.id.composeActionTarget;
      TextView composeActionTarget = ViewBindings.findChildViewById(rootView, id);
      if (composeActionTarget == null) {
        break missingId;
      }

      id = R.id.composeActionType;
      TextView composeActionType = ViewBindings.findChildViewById(rootView, id);
      if (composeActionType == null) {
        break missingId;
      }

      // composeContainer is the root view itself rather than a looked-up child, so it needs no
      // null check. This cast throws ClassCastException if the view given to bind is not a
      // LinearLayout, before any later lookup runs.
      LinearLayout composeContainer = (LinearLayout) rootView;

      id = R.id.composeHeader;
      LinearLayout composeHeader = ViewBindings.findChildViewById(rootView, id);
      if (composeHeader == null) {
        break missingId;
      }

      id = R.id.composeSubject;
      TextInputEditText composeSubject = ViewBindings.findChildViewById(rootView, id);
      if (composeSubject == null) {
        break missingId;
      }

      id = R.id.composeTargetSpinner;
      Spinner composeTargetSpinner = ViewBindings.findChildViewById(rootView, id);
      if (composeTargetSpinner == null) {
        break missingId;
      }

      id = R.id.composeText;
      EditText composeText = ViewBindings.findChildViewById(rootView, id);
      if (composeText == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.mentionLookupButton;
      Button mentionLookupButton = ViewBindings.findChildViewById(rootView, id);
      if (mentionLookupButton == null) {
        break missingId;
      }

      id = R.id.originalPostButton;
      Button originalPostButton = ViewBindings.findChildViewById(rootView, id);
      if (originalPostButton == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.subjectLayout;
      TextInputLayout subjectLayout = ViewBindings.findChildViewById(rootView, id);
      if (subjectLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View because its only use is as input to ToolbarBinding.bind.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root is cast again here, so the private root field and composeContainer end up holding
      // the same view.
      return new MessageComposeActivityBinding((LinearLayout) rootView, attachFileButton,
          composeActionTarget, composeActionType, composeContainer, composeHeader, composeSubject,
          composeTargetSpinner, composeText, footer, mentionLookupButton, originalPostButton,
          scrollView, subjectLayout, binding_toolbar);
    }
    // Reached only through a break, so id still holds the ID whose lookup just failed.
    // getResourceName expands that ID to its full package, type and entry name, which is then used
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
