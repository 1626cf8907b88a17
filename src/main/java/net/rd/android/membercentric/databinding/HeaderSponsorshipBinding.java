/*
 * Binds header_sponsorship, a FrameLayout wrapping one banner ImageView. inflate creates it, and
 * bind finds the banner by id or throws a NullPointerException naming listSponsorshipBanner.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class HeaderSponsorshipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView listSponsorshipBanner;

  private HeaderSponsorshipBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView listSponsorshipBanner) {
    this.rootView = rootView;
    this.listSponsorshipBanner = listSponsorshipBanner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderSponsorshipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderSponsorshipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from the parent while attaching is done below, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.header_sponsorship, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderSponsorshipBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.listSponsorshipBanner;
      ImageView listSponsorshipBanner = ViewBindings.findChildViewById(rootView, id);
      if (listSponsorshipBanner == null) {
        break missingId;
      }

      // The FrameLayout cast happens after the banner lookup, so a missing banner is reported
      // before a wrong root type.
      return new HeaderSponsorshipBinding((FrameLayout) rootView, listSponsorshipBanner);
    }
    // With a single lookup, the message here always names listSponsorshipBanner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
