package net.rd.android.membercentric.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.OAuthMgr;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.api.RDAnalytics;
import net.rd.android.membercentric.dialog.CommunityFilterDialog;
import net.rd.android.membercentric.dialog.CommunityFilterDialogListener;
import net.rd.android.membercentric.dialog.YesNoDialog;
import net.rd.android.membercentric.dialog.YesNoDialogListener;
import net.rd.android.membercentric.fragment.AboutFragment;
import net.rd.android.membercentric.fragment.AnnouncementsFragment;
import net.rd.android.membercentric.fragment.BlogsFragment;
import net.rd.android.membercentric.fragment.CommunityFragment;
import net.rd.android.membercentric.fragment.DashboardWidgetInfoFragment;
import net.rd.android.membercentric.fragment.DiscussionsFragment;
import net.rd.android.membercentric.fragment.EventsFragment;
import net.rd.android.membercentric.fragment.EventsentialFragment;
import net.rd.android.membercentric.fragment.InboxFragment;
import net.rd.android.membercentric.fragment.LibrariesFragment;
import net.rd.android.membercentric.fragment.OrgShortcutInfoFragment;
import net.rd.android.membercentric.fragment.PeopleFragment;
import net.rd.android.membercentric.fragment.RSSFeedFragment;
import net.rd.android.membercentric.fragment.SettingsFragment;
import net.rd.android.membercentric.fragment.TwitterFeedFragment;
import net.rd.android.membercentric.fragment.UserProfileFragment;
import net.rd.android.membercentric.fragment.VolunteerFragment;
import net.rd.android.membercentric.fragment.WebviewFragment;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.CustomNavigationItem;
import net.rd.android.membercentric.model.Feed;
import net.rd.android.membercentric.model.MainMenuItem;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.room.MyOrg;
import net.rd.android.membercentric.room.MyOrgDao;
import net.rd.android.membercentric.util.Tools;
import net.rd.android.membercentric.util.ToolsKt;

/**
 * Implements CommunityFilterDialogListener so the community filter dialog opened from the
 * communities header can report the chosen filter back through onCommunityFilterSelected.
 */
public class MainActivity extends BaseActivity implements CommunityFilterDialogListener {

    private static final String TAG = "MainActivity";
    private static final String TAG_COMMUNITY_FILTER_DIALOG = "CommunityFilterDialog";

    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private static final String hasSeenPlayServicesDialogKey = "HASSEENPLAYSERVICESDIALOG";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    private CharSequence mSubtitle;
    /**
     * Stays null until the first setUpMenu call. Its backing list is mainMenu itself, so changes
     * to mainMenu and calls to adapter.insert affect the same list.
     */
    private MenuAdapter adapter;
    /**
     * Both receivers are created once in onCreate and reused for every register and unregister
     * pair in onResume and onPause.
     */
    private TenantCatalogUpdateReceiver tenantCatalogReceiver;
    private CommunitiesUpdateReceiver communitiesReceiver;

    /**
     * Captured once from the selected organization in onCreate. updateMenuCommunities uses them
     * for fetches, and logout uses clientId to unregister push after the selected organization has
     * been cleared.
     */
    private String tenantCode;
    private String clientId;
    /**
     * Used as the action bar subtitle for most screens. TenantCatalogUpdateReceiver refreshes it
     * when the catalog changes.
     */
    private String orgName;

    private String userName;
    /**
     * Ordered rows of the drawer, including section headers. A ListView position passed to
     * selectItem is an index into this list.
     */
    private ArrayList<MainMenuItem> mainMenu = new ArrayList<>();
    /**
     * Stored as an id rather than a position, so getView can still color the right row after
     * setUpMenu or updateMenuCommunities shifts positions.
     */
    private String highlightedMenuItemId = null;
    /**
     * Read per tenant in onCreate. It decides whether the profile photo in the drawer is drawn as
     * an uncropped rectangle or a cropped oval.
     */
    private boolean isCompany = false;
    /**
     * Lets the first onResume skip rebuilding the menu that onCreate has just built.
     */
    private boolean isFirstLoad = true;

    /**
     * Decides which cached community list updateMenuCommunities shows, and which list the refresh
     * action fetches. It starts as MINE and changes only through onCommunityFilterSelected.
     */
    private Constants.CommunityFilter communityFilter = Constants.CommunityFilter.MINE;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // create instance of broadcast receivers
        tenantCatalogReceiver = new TenantCatalogUpdateReceiver();
        communitiesReceiver = new CommunitiesUpdateReceiver();

        // The menu and every action depend on a selected organization. Without one, the user is
        // sent to LoaderActivity and this activity finishes; the return keeps the rest of onCreate
        // from using the null organization.
        Organization org = getAppMgr().getSelectedOrg();

        if (org == null) {
            Log.w(TAG,"Org data cannot be found; returning to base state");
            // send user back to LoaderActivity
            Intent loader = new Intent(this, LoaderActivity.class);
            // NO_HISTORY keeps LoaderActivity out of the back stack once it navigates on.
            loader.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(loader);
            finish();
            return;
        }

        tenantCode = org.getTenantCode();
        clientId = org.getHlClientId();

        // clear any pending OAuth tenant code
        PreferencesManager.clearOAuthTenantCode(this);

        // register for push notifications
        AppMgr.getInstance().registerForPush(tenantCode, null, null);

        // The toolbar must become the support action bar before setTitle and setUpActionBar call
        // getSupportActionBar; otherwise those calls would get null.
        setSupportActionBar(findViewById(R.id.toolbar));
        orgName = org.getShortName();
        mTitle = orgName;

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.nav_menu);

        // Single choice mode lets setItemChecked in selectItem mark exactly one row as checked.
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The anonymous toggle refreshes the inbox badge each time the drawer opens, so the count
        // is current whenever the menu becomes visible.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                updateUnreadItemsCount();
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Read before any row is drawn, because getView uses it for the profile photo style.
        isCompany = PreferencesManager.getUserIsCompany(this, tenantCode);
        // These fetches are started but not awaited. Communities for all three filters are
        // requested so that switching filters later can find a cached list. If the current
        // filter's list is still null, updateMenuCommunities requests it again.
        getAppMgr().fetchContacts(tenantCode, clientId);
        getAppMgr().fetchCommunities(tenantCode, clientId, Constants.CommunityFilter.ALL);
        getAppMgr().fetchCommunities(tenantCode, clientId, Constants.CommunityFilter.MINE);
        getAppMgr().fetchCommunities(tenantCode, clientId, Constants.CommunityFilter.CAN_JOIN);
        getAppMgr().ensureDefaultDashboardItems(tenantCode);
        getAppMgr().updateDashboardWidget();

        // Must run before the selection below, because selectItem indexes into mainMenu.
        setUpMenu();

        // The extra holds a menu row id. It is compared with each row's id; if none matches, no
        // row is selected and the content frame stays empty.
        String selectedItem = getIntent().getStringExtra("SelectedItem");

        if (selectedItem != null) {
            // find correct menu item and simulate selection
            for (int i = 0; i < mainMenu.size(); i++) {
                if (mainMenu.get(i).getId().equals(selectedItem)) {
                    selectItem(i);
                    break;
                }
            }

            // Removed once handled, so a later read of this same intent does not open that row
            // again.
            getIntent().removeExtra("SelectedItem");

        } else {

            // Default selection skips section headers and the profile row. For example, with rows
            // [user-profile, inbox, events], the loop passes position 0 and selects position 1,
            // the inbox.
            int itemPos = 0;

            for (MainMenuItem item : mainMenu) {
                if (item != null && item.getId() != null && !item.getId().equals("_HEADER") && !item.getId().equals("torino://current-tenant/user-profile")) {
                    selectItem(itemPos);
                    break;
                }
                itemPos++;
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // register for broadcasts
        registerReceiver(tenantCatalogReceiver, new IntentFilter("RD_MemberCentric_TenantsUpdated"));
        registerReceiver(communitiesReceiver, new IntentFilter("RD_MemberCentric_Communities"));

        // Checked again here because the selected organization can be cleared while this activity
        // is paused, for example by the logout path, which sets it to null.
        Organization org = getAppMgr().getSelectedOrg();

        if (org == null) {
            Log.w(TAG,"Org data cannot be found; returning to base state");
            // send user back to LoaderActivity
            Intent loader = new Intent(this, LoaderActivity.class);
            loader.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(loader);
            finish();
            return;
        }

        // Tags later crash reports with the tenant being viewed.
        FirebaseCrashlytics.getInstance().setCustomKey("TenantCode", org.getTenantCode());

        // save last viewed organization
        PreferencesManager.setLastViewedOrg(this, org.getTenantCode());

        // Colors the action bar with the organization's main color on every resume, so it matches
        // the organization that is currently selected.
        setUpActionBar(getSupportActionBar(), null, org.getMainColor());

        // Later resumes rebuild the menu so that changes to the data setUpMenu reads, such as the
        // My Orgs list or the logged-in display name, show up when the user returns.
        if (!isFirstLoad) {
            setUpMenu();

        } else {
            isFirstLoad = false;
        }

        // adapter can still be null here only if setUpMenu has not run.
        if (adapter != null) {
            updateUnreadItemsCount();
        }
    }

    @Override
    protected void onPause() {
        // unregister BroadcastReceiver
        unregisterReceiver(tenantCatalogReceiver);
        unregisterReceiver(communitiesReceiver);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes so the drawer toggle can update its indicator.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the hamburger indicator with the drawer's restored open or closed state once the
        // activity has been restored.
        mDrawerToggle.syncState();
    }

    /**
     * Rebuilds mainMenu from the selected organization. It expects a non-null selected
     * organization; every caller in this class checks for one first. The order of rows is: the
     * organization's own recognised items, custom navigation items, an optional News section with
     * feeds, the Tools section, an optional My Orgs section, and the widget and shortcut rows.
     * Disabled rows are then removed, and the community rows are spliced in last.
     */
    private void setUpMenu() {

        // Cleared in place rather than replaced, because the adapter keeps a reference to this
        // same list.
        mainMenu.clear();

        Organization org = getAppMgr().getSelectedOrg();

        // add main menu items based on what org has to offer
        List<MainMenuItem> orgMainMenuItems = org.getMenuItems();
        userName = PreferencesManager.getLoggedInAsDisplayName(this, org.getTenantCode());

        for (MainMenuItem orgMainMenuItem : orgMainMenuItems) {
            switch (orgMainMenuItem.getId()) {
                case "torino://current-tenant/inbox":
                    mainMenu.add(new MainMenuItem(orgMainMenuItem.getId(), orgMainMenuItem.getLabel(), R.drawable.nav_inbox));
                    break;
                case "torino://current-tenant/all-discussions":
                    mainMenu.add(new MainMenuItem(orgMainMenuItem.getId(), orgMainMenuItem.getLabel(), R.drawable.nav_chat));
                    break;
                case "torino://current-tenant/announcements":
                    // Announcements is the only organization item that keeps its data. selectItem
                    // passes that data to AnnouncementsFragment as typeKeys.
                    mainMenu.add(new MainMenuItem(orgMainMenuItem.getId(), orgMainMenuItem.getLabel(), orgMainMenuItem.getData(), R.drawable.nav_megaphone));
                    break;
                case "torino://current-tenant/people":
                    mainMenu.add(new MainMenuItem(orgMainMenuItem.getId(), orgMainMenuItem.getLabel(), R.drawable.nav_users2));
                    break;
                // The profile row shows the logged-in display name, or a generic label if that
                // name is empty. Its icon is 0 because getView draws this row as the photo header
                // instead of as an icon row.
                case "torino://current-tenant/user-profile":
                    String profileLabel;
                    if (!TextUtils.isEmpty(userName)) {
                        profileLabel = userName;
                    } else {
                        profileLabel = getString(R.string.MainMenuProfileLabel);
                    }
                    mainMenu.add(new MainMenuItem("torino://current-tenant/user-profile", profileLabel, 0));
                    break;
                case "torino://current-tenant/events":
                    mainMenu.add(new MainMenuItem(orgMainMenuItem.getId(), orgMainMenuItem.getLabel(), R.drawable.nav_calendar));
                    break;
                case "torino://current-tenant/blog":
                    mainMenu.add(new MainMenuItem(orgMainMenuItem.getId(), orgMainMenuItem.getLabel(), R.drawable.nav_browser));
                    break;
                case "torino://current-tenant/volunteer":
                    mainMenu.add(new MainMenuItem(orgMainMenuItem.getId(), orgMainMenuItem.getLabel(), R.drawable.nav_hand));
                    // Besides adding the row, this stores the volunteer label on the Organization
                    // object.
                    org.setVolunteerLabel(orgMainMenuItem.getLabel());  // capture the volunteer label
                    break;
                case "torino://current-tenant/library":
                    mainMenu.add(new MainMenuItem(orgMainMenuItem.getId(), orgMainMenuItem.getLabel(), R.drawable.nav_book));
                    break;
                case "torino://current-tenant/launch/eventsential":
                    // The Eventsential row appears only when the organization has a package id;
                    // selectItem needs that id to look for the installed app.
                    if (!TextUtils.isEmpty(org.getEsPackageId()))
                        mainMenu.add(new MainMenuItem(orgMainMenuItem.getId(), orgMainMenuItem.getLabel(), R.drawable.nav_bank));
                    break;
                default:
                    break;
            }
        }

        // check for custom navigation items for this org; if found, add them
        ArrayList<CustomNavigationItem> customNavItems = org.getCustomNavigationItems();

        for (int i = 0; i < customNavItems.size(); i++) {

            CustomNavigationItem item = customNavItems.get(i);

            if (item != null) {
                mainMenu.add(new MainMenuItem(
                        "custom_" + i,
                        item.getLabel(),
                        getResources().getIdentifier(item.getIcon(), "drawable", getPackageName())
                ));
            }
        }

        // check for feeds for this org; if found, add them
        List<Feed> feeds = org.getFeeds();
        // A single counter numbers both twitter and rss rows, so every feed row gets a unique id.
        // For example, feeds [twitter, rss, twitter] become twitter0, rss1 and twitter2. Feeds of
        // any other type are skipped and do not use up a number.
        int feedsFound = 0;

        if (!feeds.isEmpty()) {

            // This header's label also serves as the anchor that updateMenuCommunities searches
            // for when it inserts the community rows.
            mainMenu.add(new MainMenuItem("_HEADER", getString(R.string.MainMenuNewsLabel), null, 0));

            for (Feed f : feeds) {
                if (f.getType().equals("twitter")) {
                    mainMenu.add(new MainMenuItem("torino://current-tenant/twitter" + feedsFound, f.getName(), f, R.drawable.nav_soc_twitter));
                    feedsFound++;
                } else if (f.getType().equals("rss")) {
                    mainMenu.add(new MainMenuItem("torino://current-tenant/rss" + feedsFound, f.getName(), f, R.drawable.nav_newspaper));
                    feedsFound++;
                }
            }
        }

        // now add standard menu items
        mainMenu.add(new MainMenuItem("_HEADER", getString(R.string.MainMenuToolsLabel), null, 0));

        // View Site is offered only when the organization has a community URL, which selectItem
        // opens.
        if (!TextUtils.isEmpty(org.getCommunityUrl())) {
            mainMenu.add(new MainMenuItem("torino://current-tenant/view-site", getString(R.string.MainMenuViewSiteLabel), R.drawable.nav_globe));
        }

        mainMenu.add(new MainMenuItem("torino://current-tenant/about", getString(R.string.MainMenuHelpLabel), R.drawable.nav_question));
        mainMenu.add(new MainMenuItem("torino://current-tenant/settings", getString(R.string.MainMenuSettingsLabel), R.drawable.nav_gear));
        mainMenu.add(new MainMenuItem("torino://current-tenant/refresh", getString(R.string.MainMenuRefreshLabel), R.drawable.nav_repeat));
        mainMenu.add(new MainMenuItem("torino://current-tenant/logout", getString(R.string.MainMenuLogoutLabel), R.drawable.nav_logout));

        // Only non-branded builds list the user's saved organizations from the local database. The
        // current tenant gets the my-org-selected id and a marked icon, and the others get
        // my-org-unselected. Both keep the MyOrg object as data for logos and for switching.
        if (!getAppMgr().isBrandedVersion()) {
            // not a branded app, show user's organization list
            mainMenu.add(new MainMenuItem("_HEADER", getString(R.string.MainMenuMyOrgsLabel), null, 0));

            MyOrgDao myOrgDao = getAppMgr().getUserDataDb().myOrgDao();
            List<MyOrg> myOrgs = myOrgDao.getAll();

            for (MyOrg myOrg : myOrgs) {
                if (org.getTenantCode().equals(myOrg.getTenantCode())) {
                    mainMenu.add(new MainMenuItem("my-org-selected", myOrg.getLongName(), myOrg, R.drawable.nav_selected));
                } else {
                    mainMenu.add(new MainMenuItem("my-org-unselected", myOrg.getLongName(), myOrg, R.drawable.nav_empty));
                }
            }

            // add button to add an additional organization to My Orgs
            mainMenu.add(new MainMenuItem("my-org-add", getString(R.string.MainMenuMyOrgsAddLabel), 0, R.drawable.nav_add));
        }

        // add button to access dashboard widget info screen
        mainMenu.add(new MainMenuItem("dashboard-widget", getString(R.string.MainMenuDashboardWidgetLabel), null, 0));

        // if device supports it, app is not branded, and org purchase level matches, add option to setup Launcher shortcut
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !getAppMgr().isBrandedVersion() && org.getPurchaseLevel() == 4000) {
            mainMenu.add(new MainMenuItem("org-shortcut", getString(R.string.MainMenuOrgShorcutLabel), null, 0));
        }

        // check for disabled menu items for this org; if found, remove them
        ArrayList<String> disabledItems = org.getDisabledMenuItems();

        ArrayList<MainMenuItem> disabledMenuItems = new ArrayList<>();

        for (MainMenuItem item : mainMenu) {
            String itemId = item.getId();
            // The first four checks compare the row id ignoring case and the rest compare exactly.
            // In all eight cases the disabled list must contain the exact lowercase id for the row
            // to be removed.
            if (itemId.equalsIgnoreCase("torino://current-tenant/announcements") && disabledItems.contains("torino://current-tenant/announcements")
                    || itemId.equalsIgnoreCase("torino://current-tenant/blog") && disabledItems.contains("torino://current-tenant/blog")
                    || itemId.equalsIgnoreCase("torino://current-tenant/events") && disabledItems.contains("torino://current-tenant/events")
                    || itemId.equalsIgnoreCase("torino://current-tenant/inbox") && disabledItems.contains("torino://current-tenant/inbox")
                    || itemId.equals("torino://current-tenant/library") && disabledItems.contains("torino://current-tenant/library")
                    || itemId.equals("torino://current-tenant/people") && disabledItems.contains("torino://current-tenant/people")
                    || itemId.equals("torino://current-tenant/user-profile") && disabledItems.contains("torino://current-tenant/user-profile")
                    || itemId.equals("torino://current-tenant/volunteer") && disabledItems.contains("torino://current-tenant/volunteer")) {
                disabledMenuItems.add(item);
            }
        }

        mainMenu.removeAll(disabledMenuItems);

        // The adapter is created only once. Later rebuilds changed the shared list in place, so
        // notifying the adapter is enough.
        if (adapter == null) {

            // initialize adapter and set to the list
            adapter = new MenuAdapter(this, mainMenu);
            mDrawerList.setAdapter(adapter);

        } else {

            // adapter already initialized
            adapter.notifyDataSetChanged();
        }

        // adds community menu items to adapter
        // needs to come after adding to adapter originally for functional reasons
        updateMenuCommunities(false);

        // set the item click listener
        mDrawerList.setOnItemClickListener((parent, v, position, id) -> selectItem(position));
    }

    /**
     * Dispatches on the id of the row at position. Most branches set the title and replace the
     * fragment in content_frame, while some start activities, apps or dialogs. After the dispatch,
     * a row that keeps highlightMenuItem true becomes the highlighted row, and the drawer closes.
     * An exception during the dispatch is logged and returns before the highlight and the drawer
     * close, and the org-switch branch also returns early.
     */
    private void selectItem(int position) {

        // check organization right off the bat, then exit if not found
        Organization org = getAppMgr().getSelectedOrg();
        if (org == null)
            return;

        // Rows that do not open a screen here (refresh, logout, the My Orgs rows and add) set this
        // to false, so the previous screen's row stays highlighted.
        boolean highlightMenuItem = true;
        String itemId = "";

        // The outer try also catches an out-of-range position, which mainMenu.get would throw.
        try
        {
            MainMenuItem mainMenuItem = mainMenu.get(position);
            if (mainMenuItem == null) {
                Log.e(TAG, "Couldn't load menu item");
                return;
            }

            itemId = mainMenuItem.getId();

            if (itemId.equals("torino://current-tenant/user-profile")) {
                if (!getAppMgr().getUseFakeData())
                {
                    // In fake-data mode the title shows a generated name instead of the row label.
                    setTitle(mainMenuItem.getLabel(), orgName);
                } else
                {
                    setTitle(Tools.getFakeUserName(), orgName);
                }

                Fragment myContact = new UserProfileFragment();
                Bundle args = new Bundle();
                args.putString("ContactKey", "");
                myContact.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, myContact, "UserProfileFragment").commit();
            } else if (itemId.equals("torino://current-tenant/inbox")) {
                setTitle(mainMenuItem.getLabel(), orgName);
                Fragment inbox = new InboxFragment();

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, inbox, "UserProfileFragment").commit();
            } else if (itemId.equals("torino://current-tenant/all-discussions")) {
                setTitle(getString(R.string.DiscussionsActivityLabel), getString(R.string.DiscussionsHeaderAllCommunities));

                Fragment allDiscussions = new DiscussionsFragment();
                Bundle args = new Bundle();
                // The key all together with the All Communities header asks DiscussionsFragment
                // for discussions from all communities.
                args.putString("DiscussionKey", "all");
                args.putString("DiscussionName", getString(R.string.DiscussionsHeaderAllCommunities));
                allDiscussions.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, allDiscussions, "DiscussionsFragment").commit();
            } else if (itemId.equals("torino://current-tenant/people")) {
                setTitle(mainMenuItem.getLabel(), orgName);
                Fragment people = new PeopleFragment();

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, people, "PeopleFragment").commit();
            } else if (itemId.equals("torino://current-tenant/events")) {
                setTitle(mainMenuItem.getLabel(), orgName);
                Fragment events = new EventsFragment();

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, events, "EventsFragment").commit();
            } else if (itemId.equals("torino://current-tenant/announcements")) {
                setTitle(mainMenuItem.getLabel(), orgName);
                Fragment announcements = new AnnouncementsFragment();
                Bundle args = new Bundle();
                // The data stored on the announcements row in setUpMenu is expected to be a
                // String; a different type would throw ClassCastException, which the outer catch
                // logs.
                args.putString("typeKeys", (String)mainMenuItem.getData());
                announcements.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, announcements, "AnnouncementsFragment").commit();
            } else if (itemId.contains("torino://current-tenant/twitter")) {
                try
                {
                    setTitle(mainMenuItem.getLabel(), orgName);
                    Feed feed = (Feed)mainMenuItem.getData();
                    Fragment fragment = new TwitterFeedFragment();
                    Bundle args = new Bundle();
                    args.putString("URL", feed.getUrl());
                    args.putString("Name", feed.getName());
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "TwitterFeedFragment").commit();
                } catch (Exception ex) {
                    // something went wrong; notify the user
                    Toast.makeText(this, getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
                }
            } else if (itemId.contains("torino://current-tenant/rss")) {
                try
                {
                    setTitle(mainMenuItem.getLabel(), orgName);
                    Feed feed = (Feed)mainMenuItem.getData();
                    Fragment fragment = new RSSFeedFragment();
                    Bundle args = new Bundle();
                    args.putString("URL", feed.getUrl());
                    args.putString("Name", feed.getName());
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "RSSFeedFragment").commit();
                } catch (Exception ex) {
                    // something went wrong; notify the user
                    Toast.makeText(this, getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
                }
            } else if (itemId.equals("torino://current-tenant/library")) {
                try
                {
                    setTitle(mainMenuItem.getLabel(), orgName);
                    Fragment fragment = new LibrariesFragment();

                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "LibrariesFragment").commit();
                } catch (Exception ex) {
                    // something went wrong; notify the user
                    Toast.makeText(this, getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
                }
            } else if (itemId.equals("torino://current-tenant/blog")) {
                try
                {
                    setTitle(mainMenuItem.getLabel(), orgName);
                    Fragment fragment = new BlogsFragment();

                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "BlogsFragment").commit();
                } catch (Exception ex) {
                    // something went wrong; notify the user
                    Toast.makeText(this, getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
                }
            } else if (itemId.equals("torino://current-tenant/volunteer")) {
                try
                {
                    setTitle(mainMenuItem.getLabel(), orgName);
                    Fragment fragment = new VolunteerFragment();

                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "VolunteerFragment").commit();
                } catch (Exception ex) {
                    // something went wrong; notify the user
                    Toast.makeText(this, getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
                }
            } else if (itemId.equals("torino://current-tenant/launch/eventsential")) {
                // verify eventsential is actually installed on the device first
                boolean eventsentialFound = false;

                try {
                    List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
                    for (PackageInfo packageInfo : packages) {
                        if (packageInfo.packageName.equals(org.getEsPackageId())) {
                            eventsentialFound = true;
                            break;
                        }
                    }

                } catch (Exception ex) {
                    Log.e(TAG, "Exception caught while attempting to search for Eventsential on the device: " + ex.getMessage());
                }

                if (eventsentialFound) {

                    String appName = org.getEsAppName();
                    String launchPackage = org.getEsPackageId();
                    Long tenantId = org.getEsOrgId();

                    try {

                        Intent i = getPackageManager().getLaunchIntentForPackage(launchPackage);

                        if (i != null) {
                            i.setAction(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_LAUNCHER);
                            // NEW_TASK together with MULTIPLE_TASK starts the other app in a task
                            // of its own instead of on top of this one.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                            // The tenant id extra is added only when the id is positive.
                            if (tenantId > 0)
                                i.putExtra("TenantId", tenantId);

                            startActivity(i);

                        } else {
                            // A missing launch intent is thrown as an exception so that it reaches
                            // the same log and toast handling as any other launch failure.
                            throw new UnsupportedOperationException("No launch intent for package id " + launchPackage);
                        }

                    } catch (Exception ex) {

                        Log.e(TAG, "Unable to launch Eventsential: " + ex.getMessage());

                        // When the exception has no message, the log line above carries no detail,
                        // so the stack trace is printed as well.
                        if (ex.getMessage() == null)
                            ex.printStackTrace();

                        // The [AppName] placeholder in the string resource is replaced with the
                        // organization's Eventsential app name.
                        String errorMessage = getResources().getString(R.string.ErrorUnableToLaunchEventsential).replace("[AppName]", appName);
                        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Eventsential is not installed; open the inline view instead
                    setTitle(mainMenuItem.getLabel(), orgName);
                    Fragment fragment = new EventsentialFragment();

                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "EventsentialFragment").commit();
                }
            } else if (itemId.equals("torino://current-tenant/view-site")) {
                // Hands the community URL to the inherited openWebResource, with the row label as
                // the title.
                openWebResource(org, org.getCommunityUrl(), mainMenuItem.getLabel());
            } else if (itemId.startsWith("custom")) {
                // Finds the URL by the row's label. If nothing is found the user sees a toast and
                // no screen opens, but the row is still highlighted.
                String customNavUrl = org.getCustomNavUrlByLabel(mainMenuItem.getLabel());
                if (!TextUtils.isEmpty(customNavUrl))
                {
                    openWebResource(org, customNavUrl, mainMenuItem.getLabel());
                } else
                {
                    Toast.makeText(this, getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
                }
            } else if (itemId.equals("torino://current-tenant/about")) {
                setTitle(mainMenuItem.getLabel(), orgName);
                Fragment about = new AboutFragment();

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, about, "AboutFragment").commit();
            } else if (itemId.startsWith("torino://current-tenant/community-")) {
                setTitle(getString(R.string.CommunitiesActivityLabel), mainMenuItem.getLabel());

                String communityKey = itemId.replace("torino://current-tenant/community-", "");

                Fragment communityFragment = new CommunityFragment();
                Bundle args = new Bundle();
                args.putString("CommunityKey", communityKey);
                args.putString("CommunityName", mainMenuItem.getLabel());
                communityFragment.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, communityFragment, "CommunityFragment").commit();
            } else if (itemId.equals("torino://current-tenant/settings")) {
                setTitle(mainMenuItem.getLabel(), orgName);
                SettingsFragment settings = new SettingsFragment();

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settings, "SettingsFragment").commit();
            } else if (itemId.equals("torino://current-tenant/refresh")) {
                // Refresh asks for confirmation first. Both handlers find the dialog by the same
                // YesNoDialog tag that show uses, and remove it with commitAllowingStateLoss so
                // the removal does not throw if the state has already been saved.
                highlightMenuItem = false;

                // warn user before committing to this action
                YesNoDialog dialog = YesNoDialog.newInstance(this, 0, getString(R.string.DialogMessageResyncWarningTitle), getString(R.string.DialogMessageResyncWarning), getString(android.R.string.yes), getString(android.R.string.no));

                dialog.setYesNoDialogListener(new YesNoDialogListener() {
                    @Override
                    public void onPositiveActionSelected() {
                        YesNoDialog dialog = (YesNoDialog)getSupportFragmentManager().findFragmentByTag("YesNoDialog");
                        if (dialog != null && dialog.getActivity() != null) {
                            FragmentManager fragmentMgr = dialog.getActivity().getSupportFragmentManager();
                            fragmentMgr.beginTransaction().remove(dialog).commitAllowingStateLoss();
                        }

                        // A confirmed refresh fetches the tenant catalog, the user profile
                        // (passing true) and the communities for the current filter, using the
                        // organization that was selected when the row was tapped.
                        getAppMgr().fetchTenantCatalog();
                        getAppMgr().fetchUserProfile(org.getTenantCode(), org.getHlClientId(), true);
                        getAppMgr().fetchCommunities(org.getTenantCode(), org.getHlClientId(), communityFilter);
                    }

                    @Override
                    public void onNegativeActionSelected() {
                        YesNoDialog dialog = (YesNoDialog)getSupportFragmentManager().findFragmentByTag("YesNoDialog");
                        if (dialog != null && dialog.getActivity() != null) {
                            FragmentManager fragmentMgr = dialog.getActivity().getSupportFragmentManager();
                            fragmentMgr.beginTransaction().remove(dialog).commitAllowingStateLoss();
                        }
                    }
                });

                dialog.show(getSupportFragmentManager(), "YesNoDialog");
            } else if (itemId.equals("torino://current-tenant/logout")) {
                // The order of the logout steps matters. The tenant code is read first, because
                // setSelectedOrg(null) below drops the organization, and unregisterForPush still
                // needs the code along with the clientId field saved in onCreate.
                highlightMenuItem = false;

                // retrieve tenant code from selected org before losing it
                String tenantCode = org.getTenantCode();

                // finish tracking session in Analytics
                RDAnalytics.getInstance().endSession(this);

                // attempt to remove from user's Orgs list, if it's in there
                MyOrgDao myOrgDao = getAppMgr().getUserDataDb().myOrgDao();
                // Removing the organization from the saved list before the My Orgs check below
                // means it is not counted as an organization the user can still switch to.
                MyOrg matchingOrg = myOrgDao.get(tenantCode);

                if (matchingOrg != null) {
                    myOrgDao.delete(matchingOrg);
                }

                getAppMgr().removeDynamicShortcut(tenantCode);

                // unregister this device from push notifications for this org
                // because of this, MUST still have a reference to this tenant code
                getAppMgr().unregisterForPush(tenantCode, clientId);

                // clear cached data for this tenant
                PreferencesManager.clearCachedData(this, tenantCode);

                // clear cached data in NetworkManager as well
                NetworkManager.getInstance().clearAllCachedData(tenantCode);

                // clear cached tenant data from memory
                getAppMgr().destroyAllCachedTenantData();

                // clear reference to the selected org in memory
                getAppMgr().setSelectedOrg(null);

                // for OAuth users, the user must also be logged out of the community site via the browser
                try {
                    // OAuth tenants, which have a client id, also open a logout page in the
                    // browser for the community site. The return then skips the navigation below.
                    // If building or opening that page fails, the error is logged and the normal
                    // navigation runs instead.
                    if (!TextUtils.isEmpty(org.getHlClientId())) {
                        final String purgeUrl = ToolsKt.INSTANCE.buildCommunityUrl(org.getCommunityUrl(), null, false);
                        final Uri logoutUri = OAuthMgr.Companion.getInstance().generateLogoutUri(purgeUrl);
                        final Intent logoutIntent = new Intent(Intent.ACTION_VIEW, logoutUri);

                        startActivity(logoutIntent);

                        // finish all activities in this task
                        finishAffinity();

                        // return so the remaining code does not get processed
                        return;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Failed to open OAuth logout page: " + ex.getMessage());
                }

                // Non-branded builds go to organization selection if saved organizations remain,
                // or to organization search with NoAutoLogin if none do. Branded builds go to the
                // login screen for this tenant. NEW_TASK together with CLEAR_TASK starts the new
                // screen in a fresh, empty task.
                if (!getAppMgr().isBrandedVersion()) {

                    // on non-branded versions, behavior depends on whether user has any other orgs in their Orgs list

                    List<MyOrg> myOrgs = myOrgDao.getAll();

                    if (myOrgs != null && !myOrgs.isEmpty()) {

                        // if user has other orgs in the list, show OrgForceSelectionActivity
                        Intent orgSelection = new Intent(this, OrgForceSelectionActivity.class);
                        orgSelection.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(orgSelection);

                    } else {

                        // if user has no other org in their list, show OrgSearchActivity
                        Intent orgSearch = new Intent(this, OrgSearchActivity.class);
                        orgSearch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        orgSearch.putExtra("NoAutoLogin", true);
                        startActivity(orgSearch);
                    }

                } else {

                    // user signed out of this organization, send back to login screen
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("TenantCode", tenantCode);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                // Finishes this activity and the others below it in the task, so that Back cannot
                // return to screens of the logged-out tenant.
                finishAffinity();

            } else if (itemId.equals("my-org-selected")) {
                // "selected" organization in the menu does not offer any actions when tapped
                // override the isChecked attribute so it doesn't stay highlighted
                highlightMenuItem = false;
            } else if (itemId.equals("my-org-unselected")) {
                // Switching organizations needs the MyOrg stored on the row and the matching
                // Organization from the master list. It ends the current analytics session,
                // selects the new organization, starts a new session, opens a new MainActivity in
                // its own task and finishes this one.
                highlightMenuItem = false;

                try {
                    MyOrg selectedOrg = (MyOrg)mainMenuItem.getData();
                    if (selectedOrg != null) {
                        Organization switchOrg = getAppMgr().getOrg(selectedOrg.getTenantCode());

                        if (switchOrg != null) {
                            // finish off current tracking session in Analytics
                            RDAnalytics.getInstance().endSession(this);

                            // change selected org
                            Log.d(TAG, "Attempting to switch to " + switchOrg.getShortName());
                            getAppMgr().setSelectedOrg(switchOrg);

                            // begin new tracking session in Analytics using new org
                            RDAnalytics.getInstance().startSession(this);

                            // restart MainActivity so main menu will get populated
                            Intent mainActivity = new Intent(this, MainActivity.class);
                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            startActivity(mainActivity);

                            // finish this instance cleanly
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // On API 21 and above, finishAndRemoveTask also removes this task
                                // from the recent tasks list, so the old organization's screen is
                                // not left in the task switcher.
                                finishAndRemoveTask();
                            } else {
                                finishAffinity();
                            }

                        } else {
                            Log.e(TAG, "Could not find organization " + selectedOrg.getTenantCode() + " in master list");
                        }
                        // Returns without closing the drawer, both when this activity is finishing
                        // and when the organization was not found.
                        return;
                    } else {
                        Log.e(TAG, "Could not retrieve organization data from menu item tag");
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Failed to load organization: " + ex.getMessage());
                }
            } else if (itemId.equals("my-org-add")) {
                // Adding an organization opens a separate activity. When the user returns,
                // onResume rebuilds the menu, so a newly added organization appears in the list.
                highlightMenuItem = false;

                // open activity to allow user to add additional organizations
                Intent orgAdd = new Intent(this, OrgAddActivity.class);
                startActivity(orgAdd);

            } else if (itemId.equals("dashboard-widget")) {
                setTitle(mainMenuItem.getLabel(), orgName);
                Fragment fragment = new DashboardWidgetInfoFragment();

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "DashboardWidgetInfoFragment").commit();

            } else if (itemId.equals("org-shortcut")) {
                setTitle(mainMenuItem.getLabel(), orgName);
                Fragment fragment = new OrgShortcutInfoFragment();

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "OrgShortcutInfoFragment").commit();
            }
        }
        catch (Exception e) {
            // Returning here skips the highlight and leaves the drawer open.
            Log.e(TAG, "Exception thrown when attempting to load menu item: " + e.getMessage());
            return;
        }

        try {

            if (highlightMenuItem) {
                // this code highlights the selected menu item
                highlightedMenuItemId = itemId;
                mDrawerList.setItemChecked(position, true);
                adapter.notifyDataSetChanged();
                mDrawerList.refreshDrawableState();
            }

            // close the drawer
            mDrawerLayout.closeDrawer(mDrawerList);
        } catch (Exception e) {
            Log.e(TAG, "Exception thrown when attempting to load menu item: " + e.getMessage());
        }
    }

    /**
     * Replaces the community section with the list for the current filter. userInitiated is true
     * only when the user has just changed the filter, and it decides whether a loading toast is
     * shown.
     */
    public void updateMenuCommunities(boolean userInitiated)
    {
        // Before the first setUpMenu call there is no adapter to insert into; setUpMenu calls this
        // method again once the adapter exists.
        if (adapter == null)
            return;

        List<Community> communities;
        String communitiesHeaderString;

        // Any filter value other than MINE or CAN_JOIN shows all communities.
        if (communityFilter == Constants.CommunityFilter.MINE) {
            communities = getAppMgr().getMyCommunities();
            communitiesHeaderString = getString(R.string.CommunityFilterDialogMine);
        } else if (communityFilter == Constants.CommunityFilter.CAN_JOIN) {
            communities = getAppMgr().getJoinableCommunities();
            communitiesHeaderString = getString(R.string.CommunityFilterDialogCanJoin);
        } else {
            communities = getAppMgr().getAllCommunities();
            communitiesHeaderString = getString(R.string.CommunityFilterDialogAll);
        }

        // The old community header and rows are collected and then removed in one step. This
        // happens even when the new list is not loaded yet, so rows from the previous filter never
        // stay under the new filter's header.
        ArrayList<MainMenuItem> communityMenuItems = new ArrayList<>();
        ListIterator<MainMenuItem> mainMenuIterator = mainMenu.listIterator();

        while(mainMenuIterator.hasNext()) {
            MainMenuItem item = mainMenuIterator.next();
            if (item.getId().equals("_COMMUNITIES_HEADER") || item.getId().startsWith("torino://current-tenant/community-")) {
                communityMenuItems.add(item);
            }
        }

        // remove all existing Communities menu items
        mainMenu.removeAll(communityMenuItems);

        // A null list means the data for this filter has not loaded yet, while an empty list still
        // gets a header with no rows under it. CommunitiesUpdateReceiver calls this method again
        // when a communities broadcast arrives.
        if (communities == null) {
            getAppMgr().fetchCommunities(tenantCode, clientId, communityFilter);

            if (userInitiated)
            {
                Toast.makeText(this, R.string.DialogMessageLoadingCommunities, Toast.LENGTH_SHORT).show();
            }

            return;
        }

        // Ends as the index of the News header plus one. For example, with News at index 3 the
        // loop counts indexes 0 to 3 and stops at 4.
        int firstMenuItemFound = 0;
        boolean headerFound = false;
        ListIterator<MainMenuItem> iterator = mainMenu.listIterator();
        while (iterator.hasNext() && !headerFound)
        {
            MainMenuItem item = iterator.next();
            if (item.getId().equals("_HEADER") && item.getLabel().equals(getString(R.string.MainMenuNewsLabel))) {
                firstMenuItemFound++;
                headerFound = true;
            } else {
                firstMenuItemFound++;
            }
        }

        // When there is no News header, the count restarts at 1 and advances past every row that
        // is not the Tools header, so it ends as the index of the Tools header plus one.
        if (!headerFound)
        {
            // failed to find News header, look for Tools instead
            firstMenuItemFound = 1;
            ListIterator<MainMenuItem> iterator2 = mainMenu.listIterator();
            while (iterator2.hasNext() && !headerFound)
            {
                MainMenuItem item = iterator2.next();
                if (item.getId().equals("_HEADER") && item.getLabel().equals(getString(R.string.MainMenuToolsLabel))) {
                    headerFound = true;
                } else {
                    firstMenuItemFound++;
                }
            }
        }

        if (firstMenuItemFound > 0)
        {
            // insert Communities header into main menu list
            adapter.insert(new MainMenuItem("_COMMUNITIES_HEADER", communitiesHeaderString, 0, 0), firstMenuItemFound - 1);

            int communityPos = 0;
            for (Community community : communities)
            {
                String communityKey = community.getCommunityKey();
                String communityName = community.getCommunityName();
                adapter.insert(new MainMenuItem("torino://current-tenant/community-" + communityKey, communityName, R.drawable.nav_users3), firstMenuItemFound + communityPos);

                communityPos++;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * An inner class, so it can reach this activity's members. When the tenant catalog changes, it
     * recolors the action bar, refreshes the subtitle name and rebuilds the whole menu, but only
     * while an organization is selected.
     */
    public class TenantCatalogUpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Organization org = getAppMgr().getSelectedOrg();
            if (org != null)
            {
                setUpActionBar(getSupportActionBar(), null, org.getMainColor());
                orgName = org.getShortName();
                setUpMenu();
            }
        }
    }

    /**
     * Re-inserts the community rows when communities arrive. It passes false, so no loading toast
     * is shown for updates the user did not start.
     */
    public class CommunitiesUpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateMenuCommunities(false);
        }
    }

    /**
     * Renders all kinds of rows with a single layout that holds three sections: a profile photo
     * header, an ordinary icon row and a section header. Each row shows exactly one of them.
     */
    private class MenuAdapter extends ArrayAdapter<MainMenuItem> {

        private Context context;
        /**
         * Set by updateUnreadItemsCount; only the inbox row shows it, and only when it is above
         * zero.
         */
        public int unreadItems = 0;

        public MenuAdapter(Context context, List<MainMenuItem> objects) {
            super(context, R.layout.navigation_menu_item, objects);
            this.context = context;
        }

        /**
         * Section headers and rows without an id are not enabled, so ListView does not deliver
         * clicks for them to selectItem.
         */
        @Override
        public boolean isEnabled(int position) {
            MainMenuItem menuItem = getItem(position);
            return (menuItem != null && menuItem.getId() != null && (!menuItem.getId().equals("_HEADER") && !menuItem.getId().equals("_COMMUNITIES_HEADER")));
        }

        /**
         * Views are recycled, so every branch sets the visibility of all three sections, and the
         * icon row branch resets the color filter, badge, logo and text color that an earlier row
         * may have set.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            MainMenuItem menuItem = getItem(position);
            Organization org = getAppMgr().getSelectedOrg();

            if (v == null) {
                LayoutInflater inflater = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                v = inflater.inflate(R.layout.navigation_menu_item, parent, false);
            }

            LinearLayout content = v.findViewById(R.id.content);
            LinearLayout header = v.findViewById(R.id.header);
            TextView label = v.findViewById(R.id.label);
            ImageView icon = v.findViewById(R.id.icon);
            TextView unreadBadge = v.findViewById(R.id.badgeLabel);
            TextView headerTitle = v.findViewById(R.id.headerTitle);
            ImageView orgLogoImage = v.findViewById(R.id.orgLogo);
            ImageView filterButton = v.findViewById(R.id.filterButton);

            FrameLayout hero = v.findViewById(R.id.hero);
            RoundedImageView heroPhoto = v.findViewById(R.id.heroPhoto);
            TextView heroTitle = v.findViewById(R.id.heroTitle);
            TextView heroSubtitle = v.findViewById(R.id.heroSubtitle);

            if (menuItem != null)
                v.setTag(menuItem.getId());
            else
                v.setTag(null);

            // The profile row reads the photo URL and the display name for the current tenant from
            // preferences instead of using the row label. An empty URL, or the literal text null,
            // falls back to the placeholder image.
            if (menuItem.getId().equals("torino://current-tenant/user-profile")) {
                hero.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                header.setVisibility(View.GONE);

                // load user photo
                String photoUrl = PreferencesManager.getLoggedInAsPhoto(context, org.getTenantCode());
                if (!TextUtils.isEmpty(photoUrl) && !photoUrl.equals("null")) {
                    // Company profiles show the whole uncropped image as a rectangle, while
                    // personal profiles are cropped into an oval.
                    if (isCompany) {
                        heroPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        heroPhoto.setOval(false);
                    } else {
                        heroPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        heroPhoto.setOval(true);
                    }
                    Picasso.with(context).load(photoUrl).placeholder(R.drawable.nophoto).into(heroPhoto);

                } else {
                    heroPhoto.setImageResource(R.drawable.nophoto);
                }

                hero.setBackgroundColor(org.getMainColor());
                heroTitle.setText(PreferencesManager.getLoggedInAsDisplayName(context, org.getTenantCode()));
                heroSubtitle.setText(org.getShortName());

            } else if (menuItem.getId().equals("_HEADER")) {
                hero.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                header.setVisibility(View.VISIBLE);

                headerTitle.setText(menuItem.getLabel());
                filterButton.setVisibility(View.GONE);
            } else if (menuItem.getId().equals("_COMMUNITIES_HEADER")) {
                hero.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                header.setVisibility(View.VISIBLE);

                headerTitle.setText(menuItem.getLabel());
                // Only the communities header shows the filter button, which opens the filter
                // dialog; the plain header branch above hides it again on recycled views.
                filterButton.setVisibility(View.VISIBLE);
                filterButton.setOnClickListener(button -> displayCommunityFilterDialog());
            } else {
                hero.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                header.setVisibility(View.GONE);

                label.setText(menuItem.getLabel());
                icon.setImageResource(menuItem.getIconResource());

                // the menu item for the selected screen should be highlighted; otherwise, ensure all others are not
                if (menuItem.getId().equals(highlightedMenuItemId))
                    icon.setColorFilter(org.getHighlightColor(), PorterDuff.Mode.SRC_ATOP);
                else if (menuItem.getId().equals("my-org-selected")) {
                    icon.setColorFilter(org.getMainColor(), PorterDuff.Mode.SRC_ATOP);
                } else
                    icon.setColorFilter(null);

                // show or hide unread message badge for inbox
                if (menuItem.getId().equals("torino://current-tenant/inbox") && unreadItems > 0) {
                    unreadBadge.setVisibility(View.VISIBLE);
                    unreadBadge.getBackground().setColorFilter(org.getMainColor(), PorterDuff.Mode.SRC_ATOP);
                    unreadBadge.setText(String.valueOf(unreadItems));
                } else
                    unreadBadge.setVisibility(View.GONE);

                // for users' other organizations, show company logo if one is found
                if (menuItem.getId().equals("my-org-unselected") || menuItem.getId().equals("my-org-selected")) {
                    try {
                        MyOrg myOrg = (MyOrg)menuItem.getData();
                        if (myOrg != null && !TextUtils.isEmpty(myOrg.getLogoUrl())) {
                            orgLogoImage.setVisibility(View.VISIBLE);
                            Picasso.with(context).load(myOrg.getLogoUrl()).into(orgLogoImage);
                        } else {
                            orgLogoImage.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Failed to retrieve organization object for " + menuItem.getLabel() + " from list adapter: " + ex.getMessage());
                        orgLogoImage.setVisibility(View.GONE);
                    }
                } else {
                    orgLogoImage.setVisibility(View.GONE);
                }

                // the text for the selected menu item should be highlighted; otherwise, ensure it's not
                if (menuItem.getId().equals(highlightedMenuItemId)) {
                    label.setTextColor(org.getHighlightColor());
                } else
                    label.setTextColor(getResources().getColor(R.color.MaterialPrimaryTextColor));
            }

            return v;
        }
    }

    /**
     * Registers this activity as the listener before showing the dialog, so that a chosen filter
     * reaches onCommunityFilterSelected.
     */
    private void displayCommunityFilterDialog()
    {
        CommunityFilterDialog dlg = CommunityFilterDialog.newInstance(this);
        dlg.setCommunityFilterDialogListener(this);
        dlg.show(getSupportFragmentManager(), TAG_COMMUNITY_FILTER_DIALOG);
    }

    @Override
    public void onCommunityFilterSelected(Constants.CommunityFilter filterOption)
    {
        // Choosing the filter that is already active does nothing. A new choice rebuilds the
        // community rows and passes true, so the user sees a toast if that list is still loading.
        if (filterOption != communityFilter) {
            communityFilter = filterOption;
            updateMenuCommunities(true);
        }
    }

    @Override
    protected void openWebViewContent(String url, String defaultTitle) {

        // open the content in a WebviewFragment
        WebviewFragment webView = new WebviewFragment();
        // The URL is assigned to the fragment's field directly before the fragment is committed.
        webView.url = url;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, webView, "WebViewFragment").commit();

        // set title of the WebViewFragment part of the activity
        if (!TextUtils.isEmpty(defaultTitle))
        {
            try {
                getSupportActionBar().setTitle(defaultTitle);
            } catch (Exception e) {
                Log.e(TAG, "Failed to update action bar title");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only leaves the screen when the drawer is already
        // closed.
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home or hamburger button press that opens and closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the title and subtitle in fields, and applies them only when an action bar is present.
     */
    public void setTitle(CharSequence title, CharSequence subtitle) {
        mTitle = title;
        mSubtitle = subtitle;
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(mTitle);
            bar.setSubtitle(mSubtitle);
        }
    }

    /**
     * Runs when the drawer opens and on resume. The badge shows the count stored in preferences at
     * the time of the call. The profile fetch that follows only refreshes data; this method does
     * not pass its result to the adapter, so a new count appears on a later call.
     */
    private void updateUnreadItemsCount() {

        Organization org = getAppMgr().getSelectedOrg();
        if (org == null)
            return;

        if (adapter != null) {
            adapter.unreadItems = PreferencesManager.getUnreadMessageCount(this, org.getTenantCode());
            adapter.notifyDataSetChanged();
        }

        // also fetch the user profile so the count is refreshed
        getAppMgr().fetchUserProfile(org.getTenantCode(), org.getHlClientId(), false);
    }
}
