/*
 * Binds the people_activity layout: a FrameLayout root with a radio group of two buttons for
 * contacts and directory, a container, a ListView, an empty-state TextView, a SwipeRefreshLayout
 * and an included help popup. The help popup is exposed as a nested QrHelpPopupBinding rather than
 * a View, built by calling that class's bind on the included root. bind checks each required id in
 * order and throws on the first missing one. It constructs the binding only when all eight lookups
 * succeed.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class PeopleActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Callers reach the popup's inner views through this nested binding, for example
   * helpPopup.helpPopupText. Its getRoot is the same view that bind found under the helpPopup id.
   */
  @NonNull
  public final QrHelpPopupBinding helpPopup;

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

  @NonNull
  public final TextView peopleNoItems;

  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  private PeopleActivityBinding(@NonNull FrameLayout rootView, @NonNull QrHelpPopupBinding helpPopup,
      @NonNull RadioButton peopleButtonContacts, @NonNull RadioButton peopleButtonDirectory,
      @NonNull RadioGroup peopleButtonGroup, @NonNull LinearLayout peopleContainer,
      @NonNull ListView peopleListView, @NonNull TextView peopleNoItems,
      @NonNull SwipeRefreshLayout ptrLayout) {
    this.rootView = rootView;
    this.helpPopup = helpPopup;
    this.peopleButtonContacts = peopleButtonContacts;
    this.peopleButtonDirectory = peopleButtonDirectory;
    this.peopleButtonGroup = peopleButtonGroup;
    this.peopleContainer = peopleContainer;
    this.peopleListView = peopleListView;
    this.peopleNoItems = peopleNoItems;
    this.ptrLayout = ptrLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PeopleActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated with attachToRoot false and, when requested, added to parent afterwards.
   * A true attachToParent with a null parent throws NullPointerException.
   */
  @NonNull
  public static PeopleActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.people_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PeopleActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.helpPopup;
      // The lookup is typed as plain View because only its existence is checked here. Its concrete
      // type is enforced by the nested bind that follows.
      View helpPopup = ViewBindings.findChildViewById(rootView, id);
      if (helpPopup == null) {
        break missingId;
      }
      // This runs before the remaining outer lookups. A popup lacking its arrow or text view
      // therefore throws from QrHelpPopupBinding.bind, naming that inner id, even if
      // peopleButtonContacts or later ids are missing too. The found view must also be a
      // FrameLayout, or that bind fails with ClassCastException.
      QrHelpPopupBinding binding_helpPopup = QrHelpPopupBinding.bind(helpPopup);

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
      TextView peopleNoItems = ViewBindings.findChildViewById(rootView, id);
      if (peopleNoItems == null) {
        break missingId;
      }

      // The layout id is ptr_layout while the field is ptrLayout, so searching the layout for the
      // field name will not find it.
      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      // The cast to FrameLayout is reached only after every lookup has passed, so a missing view
      // is always reported before a wrong root type.
      return new PeopleActivityBinding((FrameLayout) rootView, binding_helpPopup,
          peopleButtonContacts, peopleButtonDirectory, peopleButtonGroup, peopleContainer,
          peopleListView, peopleNoItems, ptrLayout);
    }
    // Builds the message from the last id assigned above. For example, a missing peopleNoItems
    // yields the missing-view text followed by a name ending in id/peopleNoItems.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
