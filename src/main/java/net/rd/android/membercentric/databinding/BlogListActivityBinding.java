/*
 * Binds the blog list layout, a LinearLayout root holding radio groups and radio buttons, a
 * RelativeLayout, a FloatingActionButton, a SwipeRefreshLayout, a ListView and a TextView. inflate
 * hands the freshly inflated root to bind, which checks twelve ids in a fixed order and then
 * builds the instance, or throws naming the first id it could not find. container is the one field
 * not looked up: bind sets it to the root itself, so container and getRoot return the same object.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.getbase.floatingactionbutton.FloatingActionButton;

import net.rd.android.membercentric.R;

@SuppressWarnings("all")
public final class BlogListActivityBinding implements ViewBinding {
  /**
   * The same object as container; both come from casting the view passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton all;

  @NonNull
  public final RadioGroup allOrMineGroup;

  @NonNull
  public final RelativeLayout buttonsContainer;

  /**
   * Not a separate child view but the root, so any change made through it is made to the root.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final FloatingActionButton fabCompose;

  @NonNull
  public final RadioGroup listTypeGroup;

  @NonNull
  public final ListView listView;

  @NonNull
  public final RadioButton mine;

  @NonNull
  public final TextView noItems;

  @NonNull
  public final RadioButton popular;

  /**
   * Found through the id ptr_layout, whose name differs from this field's.
   */
  @NonNull
  public final SwipeRefreshLayout ptrLayout;

  @NonNull
  public final RadioButton recent;

  @NonNull
  public final RadioButton topRated;

  /**
   * Private, so every instance comes from bind with all thirteen views already present.
   */
  private BlogListActivityBinding(@NonNull LinearLayout rootView, @NonNull RadioButton all,
      @NonNull RadioGroup allOrMineGroup, @NonNull RelativeLayout buttonsContainer,
      @NonNull LinearLayout container, @NonNull FloatingActionButton fabCompose,
      @NonNull RadioGroup listTypeGroup, @NonNull ListView listView, @NonNull RadioButton mine,
      @NonNull TextView noItems, @NonNull RadioButton popular,
      @NonNull SwipeRefreshLayout ptrLayout, @NonNull RadioButton recent,
      @NonNull RadioButton topRated) {
    this.rootView = rootView;
    this.all = all;
    this.allOrMineGroup = allOrMineGroup;
    this.buttonsContainer = buttonsContainer;
    this.container = container;
    this.fabCompose = fabCompose;
    this.listTypeGroup = listTypeGroup;
    this.listView = listView;
    this.mine = mine;
    this.noItems = noItems;
    this.popular = popular;
    this.ptrLayout = ptrLayout;
    this.recent = recent;
    this.topRated = topRated;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlogListActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params from a container and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlogListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the LinearLayout that bind casts, and a non-null
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.blog_list_activity, parent, false);
    // Passing true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlogListActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step records its id before searching, so the break reports the first miss in this
    // order. For example, if both mine and recent are absent, id still holds the mine id at the
    // break and only mine is named.
    missingId: {
      id = R.id.all;
      RadioButton all = ViewBindings.findChildViewById(rootView, id);
      if (all == null) {
        break missingId;
      }

      id = R.id.allOrMineGroup;
      RadioGroup allOrMineGroup = ViewBindings.findChildViewById(rootView, id);
      if (allOrMineGroup == null) {
        break missingId;
      }

      id = R.id.buttonsContainer;
      RelativeLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      // Cast directly from the root with no lookup, so it can never raise the missing-view error
      // and leaves id unchanged; a root that is not a LinearLayout fails here with
      // ClassCastException, before the later lookups run.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.fabCompose;
      FloatingActionButton fabCompose = ViewBindings.findChildViewById(rootView, id);
      if (fabCompose == null) {
        break missingId;
      }

      id = R.id.listTypeGroup;
      RadioGroup listTypeGroup = ViewBindings.findChildViewById(rootView, id);
      if (listTypeGroup == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.mine;
      RadioButton mine = ViewBindings.findChildViewById(rootView, id);
      if (mine == null) {
        break missingId;
      }

      id = R.id.noItems;
      TextView noItems = ViewBindings.findChildViewById(rootView, id);
      if (noItems == null) {
        break missingId;
      }

      id = R.id.popular;
      RadioButton popular = ViewBindings.findChildViewById(rootView, id);
      if (popular == null) {
        break missingId;
      }

      // A missing view here is reported under the ptr_layout resource name, not ptrLayout.
      id = R.id.ptr_layout;
      SwipeRefreshLayout ptrLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptrLayout == null) {
        break missingId;
      }

      id = R.id.recent;
      RadioButton recent = ViewBindings.findChildViewById(rootView, id);
      if (recent == null) {
        break missingId;
      }

      id = R.id.topRated;
      RadioButton topRated = ViewBindings.findChildViewById(rootView, id);
      if (topRated == null) {
        break missingId;
      }

      // This second cast of rootView yields the same object that was stored in container.
      return new BlogListActivityBinding((LinearLayout) rootView, all, allOrMineGroup,
          buttonsContainer, container, fabCompose, listTypeGroup, listView, mine, noItems, popular,
          ptrLayout, recent, topRated);
    }
    // Runs only after a break; the numeric id becomes its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
