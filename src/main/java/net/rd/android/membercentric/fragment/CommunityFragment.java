/*
 * Shows one community, found by key in the application manager's cached community lists, and lets
 * the user join, leave or open its settings, or go to its discussions, library, blogs and members.
 * setUpView reads those lists each time it runs, so it is called from onCreateView, onResume, the
 * broadcast receiver and the success paths of both tasks. It also invalidates the options menu, so
 * the join or leave item follows membership. GetLibraryTask fills the library field, which feeds
 * the library row's count and the library screen's extras; JoinLeaveTask changes membership and
 * asks for fresh lists. The receiver is registered in onResume and unregistered in onPause, in
 * both cases only when a view was inflated, and the library lookup is cancelled at pause.
 */
package net.rd.android.membercentric.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.activity.CommunitySettingsActivity;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.CommunityActivityBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Library;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.Tools;

/**
 * A community's landing page: its description, join or leave in the options menu, and rows that open
 * its discussions, library, blogs and members. Arguments: "CommunityKey" and "CommunityName". The
 * host must have a R.id.content_frame container, where the discussions, blog and member lists are opened.
 */
public class CommunityFragment extends BaseFragment {

    private static final String TAG = "CommunityFragment";

    /**
     * Null when onCreateView returned a placeholder view; onResume, onPause, setUpView and
     * GetLibraryTask's result handler all check it before touching views.
     */
    private CommunityActivityBinding binding;
    /**
     * Stays null when the fragment has no arguments; find then returns null, so the page shows no
     * description, no discussion or library row, an empty member count and no menu items.
     */
    private String communityKey;
    private String communityName;
    /** The community's library from the library list, for its entry count; null until loaded. */
    private Library library;
    /**
     * Kept so a second lookup isn't started while one runs and so onPause can cancel it; set to
     * null on cancel but left in place after it finishes.
     */
    private GetLibraryTask getLibraryTask;
    /**
     * Only consulted to refuse a second join or leave while one is running; unlike the library
     * lookup, it is not cancelled at pause.
     */
    private JoinLeaveTask joinLeaveTask;

    /**
     * The community lists were fetched again (AppMgr.GetCommunitiesTask): membership may have changed.
     */
    private final BroadcastReceiver communitiesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the page from the fresh lists, and through setUpView the options menu too,
            // so Join becomes Leave or the reverse.
            setUpView();
        }
    };

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the join, leave and settings items
        // never appear.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            communityKey = getArguments().getString("CommunityKey");
            communityName = getArguments().getString("CommunityName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();
        // Without an activity, a selected organization or a parent container, a bare view is
        // returned and binding stays null. onResume and onPause then both skip the receiver, so
        // registering and unregistering stay paired.
        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }
        binding = CommunityActivityBinding.inflate(inflater, container, false);
        binding.ptrLayout.setColorSchemeColors(org.getMainColor());
        // A pull refetches only the user's own communities, and the receiver redraws when they
        // arrive, plus the library. The spinner is stopped by GetLibraryTask's result handler,
        // including a lookup that was already running when the pull happened.
        binding.ptrLayout.setOnRefreshListener(() -> {
            getApplicationManager().fetchCommunities(org.getTenantCode(), org.getHlClientId(), Constants.CommunityFilter.MINE);
            getLibrary();
        });
        binding.discussionsTitle.setText(R.string.DiscussionsActivityLabel);
        binding.libraryTitle.setText(R.string.CommunityLibraryLabel);
        binding.blogsTitle.setText(R.string.CommunityBlogsLabel);
        binding.membersTitle.setText(R.string.CommunityMembersLabel);
        binding.discussionsRow.setOnClickListener(v -> openDiscussions());
        binding.libraryRow.setOnClickListener(v -> openLibrary());
        binding.blogsRow.setOnClickListener(v -> openBlogs());
        binding.membersRow.setOnClickListener(v -> openMembers());
        // The first draw uses whatever lists are already cached; the library count is filled in
        // when getLibrary's lookup returns.
        setUpView();
        getLibrary();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A placeholder view has nothing to update and no receiver to register.
        if (binding == null) {
            return;
        }
        // back from the discussions list, which set its own title
        ActionBar bar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.setTitle(getString(R.string.CommunitiesActivityLabel));
            bar.setSubtitle(communityName);
        }
        // Registered at each resume and unregistered at each pause, so the page only redraws for
        // list updates while it is resumed.
        getActivity().registerReceiver(communitiesReceiver, new IntentFilter(Constants.INTENT_FILTER_COMMUNITIES_UPDATED));
        // Redraws in case membership changed while another screen was shown.
        setUpView();
        // a library lookup cancelled at pause starts again
        if (library == null) {
            getLibrary();
        }
    }

    @Override
    public void onPause() {
        // Mirrors the condition under which onResume registered the receiver; unregistering a
        // receiver that was never registered throws.
        if (binding != null) {
            getActivity().unregisterReceiver(communitiesReceiver);
        }
        if (getLibraryTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so library keeps its value.
            // Nulling the field lets getLibrary start a new lookup, which onResume does while
            // library is null.
            getLibraryTask.cancel(true);
            getLibraryTask = null;
        }
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Members get Leave and communities in the joinable list get Join. A community in neither
        // list, for example one seen only in the all list, gets no item.
        if (isMember()) {
            menu.add(Menu.NONE, R.id.joinLeaveCommunity, Menu.NONE, R.string.CommunityLeave);
        } else if (isJoinable()) {
            menu.add(Menu.NONE, R.id.joinLeaveCommunity, Menu.NONE, R.string.CommunityJoin);
        }
        // the notification settings are those of the community's discussion
        if (isMember() && !TextUtils.isEmpty(findCommunity().getDiscussionKey())) {
            // findCommunity searches the user's own list first, the same list isMember just
            // checked, so the community read in this condition is not null.
            menu.add(Menu.NONE, R.id.communitySettings, Menu.NONE, R.string.CommunitySettingsLabel);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.joinLeaveCommunity) {
            // Whether this joins or leaves is decided by membership at the moment of the tap, not
            // when the menu was built.
            joinOrLeave();
            return true;
        } else if (item.getItemId() == R.id.communitySettings) {
            // This item is only added for members whose community has a discussion key, so a key
            // is passed here.
            startActivity(new Intent(getActivity(), CommunitySettingsActivity.class).putExtra("DiscussionKey", findCommunity().getDiscussionKey()).putExtra("CommunityName", communityName));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region View

    @Override
    public void setUpView() {
        // Also called by the receiver and by both tasks, whose results may arrive after the view
        // or activity is gone.
        if (getActivity() == null || binding == null) {
            return;
        }
        Community community = findCommunity();
        // The description is HTML converted for display, and a missing community gives an empty
        // string. The next line hides the view whenever the converted text is empty.
        binding.description.setText(community != null ? Tools.convertHtml(community.getDescription()) : "");
        binding.description.setVisibility(binding.description.length() > 0 ? View.VISIBLE : View.GONE);

        boolean hasDiscussion = community != null && !TextUtils.isEmpty(community.getDiscussionKey());
        // A row whose key is missing is hidden together with its separator. The blogs and members
        // rows are always shown.
        binding.discussionsRow.setVisibility(hasDiscussion ? View.VISIBLE : View.GONE);
        binding.discussionsSeparator.setVisibility(hasDiscussion ? View.VISIBLE : View.GONE);

        boolean hasLibrary = community != null && !TextUtils.isEmpty(community.getLibraryKey());
        binding.libraryRow.setVisibility(hasLibrary ? View.VISIBLE : View.GONE);
        binding.librarySeparator.setVisibility(hasLibrary ? View.VISIBLE : View.GONE);
        // There is no count until GetLibraryTask has found the library. Exactly one entry uses the
        // singular label; any other count, 0 included, goes into the plural label by replacing
        // [n], so 12 entries puts 12 where [n] was.
        if (library == null) {
            binding.libraryCount.setText("");
        } else if (library.getEntryCount() == 1) {
            binding.libraryCount.setText(R.string.CommunityLibraryCountLabelOne);
        } else {
            binding.libraryCount.setText(getString(R.string.CommunityLibraryCountLabel).replace("[n]", String.valueOf(library.getEntryCount())));
        }

        binding.membersCount.setText(community != null ? String.valueOf(community.getMemberCount()) : "");
        // Rebuilds the options menu so the join, leave and settings items match the lists just
        // read.
        getActivity().invalidateOptionsMenu();
    }

    //endregion

    //region Community

    /**
     * The community from the cached lists: mine first, then all, then joinable.
     */
    private Community findCommunity() {
        // A community the user belongs to may also appear in the other lists, and searching the
        // user's list first gives that copy priority. Each call reads the manager's current lists,
        // so the result changes as soon as a list is refetched.
        Community c = find(getApplicationManager().getMyCommunities());
        if (c == null) c = find(getApplicationManager().getAllCommunities());
        if (c == null) c = find(getApplicationManager().getJoinableCommunities());
        return c;
    }

    private Community find(List<Community> list) {
        // Keys are compared ignoring case. A null list, for example one not fetched yet, or a null
        // key gives no match.
        if (list == null || communityKey == null) return null;
        for (Community c : list) {
            if (communityKey.equalsIgnoreCase(c.getCommunityKey())) return c;
        }
        return null;
    }

    private boolean isMember() {
        // Membership means presence in the cached list of the user's own communities, so it only
        // changes when that list is refetched.
        return find(getApplicationManager().getMyCommunities()) != null;
    }

    private boolean isJoinable() {
        return find(getApplicationManager().getJoinableCommunities()) != null;
    }

    //endregion

    //region Navigation

    private void openDiscussions() {
        Community community = findCommunity();
        // The row is hidden without a discussion key, but the click still checks that the
        // community can be found at tap time.
        if (community == null) return;
        DiscussionsFragment fragment = new DiscussionsFragment();
        Bundle args = new Bundle();
        args.putString("DiscussionKey", community.getDiscussionKey());
        args.putString("DiscussionName", community.getCommunityName());
        args.putBoolean("IsCommunityMember", isMember());
        args.putString("LibraryKey", community.getLibraryKey());
        fragment.setArguments(args);
        // Replaces the host's content frame and goes on the back stack, so Back returns here and
        // onResume restores the title and subtitle.
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, Constants.FRAGMENT_DISCUSSIONS).addToBackStack(null).commit();
    }

    private void openBlogs() {
        BlogsFragment fragment = new BlogsFragment();
        Bundle args = new Bundle();
        args.putString("CommunityKey", communityKey);
        fragment.setArguments(args);
        // the blog list sets no title of its own
        ActionBar bar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.setTitle(getString(R.string.CommunityBlogsLabel));
        }
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, Constants.FRAGMENT_COMMUNITY_BLOGS).addToBackStack(null).commit();
    }

    private void openMembers() {
        CommunityMembersFragment fragment = new CommunityMembersFragment();
        Bundle args = new Bundle();
        args.putString("CommunityKey", communityKey);
        fragment.setArguments(args);
        // The title is set before the member list is shown; onResume sets it back when Back
        // returns here.
        ActionBar bar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.setTitle(getString(R.string.CommunityMembersLabel));
        }
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, Constants.FRAGMENT_COMMUNITY_MEMBERS).addToBackStack(null).commit();
    }

    private void openLibrary() {
        Community community = findCommunity();
        if (community == null) return;
        // Until GetLibraryTask has found the library, the community's name is used as the title,
        // the description is null and Entries is 0.
        String name = library != null ? library.getLibraryName() : community.getCommunityName();
        Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
        intent.putExtra("Fragment", Constants.FRAGMENT_LIBRARY_ENTRIES);
        intent.putExtra("Title", name);
        intent.putExtra("LibraryKey", community.getLibraryKey());
        intent.putExtra("LibraryName", name);
        intent.putExtra("LibraryDescription", library != null ? library.getLibraryDescription() : null);
        intent.putExtra("CommunityName", community.getCommunityName());
        intent.putExtra("CommunityKey", community.getCommunityKey());
        intent.putExtra("Entries", library != null ? library.getEntryCount() : 0);
        intent.putExtra("ShowCommunity", false);
        // The library is opened in its own activity rather than in this host's content frame.
        startActivity(intent);
    }

    //endregion

    //region Tasks

    private void getLibrary() {
        Organization org = getApplicationManager().getSelectedOrg();
        // A lookup that is running is left to finish rather than doubled; a finished one is
        // replaced by a new task.
        if (getActivity() == null || org == null || (getLibraryTask != null && getLibraryTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            return;
        }
        getLibraryTask = new GetLibraryTask(getActivity());
        // The thread pool executor runs this alongside other tasks instead of queuing it behind
        // them on AsyncTask's default serial executor.
        getLibraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, org.getTenantCode(), org.getHlClientId());
    }

    private void joinOrLeave() {
        Organization org = getApplicationManager().getSelectedOrg();
        // Taps while a join or leave is running are ignored.
        if (getActivity() == null || org == null || (joinLeaveTask != null && joinLeaveTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            return;
        }
        // isMember is read now, so the task leaves if the user is currently a member and joins
        // otherwise.
        joinLeaveTask = new JoinLeaveTask(getActivity(), isMember());
        joinLeaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, org.getTenantCode(), org.getHlClientId(), communityKey);
    }

    /**
     * Finds the community's library in the library list, for its name, description and entry count.
     */
    private class GetLibraryTask extends AsyncTask<String, Void, NetworkResponse> {

        private final Context context;

        GetLibraryTask(Context context) {
            this.context = context;
        }

        @Override
        protected NetworkResponse doInBackground(String... args) {
            // args are the tenant code and client id passed by getLibrary. The whole library list
            // is fetched, and the community's entry is picked out on the main thread in
            // onPostExecute.
            return NetworkManager.getInstance().getLibraryList(context, args[0], args[1]);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            // The view may be gone by the time the lookup returns.
            if (getActivity() == null || binding == null) {
                return;
            }
            // Stops a pull-to-refresh spinner whatever the outcome.
            binding.ptrLayout.setRefreshing(false);
            Community community = findCommunity();
            if (response.success) {
                // Cleared first, so a library that no longer matches disappears from the count. If
                // the community or its library key is missing, nothing matches and library stays
                // null. If several libraries match, the last one is kept.
                library = null;
                for (Library l : (List<Library>) response.data) {
                    if (community != null && community.getLibraryKey() != null && community.getLibraryKey().equalsIgnoreCase(l.getLibraryKey())) {
                        library = l;
                    }
                }
                setUpView();
            } else if (response.message != null && response.message.equals(getString(R.string.LoginMessageInvalidCredentials))) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                // Other failures are only logged: library keeps its previous value and the page is
                // not redrawn.
                Log.e(TAG, "GetLibraryTask failed: " + response.message);
            }
        }
    }

    /**
     * Joins the community, or leaves it when the user is a member, then fetches the community lists
     * again so that the drawer and this page follow.
     */
    private class JoinLeaveTask extends AsyncTask<String, Void, NetworkResponse> {

        private final Context context;
        private final boolean leave;
        /**
         * Copied from the arguments in doInBackground, so onPostExecute refetches the lists for
         * the organization the request used, even if the selection changed in the meantime.
         */
        private String tenantCode;
        private String clientId;

        JoinLeaveTask(Context context, boolean leave) {
            this.context = context;
            this.leave = leave;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the request starts; onPostExecute asks the host activity to dismiss it.
            LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
        }

        @Override
        protected NetworkResponse doInBackground(String... args) {
            tenantCode = args[0];
            clientId = args[1];
            // args are the tenant code, client id and community key, in the order joinOrLeave
            // passes them.
            return leave ? NetworkManager.getInstance().leaveCommunity(context, args[0], args[1], args[2])
                    : NetworkManager.getInstance().joinCommunity(context, args[0], args[1], args[2]);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            // If the activity is gone, the result is dropped: no toast and no refetch.
            if (getActivity() == null) {
                return;
            }
            ((BaseActivity) getActivity()).dismissLoadingDialog();
            if (response.success) {
                Toast.makeText(context, leave ? R.string.CommunityLeft : R.string.CommunityJoined, Toast.LENGTH_SHORT).show();
                // All three lists are refetched because joining or leaving can change which of
                // them hold the community. setUpView below redraws at once from the lists already
                // cached, and the receiver redraws again when the new lists arrive.
                getApplicationManager().fetchCommunities(tenantCode, clientId, Constants.CommunityFilter.MINE);
                getApplicationManager().fetchCommunities(tenantCode, clientId, Constants.CommunityFilter.ALL);
                getApplicationManager().fetchCommunities(tenantCode, clientId, Constants.CommunityFilter.CAN_JOIN);
                setUpView();
            } else if (response.message != null && response.message.equals(getString(R.string.LoginMessageInvalidCredentials))) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "JoinLeaveTask failed: " + response.message);
                // The server's message is shown to the user as well as logged.
                Toast.makeText(context, response.message, Toast.LENGTH_LONG).show();
            }
        }
    }

    //endregion
}
