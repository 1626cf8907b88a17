/*
 * Binds the people_picker_activity layout: a FrameLayout root with contacts and directory radio
 * buttons in a group, a container, a ListView, an empty-state ScrollView with its own text, a
 * SwipeRefreshLayout and an included toolbar. The toolbar is exposed as a nested ToolbarBinding,
 * created by passing the view found under the toolbar id to ToolbarBinding.bind. bind looks up all
 * nine ids in a fixed order and throws on the first absent one. Otherwise it returns a binding
 * whose final fields keep those references.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class PeoplePickerActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RadioButton peopleButtonContacts;

  @NonNull
  public final RadioButton peopleButtonDirectory;

  @NonNull
  public final RadioGroup peopleButtonGroup;

  @NonNull
  public final LinearLayout peopleContainer;

  @NonNull
  public final ListView peopleListView;

  /**
   * Here peopleNoItems is a ScrollView with a separate peopleNoItemsText, whereas
   * PeopleActivityBinding's peopleNoItems is itself a TextView. Code written for one screen's
   * empty state does not carry over unchanged.
   */
  @NonNull
  public final ScrollView peopleNoItems;

  @NonNull
  public final TextView peopleNoItemsText;

  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  /**
   * Nested binding for the included toolbar layout. Its root is the view found under the toolbar
   * id in this tree.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private PeoplePickerActivityBinding(@NonNull FrameLayout rootView,
      @NonNull RadioButton peopleButtonContacts, @NonNull RadioButton peopleButtonDirectory,
      @NonNull RadioGroup peopleButtonGroup, @NonNull LinearLayout peopleContainer,
      @NonNull ListView peopleListView, @NonNull ScrollView peopleNoItems,
      @NonNull TextView peopleNoItemsText, @NonNull SwipeRefreshLayout ptrLayout,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.peopleButtonContacts = peopleButtonContacts;
    this.peopleButtonDirectory = peopleButtonDirectory;
    this.peopleButtonGroup = peopleButtonGroup;
    this.peopleContainer = peopleContainer;
    this.peopleListView = peopleListView;
    this.peopleNoItems = peopleNoItems;
    this.peopleNoItemsText = peopleNoItemsText;
    this.ptrLayout = ptrLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PeoplePickerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Throws NullPointerException if attachToParent is true and parent is null. Otherwise parent is
   * used only for LayoutParams during inflation.
   */
  @NonNull
  public static PeoplePickerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.people_picker_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PeoplePickerActivityBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block gives every failed lookup one exit: a break jumps past the return with id
    // holding the id that returned null.
    missingId: {
      // Lookups run in this order: peopleButtonContacts, peopleButtonDirectory, peopleButtonGroup,
      // peopleContainer, peopleListView, peopleNoItems, peopleNoItemsText, ptr_layout, toolbar.
      // Only the earliest missing one is named.
      id = R.id.peopleButtonContacts;
      RadioButton peopleButtonContacts = ViewBindings.findChildViewById(rootView, id);
      if (peopleButtonContacts == null) {
        break missingId;
      }

      id = R.id.peopleButtonDirectory;
      RadioButton peopleButtonDirectory = ViewBindings.findChildViewById(rootView, id);
      if (peopleButtonDirectory == null) {
        break missingId;
      }

      id = R.id.peopleButtonGroup;
      RadioGroup peopleButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (peopleButtonGroup == null) {
        break missingId;
      }

      id = R.id.peopleContainer;
      LinearLayout peopleContainer = ViewBindings.findChildViewById(rootView, id);
      if (peopleContainer == null) {
        break missingId;
      }

      id = R.id.peopleListView;
      ListView peopleListView = ViewBindings.findChildViewById(rootView, id);
      if (peopleListView == null) {
        break missingId;
      }

      id = R.id.peopleNoItems;
      ScrollView peopleNoItems = ViewBindings.findChildViewById(rootView, id);
      if (peopleNoItems == null) {
        break missingId;
      }

      id = R.id.peopleNoItemsText;
      TextView peopleNoItemsText = ViewBindings.findChildViewById(rootView, id);
      if (peopleNoItemsText == null) {
        break missingId;
      }

      // The layout id is ptr_layout, although the field is named ptrLayout.
      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Found as a plain View because its existence is all that is checked here. The typed access
      // comes from the nested binding.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Called only after every other outer lookup has passed, because the toolbar is checked
      // last. Anything ToolbarBinding.bind throws therefore comes after all checks in this method.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The FrameLayout cast is the last step, so a root of another type fails only once every
      // view has been found.
      return new PeoplePickerActivityBinding((FrameLayout) rootView, peopleButtonContacts,
          peopleButtonDirectory, peopleButtonGroup, peopleContainer, peopleListView, peopleNoItems,
          peopleNoItemsText, ptrLayout, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
