/*
 * Binds the navigation-menu layout, whose root is itself the ListView used as the menu. bind
 * therefore does no child lookups and fails only on a null root or a root that is not a ListView.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.rd.android.membercentric.R;

public final class NavigationMenuBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView navMenu;

  private NavigationMenuBinding(@NonNull ListView rootView, @NonNull ListView navMenu) {
    this.rootView = rootView;
    this.navMenu = navMenu;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.navigation_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike lookup-based binders, this one checks rootView for null explicitly. Both constructor
   * arguments are the same cast view, so getRoot and navMenu return one object.
   */
  @NonNull
  public static NavigationMenuBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ListView navMenu = (ListView) rootView;

    return new NavigationMenuBinding((ListView) rootView, navMenu);
  }
}
