/*
 * Wraps the loader_activity layout in a typed holder of its views. The inflate overloads build the
 * view tree and pass it to bind, which checks that the logo child exists before building the
 * holder. bind can also be called directly on a tree inflated elsewhere. The holder only keeps
 * references and adds no behaviour or state of its own.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class LoaderActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout loaderContainer;

  @NonNull
  public final ImageView loaderSplashScreenLogo;

  private LoaderActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout loaderContainer, @NonNull ImageView loaderSplashScreenLogo) {
    this.rootView = rootView;
    this.loaderContainer = loaderContainer;
    this.loaderSplashScreenLogo = loaderSplashScreenLogo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root gets no layout
   * parameters from a container.
   */
  @NonNull
  public static LoaderActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoaderActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters at this point. Attaching happens below, and a
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.loader_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root itself serves as loaderContainer, so both fields hold the same object, and a root
   * that is not a LinearLayout fails that cast before any lookup.
   */
  @NonNull
  public static LoaderActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which names it in the exception.
    LinearLayout loaderContainer = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.loaderSplashScreenLogo;
      ImageView loaderSplashScreenLogo = ViewBindings.findChildViewById(rootView, id);
      if (loaderSplashScreenLogo == null) {
        break missingId;
      }

      return new LoaderActivityBinding((LinearLayout) rootView, loaderContainer,
          loaderSplashScreenLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
