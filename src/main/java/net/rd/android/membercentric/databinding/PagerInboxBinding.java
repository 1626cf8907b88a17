/*
 * Wraps the pager_inbox layout: a FrameLayout root holding a ViewPager, a floating actions menu
 * and buttons for delete, forward as email, forward as direct message and reply. Inflating always
 * goes through bind. bind resolves the six children in a fixed order and constructs the binding
 * only when all of them exist. Otherwise it throws, naming the first id it could not find.
 * References are final once built, so a binding stays tied to the tree it was made from.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import net.rd.android.membercentric.R;

public final class PagerInboxBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionsMenu fab;

  /**
   * Unlike the discussions pager, this layout carries delete and direct-message forward buttons
   * but no reply-all or reply-sender ones, so code shared between the two screens cannot assume
   * the same fields.
   */
  @NonNull
  public final FloatingActionButton fabDelete;

  @NonNull
  public final FloatingActionButton fabForwardAsEmail;

  /**
   * The field spelling follows the layout id fabFowardAsDirectMessage. Renaming the id in the
   * layout also renames this field and breaks its callers.
   */
  @NonNull
  public final FloatingActionButton fabFowardAsDirectMessage;

  @NonNull
  public final FloatingActionButton fabReply;

  @NonNull
  public final ViewPager pager;

  private PagerInboxBinding(@NonNull FrameLayout rootView, @NonNull FloatingActionsMenu fab,
      @NonNull FloatingActionButton fabDelete, @NonNull FloatingActionButton fabForwardAsEmail,
      @NonNull FloatingActionButton fabFowardAsDirectMessage,
      @NonNull FloatingActionButton fabReply, @NonNull ViewPager pager) {
    this.rootView = rootView;
    this.fab = fab;
    this.fabDelete = fabDelete;
    this.fabForwardAsEmail = fabForwardAsEmail;
    this.fabFowardAsDirectMessage = fabFowardAsDirectMessage;
    this.fabReply = fabReply;
    this.pager = pager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerInboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Throws NullPointerException if attachToParent is true while parent is null. With
   * attachToParent false, parent only supplies LayoutParams and is never modified.
   */
  @NonNull
  public static PagerInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pager_inbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerInboxBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block acts as a single exit for failures: every null result breaks here with id
    // still holding the failed lookup. The code after the block runs only on failure. Success
    // returns from inside the block.
    missingId: {
      id = R.id.fab;
      FloatingActionsMenu fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // Lookups run in this order: fab, fabDelete, fabForwardAsEmail, fabFowardAsDirectMessage,
      // fabReply, pager. When several are missing, only the earliest one in this order is
      // reported.
      id = R.id.fabDelete;
      FloatingActionButton fabDelete = ViewBindings.findChildViewById(rootView, id);
      if (fabDelete == null) {
        break missingId;
      }

      id = R.id.fabForwardAsEmail;
      FloatingActionButton fabForwardAsEmail = ViewBindings.findChildViewById(rootView, id);
      if (fabForwardAsEmail == null) {
        break missingId;
      }

      id = R.id.fabFowardAsDirectMessage;
      FloatingActionButton fabFowardAsDirectMessage = ViewBindings.findChildViewById(rootView, id);
      if (fabFowardAsDirectMessage == null) {
        break missingId;
      }

      id = R.id.fabReply;
      FloatingActionButton fabReply = ViewBindings.findChildViewById(rootView, id);
      if (fabReply == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The FrameLayout cast happens only here, after all six views were found. A root of another
      // type fails with ClassCastException instead of the missing-view message.
      return new PagerInboxBinding((FrameLayout) rootView, fab, fabDelete, fabForwardAsEmail,
          fabFowardAsDirectMessage, fabReply, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
