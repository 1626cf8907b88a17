package net.rd.android.membercentric.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.Constants;

/**
 * Terminal screen for an error the app cannot get past, named by the "Error" extra. The only one
 * is a device that cannot use the TLS versions the services require.
 */
public class FatalErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView message = new TextView(this);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(18);
        setContentView(message);

        String error = getIntent().getStringExtra(Constants.INTENT_EXTRA_ERROR);
        if (Constants.FATAL_ERROR_UNSUPPORTED_TLS_VERSION.equals(error)) {
            // null until the TLS check has read the device's protocols
            String[] protocols = getAppMgr().getSupportedSSLProtocols();
            message.setText(getString(R.string.FatalErrorTLSUnsupported)
                    .replace("[protocols]", protocols == null ? "" : TextUtils.join(", ", protocols)));
        } else {
            message.setText(R.string.ErrorServiceUnavailable);
        }
    }
}
