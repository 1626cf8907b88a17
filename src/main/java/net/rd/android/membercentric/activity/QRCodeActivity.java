/*
 * Shows the signed-in member's own contact key as a QR code and lets them scan someone else's code
 * to add that person as a contact. onCreate draws the key into a bitmap pixel by pixel, and the
 * scan button launches the ZXing scanner. The scan result is stored by onActivityResult and then
 * handled in onResume by checkScanResults. A scanned key, or one found inside a URL, goes through
 * a chain of three AsyncTasks: GetProfileTask loads the profile and records a display name,
 * CheckContactsTask fetches the contact list, then either a dialog offers the existing contact's
 * profile or SendFriendRequestTask sends a request. The scanned data and contact name live in
 * activity fields shared along this chain, and onPause clears them.
 */
package net.rd.android.membercentric.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.dialog.YesNoDialog;
import net.rd.android.membercentric.dialog.YesNoDialogListener;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.Person;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeActivity extends BaseActivity {

    private final static String TAG = "QRCodeActivity";

    /**
     * Side length in pixels of the generated code; it is both the size requested from the encoder
     * and the bound of the drawing loop, so the matrix and the bitmap always match.
     */
    private final static int QR_CODE_SIZE = 300;

    private ImageView myQrCode;
    private TextView scanButtonHelpText;
    private Button btnScan;

    /**
     * The user's own code, built in onCreate only while this is still null.
     */
    private Bitmap qrCode = null;
    /**
     * Replaced by each successful CheckContactsTask and searched by isInContactList.
     */
    private ArrayList<Person> cachedContacts = new ArrayList<>();
    /**
     * Trimmed contents of the last scan, set by onActivityResult and read in onResume and the
     * dialog handlers. Null means no scan is waiting to be handled.
     */
    private String lastScannedData = null;
    /**
     * Name found by GetProfileTask, later put in place of "[Name]" in dialog and help texts.
     */
    private String lastScannedContactName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qr_code_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // With no selected organization the method stops here, so the views are never looked up;
        // onResume returns early on the same check.
        Organization org = getAppMgr().getSelectedOrg();
        if (org == null) return;
        setUpActionBar(getSupportActionBar(), getTitle().toString(), org.getMainColor());

        myQrCode = findViewById(R.id.myQrCode);
        btnScan = findViewById(R.id.btnScan);
        scanButtonHelpText = findViewById(R.id.scanButtonHelpText);

        // hide the scan button on devices without a camera
        PackageManager manager = getPackageManager();
        // Either a back or a front camera is enough to offer scanning.
        if (manager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            btnScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scanning is refused offline because every scanned key is looked up through
                    // the network.
                    if (!getAppMgr().isOnline()) {
                        Toast.makeText(QRCodeActivity.this, R.string.QRCodeNoConnection, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Starts the ZXing scanner; its result comes back through
                        // onActivityResult.
                        IntentIntegrator integrator = new IntentIntegrator(QRCodeActivity.this);
                        integrator.initiateScan();
                    }
                }
            });
            // Tints the button with the organization's highlight colour; onResume applies it
            // again.
            btnScan.getBackground().setColorFilter(org.getHighlightColor(), PorterDuff.Mode.SRC_ATOP);
        }
        else {
            btnScan.setVisibility(View.GONE);
            scanButtonHelpText.setText(getString(R.string.QRCodeNoCameraHelpText));
        }

        if (qrCode == null) {
            // get this user's contact key and encode it within a qr code bitmap
            QRCodeWriter writer = new QRCodeWriter();
            try {
                // Encodes the contact key stored in preferences for the selected tenant. If
                // reading, encoding or drawing throws, the catch below logs it and no image is set
                // when qrCode stayed null.
                String contactKey = PreferencesManager.getSelfContactKey(this, org.getTenantCode());
                BitMatrix bitMatrix = writer.encode(contactKey, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
                qrCode = Bitmap.createBitmap(QR_CODE_SIZE, QR_CODE_SIZE, Bitmap.Config.ARGB_8888);
                // Copies each module of the matrix to one pixel, i as x and j as y: set modules
                // become black, unset ones white.
                for (int i=0; i<QR_CODE_SIZE; ++i) {
                    for (int j=0; j<QR_CODE_SIZE; ++j) {
                        qrCode.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error attempting to generate user's QR code: " + e.getMessage());
                // The stack trace is printed only when the message is null, since the log line
                // above would then carry no detail.
                if (e.getMessage() == null) e.printStackTrace();
            }
        }
        if (qrCode != null) {
            // and display it to the user
            myQrCode.setImageBitmap(qrCode);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        Organization org = getAppMgr().getSelectedOrg();
        if (org == null) return;
        // Applies the tint again on each resume.
        btnScan.getBackground().setColorFilter(org.getHighlightColor(), PorterDuff.Mode.SRC_ATOP);

        // The scan result is handled here because onActivityResult runs before onResume when the
        // scanner returns.
        checkScanResults();
    }


    @Override
    protected void onPause() {
        // Clearing here means a scan is handled only in the resume that follows it. Dialog
        // handlers check for null and do nothing if the activity was paused after the dialog
        // opened.
        lastScannedContactName = null;
        lastScannedData = null;
        super.onPause();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult gives null for results that did not come from the integrator. Null
        // contents, as after a cancelled scan, leave lastScannedData unchanged.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            Log.d(TAG, result.toString());
            if (result.getContents() != null) {
                lastScannedData = result.getContents().trim();
            }
        }
    }


    private void checkScanResults() {
        if (lastScannedData == null) return;
        // Being offline only shows a warning; handling of the scan goes on.
        if (!getAppMgr().isOnline()) {
            Toast.makeText(this, R.string.QRCodeNoConnection, Toast.LENGTH_LONG).show();
        }
        // Accepts text of exactly 36 characters with dashes at indexes 8, 13, 18 and 23, the
        // 8-4-4-4-12 shape of a UUID. The other characters are not checked.
        if (lastScannedData.length() == 36
                && lastScannedData.charAt(8) == '-'
                && lastScannedData.charAt(13) == '-'
                && lastScannedData.charAt(18) == '-'
                && lastScannedData.charAt(23) == '-') {
            // this looks like a membercentric user ID, get their profile info and add them to the user's contact list
            if (lastScannedData.equals(PreferencesManager.getSelfContactKey(this, getAppMgr().getSelectedOrg().getTenantCode()))) {
                // A user's own code only produces a message, so they never send a request to
                // themselves.
                Toast.makeText(this, R.string.QRCodeIsSelfMessage, Toast.LENGTH_LONG).show();
            }
            else {
                getProfile(lastScannedData);
            }
        }
        else if (lastScannedData.startsWith("http")) {
            // this looks like a URL; use an embedded user ID if there is one, otherwise offer to open it
            String userId = null;
            int firstDash = lastScannedData.indexOf("-");
            // Keeps the start at zero or above and the end within the string, so substring cannot
            // throw.
            if (firstDash-8 > -1 && lastScannedData.length() >= (firstDash-8)+36) {
                userId = lastScannedData.substring(firstDash-8, (firstDash-8)+36);
                if (userId.length() != 36
                        || userId.charAt(8) != '-'
                        || userId.charAt(13) != '-'
                        || userId.charAt(18) != '-'
                        || userId.charAt(23) != '-') {
                    userId = null;
                }
            }
            if (userId != null) {
                if (userId.equals(PreferencesManager.getSelfContactKey(this, getAppMgr().getSelectedOrg().getTenantCode()))) {
                    Toast.makeText(this, R.string.QRCodeIsSelfMessage, Toast.LENGTH_LONG).show();
                }
                else {
                    getProfile(userId);
                }
                // Returns so that the open-URL dialog is not shown as well.
                return;
            }

            // For a URL with no ID, the user is asked before it is opened in another app. The tag
            // "YesNoDialog" is what the negative handler uses to find the dialog again.
            YesNoDialog ynDialog = YesNoDialog.newInstance(
                    this,
                    0,
                    getString(R.string.QRCodeIsURLTitle),
                    getString(R.string.QRCodeIsURLMessage),
                    getString(R.string.QRCodeIsURLOKButtonText),
                    getString(android.R.string.cancel)
            );
            ynDialog.setYesNoDialogListener(new YesNoDialogListener() {
                @Override
                public void onPositiveActionSelected() {
                    // Null here means onPause cleared the scan while the dialog was open.
                    if (lastScannedData == null) return;
                    Uri uri = Uri.parse(lastScannedData);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                @Override
                public void onNegativeActionSelected() {
                    // Removal uses commitAllowingStateLoss so it does not throw once the
                    // activity's state has been saved.
                    YesNoDialog dialog = (YesNoDialog) getSupportFragmentManager().findFragmentByTag("YesNoDialog");
                    if (dialog != null && dialog.getActivity() != null) {
                        getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
                    }
                }
            });
            ynDialog.show(getSupportFragmentManager(), "YesNoDialog");
        }
        else {
            // Any text that is neither UUID-shaped nor starting with "http" is rejected.
            Toast.makeText(this, R.string.QRCodeInvalid, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Does nothing when no organization is selected.
     */
    private void getProfile(String contactKey) {
        // attempt to load the user's profile from the API
        Organization org = getAppMgr().getSelectedOrg();
        if (org != null) {
            GetProfileTask task = new GetProfileTask(this);
            // Args is an inner class of the task, so it must be created through a task instance.
            GetProfileTask.Args args = task.new Args(org.getTenantCode(), org.getHlClientId(), contactKey);
            // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of on AsyncTask's default
            // serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        }

    }


    /**
     * First step of the chain. It copies its arguments into fields so onPostExecute can pass the
     * same tenant, client and contact key to CheckContactsTask.
     */
    public class GetProfileTask extends AsyncTask<GetProfileTask.Args, Void, NetworkResponse>
    {
        private Context context;
        private String tenantCode;
        private String clientId;
        private String contactKey;

        public GetProfileTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(context, R.string.QRCodeToastLookingUp, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected NetworkResponse doInBackground(GetProfileTask.Args... params) {
            Args args = params[0];
            // AsyncTask makes fields written in doInBackground visible to onPostExecute on the
            // main thread.
            tenantCode = args.tenantCode;
            clientId = args.clientId;
            contactKey = args.contactKey;
            return NetworkManager.getInstance().getUserProfileJson(context, args.tenantCode, args.clientId, args.contactKey, false, false);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            // Assumes the network call always returns a response object.
            if (response.success) {
                String jsonData = (String) response.data;
                JSONObject json = null;
                try {
                    // A parse failure shows a toast and leaves json null, which ends the chain.
                    json = new JSONObject(jsonData);
                } catch (JSONException e) {
                    Log.e(TAG, "Error trying to parse JSON data: " + e.getMessage());
                    Toast.makeText(context, R.string.QRCodeUnableToLoadUser, Toast.LENGTH_LONG).show();
                }
                if (json != null) {
                    // try to get the user's display name
                    String displayName = json.optString("DisplayName");
                    // Falls back to "FirstName LastName". optString gives "" for missing keys, so
                    // a profile with neither key yields a single space as the name.
                    if (TextUtils.isEmpty(displayName)) {
                        displayName = json.optString("FirstName") + " " + json.optString("LastName");
                    }
                    // Kept for the already-a-contact dialog and the request-sent help text.
                    lastScannedContactName = displayName;

                    // check whether they are already in this member's contacts
                    // if not, a contact request is sent
                    CheckContactsTask task = new CheckContactsTask(context, contactKey);
                    CheckContactsTask.Args args = task.new Args(tenantCode, clientId);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                }
            }
            else if (!response.success && response.message != null
                    && response.message.equals(getString(R.string.LoginMessageInvalidCredentials))) {
                // the user has Not yet logged in to the app
                // prompt them that they should first sign in
                promptForLogin(QRCodeActivity.this);
            }
            else {
                // Failures other than the not-signed-in case are logged and shown as a load
                // failure.
                Log.e(TAG, "GetProfileTask failed: " + response.message);
                Toast.makeText(context, R.string.QRCodeUnableToLoadUser, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Carries what doInBackground needs from the main thread to the background call.
         */
        public class Args {
            public String tenantCode;
            public String clientId;
            public String contactKey;

            public Args(String tenantCode, String clientId, String contactKey) {
                this.tenantCode = tenantCode;
                this.clientId = clientId;
                this.contactKey = contactKey;
            }
        }
    }

    /**
     * Compares the key with each cached contact's ID; an empty list gives false.
     */
    private boolean isInContactList(String contactKey) {
        if (cachedContacts == null) return false;
        for (Person contact : cachedContacts) {
            if (contact.getId().equals(contactKey)) return true;
        }
        return false;
    }


    /**
     * Does nothing when no organization is selected, in which case no request is sent and no
     * message is shown.
     */
    private void sendContactRequest(String contactKey) {
        // they are not yet in this user's contact list
        // initiate a contact request by way of a friend request API call
        Organization org = getAppMgr().getSelectedOrg();
        if (org != null) {
            SendFriendRequestTask task = new SendFriendRequestTask(this);
            SendFriendRequestTask.Args args = task.new Args(org.getTenantCode(), org.getHlClientId(), contactKey);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        }
    }


    /**
     * Second step of the chain. The contact key arrives through the constructor, while Args holds
     * only the tenant and client.
     */
    public class CheckContactsTask extends AsyncTask<CheckContactsTask.Args, Void, NetworkResponse>
    {
        private Context context;
        private String contactKey;

        public CheckContactsTask(Context context, String contactKey) {
            this.context = context;
            this.contactKey = contactKey;
        }

        @Override
        protected NetworkResponse doInBackground(CheckContactsTask.Args... params) {
            Args args = params[0];
            return NetworkManager.getInstance().getContacts(context, args.tenantCode, args.clientId, false, false);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            if (response.success) {
                try {
                    // If data is not an ArrayList the cast throws, and the catch below reports it
                    // as a load failure.
                    cachedContacts = (ArrayList<Person>) response.data;

                    // An existing contact gets a dialog offering their profile; anyone else gets a
                    // contact request.
                    if (isInContactList(contactKey)) {
                        // "[Name]" in the message is replaced by the found name, or by an empty
                        // string if none was stored.
                        YesNoDialog ynDialog = YesNoDialog.newInstance(
                                context,
                                0,
                                getString(R.string.QRCodeIsAlreadyContactTitle),
                                getString(R.string.QRCodeIsAlreadyContactMessage).replace("[Name]", lastScannedContactName != null ? lastScannedContactName : ""),
                                getString(R.string.QRCodeIsAlreadyContactOKButtonText),
                                getString(android.R.string.cancel)
                        );
                        ynDialog.setYesNoDialogListener(new YesNoDialogListener() {
                            @Override
                            public void onPositiveActionSelected() {
                                // Does nothing if onPause cleared the scan while the dialog was
                                // open.
                                if (lastScannedData == null) return;
                                // Opens the contact's profile, passing the key as the "ContactKey"
                                // extra.
                                Intent intent = new Intent(QRCodeActivity.this, UserProfileActivity.class);
                                intent.putExtra("ContactKey", contactKey);
                                startActivity(intent);
                            }

                            @Override
                            public void onNegativeActionSelected() {
                                // Same tag-based removal as the URL dialog.
                                YesNoDialog dialog = (YesNoDialog) getSupportFragmentManager().findFragmentByTag("YesNoDialog");
                                if (dialog != null && dialog.getActivity() != null) {
                                    getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
                                }
                            }
                        });
                        ynDialog.show(getSupportFragmentManager(), "YesNoDialog");
                    }
                    else {
                        // not yet a contact, send a contact request
                        sendContactRequest(contactKey);
                    }
                } catch (Exception e) {
                    // Any exception while reading the list or showing the dialog is reported as a
                    // load failure.
                    Log.e(TAG, "Unable to parse contacts list response: " + e.getMessage());
                    Toast.makeText(context, R.string.QRCodeUnableToLoadUser, Toast.LENGTH_LONG).show();
                    if (e.getMessage() == null) e.printStackTrace();
                }
            }
            else if (!response.success && response.message != null
                    && response.message.equals(getString(R.string.LoginMessageInvalidCredentials))) {
                // the user has Not yet logged in to the app
                // prompt them that they should first sign in
                promptForLogin(QRCodeActivity.this);
            }
            else {
                // Other failures show the same load-failure toast and are logged.
                Toast.makeText(context, R.string.QRCodeUnableToLoadUser, Toast.LENGTH_LONG).show();
                Log.e(TAG, "CheckContactsTask failed: " + response.message);
            }
        }


        public class Args {
            public String tenantCode;
            public String clientId;

            public Args(String tenantCode, String clientId) {
                this.tenantCode = tenantCode;
                this.clientId = clientId;
            }
        }
    }


    /**
     * Last step of the chain. It sends the contact request and reports success through a toast and
     * the help text under the scan button.
     */
    public class SendFriendRequestTask extends AsyncTask<SendFriendRequestTask.Args, Void, NetworkResponse>
    {
        private Context context;

        public SendFriendRequestTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(context, R.string.QRCodeToastSendingRequest, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected NetworkResponse doInBackground(SendFriendRequestTask.Args... params) {
            Args args = params[0];
            return NetworkManager.getInstance().sendFriendRequest(context, args.tenantCode, args.clientId, args.contactKey);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            // On success a toast is shown and the help text under the button is replaced.
            if (response.success) {
                Toast.makeText(context, R.string.QRCodeToastRequestSent, Toast.LENGTH_SHORT).show();
                String message = "";
                // Uses the text with the name only when a non-empty name was stored; otherwise it
                // uses the generic text.
                if (lastScannedContactName != null && lastScannedContactName.length() > 0) {
                    message = getString(R.string.QRCodeRequestSentHelpText).replace("[Name]", lastScannedContactName);
                }
                else {
                    message = getString(R.string.QRCodeRequestSentNoNameHelpText);
                }
                scanButtonHelpText.setText(message);
            }
            else if (!response.success && response.message != null
                    && response.message.equals(getString(R.string.LoginMessageInvalidCredentials))) {
                // the user has Not yet logged in to the app
                // prompt them that they should first sign in
                promptForLogin(QRCodeActivity.this);
            }
            else {
                // Other failures are only logged; the user sees no message.
                Log.e(TAG, "SendFriendRequestTask failed: " + response.message);
            }
        }


        /**
         * Same fields as GetProfileTask.Args, used for the request call.
         */
        protected class Args {
            public String tenantCode;
            public String clientId;
            public String contactKey;

            public Args(String tenantCode, String clientId, String contactKey) {
                this.tenantCode = tenantCode;
                this.clientId = clientId;
                this.contactKey = contactKey;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
