/*
 * Inflates or wraps the inbox_message_compose_activity layout and collects typed references to its
 * header texts, recipient button, subject and body input fields with their TextInputLayout
 * wrappers, and a nested toolbar binding. inflate always goes through bind, which checks each
 * required ID in turn. It throws with the resource name of the first ID not found, and builds the
 * holder only when every lookup succeeds. The root LinearLayout is exposed through getRoot and
 * again as composeContainer.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.rd.android.membercentric.R;

public final class InboxMessageComposeActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView composeActionTarget;

  @NonNull
  public final TextView composeActionType;

  @NonNull
  public final Button composeChooseRecipient;

  @NonNull
  public final LinearLayout composeContainer;

  @NonNull
  public final LinearLayout composeHeader;

  @NonNull
  public final TextInputEditText composeSubject;

  @NonNull
  public final TextInputEditText composeText;

  @NonNull
  public final TextInputLayout subjectLayout;

  @NonNull
  public final TextInputLayout textLayout;

  /**
   * Holds a nested binding over the toolbar view rather than the view itself, so the toolbar's own
   * views are reached through this field.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private InboxMessageComposeActivityBinding(@NonNull LinearLayout rootView,
      @NonNull TextView composeActionTarget, @NonNull TextView composeActionType,
      @NonNull Button composeChooseRecipient, @NonNull LinearLayout composeContainer,
      @NonNull LinearLayout composeHeader, @NonNull TextInputEditText composeSubject,
      @NonNull TextInputEditText composeText, @NonNull TextInputLayout subjectLayout,
      @NonNull TextInputLayout textLayout, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.composeActionTarget = composeActionTarget;
    this.composeActionType = composeActionType;
    this.composeChooseRecipient = composeChooseRecipient;
    this.composeContainer = composeContainer;
    this.composeHeader = composeHeader;
    this.composeSubject = composeSubject;
    this.composeText = composeText;
    this.subjectLayout = subjectLayout;
    this.textLayout = textLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InboxMessageComposeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InboxMessageComposeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater derive the root's LayoutParams from it.
    // Attaching is done by hand below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.inbox_message_compose_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InboxMessageComposeActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    missingId: {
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

      id = R.id.composeChooseRecipient;
      Button composeChooseRecipient = ViewBindings.findChildViewById(rootView, id);
      if (composeChooseRecipient == null) {
        break missingId;
      }

      // composeContainer is the root itself, taken by cast with id left unchanged; a root of
      // another type fails here with ClassCastException rather than the missing-ID message, after
      // the three lookups above have passed.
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

      id = R.id.composeText;
      TextInputEditText composeText = ViewBindings.findChildViewById(rootView, id);
      if (composeText == null) {
        break missingId;
      }

      id = R.id.subjectLayout;
      TextInputLayout subjectLayout = ViewBindings.findChildViewById(rootView, id);
      if (subjectLayout == null) {
        break missingId;
      }

      id = R.id.textLayout;
      TextInputLayout textLayout = ViewBindings.findChildViewById(rootView, id);
      if (textLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because it is handed to ToolbarBinding.bind. A null result still
      // breaks out with id set to R.id.toolbar.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // This nested bind runs outside the null checks here, so any exception it throws passes
      // straight out of this method rather than as this method's missing-ID message.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new InboxMessageComposeActivityBinding((LinearLayout) rootView, composeActionTarget,
          composeActionType, composeChooseRecipient, composeContainer, composeHeader, composeSubject,
          composeText, subjectLayout, textLayout, binding_toolbar);
    }
    // For example, with composeSubject absent and the three views before it present, id still
    // holds R.id.composeSubject and the message reads "Missing required view with ID:
    // <package>:id/composeSubject".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
