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
import android.widget.BaseAdapter;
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
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.Person;
import net.rd.android.membercentric.util.PicassoHttp;

/**
 * The members of the community at the argument "CommunityKey", fetched a page at a time; a last
 * "load more" row fetches the next page while the previous one was full. A member opens the profile.
 */
public class CommunityMembersFragment extends BaseFragment {

    private static final String TAG = "CommunityMembersFragment";
    private static final int PAGE_SIZE = 20;

    private String communityKey;
    /** False until the first page has returned, so "no items" is not shown while loading. */
    private boolean hasLoaded = false;
    /** True while the last page was full, so there may be more members. */
    private boolean hasMore = false;
    private final List<Person> members = new ArrayList<>();
    private GetMembersTask getMembersTask;
    private MembersAdapter adapter;
    private MembersActivityBinding binding;

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            communityKey = getArguments().getString("CommunityKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();
        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }
        binding = MembersActivityBinding.inflate(li, container, false);
        binding.membersNoItems.setText(R.string.CommunityMembersNoItems);
        adapter = new MembersAdapter();
        binding.membersListView.setAdapter(adapter);
        binding.membersListView.setOnItemClickListener((parent, view, position, id) -> {
            if (position < members.size()) {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("ContactKey", members.get(position).getContactKey());
                startActivity(intent);
            } else {
                getMembers(members.size() + 1, false);
            }
        });
        binding.ptrLayout.setOnRefreshListener(() -> getMembers(1, false));
        binding.ptrLayout.setColorSchemeColors(org.getMainColor());

        setUpView();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // also restarts a first load that a pause cancelled
        if (!hasLoaded) {
            getMembers(1, true);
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

    @Override
    public void setUpView() {
        if (getActivity() == null || binding == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        binding.membersListView.setVisibility(members.isEmpty() ? View.GONE : View.VISIBLE);
        binding.membersNoItems.setVisibility(members.isEmpty() && hasLoaded ? View.VISIBLE : View.GONE);
    }

    private static String getName(Person person) {
        if (!TextUtils.isEmpty(person.getDisplayName())) {
            return person.getDisplayName();
        }
        return ((person.getFirstName() == null ? "" : person.getFirstName()) + " " + (person.getLastName() == null ? "" : person.getLastName())).trim();
    }

    //endregion

    //region Tasks

    /**
     * Fetches the members from the 1-based record start on; start 1 reloads the list.
     */
    private void getMembers(int start, boolean modal) {
        Organization org = getApplicationManager().getSelectedOrg();
        if (getActivity() == null || org == null || (getMembersTask != null && getMembersTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            return;
        }
        getMembersTask = new GetMembersTask(getActivity(), modal, start);
        getMembersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, org.getTenantCode(), org.getHlClientId());
        adapter.notifyDataSetChanged();
    }

    private class GetMembersTask extends AsyncTask<String, Void, NetworkResponse> {

        private final Context context;
        private final boolean asModal;
        private final int start;

        GetMembersTask(Context context, boolean asModal, int start) {
            this.context = context;
            this.asModal = asModal;
            this.start = start;
        }

        @Override
        protected void onPreExecute() {
            if (asModal) {
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
            }
        }

        @Override
        protected NetworkResponse doInBackground(String... a) {
            // the record range is inclusive
            return NetworkManager.getInstance().getCommunityMembers(context, a[0], a[1], communityKey, start, start + PAGE_SIZE - 1);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            if (getActivity() == null || binding == null) {
                return;
            }
            LoadingDialog ld = (LoadingDialog) getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (ld != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(ld).commitAllowingStateLoss();
            }
            binding.ptrLayout.setRefreshing(false);
            hasLoaded = true;
            if (response.success) {
                List<Person> page = (List<Person>) response.data;
                if (start == 1) {
                    members.clear();
                }
                members.addAll(page);
                hasMore = page.size() >= PAGE_SIZE;
            } else if (getString(R.string.LoginMessageInvalidCredentials).equals(response.message) || getString(R.string.ErrorSessionExpired).equals(response.message)) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "GetMembersTask failed: " + response.message);
                Toast.makeText(context, response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
            }
            getMembersTask = null;
            setUpView();
        }
    }

    //endregion

    //region Adapter

    /**
     * The members, then the "load more" row while hasMore; its spinner turns while a page loads.
     */
    private class MembersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members.size() + (hasMore ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position < members.size() ? members.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PeopleListItemBinding row = convertView == null
                    ? PeopleListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
                    : PeopleListItemBinding.bind(convertView);
            boolean isLoadMore = position >= members.size();
            row.peopleItemOuterContainer.setVisibility(isLoadMore ? View.GONE : View.VISIBLE);
            row.loadMore.setVisibility(isLoadMore ? View.VISIBLE : View.GONE);
            if (isLoadMore) {
                row.progress.setVisibility(getMembersTask != null ? View.VISIBLE : View.GONE);
                return row.getRoot();
            }
            Person person = members.get(position);
            row.name.setText(getName(person));
            row.photo.setOval(!person.isCompany());
            row.photo.setScaleType(person.isCompany() ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
            if (!TextUtils.isEmpty(person.getPictureUrl())) {
                PicassoHttp.getInstance(parent.getContext()).load(person.getPictureUrl()).placeholder(R.drawable.nophoto).into(row.photo);
            } else {
                row.photo.setImageResource(R.drawable.nophoto);
            }
            return row.getRoot();
        }
    }

    //endregion
}
