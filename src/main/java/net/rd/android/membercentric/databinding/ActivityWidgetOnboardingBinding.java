/*
 * Binds the onboarding layout's views to typed fields. inflate builds the tree from
 * R.layout.activity_widget_onboarding and passes its root to bind, which looks up the bottom bar,
 * the fragment container and the next button by ID. bind returns a holder only when all three are
 * present and throws otherwise. Callers can either inflate through this class or bind a root
 * inflated elsewhere; in both cases every lookup happens in bind.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class ActivityWidgetOnboardingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final FrameLayout fragmentStub;

  @NonNull
  public final AppCompatButton next;

  private ActivityWidgetOnboardingBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bottomBar, @NonNull FrameLayout fragmentStub,
      @NonNull AppCompatButton next) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.fragmentStub = fragmentStub;
    this.next = next;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWidgetOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWidgetOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it. Attaching is done
    // by addView below, so the binding wraps the inflated root rather than the parent, which is
    // what inflate returns when it is told to attach.
    View root = inflater.inflate(R.layout.activity_widget_onboarding, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, because it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWidgetOnboardingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomBar;
      FrameLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.fragmentStub;
      FrameLayout fragmentStub = ViewBindings.findChildViewById(rootView, id);
      if (fragmentStub == null) {
        break missingId;
      }

      id = R.id.next;
      AppCompatButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      return new ActivityWidgetOnboardingBinding((RelativeLayout) rootView, bottomBar,
          fragmentStub, next);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
