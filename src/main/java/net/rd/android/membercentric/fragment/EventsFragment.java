/*
 * Lists the selected organization's upcoming events from the application manager's events cache.
 * onCreateView wires the list, the empty text and pull to refresh. It then either shows cached
 * events at once and refreshes them quietly, or, with an empty cache, loads them behind a loading
 * dialog. GetEventsTask fetches the events, stores them in the cache and calls setUpView, which
 * refills the adapter from the cache. At most one fetch runs at a time; onPause cancels it, and
 * onResume starts it again if nothing has loaded yet. Tapping a row opens the events pager at that
 * position.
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
import net.rd.android.membercentric.databinding.EventsActivityBinding;
import net.rd.android.membercentric.databinding.EventsListItemBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Event;
import net.rd.android.membercentric.model.Organization;

/**
 * Lists the organization's upcoming events. The list is kept in AppMgr's events cache.
 */
public class EventsFragment extends BaseFragment {

    private static final String TAG = "EventsFragment";

    /** False until the first fetch has returned, so "no items" is not shown while loading. */
    private boolean hasLoaded = false;
    /**
     * The fetch in flight, or null after cancelTasks.
     */
    private GetEventsTask getEventsTask;
    /**
     * Set to null on each new view, so setUpView attaches a fresh adapter to the new ListView.
     */
    private EventsAdapter adapter;

    private ListView listView;
    private TextView noItems;
    private SwipeRefreshLayout ptrLayout;

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();

        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }

        EventsActivityBinding binding = EventsActivityBinding.inflate(li, container, false);
        listView = binding.eventsListView;
        // The row position serves as the index into the events cache in the pager, which matches
        // because the adapter is filled from the cache in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> EventsPagerFragment.show(getActivity(), position));
        noItems = binding.eventsNoItems;
        ptrLayout = binding.ptrLayout;
        noItems.setText(R.string.EventsNoItems);
        adapter = null;

        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh never shows the modal dialog.
                getEvents(false);
            }
        });
        ptrLayout.setColorSchemeColors(org.getMainColor());

        // Cached events are shown at once and refreshed quietly; otherwise the first load is modal.
        if (!getApplicationManager().getEvents().isEmpty()) {
            hasLoaded = true;
            setUpView();
            getEvents(false);
        } else {
            getEvents(true);
        }

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A first load cancelled at pause starts again; its dialog, still up, goes when it ends.
        if (listView != null && !hasLoaded) {
            // Passes false so no second loading dialog is opened.
            getEvents(false);
        }
    }

    @Override
    public void onPause() {
        cancelTasks();
        super.onPause();
    }

    @Override
    public void setUpView() {
        if (getActivity() == null || listView == null) {
            return;
        }
        List<Event> items = getApplicationManager().getEvents();
        if (adapter == null) {
            // The adapter gets its own copy because clear() and addAll() change the list it holds;
            // handing it the cache list would let clear() empty the cache.
            adapter = new EventsAdapter(getActivity(), new ArrayList<Event>(items));
            listView.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(items);
        }
        // An empty list hides the ListView. "No items" shows only after a fetch has returned, so
        // before the first load neither is visible.
        listView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        noItems.setVisibility(items.isEmpty() && hasLoaded ? View.VISIBLE : View.GONE);
    }

    private void getEvents(boolean modal) {
        if (getActivity() == null) {
            return;
        }
        // A running fetch is not started again; the new request is dropped, including its modal
        // flag.
        if (getEventsTask != null && getEventsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();
        // Tenant code and client id are taken from the organization when the task is created.
        getEventsTask = new GetEventsTask(getActivity(), modal, org.getTenantCode(), org.getHlClientId());
        getEventsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void cancelTasks() {
        if (getEventsTask != null) {
            getEventsTask.cancel(true);
            getEventsTask = null;
        }
    }

    /**
     * Loads the upcoming events into AppMgr's cache and redraws the list.
     */
    private class GetEventsTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context context;
        private boolean asModal;
        private String tenantCode;
        private String clientId;

        public GetEventsTask(Context context, boolean asModal, String tenantCode, String clientId) {
            this.context = context;
            this.asModal = asModal;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null && asModal) {
                // The dialog is shown only for the modal first load.
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
            }
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            // No maximum: the API's default number of upcoming events.
            return NetworkManager.getInstance().getEvents(context, tenantCode, clientId, null);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            // After detaching, the result is dropped and the dialog is not dismissed here.
            if (getActivity() == null) {
                return;
            }

            ((BaseActivity) getActivity()).dismissLoadingDialog();

            // Set on failure too, so an empty list then shows the "no items" text.
            hasLoaded = true;
            if (response.success) {
                // On success, the data is expected to be an ArrayList of events; it replaces the
                // cache.
                getApplicationManager().setEvents((ArrayList<Event>) response.data);
            } else if (getString(R.string.LoginMessageInvalidCredentials).equals(response.message) || getString(R.string.ErrorSessionExpired).equals(response.message)) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "GetEventsTask failed: " + response.message);
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
            }
            // The list is redrawn and the refresh spinner is stopped in every outcome.
            setUpView();
            ptrLayout.setRefreshing(false);
        }
    }

    private class EventsAdapter extends ArrayAdapter<Event> {

        public EventsAdapter(Context context, List<Event> items) {
            super(context, R.layout.events_list_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound rather than inflated again.
            EventsListItemBinding row = convertView == null
                    ? EventsListItemBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                    : EventsListItemBinding.bind(convertView);
            Event item = getItem(position);

            row.eventsItemTitle.setText(item.getTitle());
            // The title colour is read from the selected organization for every row.
            row.eventsItemTitle.setTextColor(getApplicationManager().getSelectedOrg().getMainColor());
            row.eventsItemDate.setText(item.getFriendlyDateSpan());
            row.eventsItemLocation.setText(item.getLocation());
            // A row with no location hides that line.
            row.eventsItemLocation.setVisibility(TextUtils.isEmpty(item.getLocation()) ? View.GONE : View.VISIBLE);

            return row.getRoot();
        }
    }

}
