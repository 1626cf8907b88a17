/*
 * Shows the selected organization's announcements in a ListView with pull-to-refresh. Data flows
 * from GetAnnouncementsTask through NetworkManager into AppMgr's shared announcements cache.
 * setUpView redraws from that cache, and the pager opened from a row reads the same cache by
 * position. At most one fetch runs at a time: onPause cancels it, and onResume starts a first load
 * again if it never finished. hasLoaded separates "still loading" from "loaded but empty" when
 * deciding whether to show the empty-state text.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.AnnouncementsActivityBinding;
import net.rd.android.membercentric.databinding.AnnouncementsListItemBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Announcement;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.DateTimeUtils;
import net.rd.android.membercentric.util.Tools;

/**
 * Lists the organization's announcements, optionally limited to the menu row's announcement types
 * (argument "typeKeys"). The list is kept in AppMgr's announcements cache.
 */
public class AnnouncementsFragment extends BaseFragment {

    private static final String TAG = "AnnouncementsFragment";

    /**
     * Null or empty means no type filter. It is passed unchanged to the request.
     */
    private String typeKeys;
    /** False until the first fetch has returned, so "no items" is not shown while loading. */
    private boolean hasLoaded = false;
    /**
     * The current fetch, or null after cancelTasks.
     */
    private GetAnnouncementsTask getAnnouncementsTask;
    /**
     * Created by the first setUpView after each onCreateView and reused after that, so refreshes
     * refill one adapter.
     */
    private AnnouncementsAdapter adapter;

    private ListView listView;
    private TextView noItems;
    private SwipeRefreshLayout ptrLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeKeys = getArguments().getString("typeKeys");
        }
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();

        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }

        AnnouncementsActivityBinding binding = AnnouncementsActivityBinding.inflate(li, container, false);
        listView = binding.announcementsListView;
        // The list position is passed on unchanged. The adapter holds the cache's items in the
        // same order, so the position is also the cache index.
        listView.setOnItemClickListener((parent, view, position, id) -> AnnouncementsPagerFragment.show(getActivity(), position));
        noItems = binding.announcementsNoItems;
        ptrLayout = binding.ptrLayout;
        noItems.setText(R.string.AnnouncementsNoItems);
        // Reset because a new view hierarchy needs its own adapter; the old one belonged to the
        // destroyed ListView.
        adapter = null;

        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh never shows the modal dialog; the refresh spinner shows progress
                // instead.
                getAnnouncements(false);
            }
        });
        ptrLayout.setColorSchemeColors(org.getMainColor());

        // Cached announcements are shown at once and refreshed quietly; otherwise the first load
        // is modal.
        if (!getApplicationManager().getAnnouncements().isEmpty()) {
            hasLoaded = true;
            setUpView();
            getAnnouncements(false);
        } else {
            getAnnouncements(true);
        }

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        cancelNotification(getContext(), Constants.NOTIFICATION_TYPE_ANNOUNCEMENT);
        // A first load cancelled at pause starts again; its dialog, still up, goes when it ends.
        if (listView != null && !hasLoaded) {
            // listView is set only once onCreateView has built the view, so a fragment without a
            // view does not fetch here.
            getAnnouncements(false);
        }
    }

    @Override
    public void onPause() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a result that
        // arrives after the pause never touches the view. A modal dialog already shown stays up
        // until a later fetch finishes.
        cancelTasks();
        super.onPause();
    }

    @Override
    public void setUpView() {
        if (getActivity() == null || listView == null) {
            return;
        }
        List<Announcement> items = getApplicationManager().getAnnouncements();
        if (adapter == null) {
            // Wraps a copy of the cache because ArrayAdapter.clear and addAll change the list they
            // were given. Without the copy, a refresh would empty AppMgr's cache itself.
            adapter = new AnnouncementsAdapter(getActivity(), new ArrayList<Announcement>(items));
            listView.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(items);
        }
        // Empty before the first result shows neither the list nor the text. Empty after a result
        // shows only the "no items" text.
        listView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        noItems.setVisibility(items.isEmpty() && hasLoaded ? View.VISIBLE : View.GONE);
    }

    private void getAnnouncements(boolean modal) {
        if (getActivity() == null) {
            return;
        }
        // While a task is running, this call does nothing, so pulling during the first load just
        // waits for that load.
        if (getAnnouncementsTask != null && getAnnouncementsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();
        // Tenant and client id are read now, so the request targets the organization selected when
        // the fetch starts.
        getAnnouncementsTask = new GetAnnouncementsTask(getActivity(), modal, org.getTenantCode(), org.getHlClientId(), typeKeys);
        getAnnouncementsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void cancelTasks() {
        if (getAnnouncementsTask != null) {
            // cancel(true) may also interrupt the worker thread. Clearing the field lets the next
            // getAnnouncements start a new task.
            getAnnouncementsTask.cancel(true);
            getAnnouncementsTask = null;
        }
    }

    /**
     * Loads the announcements into AppMgr's cache and redraws the list.
     */
    private class GetAnnouncementsTask extends AsyncTask<Void, Void, NetworkResponse> {

        /**
         * The activity captured when the task was made; NetworkManager uses it on the worker
         * thread.
         */
        private Context context;
        private boolean asModal;
        private String tenantCode;
        private String clientId;
        private String typeKeys;

        public GetAnnouncementsTask(Context context, boolean asModal, String tenantCode, String clientId, String typeKeys) {
            this.context = context;
            this.asModal = asModal;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.typeKeys = typeKeys;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a first load with an empty cache is modal. onPostExecute closes the dialog
            // through BaseActivity.dismissLoadingDialog.
            if (getActivity() != null && asModal) {
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
            }
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            // Without a type filter, announcements that have no type are included too.
            return NetworkManager.getInstance().getAnnouncements(context, tenantCode, clientId, typeKeys, TextUtils.isEmpty(typeKeys), null, null, null, null);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            // If the fragment is detached, the result is dropped and the cache is not changed.
            if (getActivity() == null) {
                return;
            }

            ((BaseActivity) getActivity()).dismissLoadingDialog();

            // Also set on failure, so a failed first load shows the empty text instead of a blank
            // screen, and onResume stops restarting the load.
            hasLoaded = true;
            if (response.success) {
                // On success, data is the announcement list returned for this call, and it is
                // handed to AppMgr as the new cache.
                getApplicationManager().setAnnouncements((ArrayList<Announcement>) response.data);
            } else if (getString(R.string.LoginMessageInvalidCredentials).equals(response.message) || getString(R.string.ErrorSessionExpired).equals(response.message)) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "GetAnnouncementsTask failed: " + response.message);
                // Shows the server's message when there is one, otherwise the generic "unable to
                // load" text.
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
            }
            // Redrawn in every outcome, so a failed refresh still shows the cached list.
            setUpView();
            // Stops the pull spinner in every case, including after a modal load where it was
            // never started.
            ptrLayout.setRefreshing(false);
        }
    }

    private class AnnouncementsAdapter extends ArrayAdapter<Announcement> {

        public AnnouncementsAdapter(Context context, List<Announcement> items) {
            super(context, R.layout.announcements_list_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is bound again instead of inflated; bind looks up the child views
            // inside convertView.
            AnnouncementsListItemBinding row = convertView == null
                    ? AnnouncementsListItemBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                    : AnnouncementsListItemBinding.bind(convertView);
            Announcement item = getItem(position);

            row.announcementsItemTitle.setText(item.getTitle());
            // The color comes from whichever organization is selected when the row is drawn.
            row.announcementsItemTitle.setTextColor(getApplicationManager().getSelectedOrg().getMainColor());
            String date = "";
            if (item.getCreatedOn() != null) {
                // A relative time string from DateTimeUtils. An item without a date gets an empty
                // byline.
                date = DateTimeUtils.getInstance(getContext()).getTimeDiffString(item.getCreatedOn().getMillis(), false);
            }
            row.announcementsItemByline.setText(date);
            row.announcementsItemBody.setText(Tools.convertHtml(item.getText()));

            return row.getRoot();
        }
    }

}
