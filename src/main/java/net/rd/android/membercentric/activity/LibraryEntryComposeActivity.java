/*
 * Lets the member post a document with a title, description and attached files to a library,
 * closing the screen once the post succeeds. onCreate closes at once when no org is selected. It
 * then checks the "LibraryKey" extra against the member's communities: a library the member can
 * post to is shown by name, otherwise a spinner offers every community with a library key, and the
 * screen closes with a toast when there is none. The send item calls send, which checks the title
 * and starts PostTask on the thread pool. PostTask shows a loading dialog, uploads through
 * NetworkManager with the files held by AttachmentManagerFragment, then removes the dialog and
 * either finishes, asks for login or shows the error.
 */
package net.rd.android.membercentric.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.LibraryEntryCreateActivityBinding;
import net.rd.android.membercentric.databinding.SpinnerDropdownItemBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.fragment.AttachmentManagerFragment;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.ToolsKt;

/**
 * Posts a new document (title, description, attached files) to a library. The extras
 * "LibraryKey" and "Name" name the library; without a library the member can post to, the member
 * picks one of their communities' libraries.
 */
public class LibraryEntryComposeActivity extends BaseActivity {

    private static final String TAG = "LibraryEntryCompose";
    /**
     * Item id added in onCreateOptionsMenu and matched again in onOptionsItemSelected.
     */
    private static final int MENU_SEND = 1;

    private LibraryEntryCreateActivityBinding binding;
    private Organization org;
    /**
     * Set only when the extra names a library the member can post to; null means send takes the
     * target from the spinner instead.
     */
    private String libraryKey;
    private AttachmentManagerFragment attachmentManager;
    /**
     * Kept so that send can ignore taps while an upload is still running.
     */
    private PostTask postTask;

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LibraryEntryCreateActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar.getRoot());

        org = getAppMgr().getSelectedOrg();
        // PostTask reads the tenant code and client id from org, so without a selected org nothing
        // can be posted.
        if (org == null) {
            finish();
            return;
        }
        setUpActionBar(getSupportActionBar(), getString(R.string.LibraryEntryComposeTitle), org.getMainColor());

        binding.composeActionType.setText(R.string.LibraryEntryComposePostTo);
        List<Community> myCommunities = getAppMgr().getMyCommunities();
        libraryKey = getIntent().getStringExtra("LibraryKey");
        if (libraryKey != null && ToolsKt.INSTANCE.canPostToLibrary(myCommunities, libraryKey)) {
            binding.composeActionTarget.setText(getIntent().getStringExtra("Name"));
            binding.composeTargetSpinner.setVisibility(View.GONE);
        } else {
            // An extra the member cannot post to is dropped here, so send falls back to the
            // spinner.
            libraryKey = null;
            List<Community> targets = new ArrayList<Community>();
            for (Community community : myCommunities) {
                if (!TextUtils.isEmpty(community.getLibraryKey())) {
                    targets.add(community);
                }
            }
            // If no community has a library key there is nothing to post to, so the member is told
            // and the screen closes.
            if (targets.isEmpty()) {
                Toast.makeText(this, R.string.LibraryEntryComposeNoLibrary, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            binding.composeActionTarget.setVisibility(View.GONE);
            binding.composeTargetSpinner.setAdapter(new TargetAdapter(targets));
        }

        binding.subjectLayout.setHint(getString(R.string.LibraryEntryComposeSubjectHint));
        binding.description.setHint(R.string.LibraryEntryComposeDescriptionHint);
        // attach gives the description's parent the id the fragment is added into; on recreation
        // it returns the existing fragment, so the picked files are kept.
        attachmentManager = AttachmentManagerFragment.attach(this, (ViewGroup) binding.description.getParent());
        binding.attachFileButton.setOnClickListener(v -> attachmentManager.pickFiles());
        // The button shows the label with "[n]" replaced by the file count, and the fragment
        // updates it each time a file is added or removed.
        attachmentManager.showCount(binding.attachFileButton, getString(R.string.LibraryEntryComposeAttachLabel));
    }

    //endregion

    //region Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SEND, 0, R.string.LibraryEntryComposeSend).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == MENU_SEND) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Compose

    private void send() {
        // The title is trimmed, so a title of only spaces counts as empty and is refused before
        // any upload starts.
        String title = binding.composeSubject.getText() == null ? "" : binding.composeSubject.getText().toString().trim();
        if (title.length() == 0) {
            Toast.makeText(this, R.string.LibraryEntryComposeNoTitle, Toast.LENGTH_SHORT).show();
            return;
        }
        // A finished task is simply replaced; only one that is still running blocks a new one.
        if (postTask != null && postTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // The cast holds because the adapter was given only communities that have a library key.
        String target = libraryKey != null ? libraryKey : ((Community) binding.composeTargetSpinner.getSelectedItem()).getLibraryKey();
        postTask = new PostTask(getApplicationContext(), target, title, binding.description.getText().toString().trim());
        postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class TargetAdapter extends ArrayAdapter<Community> {

        TargetAdapter(List<Community> items) {
            super(LibraryEntryComposeActivity.this, 0, items);
        }

        /**
         * The closed spinner reuses the dropdown row, so both show the community name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getDropDownView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; otherwise a new dropdown item is inflated into
            // parent without being attached.
            TextView view = convertView != null ? (TextView) convertView : SpinnerDropdownItemBinding.inflate(getLayoutInflater(), parent, false).getRoot();
            view.setText(getItem(position).getCommunityName());
            return view;
        }
    }

    //endregion

    //region Tasks

    /**
     * Uploads the document; it is not cancelled on pause so a started upload completes.
     */
    private class PostTask extends AsyncTask<Void, Void, NetworkResponse> {
        private final Context context;
        private final String target;
        private final String title;
        private final String description;

        PostTask(Context context, String target, String title, String description) {
            this.context = context;
            this.target = target;
            this.title = title;
            this.description = description;
        }

        @Override
        protected void onPreExecute() {
            // The tag is how onPostExecute finds the dialog again to remove it.
            LoadingDialog.newInstance(getString(R.string.DialogMessagePosting)).show(getSupportFragmentManager(), "LoadingDialog");
        }

        @Override
        protected NetworkResponse doInBackground(Void... voids) {
            // Runs off the main thread. It posts to the chosen library key under the org's tenant
            // code and client id, with the files currently in the attachment manager.
            return NetworkManager.getInstance().createLibraryDocument(context, org.getTenantCode(), org.getHlClientId(), target, title, description, attachmentManager.getAttachments(), context.getContentResolver());
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            LoadingDialog loading = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (loading != null) {
                // commitAllowingStateLoss keeps the removal from throwing when the activity saved
                // its state while the upload ran.
                getSupportFragmentManager().beginTransaction().remove(loading).commitAllowingStateLoss();
            }
            if (response.success) {
                // Flags the library entry list to be reloaded.
                getAppMgr().setRefreshLibraryEntriesList(true);
                Toast.makeText(context, R.string.LibraryEntryComposePosted, Toast.LENGTH_SHORT).show();
                finish();
            } else if (response.message != null && (response.message.equals(getString(R.string.LoginMessageInvalidCredentials))
                    || response.message.equals(getString(R.string.ErrorSessionExpired)))) {
                promptForLogin(LibraryEntryComposeActivity.this);
            } else {
                Log.e(TAG, "Posting the document failed: " + response.message);
                // When there is no message, the generic service-unavailable text is shown instead.
                Toast.makeText(context, response.message != null ? response.message : getString(R.string.ErrorServiceUnavailable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //endregion
}
