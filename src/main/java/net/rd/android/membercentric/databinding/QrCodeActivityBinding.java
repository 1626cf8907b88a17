/*
 * Binds the qr_code_activity layout: a LinearLayout root that doubles as the QR code container,
 * with a scan button, the member's QR code image, two help texts and an included toolbar. bind
 * first takes the root as the container. It then resolves the remaining children in order and
 * wraps the toolbar view in a ToolbarBinding. If a required id is missing it throws, naming that
 * id. Both rootView and QRCodeContainer end up referring to the same LinearLayout instance.
 */
package net.rd.android.membercentric.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.rd.android.membercentric.R;

public final class QrCodeActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Always the same object as rootView. Changing its layout or visibility changes the whole screen
   * root.
   */
  @NonNull
  public final LinearLayout QRCodeContainer;

  @NonNull
  public final Button btnScan;

  @NonNull
  public final ImageView myQrCode;

  @NonNull
  public final TextView myQrCodeHelpText;

  @NonNull
  public final TextView scanButtonHelpText;

  @NonNull
  public final ToolbarBinding toolbar;

  private QrCodeActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout QRCodeContainer, @NonNull Button btnScan, @NonNull ImageView myQrCode,
      @NonNull TextView myQrCodeHelpText, @NonNull TextView scanButtonHelpText,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.QRCodeContainer = QRCodeContainer;
    this.btnScan = btnScan;
    this.myQrCode = myQrCode;
    this.myQrCodeHelpText = myQrCodeHelpText;
    this.scanButtonHelpText = scanButtonHelpText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrCodeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null. The inflated root is added to it only
   * after inflation, not by the inflater.
   */
  @NonNull
  public static QrCodeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.qr_code_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrCodeActivityBinding bind(@NonNull View rootView) {
    // The root view itself is the QR code container.
    LinearLayout QRCodeContainer = (LinearLayout) rootView;

    int id;
    // id is reassigned before each lookup, so a break leaves it naming the absent view. For
    // example, with btnScan and myQrCode present but myQrCodeHelpText missing, the error names
    // myQrCodeHelpText.
    missingId: {
      id = R.id.btnScan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.myQrCode;
      ImageView myQrCode = ViewBindings.findChildViewById(rootView, id);
      if (myQrCode == null) {
        break missingId;
      }

      id = R.id.myQrCodeHelpText;
      TextView myQrCodeHelpText = ViewBindings.findChildViewById(rootView, id);
      if (myQrCodeHelpText == null) {
        break missingId;
      }

      id = R.id.scanButtonHelpText;
      TextView scanButtonHelpText = ViewBindings.findChildViewById(rootView, id);
      if (scanButtonHelpText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs after the toolbar lookup, the last one, so any failure inside ToolbarBinding.bind
      // surfaces only once every other view here has been found.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The container is passed twice: once as the root returned by getRoot and once as the
      // QRCodeContainer field.
      return new QrCodeActivityBinding(QRCodeContainer, QRCodeContainer, btnScan, myQrCode,
          myQrCodeHelpText, scanButtonHelpText, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
