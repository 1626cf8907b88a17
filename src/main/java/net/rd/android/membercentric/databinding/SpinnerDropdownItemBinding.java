/*
 * Wraps a spinner_dropdown_item layout whose root is itself a single TextView, so the holder has
 * no child fields and bind performs no id lookups. Both inflate overloads feed bind, which only
 * checks for null and casts.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.rd.android.membercentric.R;

public final class SpinnerDropdownItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SpinnerDropdownItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerDropdownItemBinding bind(@NonNull View rootView) {
    // The explicit null check gives a NullPointerException naming the parameter, rather than a
    // failure inside the cast or at first use.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The whole layout is this one view. A root of any other type throws ClassCastException.
    return new SpinnerDropdownItemBinding((TextView) rootView);
  }
}
