/*
 * Binds the library_entry_create_activity layout to typed fields. inflate loads
 * R.layout.library_entry_create_activity, optionally attaches it, and passes its root to bind.
 * bind looks up each required child by ID and reuses the root itself as the compose container. It
 * binds the included toolbar through ToolbarBinding, so the toolbar is exposed as a nested binding
 * rather than a raw view. A missing child aborts with a NullPointerException naming its ID;
 * otherwise all twelve public fields are set once and never change.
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

/**
 * A class which allows access to all the elements in the XML layout.
 */ 
public final class LibraryEntryCreateActivityBinding implements ViewBinding {
  /**
   * Same object as composeContainer, since bind fills both from the view it is given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button attachFileButton;

  @NonNull
  public final TextView composeActionTarget;

  @NonNull
  public final TextView composeActionType;

  /**
   * Not looked up among children: bind casts the root to it, so this field and getRoot return the
   * same LinearLayout.
   */
  @NonNull
  public final LinearLayout composeContainer;

  @NonNull
  public final LinearLayout composeHeader;

  /**
   * A Material TextInputEditText found by its own ID; subjectLayout is bound separately as its own
   * field.
   */
  @NonNull
  public final TextInputEditText composeSubject;

  @NonNull
  public final Spinner composeTargetSpinner;

  @NonNull
  public final EditText description;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextInputLayout subjectLayout;

  /**
   * Holds a nested binding built from the view with ID toolbar, not that view itself, so its parts
   * are reached through this object.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private, so instances come only from bind, after every lookup has passed its null check.
   */
  private LibraryEntryCreateActivityBinding(@NonNull LinearLayout rootView,
      @NonNull Button attachFileButton, @NonNull TextView composeActionTarget,
      @NonNull TextView composeActionType, @NonNull LinearLayout composeContainer,
      @NonNull LinearLayout composeHeader, @NonNull TextInputEditText composeSubject,
      @NonNull Spinner composeTargetSpinner, @NonNull EditText description,
      @NonNull LinearLayout footer, @NonNull ScrollView scrollView,
      @NonNull TextInputLayout subjectLayout, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.attachFileButton = attachFileButton;
    this.composeActionTarget = composeActionTarget;
    this.composeActionType = composeActionType;
    this.composeContainer = composeContainer;
    this.composeHeader = composeHeader;
    this.composeSubject = composeSubject;
    this.composeTargetSpinner = composeTargetSpinner;
    this.description = description;
    this.footer = footer;
    this.scrollView = scrollView;
    this.subjectLayout = subjectLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryEntryCreateActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no container supplies layout parameters and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryEntryCreateActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps LayoutInflater from returning the parent, so root is the layout's top
    // view, which bind requires; parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.library_entry_create_activity, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryEntryCreateActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      // Children are checked in a fixed order and the first one missing ends the block; if
      // attachFileButton and footer are both absent, attachFileButton is named.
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

      // ViewBindings.findChildViewById searches only below the root, so the root is taken by cast
      // instead. This step never reports a missing ID, but it throws ClassCastException if the
      // root isn't a LinearLayout.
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

      id = R.id.description;
      EditText description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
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
      // Fetched as a plain View because it is handed whole to ToolbarBinding.bind rather than
      // stored directly.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the null check, so ToolbarBinding.bind never receives null. A failure
      // inside that call surfaces from ToolbarBinding itself, not through this method's missingId
      // path.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new LibraryEntryCreateActivityBinding((LinearLayout) rootView, attachFileButton,
          composeActionTarget, composeActionType, composeContainer, composeHeader, composeSubject,
          composeTargetSpinner, description, footer, scrollView, subjectLayout, binding_toolbar);
    }
    // id still holds the failed lookup's ID; getResourceName makes it readable for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
