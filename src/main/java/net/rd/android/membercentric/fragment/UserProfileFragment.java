/*
 * Loads a member's profile over the network and fills the photo, name, organization and email
 * views. For another member it also shows a button to add or remove that member as a contact.
 * onCreateView sets isSelf and starts a GetProfileTask, which fetches the profile JSON and, for
 * another member, scans the contact list. The task's onPostExecute then calls showProfile and
 * updateContactButton. A button tap starts a ContactActionTask, which sets isContact to false
 * after a successful removal. onPause cancels only the profile load, and onResume starts it again
 * while the name is still empty.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.activity.UserProfileActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.Person;
import net.rd.android.membercentric.util.PicassoHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member's profile: photo, name, organization and email. Argument "ContactKey": empty or null
 * for the member's own profile. For another member a button adds them as a contact (friend
 * request) or removes them (unfriend), depending on whether they are in the member's contacts.
 */
public class UserProfileFragment extends BaseFragment {

    private static final String TAG = "UserProfileFragment";

    /**
     * The member shown. It is also the id sent with friend requests and removals, and the id
     * compared with each contact's id.
     */
    private String contactKey;
    /**
     * Set in onCreateView before the profile task starts. When it is true, the contact list is
     * never loaded and updateContactButton is never called.
     */
    private boolean isSelf;
    /**
     * Sets both the button label and the request ContactActionTask sends: true sends a removal,
     * false a friend request.
     */
    private boolean isContact = false;
    private GetProfileTask getProfileTask;
    /**
     * cancelTasks leaves this task alone, so an add or remove can still finish after a pause; its
     * onPostExecute checks getActivity first.
     */
    private ContactActionTask contactActionTask;

    private RoundedImageView photo;
    private TextView name;
    private TextView organization;
    private TextView email;
    private Button contactButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            contactKey = bundle.getString("ContactKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();

        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }

        View v = li.inflate(R.layout.user_profile_fragment, container, false);
        photo = v.findViewById(R.id.userProfilePhoto);
        name = v.findViewById(R.id.userProfileName);
        organization = v.findViewById(R.id.userProfileOrganization);
        email = v.findViewById(R.id.userProfileEmail);
        contactButton = v.findViewById(R.id.userProfileContactButton);
        // The default picture stays until a profile picture URL loads into this view.
        photo.setImageResource(R.drawable.nophoto);
        contactButton.setOnClickListener(view -> contactAction());

        // Example: a ContactKey equal to the key stored as one's own for this tenant counts the
        // same as an empty key, so no contact button is offered for oneself.
        isSelf = TextUtils.isEmpty(contactKey) || contactKey.equals(PreferencesManager.getSelfContactKey(getActivity(), org.getTenantCode()));

        // The task starts only after isSelf is set, because doInBackground reads it to choose
        // which profile to request and whether to load contacts.
        getProfileTask = new GetProfileTask(getActivity(), org.getTenantCode(), org.getHlClientId());
        getProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // a load cancelled at pause, before the profile was shown, starts again
        if (name != null && getProfileTask == null && name.length() == 0) {
            Organization org = getApplicationManager().getSelectedOrg();
            getProfileTask = new GetProfileTask(getActivity(), org.getTenantCode(), org.getHlClientId());
            getProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onPause() {
        cancelTasks();
        super.onPause();
    }

    protected void cancelTasks() {
        // Setting the field to null is what lets onResume see that the load was cancelled and must
        // run again.
        if (getProfileTask != null) {
            getProfileTask.cancel(true);
            getProfileTask = null;
        }
    }

    /**
     * The value of key, or "" when it is missing or JSON null.
     */
    private static String getText(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so the text "null" that
        // optString returns for JSON null never reaches the views.
        return json.isNull(key) ? "" : json.optString(key);
    }

    private void showProfile(JSONObject json) {
        String displayName = getText(json, "DisplayName");
        // When there is no display name, the first and last names are joined and trimmed; with
        // only a first name, the result is that name without the trailing space.
        if (displayName.length() == 0) {
            displayName = (getText(json, "FirstName") + " " + getText(json, "LastName")).trim();
        }
        name.setText(displayName);
        // The name becomes the action bar title only when the host is UserProfileActivity; in any
        // other host the title is left as is.
        if (getActivity() instanceof UserProfileActivity) {
            ((UserProfileActivity) getActivity()).getSupportActionBar().setTitle(displayName);
        }

        String orgName = "";
        JSONArray workHistory = json.optJSONArray("WorkHistory");
        // Only the first work-history entry is used. A missing or empty array leaves orgName
        // empty, and the organization line is hidden.
        if (workHistory != null && workHistory.optJSONObject(0) != null) {
            orgName = getText(workHistory.optJSONObject(0), "OrganizationName");
        }
        organization.setText(orgName);
        organization.setVisibility(orgName.length() == 0 ? View.GONE : View.VISIBLE);
        String emailAddress = getText(json, "EmailAddress");
        email.setText(emailAddress);
        email.setVisibility(emailAddress.length() == 0 ? View.GONE : View.VISIBLE);

        String picUrl = getText(json, "LargePictureUrl");
        if (picUrl.length() == 0) {
            picUrl = getText(json, "PictureUrl");
        }
        // A URL that starts with "//" has no scheme, so "http:" is added in front before it is
        // handed to the image loader.
        if (picUrl.startsWith("//")) {
            picUrl = "http:" + picUrl;
        }
        // A company shows as an uncropped, non-oval logo and a person as a cropped oval photo;
        // optBoolean gives false when IsCompany is absent.
        boolean isCompany = json.optBoolean("IsCompany");
        photo.setOval(!isCompany);
        photo.setScaleType(isCompany ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
        // Without a picture URL, the nophoto drawable set in onCreateView stays.
        if (picUrl.length() > 0) {
            PicassoHttp.getInstance(getActivity()).load(picUrl).placeholder(R.drawable.nophoto).into(photo);
        }
    }

    private void updateContactButton() {
        // The button is enabled here because ContactActionTask disables it while a request runs.
        contactButton.setText(isContact ? R.string.UserProfileRemoveContact : R.string.UserProfileAddContact);
        contactButton.setEnabled(true);
        contactButton.setVisibility(View.VISIBLE);
    }

    private void contactAction() {
        // Taps that come while an add or remove is running are ignored.
        if (getActivity() == null || (contactActionTask != null && contactActionTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();
        // isContact is passed as the unfriend flag, so the action is fixed when the button is
        // tapped.
        contactActionTask = new ContactActionTask(getActivity(), org.getTenantCode(), org.getHlClientId(), isContact);
        contactActionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows a failure: a login prompt when the session is gone, otherwise a toast.
     */
    private void showFailure(NetworkResponse response, String taskName) {
        // A lost session is recognized only by comparing the message text with these two string
        // resources; any other failure gets a toast.
        if (getString(R.string.LoginMessageInvalidCredentials).equals(response.message) || getString(R.string.ErrorSessionExpired).equals(response.message)) {
            ((BaseActivity) getActivity()).promptForLogin(getActivity());
        } else {
            Log.e(TAG, taskName + " failed: " + response.message);
            Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the profile JSON and, for another member, the contacts to learn whether they are one.
     */
    private class GetProfileTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context context;
        private String tenantCode;
        private String clientId;
        /** Null when the contacts could not be loaded, so the contact button stays hidden. */
        private Boolean inContacts = null;

        public GetProfileTask(Context context, String tenantCode, String clientId) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // none while one is up, as after a load cancelled at pause: this load's end takes it down
            if (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialog") == null) {
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected NetworkResponse doInBackground(Void... params) {
            // For one's own profile no contact key is sent. The two false flags go unchanged to
            // NetworkManager.
            NetworkResponse response = NetworkManager.getInstance().getUserProfileJson(context, tenantCode, clientId, isSelf ? null : contactKey, false, false);
            if (response.success && !isSelf) {
                // Contacts are loaded only after the profile succeeds. If this second request
                // fails, the task still succeeds and inContacts stays null.
                NetworkResponse contactsResponse = NetworkManager.getInstance().getContacts(context, tenantCode, clientId, false, false);
                if (contactsResponse.success) {
                    inContacts = false;
                    for (Person person : (ArrayList<Person>) contactsResponse.data) {
                        // contactKey is not empty here, because isSelf is false; the loop checks
                        // every contact even after a match.
                        if (contactKey.equals(person.getId())) {
                            inContacts = true;
                        }
                    }
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            if (getActivity() == null) {
                return;
            }
            ((BaseActivity) getActivity()).dismissLoadingDialog();

            // A failure leaves the name empty, so after the next pause onResume loads the profile
            // again.
            if (!response.success) {
                showFailure(response, "GetProfileTask");
                return;
            }
            try {
                // On success the response data is the raw JSON text of the profile.
                showProfile(new JSONObject((String) response.data));
            } catch (JSONException e) {
                Log.e(TAG, "Error trying to parse JSON data: " + e.getMessage());
                Toast.makeText(getActivity(), R.string.ErrorUnableToLoad, Toast.LENGTH_SHORT).show();
                // A parse error returns before the contact button is updated, so a profile that
                // cannot be shown gets no contact action.
                return;
            }
            // For one's own profile, or when the contacts failed to load, inContacts is null and
            // the button is left unchanged.
            if (inContacts != null) {
                isContact = inContacts;
                updateContactButton();
            }
        }
    }

    /**
     * Sends a friend request to the member, or removes them from the contacts.
     */
    private class ContactActionTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context context;
        private String tenantCode;
        private String clientId;
        private boolean unfriend;

        public ContactActionTask(Context context, String tenantCode, String clientId, boolean unfriend) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.unfriend = unfriend;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button stays disabled while the request runs. It is enabled again on failure or
            // through updateContactButton after a removal.
            contactButton.setEnabled(false);
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            if (unfriend) {
                return NetworkManager.getInstance().unfriend(context, tenantCode, clientId, contactKey);
            }
            return NetworkManager.getInstance().sendFriendRequest(context, tenantCode, clientId, contactKey);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            if (getActivity() == null) {
                return;
            }
            if (!response.success) {
                // The button is enabled again so the member can retry the same action.
                contactButton.setEnabled(true);
                showFailure(response, "ContactActionTask");
            } else if (unfriend) {
                // the cached list still holds the removed contact
                NetworkManager.getInstance().clearCachedContactList(context, tenantCode);
                isContact = false;
                updateContactButton();
                Toast.makeText(getActivity(), R.string.UserProfileContactRemoved, Toast.LENGTH_SHORT).show();
            } else {
                // the request waits for the member's answer, so it is not sent twice
                Toast.makeText(getActivity(), R.string.QRCodeToastRequestSent, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
