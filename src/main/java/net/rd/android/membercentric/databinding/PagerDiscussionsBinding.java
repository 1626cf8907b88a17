/*
 * Exposes the pager_discussions layout as typed fields: a FrameLayout root containing a ViewPager,
 * a floating actions menu and three floating action buttons for forwarding as email, replying to
 * all and replying to the sender. Both inflate overloads build the view tree and pass its root to
 * bind. bind looks up every required child by id and stops at the first one that is absent, so a
 * binding is only ever built over a complete tree. bind can also wrap a tree inflated elsewhere.
 * All fields are final and are set once, by the private constructor.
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

public final class PagerDiscussionsBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the passed view to FrameLayout only after every child lookup
   * has succeeded, so a missing id is reported before a wrong root type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionsMenu fab;

  @NonNull
  public final FloatingActionButton fabForwardAsEmail;

  @NonNull
  public final FloatingActionButton fabReplyAll;

  @NonNull
  public final FloatingActionButton fabReplySender;

  @NonNull
  public final ViewPager pager;

  private PagerDiscussionsBinding(@NonNull FrameLayout rootView, @NonNull FloatingActionsMenu fab,
      @NonNull FloatingActionButton fabForwardAsEmail,
      @NonNull FloatingActionButton fabReplyAll,
      @NonNull FloatingActionButton fabReplySender, @NonNull ViewPager pager) {
    this.rootView = rootView;
    this.fab = fab;
    this.fabForwardAsEmail = fabForwardAsEmail;
    this.fabReplyAll = fabReplyAll;
    this.fabReplySender = fabReplySender;
    this.pager = pager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_* attributes are not resolved against any
   * container's LayoutParams.
   */
  @NonNull
  public static PagerDiscussionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * root.
   */
  @NonNull
  public static PagerDiscussionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the inflater returns the layout root itself. Passing parent
    // still lets it build matching LayoutParams for the root, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.pager_discussions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerDiscussionsBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before looking it up, so a break leaves id naming the first absent view.
    // For example, if fab and fabForwardAsEmail are found but fabReplyAll is not, the exception
    // cites the fabReplyAll id and fabReplySender and pager are never checked.
    missingId: {
      id = R.id.fab;
      FloatingActionsMenu fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fabForwardAsEmail;
      FloatingActionButton fabForwardAsEmail = ViewBindings.findChildViewById(rootView, id);
      if (fabForwardAsEmail == null) {
        break missingId;
      }

      id = R.id.fabReplyAll;
      FloatingActionButton fabReplyAll = ViewBindings.findChildViewById(rootView, id);
      if (fabReplyAll == null) {
        break missingId;
      }

      id = R.id.fabReplySender;
      FloatingActionButton fabReplySender = ViewBindings.findChildViewById(rootView, id);
      if (fabReplySender == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      return new PagerDiscussionsBinding((FrameLayout) rootView, fab, fabForwardAsEmail,
          fabReplyAll, fabReplySender, pager);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message shows a
    // readable id instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
