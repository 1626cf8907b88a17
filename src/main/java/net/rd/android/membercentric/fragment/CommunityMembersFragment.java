/*
 * Lists a community's members, fetched by GetMembersTask and shown by MembersAdapter, with an
 * extra null row at the end when more may exist. Paging widens one request instead of fetching
 * later pages: numEntries grows by PAGE_SIZE and page 1 is requested again at that size, so the
 * whole list is replaced each time. getMembersTask doubles as the in-flight flag. getMembers
 * starts nothing while it is set, the adapter shows a spinner on the load-more row while it is
 * set, and it is cleared when a result arrives or at pause.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.activity.UserProfileActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.MembersActivityBinding;
import net.rd.android.membercentric.databinding.PeopleListItemBinding;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.Person;
import net.rd.android.membercentric.util.PicassoHttp;

/**
 * The members of the community named by the argument "CommunityKey", a page at a time; a row
 * opens the member's profile.
 */
public class CommunityMembersFragment extends BaseFragment {

    private static final String TAG = "CommunityMembersFrag";
    private static final int PAGE_SIZE = 30;

    private MembersActivityBinding binding;
    private MembersAdapter adapter;
    private GetMembersTask getMembersTask;
    private String communityKey;
    /** Null until the first page has been loaded. */
    private List<Person> members;
    /**
     * Number of members asked for in the single request; it starts at one page and grows by
     * PAGE_SIZE with each load-more tap, for example 30, 60, 90.
     */
    private int numEntries = PAGE_SIZE;

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();
        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }
        // The arguments must be set; getArguments is not null-checked here.
        communityKey = getArguments().getString("CommunityKey");
        binding = MembersActivityBinding.inflate(inflater, container, false);
        binding.membersNoItems.setText(R.string.PeopleNoResults);
        binding.ptrLayout.setColorSchemeColors(org.getMainColor());
        // A pull reloads everything shown so far, because the request size is numEntries, not one
        // page.
        binding.ptrLayout.setOnRefreshListener(this::getMembers);
        adapter = new MembersAdapter(getActivity());
        binding.membersListView.setAdapter(adapter);
        binding.membersListView.setOnItemClickListener((parent, view, position, id) -> {
            // The null row added by setUpView is the last row only when hasMore is true. Tapping
            // it widens the request by one page and reloads, for example from 30 to 60 members.
            if (position == adapter.getCount() - 1 && hasMore()) {
                numEntries += PAGE_SIZE;
                getMembers();
                return;
            }
            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
            // Every other row holds a Person, so getItem is not null here.
            intent.putExtra("ContactKey", adapter.getItem(position).getContactKey());
            startActivity(intent);
        });
        getMembers();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // a first load cancelled at pause starts again
        if (binding != null && members == null) {
            getMembers();
        }
    }

    @Override
    public void onPause() {
        if (getMembersTask != null) {
            getMembersTask.cancel(true);
            getMembersTask = null;
        }
        super.onPause();
    }

    //endregion

    //region View

    /** A full page means the server may have more; the last row then loads them. */
    private boolean hasMore() {
        // For example, asking for 30 and getting 30 shows the load-more row; getting 12 does not.
        return members != null && members.size() >= numEntries;
    }

    @Override
    public void setUpView() {
        if (getActivity() == null || binding == null || members == null) {
            return;
        }
        // ArrayAdapter notifies the list on clear and addAll by default, so no explicit
        // notifyDataSetChanged is needed here.
        adapter.clear();
        adapter.addAll(members);
        if (hasMore()) {
            // A null item marks the load-more row, which getView draws instead of a person.
            adapter.add(null);
        }
        binding.membersNoItems.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class MembersAdapter extends ArrayAdapter<Person> {

        MembersAdapter(Context context) {
            super(context, R.layout.people_list_item, new ArrayList<Person>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound instead of being inflated again.
            PeopleListItemBinding row = convertView == null ? PeopleListItemBinding.inflate(getLayoutInflater(), parent, false) : PeopleListItemBinding.bind(convertView);
            Person person = getItem(position);
            row.loadMore.setVisibility(person == null ? View.VISIBLE : View.GONE);
            row.peopleItemOuterContainer.setVisibility(person == null ? View.GONE : View.VISIBLE);
            // The spinner shows on the load-more row while a request runs. getMembers and the
            // failure path call notifyDataSetChanged so this row is redrawn.
            row.progress.setVisibility(person == null && getMembersTask != null ? View.VISIBLE : View.GONE);
            if (person == null) {
                return row.getRoot();
            }
            row.name.setText(person.getDisplayName());
            // Companies get a square, uncropped picture; people get an oval, cropped one.
            row.photo.setOval(!person.isCompany());
            row.photo.setScaleType(person.isCompany() ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
            if (!TextUtils.isEmpty(person.getPictureUrl())) {
                PicassoHttp.getInstance(getContext()).load(person.getPictureUrl()).placeholder(R.drawable.nophoto).into(row.photo);
            } else {
                // Also replaces whatever photo a recycled row was showing.
                row.photo.setImageResource(R.drawable.nophoto);
            }
            return row.getRoot();
        }
    }

    //endregion

    //region Tasks

    private void getMembers() {
        Organization org = getApplicationManager().getSelectedOrg();
        // A running request is not doubled, but a pull spinner still has to be stopped. binding is
        // used without a check because getMembers is only called once the view exists.
        if (getActivity() == null || org == null || getMembersTask != null) {
            binding.ptrLayout.setRefreshing(false);
            return;
        }
        getMembersTask = new GetMembersTask(getActivity());
        getMembersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, org.getTenantCode(), org.getHlClientId());
        // Redraws the list so the load-more row shows its spinner.
        adapter.notifyDataSetChanged();
    }

    private class GetMembersTask extends AsyncTask<String, Void, NetworkResponse> {

        private final Context context;

        GetMembersTask(Context context) {
            this.context = context;
        }

        @Override
        protected NetworkResponse doInBackground(String... args) {
            // Always page 1, sized numEntries.
            return NetworkManager.getInstance().getCommunityMembers(context, args[0], args[1], communityKey, 1, numEntries);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            // Cleared before the view check, so a later getMembers can start even if this result
            // is dropped.
            getMembersTask = null;
            if (getActivity() == null || binding == null) {
                return;
            }
            binding.ptrLayout.setRefreshing(false);
            if (response.success) {
                // Replaces the list rather than appending to it, since the request covered every
                // member shown so far.
                members = (List<Person>) response.data;
                setUpView();
            } else if (response.message != null && response.message.equals(getString(R.string.LoginMessageInvalidCredentials))) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "GetMembersTask failed: " + response.message);
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
                // Redraws to hide the load-more spinner now that getMembersTask is null; members
                // keeps its previous value.
                adapter.notifyDataSetChanged();
            }
        }
    }

    //endregion
}
