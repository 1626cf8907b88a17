/*
 * Binds the inbox_activity layout, a LinearLayout screen. It holds a compose floating action
 * button, a radio group with three tab buttons, a search box with its container and cancel button,
 * a list with an empty-state text view, and a SwipeRefreshLayout. inflate reads the layout and
 * passes its root to bind, which resolves the eleven child views one by one in a fixed order. The
 * first absent id ends the search with a NullPointerException naming it, and the binding is built
 * only when all are found. The root is held both as rootView and as inboxMessagesLinearLayout.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import com.getbase.floatingactionbutton.FloatingActionButton;

import net.rd.android.membercentric.R;

public final class InboxActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the com.getbase FloatingActionButton, so code using this field works with that
   * library's class.
   */
  @NonNull
  public final FloatingActionButton fabCompose;

  @NonNull
  public final RadioButton inboxButtonCommunityInvitations;

  @NonNull
  public final RadioButton inboxButtonFriendRequests;

  /**
   * The three radio buttons are looked up on their own by id, separately from this group. bind
   * does not check that they sit inside it.
   */
  @NonNull
  public final RadioGroup inboxButtonGroup;

  @NonNull
  public final RadioButton inboxButtonMessages;

  /**
   * Same object as rootView, taken by casting the root rather than by id lookup.
   */
  @NonNull
  public final LinearLayout inboxMessagesLinearLayout;

  @NonNull
  public final ListView inboxMessagesListView;

  @NonNull
  public final TextView inboxMessagesNoItems;

  @NonNull
  public final EditText inboxMessagesSearchBox;

  @NonNull
  public final Button inboxMessagesSearchBoxCancelButton;

  @NonNull
  public final LinearLayout inboxMessagesSearchBoxContainer;

  /**
   * Found by the ptr_layout id, the same id name the events screen binding uses. Each binding
   * searches only its own inflated tree, so the two never share a view.
   */
  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  private InboxActivityBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton fabCompose,
      @NonNull RadioButton inboxButtonCommunityInvitations,
      @NonNull RadioButton inboxButtonFriendRequests, @NonNull RadioGroup inboxButtonGroup,
      @NonNull RadioButton inboxButtonMessages, @NonNull LinearLayout inboxMessagesLinearLayout,
      @NonNull ListView inboxMessagesListView, @NonNull TextView inboxMessagesNoItems,
      @NonNull EditText inboxMessagesSearchBox,
      @NonNull Button inboxMessagesSearchBoxCancelButton,
      @NonNull LinearLayout inboxMessagesSearchBoxContainer,
      @NonNull SwipeRefreshLayout ptrLayout) {
    this.rootView = rootView;
    this.fabCompose = fabCompose;
    this.inboxButtonCommunityInvitations = inboxButtonCommunityInvitations;
    this.inboxButtonFriendRequests = inboxButtonFriendRequests;
    this.inboxButtonGroup = inboxButtonGroup;
    this.inboxButtonMessages = inboxButtonMessages;
    this.inboxMessagesLinearLayout = inboxMessagesLinearLayout;
    this.inboxMessagesListView = inboxMessagesListView;
    this.inboxMessagesNoItems = inboxMessagesNoItems;
    this.inboxMessagesSearchBox = inboxMessagesSearchBox;
    this.inboxMessagesSearchBoxCancelButton = inboxMessagesSearchBoxCancelButton;
    this.inboxMessagesSearchBoxContainer = inboxMessagesSearchBoxContainer;
    this.ptrLayout = ptrLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InboxActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the root gets no parent layout params and
    // is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InboxActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attachment happens through addView below.
    // attachToParent true with a null parent therefore fails there.
    View root = inflater.inflate(R.layout.inbox_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InboxActivityBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id for the error message.
    int id;
    missingId: {
      // The compose button is checked first, so it is the one reported when several views are
      // missing.
      id = R.id.fabCompose;
      FloatingActionButton fabCompose = ViewBindings.findChildViewById(rootView, id);
      if (fabCompose == null) {
        break missingId;
      }

      id = R.id.inboxButtonCommunityInvitations;
      RadioButton inboxButtonCommunityInvitations = ViewBindings.findChildViewById(rootView, id);
      if (inboxButtonCommunityInvitations == null) {
        break missingId;
      }

      id = R.id.inboxButtonFriendRequests;
      RadioButton inboxButtonFriendRequests = ViewBindings.findChildViewById(rootView, id);
      if (inboxButtonFriendRequests == null) {
        break missingId;
      }

      id = R.id.inboxButtonGroup;
      RadioGroup inboxButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (inboxButtonGroup == null) {
        break missingId;
      }

      id = R.id.inboxButtonMessages;
      RadioButton inboxButtonMessages = ViewBindings.findChildViewById(rootView, id);
      if (inboxButtonMessages == null) {
        break missingId;
      }

      // The cast sits in the middle of the lookups, so a root of the wrong type is detected only
      // once the five button lookups before it have succeeded.
      LinearLayout inboxMessagesLinearLayout = (LinearLayout) rootView;

      id = R.id.inboxMessagesListView;
      ListView inboxMessagesListView = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessagesListView == null) {
        break missingId;
      }

      id = R.id.inboxMessagesNoItems;
      TextView inboxMessagesNoItems = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessagesNoItems == null) {
        break missingId;
      }

      id = R.id.inboxMessagesSearchBox;
      EditText inboxMessagesSearchBox = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessagesSearchBox == null) {
        break missingId;
      }

      id = R.id.inboxMessagesSearchBoxCancelButton;
      Button inboxMessagesSearchBoxCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessagesSearchBoxCancelButton == null) {
        break missingId;
      }

      id = R.id.inboxMessagesSearchBoxContainer;
      LinearLayout inboxMessagesSearchBoxContainer = ViewBindings.findChildViewById(rootView, id);
      if (inboxMessagesSearchBoxContainer == null) {
        break missingId;
      }

      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null, so every public field is set.
      return new InboxActivityBinding((LinearLayout) rootView, fabCompose,
          inboxButtonCommunityInvitations, inboxButtonFriendRequests, inboxButtonGroup,
          inboxButtonMessages, inboxMessagesLinearLayout, inboxMessagesListView,
          inboxMessagesNoItems, inboxMessagesSearchBox, inboxMessagesSearchBoxCancelButton,
          inboxMessagesSearchBoxContainer, ptrLayout);
    }
    // id is the last one assigned before the break. For example, if only the cancel button is
    // absent, the eight lookups before it pass and the message ends in
    // ":id/inboxMessagesSearchBoxCancelButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
