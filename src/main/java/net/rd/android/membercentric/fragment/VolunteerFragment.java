/*
 * Loads the volunteer opportunities and sorts them so that those with an application status come
 * first. It stores that order in AppMgr's cache and shows it as a sectioned swipe-to-refresh list.
 * GetOpportunitiesTask fetches and sorts the list. setUpView rebuilds rows from the cache with a
 * title string before each group, and VolunteerAdapter draws each row as a title or as an
 * opportunity item. Tapping an opportunity opens VolunteerPagerFragment at that opportunity's
 * index in the cache. A fetch starts on each resume and on each swipe, and onPause cancels it.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import net.rd.android.membercentric.databinding.VolunteerListItemBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.VolunteerOpportunity;
import net.rd.android.membercentric.util.Tools;

/**
 * Lists the volunteer opportunities in two sections: the ones the member has applied for (those
 * with an application status) and the available ones. There is no list layout of its own, so it
 * uses the events list layout. AppMgr's volunteer cache holds the opportunities in the order shown.
 */
public class VolunteerFragment extends BaseFragment {

    private static final String TAG = "VolunteerFragment";

    /** False until the first fetch has returned, so "no items" is not shown while loading. */
    private boolean hasLoaded = false;
    /**
     * Only the latest task is kept; getOpportunities uses it to skip starting a fetch while one is
     * running.
     */
    private GetOpportunitiesTask getOpportunitiesTask;
    /** Section titles (String) and opportunities, in list order. */
    private List<Object> rows = new ArrayList<Object>();
    /**
     * Reads rows directly instead of holding a copy, so the notifyDataSetChanged call in setUpView
     * is what makes a rebuilt rows list show.
     */
    private VolunteerAdapter adapter;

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
        // section titles sit between the rows, so the row's opportunity gives the cache index
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Title rows do nothing when tapped. rows holds the same objects as the cache, so
            // indexOf finds the opportunity's position in it.
            if (rows.get(position) instanceof VolunteerOpportunity) {
                VolunteerPagerFragment.show(getActivity(), getApplicationManager().getVolunteerOpportunities().indexOf(rows.get(position)));
            }
        });
        noItems = binding.eventsNoItems;
        ptrLayout = binding.ptrLayout;
        // The "[label]" placeholder in the string is replaced with the organization's volunteer
        // label.
        noItems.setText(getString(R.string.VolunteerNoItems).replace("[label]", org.getVolunteerLabel()));
        // The adapter is created once per view and never refilled; only rows changes.
        adapter = new VolunteerAdapter();
        listView.setAdapter(adapter);

        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOpportunities(false);
            }
        });
        ptrLayout.setColorSchemeColors(org.getMainColor());

        // Cached opportunities are shown at once and refreshed quietly; otherwise the first load
        // is modal.
        if (!getApplicationManager().getVolunteerOpportunities().isEmpty()) {
            hasLoaded = true;
            setUpView();
            // This refresh and the one from onResume become a single fetch, because
            // executeOnExecutor marks the task RUNNING at once and getOpportunities then skips the
            // second call.
            getOpportunities(false);
        } else {
            getOpportunities(true);
        }

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the detail, a sign-up or withdrawal may have moved an opportunity to the other section
        getOpportunities(false);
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
        List<VolunteerOpportunity> items = getApplicationManager().getVolunteerOpportunities();
        // rows is always rebuilt from the cache, never straight from a network response.
        rows.clear();
        for (int i = 0; i < items.size(); i++) {
            boolean mine = isSignedUp(items.get(i));
            // The cache is sorted mine first, so a title goes before the first row of each group.
            if (i == 0 && mine) {
                rows.add(getString(R.string.VolunteerHeaderMine));
            }
            // Example: with the statuses mine, mine, available, rows becomes [mine title, o0, o1,
            // available title, o2]; with nothing applied for, only the available title appears,
            // before o0.
            if (!mine && (i == 0 || isSignedUp(items.get(i - 1)))) {
                rows.add(getString(R.string.VolunteerHeaderAvailable));
            }
            rows.add(items.get(i));
        }
        adapter.notifyDataSetChanged();
        listView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        // Before the first fetch returns, both the list and the no-items text are hidden.
        noItems.setVisibility(items.isEmpty() && hasLoaded ? View.VISIBLE : View.GONE);
    }

    /**
     * An opportunity the member has applied for carries an application status.
     */
    private static boolean isSignedUp(VolunteerOpportunity o) {
        // A status that is the literal text "null" counts the same as an empty one.
        return !TextUtils.isEmpty(o.getApplicationStatusText()) && !o.getApplicationStatusText().equals("null");
    }

    private void getOpportunities(boolean modal) {
        if (getActivity() == null) {
            return;
        }
        if (getOpportunitiesTask != null && getOpportunitiesTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();
        // The tenant code and client id are read when the fetch starts, so each fetch uses the
        // organization selected at that moment.
        getOpportunitiesTask = new GetOpportunitiesTask(getActivity(), modal, org.getTenantCode(), org.getHlClientId());
        getOpportunitiesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void cancelTasks() {
        if (getOpportunitiesTask != null) {
            getOpportunitiesTask.cancel(true);
            getOpportunitiesTask = null;
        }
    }

    /**
     * Loads the opportunities, stores them in AppMgr's cache with the member's own first, and
     * redraws the list.
     */
    private class GetOpportunitiesTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context context;
        private boolean asModal;
        private String tenantCode;
        private String clientId;

        public GetOpportunitiesTask(Context context, boolean asModal, String tenantCode, String clientId) {
            this.context = context;
            this.asModal = asModal;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null && asModal) {
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
            }
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            return NetworkManager.getInstance().getVolunteerOpportunities(context, tenantCode, clientId);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            if (getActivity() == null) {
                return;
            }

            ((BaseActivity) getActivity()).dismissLoadingDialog();

            hasLoaded = true;
            if (response.success) {
                // The split keeps each group in the order the server returned it: applied-for
                // items first, then available ones, each group in the same relative order as
                // before.
                ArrayList<VolunteerOpportunity> sorted = new ArrayList<VolunteerOpportunity>();
                ArrayList<VolunteerOpportunity> available = new ArrayList<VolunteerOpportunity>();
                // On success the response data is cast to the list of opportunities.
                for (VolunteerOpportunity o : (ArrayList<VolunteerOpportunity>) response.data) {
                    (isSignedUp(o) ? sorted : available).add(o);
                }
                sorted.addAll(available);
                // The cache keeps this order, which both the title placement in setUpView and the
                // index passed to VolunteerPagerFragment depend on.
                getApplicationManager().setVolunteerOpportunities(sorted);
            } else if (getString(R.string.LoginMessageInvalidCredentials).equals(response.message) || getString(R.string.ErrorSessionExpired).equals(response.message)) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "GetOpportunitiesTask failed: " + response.message);
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
            }
            // The list is redrawn whatever the outcome; after a failure it shows whatever the
            // cache held before.
            setUpView();
            // Stops the swipe spinner whichever way the fetch ended.
            ptrLayout.setRefreshing(false);
        }
    }

    /**
     * Section titles are plain text rows; opportunities use the volunteer list item.
     */
    private class VolunteerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // With two view types, the ListView only hands a title view back for a title row and
            // an item view for an opportunity row, so the casts and bind in getView match the
            // reused view.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Organization org = getApplicationManager().getSelectedOrg();
            Object item = rows.get(position);

            if (item instanceof String) {
                TextView header = (TextView) convertView;
                if (header == null) {
                    header = new TextView(parent.getContext());
                    // 12 density-independent pixels converted to pixels, for example 36 px at
                    // density 3; the bottom padding is half of that.
                    int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
                    header.setPadding(pad, pad, pad, pad / 2);
                    header.setTypeface(Typeface.DEFAULT_BOLD);
                }
                header.setText((String) item);
                // The title color is set on every call, so a reused title view always takes the
                // color of the organization selected now.
                header.setTextColor(org.getMainColor());
                return header;
            }

            VolunteerOpportunity o = (VolunteerOpportunity) item;
            // A reused view was inflated from the same item layout, as guaranteed by the view
            // type, so bind finds its fields.
            VolunteerListItemBinding row = convertView == null
                    ? VolunteerListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
                    : VolunteerListItemBinding.bind(convertView);
            row.volunteerItemTitle.setText(o.getTitle());
            row.volunteerItemTitle.setTextColor(org.getMainColor());
            // Applied-for rows show the application's status, the others the opportunity's.
            row.volunteerItemByline.setText(isSignedUp(o) ? o.getApplicationStatusText() : o.getStatusText());
            // The description goes through Tools.convertHtml before it is set on the text view.
            row.volunteerItemBody.setText(Tools.convertHtml(o.getDescription()));
            return row.getRoot();
        }
    }

}
