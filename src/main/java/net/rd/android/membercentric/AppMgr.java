/*
 * Acts as the process-wide application object. It starts crash reporting, analytics sessions,
 * notification channels and a Room database. It then holds in-memory caches of the organization
 * list and of per-tenant content, which screens read and replace through getters and setters. At
 * startup it rebuilds saved organizations from a cached tenant catalog when the database has none,
 * makes sure each one has default dashboard items, and starts three Timer jobs that refresh the
 * profile, the tenant catalog and the selected org's auth token. Network work runs in nested
 * AsyncTasks that call NetworkManager and report back by updating caches, preferences and the
 * widget and by sending broadcast intents.
 */
package net.rd.android.membercentric;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.JsonReader;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;
import androidx.room.Room;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pkmmte.pkrss.Article;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.OAuthMgr;
import net.rd.android.membercentric.api.PasswordAuthMgr;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.api.RDAnalytics;
import net.rd.android.membercentric.model.Announcement;
import net.rd.android.membercentric.model.BlogEntry;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.DiscussionMessage;
import net.rd.android.membercentric.model.Event;
import net.rd.android.membercentric.model.InboxItem;
import net.rd.android.membercentric.model.LibraryDocument;
import net.rd.android.membercentric.model.OAuthToken;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.PasswordAuthToken;
import net.rd.android.membercentric.model.VolunteerOpportunity;
import net.rd.android.membercentric.parser.TenantCatalogParser;
import net.rd.android.membercentric.room.DashboardWidgetItem;
import net.rd.android.membercentric.room.DashboardWidgetItemDao;
import net.rd.android.membercentric.room.MyOrg;
import net.rd.android.membercentric.room.MyOrgDao;
import net.rd.android.membercentric.room.UserDataDb;
import net.rd.android.membercentric.util.Tools;
import net.rd.android.membercentric.widget.DashboardWidgetProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMgr extends MultiDexApplication {

    private final static String TAG = "AppMgr";

    // When set, simulates a device without TLSv1.1/TLSv1.2 support so the failure path can be tested.
    private final static boolean FORCE_OUTDATED_TLS_FAILURE = false;

    /**
     * Set in onCreate, so a caller of getInstance that runs before the platform has created the
     * application receives null.
     */
    private static AppMgr instance = null;

    /**
     * The organization that the profile timer, the token timer and RegisterDeviceTask act on.
     * onCreate resets it to null, and those jobs skip their work until setSelectedOrg supplies
     * one.
     */
    private Organization selectedOrg;
    private List<Organization> orgList;
    /**
     * Maps orgList by lower-cased tenant code and is filled by generateOrgCache. A Hashtable
     * synchronizes each call and rejects null keys and values, which is why generateOrgCache
     * filters out null orgs and empty codes before putting.
     */
    private Hashtable<String, Organization> organizationCache = new Hashtable<>();

    /**
     * Per-tenant content caches. Each is null until set and goes back to null through its destroy
     * method. All eleven are cleared together by destroyAllCachedTenantData.
     */
    private List<Community> allCommunitiesCache;
    private List<Community> myCommunitiesCache;
    private List<Community> joinableCommunitiesCache;
    private List<Announcement> announcementsCache;
    private List<Event> eventsCache;
    private List<InboxItem> inboxItemsCache;
    private ArrayList<VolunteerOpportunity> volunteerCache;
    private List<Article> rssItemsCache;
    private List<LibraryDocument> libraryDocumentsCache;
    private List<BlogEntry> blogEntriesCache;
    /**
     * Keyed by community key, so messages for several communities can be held at once. The map is
     * created lazily by the first setDiscussionMessages call.
     */
    private HashMap<String, List<DiscussionMessage>> discussionMessagesCache;

    /**
     * These four flags have no behaviour here: they are only stored and returned. Nothing in this
     * class resets them, including destroyAllCachedTenantData.
     */
    private boolean refreshDiscussionList = false;
    private boolean refreshThreadList = false;
    private boolean refreshBlogList = false;
    private boolean refreshLibraryEntriesList = false;

    /**
     * Holds the lower-cased code read from the HL_TENANT_CODE string resource. A non-empty value
     * makes isBrandedVersion true, and the value is passed to every tenant catalog fetch.
     */
    private String tenantCode;

    /**
     * Null means not yet computed. getAutoLinkMask fills it on first use, and setAutoLinkMask can
     * override it or, by passing null, force a recompute.
     */
    private Integer autoLinkMask = null;
    private UserDataDb userDataDb = null;

    private LifecycleListener lifecycleListener = null;

    /**
     * onCreate gives each of these Timer jobs its own Timer thread, and nothing in this class
     * cancels those timers.
     */
    private UpdateProfileTask updateProfileTask;
    private UpdateTenantCatalogTask updateTenantCatalogTask;
    private UpdateSelectedOrgAuthTokenTask updateSelectedOrgAuthTokenTask;
    /**
     * Holds the last subscription update started. updateCommunityPushSubscription checks its
     * status so that at most one runs at a time.
     */
    private UpdateCommunityPushSubscriptionTask updateCommunityPushSubscriptionTask;

    private boolean useFakeData = false;

    /**
     * Filled as a side effect of deviceSupportsRequiredTLSVersions and null until that method has
     * run.
     */
    private String[] supportedSSLProtocols = null;
    /**
     * Caches the result of the TLS check. Null means no check has run yet, which forces the next
     * call to check even without recheck.
     */
    private Boolean deviceSupportsTLSv11_or_TLSv12 = null;

    /**
     * Intervals are in milliseconds: 900000 is 15 × 60 × 1000 and 3600000 is 60 × 60 × 1000.
     */
    private final static long updateProfileInterval = 900000; // 15 minutes
    private final static long updateTenantCatalogInterval = 900000; // 15 minutes
    private final static long updateSelectedOrgAuthTokenInterval = 3600000; // 1 hour


    public static AppMgr getInstance() {
        return AppMgr.instance;
    }

    public UserDataDb getUserDataDb() {
        return userDataDb;
    }


    /**
     * Order matters here. The instance is published first so anything reached from the rest of
     * onCreate that calls getInstance sees this object. The tenant code is set before the catalog
     * timer's immediate first run reads it. The database is built before the organization and
     * dashboard queries that use it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        Log.i(TAG, "App initialization started: version 5010002");

        selectedOrg = null;

        FirebaseCrashlytics.getInstance();
        FirebaseApp.initializeApp(this);

        lifecycleListener = new LifecycleListener();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleListener);
        Log.d(TAG, "RD Analytics: Set up lifecycle listener");

        // Lower-casing with the default locale gives the same form as the keys that
        // generateOrgCache builds.
        setTenantCode(getString(R.string.HL_TENANT_CODE).toLowerCase());

        // Notification channels exist only from API 26. Creating a channel with an id that already
        // exists keeps the user's importance setting, so repeating this on every start does not
        // reset the user's choices.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {

                List<NotificationChannel> channels = new ArrayList<>();

                NotificationChannel inboxChannel = new NotificationChannel("inbox", getString( R.string.InboxActivityLabel), NotificationManager.IMPORTANCE_HIGH);
                channels.add(inboxChannel);

                NotificationChannel announcementChannel = new NotificationChannel("announcements", getString( R.string.AnnouncementsActivityLabel), NotificationManager.IMPORTANCE_DEFAULT);
                channels.add(announcementChannel);

                NotificationChannel discussionsChannel = new NotificationChannel("discussions", getString( R.string.DiscussionsActivityLabel), NotificationManager.IMPORTANCE_DEFAULT);
                channels.add(discussionsChannel);

                notificationManager.createNotificationChannels(channels);

                Log.v(TAG, "Created " + channels.size() + " notification channels.");
            }
        }

        // allowMainThreadQueries lets the DAO calls below run synchronously on the main thread
        // during startup. Any later call through getUserDataDb may also run on the calling thread.
        userDataDb = Room.databaseBuilder(getApplicationContext(), UserDataDb.class, "user-data").allowMainThreadQueries().build();
        MyOrgDao myOrgDao = userDataDb.myOrgDao();

        List<MyOrg> myOrgList = myOrgDao.getAll();

        // This is a seeding path. If rows already exist nothing is done; otherwise saved
        // organizations are rebuilt from the tenant catalog string kept in preferences.
        if (myOrgList != null && !myOrgList.isEmpty()) {
            Log.v(TAG, "Found " + myOrgList.size() + " selected organizations.");
        } else {

            Log.v(TAG, "Attempting to locate cached tenant catalog...");

            String tenantCatalogString = PreferencesManager.getTenantCatalog(this);

            if (!TextUtils.isEmpty(tenantCatalogString)) {
                Log.v(TAG, "Cached tenant catalog found!");

                List<Organization> orgList = null;

                try {
                    // The cached catalog string is re-read as UTF-8 bytes through a JsonReader.
                    // Any parse failure leaves orgList null, which skips the seeding instead of
                    // stopping startup.
                    JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(tenantCatalogString.getBytes("UTF-8"))));
                    orgList = new TenantCatalogParser().readExpressTenantCatalog(reader);
                } catch (Exception e) {
                    Log.w(TAG, "Could not parse cached tenant catalog: " + e.getMessage());
                    // A null exception message would produce a bare log line, so the stack trace
                    // is printed instead. The same pattern repeats in the background tasks below.
                    if (e.getMessage() == null) {
                        e.printStackTrace();
                    }
                }

                if (orgList != null && !orgList.isEmpty()) {
                    List<MyOrg> myOrgDaoList = new ArrayList<>();

                    for (Organization org : orgList) {
                        // Only organizations that have a tenant code and credentials reporting
                        // valid become saved rows. For example, a catalog of 5 orgs where 2 have
                        // stored valid credentials yields 2 MyOrg rows.
                        if (!TextUtils.isEmpty(org.getTenantCode()) && PreferencesManager.getCredentials(this, org.getTenantCode()).isValid()) {
                            MyOrg myOrg = new MyOrg(org.getTenantCode(), org.getShortName(), org.getLongName(), org.getBrandedName(), org.getLogoUrl(), org.getMainColor(), org.getHighlightColor(), true);
                            myOrgDaoList.add(myOrg);
                        }
                    }

                    myOrgDao.insertAll(myOrgDaoList);

                    Log.v(TAG, "Created records for " + myOrgDaoList.size() + " selected organizations.");
                }
            }
        }

        // The list is re-read so that rows inserted by the seeding above also go through the
        // dashboard loop.
        myOrgList = myOrgDao.getAll();

        for (MyOrg myOrg : myOrgList) {
            ensureDefaultDashboardItems(myOrg.getTenantCode());
        }

        // Check the install referrer
        if (TextUtils.isEmpty(PreferencesManager.getInstallReferrer(this))) {
            // Runs only while no referrer is stored, so a successful save stops the checks on
            // later launches. A failed connection stores nothing, so the next start tries again.
            checkInstallReferrer();
        }

        // The profile job first runs after one full interval, the catalog job immediately (delay
        // 0) and the token job after 20000 ms. Each then repeats at a fixed rate, so a late run is
        // followed by quick catch-up runs to keep the average rate.
        updateProfileTask = new UpdateProfileTask();
        new Timer().scheduleAtFixedRate(updateProfileTask, updateProfileInterval, updateProfileInterval);

        updateTenantCatalogTask = new UpdateTenantCatalogTask();
        new Timer().scheduleAtFixedRate(updateTenantCatalogTask, 0, updateTenantCatalogInterval);

        updateSelectedOrgAuthTokenTask = new UpdateSelectedOrgAuthTokenTask();
        new Timer().scheduleAtFixedRate(updateSelectedOrgAuthTokenTask, 20000, updateSelectedOrgAuthTokenInterval);

    }

    /**
     * Frees only the data cached by NetworkManager. The in-memory caches held by this class stay
     * as they are.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        NetworkManager.getInstance().clearAllCachedData();
    }

    /**
     * Observes the whole process through ProcessLifecycleOwner rather than one activity. An
     * analytics session therefore starts when the app comes to the foreground and ends when it
     * goes to the background, not on each screen change.
     */
    class LifecycleListener implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart(LifecycleOwner source) {
            Log.v(TAG, "App started");
            RDAnalytics.getInstance().startSession(getApplicationContext());
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop(LifecycleOwner source) {
            Log.v(TAG, "App stopping");
            RDAnalytics.getInstance().endSession(getApplicationContext());
        }
    }

    //region Tenant code

    public boolean isBrandedVersion() {
        // True when the build's tenant code resource gave a non-empty value. RegisterDeviceTask
        // sends this flag with the push registration.
        return !TextUtils.isEmpty(tenantCode);
    }

    public String getTenantCode() {
        return tenantCode;
    }

    /**
     * No lower-casing happens here; onCreate lowers the code before calling this.
     */
    public void setTenantCode(String code) {
        tenantCode = code;
    }

    //endregion


    //region Install referrer

    private void checkInstallReferrer() {

        // Connects asynchronously to the Play install referrer service, and the result arrives in
        // the listener. The outer catch only covers failures while building the client or starting
        // the connection.
        try {

            Log.v(TAG, "Attempting to check install referrer from Google Play Services");

            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {

                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {

                    switch (responseCode) {

                        case InstallReferrerClient.InstallReferrerResponse.OK:

                            try {

                                Log.v(TAG, "Connected to install referrer client successfully");

                                // Reading the referrer can throw. The inner catch logs the
                                // failure, the referrer is not saved, and the connection is still
                                // ended after the switch.
                                ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();

                                String referrerUrl = referrerDetails.getInstallReferrer();

                                Log.v(TAG, "Saving install referrer: " + referrerUrl);

                                PreferencesManager.setInstallReferrer(AppMgr.this, referrerUrl);

                                // The broadcast tells any interested receiver that a referrer is
                                // now stored in preferences and can be read from there.
                                sendBroadcast(new Intent("RD_MemberCentric_InstallReferrerUpdated"));

                            } catch (Exception e) {
                                Log.e(TAG, "Connected to install referrer client, but an exception was thrown when attempting to read the referrer URL");
                            }
                            break;

                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            Log.e(TAG, "User's Play Store app doesn't support install referrer tracking");
                            break;

                        // SERVICE_UNAVAILABLE and any unknown response code share the same log
                        // line. Nothing is saved in either case, so the check repeats on the next
                        // launch.
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        default:
                            Log.e(TAG, "Couldn't connect to the install referrer client");
                            break;
                    }
                    // The connection is ended after every response case, not only on success, so
                    // the service binding is released each time. The disconnect callback below
                    // only logs.
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    Log.e(TAG, "Disconnected from install referrer service");
                }
            });

        } catch (Exception e) {

            Log.e(TAG, "Failed to check install referrer: " + e.getMessage());
        }
    }

    //endregion


    //region Widget

    public void updateDashboardWidget() {

        // Sends an explicit broadcast with action UPDATE to DashboardWidgetProvider, which decides
        // what to redraw. GetUserProfileTask calls this after storing a new unread count.
        Intent intent = new Intent(this, DashboardWidgetProvider.class);
        intent.setAction("UPDATE");

        sendBroadcast(intent);
    }

    //endregion


    //region Dashboard

    public void ensureDefaultDashboardItems(String tenantCode) {

        // Inserts defaults only when the tenant has no items, so an existing layout is never
        // overwritten. onCreate calls this for every saved org on each start, and after the first
        // time those calls insert nothing.
        DashboardWidgetItemDao dashboardItemDao = userDataDb.dashboardWidgetItemDao();
        List<DashboardWidgetItem> widgetItemList = dashboardItemDao.getItems(tenantCode);

        if (widgetItemList == null || widgetItemList.isEmpty()) {

            widgetItemList = Tools.defaultDashboardWidgetItems(this, tenantCode);

            dashboardItemDao.insert(widgetItemList);

            Log.v(TAG, "Successfully inserted " + widgetItemList.size() + " default dashboard widget items for " + tenantCode);
        }
    }

    //endregion


    //region Shortcuts

    public void removeDynamicShortcut(String tenantCode) {

        // Dynamic shortcuts exist from API 25; on older versions this method does nothing. It
        // removes the dynamic shortcut whose id equals the tenant code. A null manager is turned
        // into an exception only so that the shared catch logs it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) { // API 25+

            try {

                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

                if (shortcutManager != null) {

                    List<String> shortcutsToRemove = new ArrayList<>();
                    shortcutsToRemove.add(tenantCode);

                    shortcutManager.removeDynamicShortcuts(shortcutsToRemove);
                } else {
                    throw new UnsupportedOperationException("ShortcutManager is null");
                }

            } catch (Exception e) {

                Log.e(TAG, "Failed to update dynamic shortcuts: " + e.getMessage());
            }
        }
    }

    //endregion


    public Integer getAutoLinkMask() {

        // The mask is computed once and cached. Email links are kept only if some activity handles
        // ACTION_SEND for the type set here, and web links only if some activity handles
        // ACTION_VIEW on the http URL. With WEB_URLS = 1 and EMAIL_ADDRESSES = 2: both resolve
        // gives 3; only the view resolves gives 1; only the send resolves gives 3 − 1 = 2; neither
        // resolves gives 1 − 1 = 0.
        if (autoLinkMask == null) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");

            int defaultMask = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES;

            if (!canHandleIntent(this, intent)) {
                defaultMask = Linkify.WEB_URLS;
            }

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));

            if (!canHandleIntent(this, intent)) {
                defaultMask = defaultMask - Linkify.WEB_URLS;
            }

            autoLinkMask = defaultMask;

        }

        return autoLinkMask;
    }

    /**
     * Passing null clears the cached mask, so the next getAutoLinkMask call recomputes it from the
     * installed activities.
     */
    public void setAutoLinkMask(Integer mask) {
        autoLinkMask = mask;
    }

    public Organization getSelectedOrg() {
        return selectedOrg;
    }

    public void setSelectedOrg(Organization org) {
        selectedOrg = org;
    }

    /**
     * Returns the live list, creating an empty one when none is set. Items added through this
     * reference reach organizationCache only when getOrg misses and rebuilds the cache.
     */
    public List<Organization> getOrgList() {
        if (orgList == null) {
            orgList = new ArrayList<>();
        }

        return orgList;
    }

    /**
     * Clearing before regenerating means codes found only in the old list stop resolving. The list
     * is rebuilt before the RD_MemberCentric_TenantsUpdated broadcast, so receivers already see
     * the new lookups.
     */
    public void setOrgList(List<Organization> list) {

        orgList = list;

        organizationCache.clear();
        generateOrgCache();

        sendBroadcast(new Intent("RD_MemberCentric_TenantsUpdated"));
    }

    /**
     * Adds or overwrites entries and never removes any, so calling it without clearing first keeps
     * codes from earlier lists. Returns at once when orgList is null.
     */
    private void generateOrgCache() {

        if (orgList == null) {
            return;
        }

        for (Organization org : orgList) {

            if (org != null && !TextUtils.isEmpty(org.getTenantCode())) {
                organizationCache.put(org.getTenantCode().toLowerCase(), org);
            } else {
                Log.e(TAG, "Failed to add organization to cache; either the key or value is null");
            }
        }
    }

    /**
     * The lookup ignores case: "ABC" and "abc" both map to the key "abc". On a miss, if a list is
     * present, the cache is rebuilt from orgList and checked once more, so an org added to the
     * live list after the last build is still found. Null or empty input returns null without a
     * lookup.
     */
    public Organization getOrg(String tenantCode) {

        if (TextUtils.isEmpty(tenantCode)) {
            return null;
        }

        String tenantCodeLowercase = tenantCode.toLowerCase(Locale.getDefault());

        if (organizationCache.containsKey(tenantCodeLowercase)) {
            return organizationCache.get(tenantCodeLowercase);
        } else if (orgList != null) {

            // Failed on first attempt, but our organization cache is no longer in sync.
            // Regenerate the cache, then try again.
            generateOrgCache();

            if (organizationCache.containsKey(tenantCodeLowercase)) {
                return organizationCache.get(tenantCodeLowercase);
            }
        }

        return null;
    }

    /**
     * Drops only the list. organizationCache keeps its entries, so getOrg still resolves codes
     * from the cache until setOrgList clears it.
     */
    public void destroyOrgList() {
        orgList = null;
    }

    /**
     * Resets every per-tenant content cache to null. The org list, the selected org, the refresh
     * flags and the auto-link mask are left untouched.
     */
    public void destroyAllCachedTenantData() {
        destroyAnnouncements();
        destroyDiscussionMessages();
        destroyEvents();
        destroyInboxItems();
        destroyAllCommunities();
        destroyMyCommunities();
        destroyJoinableCommunities();
        destroyRSSItems();
        destroyBlogEntries();
        destroyLibraryDocuments();
        destroyVolunteerOpportunities();
    }

    public List<Community> getAllCommunities() {
        return allCommunitiesCache;
    }

    /**
     * Stores the caller's list and sorts it in place with Community.Comparator, so the caller's
     * own reference sees the new order too. The list must be non-null and modifiable for
     * Collections.sort to succeed. The two other community setters do the same.
     */
    public void setAllCommunities(List<Community> list) {
        allCommunitiesCache = list;
        Collections.sort(allCommunitiesCache, new Community.Comparator());
    }

    public void destroyAllCommunities() {
        allCommunitiesCache = null;
    }

    /**
     * getAllCommunities and getJoinableCommunities can return null, but this getter does not. On a
     * missing cache it returns a fresh empty list that is not stored, so anything added to that
     * list is lost.
     */
    public List<Community> getMyCommunities() {
        return (myCommunitiesCache != null) ? myCommunitiesCache : new ArrayList<Community>();
    }

    public void setMyCommunities(List<Community> list) {
        myCommunitiesCache = list;
        Collections.sort(myCommunitiesCache, new Community.Comparator());
    }

    public void destroyMyCommunities() {
        myCommunitiesCache = null;
    }

    public List<Community> getJoinableCommunities() {
        return joinableCommunitiesCache;
    }

    public void setJoinableCommunities(List<Community> list) {
        joinableCommunitiesCache = list;
        Collections.sort(joinableCommunitiesCache, new Community.Comparator());
    }

    public void destroyJoinableCommunities() {
        joinableCommunitiesCache = null;
    }

    /**
     * When the key is present, the stored list itself is returned, even if the stored value is
     * null. Otherwise a new empty list is returned that is not stored.
     */
    public List<DiscussionMessage> getDiscussionMessages(String communityKey) {

        if (discussionMessagesCache != null && discussionMessagesCache.containsKey(communityKey)) {
            return discussionMessagesCache.get(communityKey);
        }

        return new ArrayList<>();
    }

    /**
     * Replaces any earlier list for the same key. destroyDiscussionMessages drops the lists of all
     * communities at once.
     */
    public void setDiscussionMessages(String communityKey, List<DiscussionMessage> messages) {

        if (discussionMessagesCache == null) {
            discussionMessagesCache = new HashMap<>();
        }

        discussionMessagesCache.put(communityKey, messages);
    }

    /**
     * Returns null for a negative index, a missing key, or an index at or past the end. For
     * example, with 4 messages, index 3 returns the last message and index 4 returns null.
     */
    public DiscussionMessage getDiscussionMessage(String communityKey, int index) {

        if (discussionMessagesCache != null && discussionMessagesCache.containsKey(communityKey) && index >= 0) {

            if (discussionMessagesCache.get(communityKey).size() > index) {
                return discussionMessagesCache.get(communityKey).get(index);
            }
        }

        return null;
    }

    public void destroyDiscussionMessages() {
        discussionMessagesCache = null;
    }

    public boolean isRefreshDiscussionList() {
        return refreshDiscussionList;
    }

    public void setRefreshDiscussionList(boolean refresh) {
        this.refreshDiscussionList = refresh;
    }

    public boolean isRefreshThreadList() {
        return refreshThreadList;
    }

    public void setRefreshThreadList(boolean refresh) {
        this.refreshThreadList = refresh;
    }

    public boolean isRefreshBlogList() {
        return refreshBlogList;
    }

    public void setRefreshBlogList(boolean refresh) {
        this.refreshBlogList = refresh;
    }

    public boolean isRefreshLibraryEntriesList() {
        return refreshLibraryEntriesList;
    }

    public void setRefreshLibraryEntriesList(boolean refresh) {
        this.refreshLibraryEntriesList = refresh;
    }

    /**
     * Unlike getMyCommunities, the empty list created on a miss is stored, so items added through
     * the returned reference stay cached. The events, inbox, RSS, library, blog and volunteer
     * getters follow the same pattern.
     */
    public List<Announcement> getAnnouncements() {

        if (announcementsCache == null) {
            announcementsCache = new ArrayList<Announcement>();
        }

        return announcementsCache;
    }

    public void setAnnouncements(ArrayList<Announcement> list) {
        announcementsCache = list;
    }

    /**
     * Only the upper bound is checked. With 2 items, index 1 returns the second and index 2
     * returns null, while a negative index reaches get and throws. The other single-item getters
     * below behave the same way.
     */
    public Announcement getAnnouncement(int index) {

        if (announcementsCache != null && announcementsCache.size() > index) {
            return announcementsCache.get(index);
        }

        return null;
    }

    public void destroyAnnouncements() {
        announcementsCache = null;
    }

    public List<Event> getEvents() {

        if (eventsCache == null) {
            eventsCache = new ArrayList<Event>();
        }

        return eventsCache;
    }

    public void setEvents(ArrayList<Event> list) {
        eventsCache = list;
    }

    public Event getEvent(int index) {

        if (eventsCache != null && eventsCache.size() > index) {
            return eventsCache.get(index);
        }

        return null;
    }

    public void destroyEvents() {
        eventsCache = null;
    }

    public List<InboxItem> getInboxItems() {

        if (inboxItemsCache == null) {
            inboxItemsCache = new ArrayList<InboxItem>();
        }

        return inboxItemsCache;
    }

    /**
     * Replaces an existing slot only and never appends. With 3 items, index 2 is replaced, while
     * index 3 is logged and ignored. On a null cache an empty list is stored first, so every index
     * then fails and is only logged.
     */
    public void setInboxItem(int index, InboxItem inboxItem) {

        if (inboxItemsCache == null) {
            inboxItemsCache = new ArrayList<InboxItem>();
        }

        try {
            inboxItemsCache.set(index, inboxItem);
        } catch (java.lang.IndexOutOfBoundsException ib) {
            Log.e(TAG, "Attempted to set inbox item at out-of-bounds index " + index + " (array size is " + inboxItemsCache.size() + ")");
        }
    }

    /**
     * Stores the reference itself, so later changes the caller makes to that list show up in the
     * cache.
     */
    public void setInboxItems(ArrayList<InboxItem> list) {
        inboxItemsCache = list;
    }

    public InboxItem getInboxItem(int index) {

        if (inboxItemsCache != null && inboxItemsCache.size() > index) {
            return inboxItemsCache.get(index);
        }

        return null;
    }

    public void destroyInboxItems() {
        inboxItemsCache = null;
    }

    public List<Article> getRSSItems() {

        if (rssItemsCache == null) {
            rssItemsCache = new ArrayList<Article>();
        }

        return rssItemsCache;
    }

    public void setRSSItems(ArrayList<Article> list) {
        rssItemsCache = list;
    }

    public Article getRSSItem(int index) {

        if (rssItemsCache != null && rssItemsCache.size() > index) {
            return rssItemsCache.get(index);
        }

        return null;
    }

    public void destroyRSSItems() {
        rssItemsCache = null;
    }

    public List<LibraryDocument> getLibraryDocuments() {

        if (libraryDocumentsCache == null) {
            libraryDocumentsCache = new ArrayList<LibraryDocument>();
        }

        return libraryDocumentsCache;
    }

    public void setLibraryDocuments(List<LibraryDocument> list) {
        libraryDocumentsCache = list;
    }

    public LibraryDocument getLibraryDocument(int index) {

        if (libraryDocumentsCache != null && libraryDocumentsCache.size() > index) {
            return libraryDocumentsCache.get(index);
        }

        return null;
    }

    public void destroyLibraryDocuments() {
        libraryDocumentsCache = null;
    }

    public List<BlogEntry> getBlogEntries() {

        if (blogEntriesCache == null) {
            blogEntriesCache = new ArrayList<BlogEntry>();
        }

        return blogEntriesCache;
    }

    public void setBlogEntries(List<BlogEntry> list) {
        blogEntriesCache = list;
    }

    public BlogEntry getBlogEntry(int index) {

        if (blogEntriesCache != null && blogEntriesCache.size() > index) {
            return blogEntriesCache.get(index);
        }

        return null;
    }

    public void destroyBlogEntries() {
        blogEntriesCache = null;
    }

    public ArrayList<VolunteerOpportunity> getVolunteerOpportunities() {

        if (volunteerCache == null) {
            volunteerCache = new ArrayList<VolunteerOpportunity>();
        }

        return volunteerCache;
    }

    public void setVolunteerOpportunities(ArrayList<VolunteerOpportunity> list) {
        volunteerCache = list;
    }

    public VolunteerOpportunity getVolunteerOpportunity(int index) {

        if (volunteerCache != null && volunteerCache.size() > index) {
            return volunteerCache.get(index);
        }

        return null;
    }

    /**
     * Follows the same replace-only, log-on-miss rule as setInboxItem.
     */
    public void setVolunteerOpportunity(int index, VolunteerOpportunity listing) {

        if (volunteerCache == null) {
            volunteerCache = new ArrayList<VolunteerOpportunity>();
        }

        try {
            volunteerCache.set(index, listing);
        } catch (java.lang.IndexOutOfBoundsException ib) {
            Log.e(TAG, "Attempted to set volunteer item at out-of-bounds index " + index + " (array size is " + volunteerCache.size() + ")");
        }
    }

    public void destroyVolunteerOpportunities() {
        volunteerCache = null;
    }

    /**
     * The fetch methods run their tasks on AsyncTask's shared thread pool, so several can run in
     * parallel. Their onPostExecute handlers run on the main thread.
     */
    public void fetchUserProfile(String tenantCode, String clientId, boolean forceRefresh) {
        new GetUserProfileTask(this, tenantCode, clientId, forceRefresh).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void fetchCommunities(String tenantCode, String clientId, Constants.CommunityFilter filter) {
        new GetCommunitiesTask(this, tenantCode, clientId, filter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void fetchContacts(String tenantCode, String clientId) {
        new GetContactsTask(this, tenantCode, clientId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Also started by UpdateTenantCatalogTask from its Timer thread.
     */
    public void fetchTenantCatalog() {
        new GetTenantCatalogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Missing inputs are filled from preferences: an empty token falls back to the stored Firebase
     * messaging token, and a null count falls back to the stored unread count for the tenant.
     * Nothing is sent when the device is offline or when no token is found. GetUserProfileTask
     * calls this with the fresh count after each profile that includes one.
     */
    public void registerForPush(String tenantCode, String firebaseToken, Integer unreadItems) {

        if (!isOnline()) {

            Log.v(TAG, "Attempted to register for push, but device is not online");

            return;
        }

        if (TextUtils.isEmpty(firebaseToken)) {
            firebaseToken = PreferencesManager.getFirebaseMessagingToken(this);
        }

        if (unreadItems == null) {
            unreadItems = PreferencesManager.getUnreadMessageCount(this, tenantCode);
        }

        if (!TextUtils.isEmpty(firebaseToken)) {

            new RegisterDeviceTask(this, tenantCode, firebaseToken, unreadItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    public void updateCommunityPushSubscription(String tenantCode, String clientId, String contactKey, String discussionKey, String subscriptionOption) {

        // At most one update runs at a time. A call made while the previous task is RUNNING is
        // dropped, not queued, so that change is not sent. A finished task is simply replaced by a
        // new one.
        if (updateCommunityPushSubscriptionTask == null || !updateCommunityPushSubscriptionTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            updateCommunityPushSubscriptionTask = new UpdateCommunityPushSubscriptionTask(this, tenantCode, clientId, contactKey, discussionKey, subscriptionOption);
            updateCommunityPushSubscriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * UnregisterDeviceTask produces no result, so the outcome of the call is not reported anywhere
     * in this class.
     */
    public void unregisterForPush(String tenantCode, String clientId) {
        new UnregisterDeviceTask(this, tenantCode, clientId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    //region Network

    public boolean deviceSupportsRequiredTLSVersions(boolean recheck) {

        // Returns the cached answer unless recheck is true or no check has run yet.
        if (!recheck && deviceSupportsTLSv11_or_TLSv12 != null) {
            return deviceSupportsTLSv11_or_TLSv12.booleanValue();
        }

        // The result starts as true. If the SSLContext lookup throws, the catch only logs and the
        // result stays true.
        deviceSupportsTLSv11_or_TLSv12 = true;

        try {

            final SSLContext sslContext = SSLContext.getDefault();
            final SSLParameters sslParameters = sslContext.getSupportedSSLParameters();
            supportedSSLProtocols = sslParameters.getProtocols();

            if (supportedSSLProtocols == null || supportedSSLProtocols.length <= 0) {

                Log.e(TAG, "Device reported no supported SSL protocols.");

                deviceSupportsTLSv11_or_TLSv12 = false;

            } else {

                Log.d(TAG, "Supported SSL protocols: " + Arrays.toString(supportedSSLProtocols));

                List<String> supportedProtocols = Arrays.asList(supportedSSLProtocols);

                // One of the two protocols is enough. A list containing TLSv1.2 but not TLSv1.1
                // passes, and a list holding only SSLv3 and TLSv1 fails.
                if (!supportedProtocols.contains("TLSv1.1") && !supportedProtocols.contains("TLSv1.2")) {
                    Log.e(TAG, "Device does not support either TLSv1.1 or TLSv1.2!");

                    deviceSupportsTLSv11_or_TLSv12 = false;
                }
            }

        } catch (Exception e) {

            Log.e(TAG, "Failed to check SSL protocols: " + e.getMessage());
        }

        // Testing switch for simulating an unsupported device
        if (FORCE_OUTDATED_TLS_FAILURE) {
            deviceSupportsTLSv11_or_TLSv12 = false;
        }

        return deviceSupportsTLSv11_or_TLSv12.booleanValue();
    }

    /**
     * Returns null until deviceSupportsRequiredTLSVersions has read the protocol array from
     * SSLParameters.
     */
    public String[] getSupportedSSLProtocols() {
        return supportedSSLProtocols;
    }

    //endregion


    public boolean isOnline() {

        // Returns false when no ConnectivityManager is available. A network that is still
        // connecting counts as online, so a request made right after this check can still fail.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    protected boolean canHandleIntent(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, the ones
        // an implicit startActivity could launch. A single match counts as handled.
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (infoList.isEmpty()) ? false : true;
    }

    /**
     * The flag is only stored and returned; nothing in this class reads it.
     */
    public boolean getUseFakeData() {
        return useFakeData;
    }

    public void setUseFakeData(boolean opt) {
        useFakeData = opt;
    }


    //region Background Tasks

    // Every 15 minutes this task refreshes the selected org's user profile.
    private class UpdateProfileTask extends TimerTask {

        /**
         * Runs on the Timer's thread and calls NetworkManager directly, not through an AsyncTask.
         * The response is discarded, so none of the handling in GetUserProfileTask.onPostExecute
         * happens here. The catch keeps an exception from ending the Timer thread, which would
         * stop every later run.
         */
        public void run() {

            try {

                if (getSelectedOrg() != null) {

                    Context context = getApplicationContext();
                    Organization org = getSelectedOrg();

                    Log.v(TAG, "Background task: Attempting to update user profile for " + org.getTenantCode() + "...");

                    NetworkManager.getInstance().getUserProfileJson(context, org.getTenantCode(), org.getHlClientId(), null, false, true);
                }

            } catch (Exception e) {
                Log.w(TAG, "Background task: Error updating user profile: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Every 15 minutes this task will update the global catalog of available
    // tenants so we're always up-to-date with the current available list.
    private class UpdateTenantCatalogTask extends TimerTask {

        /**
         * The catch keeps one failed start from killing this Timer's thread. The fetch itself runs
         * in GetTenantCatalogTask on the AsyncTask pool.
         */
        public void run() {

            try {

                Log.v(TAG, "Background task: Updating tenant catalog...");

                fetchTenantCatalog();

            } catch (Exception e) {
                Log.w(TAG, "Background task: Error updating tenant catalog: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Every hour this task makes sure the selected org's API auth token is still fresh.
    private class UpdateSelectedOrgAuthTokenTask extends TimerTask {

        /**
         * OAuth tokens take priority: the password token is read only when no OAuth token is
         * stored for the tenant. With neither stored, nothing happens. The tenant code is read
         * once, so both token lookups use the same org.
         */
        public void run() {

            Log.v(TAG, "Background task: Checking expiry timestamp of selected org's auth token(s)...");

            if (AppMgr.this.selectedOrg != null) {

                String tenantCode = AppMgr.this.selectedOrg.getTenantCode();
                Context context = AppMgr.this.getApplicationContext();
                OAuthToken oAuthToken = PreferencesManager.getOAuthToken(context, tenantCode);

                if (oAuthToken != null) {

                    OAuthMgr.Companion.getInstance().ensureTokenFreshness(context, tenantCode, oAuthToken);

                } else {

                    PasswordAuthToken passwordAuthToken = PreferencesManager.getPasswordAuthToken(context, tenantCode);
                    if (passwordAuthToken != null) {
                        PasswordAuthMgr.getInstance().ensureTokenFreshness(context, passwordAuthToken);
                    }
                }
            }
        }
    }


    /**
     * Fetches the profile JSON off the main thread, then applies it on the main thread. Membership
     * and company status are written to per-tenant preferences. The unread count is stored and
     * triggers push re-registration and a widget refresh.
     */
    public class GetUserProfileTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context c;
        private String tenantCode;
        private String clientId;
        private boolean forceRefresh;

        public GetUserProfileTask(final Context context, final String tenant, final String client, final boolean forceFlag) {
            super();
            c = context;
            tenantCode = tenant;
            clientId = client;
            forceRefresh = forceFlag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            return NetworkManager.getInstance().getUserProfileJson(c, tenantCode, clientId, null, false, forceRefresh);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            if (response.success) {

                try {

                    String profileJsonString = (String)response.data;

                    if (profileJsonString != null) {

                        JSONObject profileJson = null;

                        try {
                            profileJson = new JSONObject(profileJsonString);
                        } catch (JSONException e) {
                            Log.e(TAG, "Error trying to parse JSON data: " + e.getMessage());
                        }

                        // If the JSON fails to parse, this returns early and skips all three
                        // fields. Each field below is optional and read in its own try, so a bad
                        // IsMember value does not stop the unread count from being stored.
                        if (profileJson == null) {
                            return;
                        }

                        if (profileJson.has("IsMember")) {

                            try {
                                boolean isMember = profileJson.getBoolean("IsMember");
                                PreferencesManager.setUserIsMember(c, tenantCode, isMember);
                            } catch (Exception e) {
                                Log.e(TAG, "Unable to retrieve user's member status from API response: " + e.getMessage());
                            }
                        }

                        if (profileJson.has("UnreadMessageCount")) {

                            try {
                                int count = profileJson.getInt("UnreadMessageCount");
                                Log.v(TAG, "Unread message count from API: " + count);

                                PreferencesManager.setUnreadMessageCount(c, tenantCode, count);
                                // Passing null as the token makes registerForPush fall back to the
                                // stored Firebase token, while the fresh count is sent as is.
                                registerForPush(tenantCode, null, count);

                                updateDashboardWidget();

                            } catch (Exception e) {
                                Log.e(TAG, "Unable to retrieve unread message count from API response: " + e.getMessage());
                            }

                            // The broadcast is sent whenever the key is present, even if reading
                            // the count failed. In that case a receiver sees the previously stored
                            // count.
                            Intent intent = new Intent("RD_MemberCentric_UnreadMessagesCount");
                            sendBroadcast(intent);
                        }

                        if (profileJson.has("IsCompany") && profileJson.opt("IsCompany") != null) {
                            PreferencesManager.setUserIsCompany(c, tenantCode, profileJson.optBoolean("IsCompany"));
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse profile data: " + e.getMessage());
                }

            } else {
                Log.e(TAG, "GetUserProfileTask failed: " + response.message);
            }
        }
    }


    /**
     * The filter chooses both the endpoint and the target cache. MINE and CAN_JOIN each have their
     * own; any other filter value, including null, loads viewable communities into the
     * all-communities cache.
     */
    public class GetCommunitiesTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context c;
        private String tenantCode;
        private String clientId;
        private Constants.CommunityFilter filter;

        public GetCommunitiesTask(final Context context, final String tenant, final String client, final Constants.CommunityFilter filterType) {
            super();
            c = context;
            tenantCode = tenant;
            clientId = client;
            filter = filterType;
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {

            NetworkResponse response;

            if (filter == Constants.CommunityFilter.MINE) {
                response = NetworkManager.getInstance().getMyCommunities(c, tenantCode);
            } else if (filter == Constants.CommunityFilter.CAN_JOIN) {
                response = NetworkManager.getInstance().getJoinableCommunities(c, tenantCode);
            } else {
                response = NetworkManager.getInstance().getViewableCommunities(c, tenantCode);
            }

            return response;
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            if (response.success) {

                try {

                    // The response data is cast to ArrayList. A different type, or a null list
                    // reaching the sort in the setter, lands in the catch, and no broadcast is
                    // sent.
                    ArrayList<Community> list = (ArrayList<Community>)response.data;

                    if (filter == Constants.CommunityFilter.MINE) {
                        AppMgr.this.setMyCommunities(list);
                    } else if (filter == Constants.CommunityFilter.CAN_JOIN) {
                        AppMgr.this.setJoinableCommunities(list);
                    } else {
                        AppMgr.this.setAllCommunities(list);
                    }

                    // Sent after the cache is set, so a receiver that reads the matching getter
                    // gets the new sorted list.
                    Intent intent = new Intent("RD_MemberCentric_Communities");
                    sendBroadcast(intent);

                } catch (Exception e) {
                    Log.e(TAG, "Received a success response, but was unable to add communities to the menu: " + e.getMessage());
                    if (e.getMessage() == null) {
                        e.printStackTrace();
                    }
                }

            } else {
                Log.e(TAG, "GetCommunitiesTask failed: " + response.message);
            }
        }
    }


    public class GetContactsTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context c;
        private String tenantCode;
        private String clientId;

        public GetContactsTask(final Context context, final String tenant, final String client) {
            super();
            c = context;
            tenantCode = tenant;
            clientId = client;
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            // The response body is not used in this task; only success or failure is logged. Any
            // storing of contacts happens, if at all, inside NetworkManager.getContacts.
            return NetworkManager.getInstance().getContacts(c, tenantCode, clientId, false, true);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            if (response.success) {
                Log.v(TAG, "Fetched user's profile successfully.");
            } else {
                Log.e(TAG, "GetContactsTask failed: " + response.message);
            }
        }
    }


    private class GetTenantCatalogTask extends AsyncTask<Void, Void, NetworkResponse> {

        protected NetworkResponse doInBackground(Void... params) {
            // Passes the branded tenant code, which is empty when isBrandedVersion is false.
            return NetworkManager.getInstance().getTenantCatalog(getApplicationContext(), false, AppMgr.this.tenantCode);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {

            if (response.success) {
                Log.v(TAG, "Updated tenant catalog successfully.");
                // Sends the same RD_MemberCentric_TenantsUpdated action as setOrgList, but this
                // task never calls setOrgList itself.
                sendBroadcast(new Intent("RD_MemberCentric_TenantsUpdated"));
            } else {
                Log.e(TAG, "Failed to update tenant catalog: " + response.message);
            }
        }
    }



    /**
     * Registers against the currently selected org, not the tenant code passed in. That tenant
     * code is used only to look up the self contact key.
     */
    protected class RegisterDeviceTask extends AsyncTask<String, Void, NetworkResponse> {

        private Context context;
        private String tenantCode;
        private String firebaseToken;
        private int unreadItems;

        public RegisterDeviceTask(final Context context, final String tenantCode, final String firebaseToken, final int unreadItems) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.firebaseToken = firebaseToken;
            this.unreadItems = unreadItems;
        }

        @Override
        protected NetworkResponse doInBackground(String... params) {

            Log.d(TAG, "Attempting to register for push. Firebase token present: " + !TextUtils.isEmpty(firebaseToken) + "; Unread items: " + unreadItems);

            // The selection is read when the task runs on the pool thread. If it changes between
            // registerForPush and this point, the request goes to the new org; with no selection
            // the task returns null, which onPostExecute reports as aborted.
            Organization org = getSelectedOrg();

            if (org == null) {
                return null;
            }

            // The two trailing flags negate the stored preferences. When announcement or inbox
            // notifications are enabled, false is sent for that flag.
            return NetworkManager.getInstance().registerForNotifications(
                    getApplicationContext(),
                    org.getTenantCode(),
                    org.getHlClientId(),
                    PreferencesManager.getSelfContactKey(context, tenantCode),
                    unreadItems,
                    AppMgr.this.isBrandedVersion(),
                    firebaseToken,
                    PreferencesManager.getInstallationId(context),
                    !PreferencesManager.getNotificationPreference(context, Constants.NOTIFICATION_TYPE_ANNOUNCEMENT),
                    !PreferencesManager.getNotificationPreference(context, Constants.NOTIFICATION_TYPE_INBOX));
        }

        @Override
        protected void onPostExecute(NetworkResponse networkResponse) {
            super.onPostExecute(networkResponse);

            if (networkResponse == null) {

                Log.v(TAG, "Device registration request aborted");

            } else {

                if (networkResponse.success) {

                    Log.v(TAG, "Registered device successfully!");

                } else {

                    Log.e(TAG, "Failed to register device");
                }
            }
        }
    }


    /**
     * Sends the chosen subscription option for one discussion. The response body is not parsed;
     * only success or failure is logged.
     */
    public class UpdateCommunityPushSubscriptionTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context ctx;
        private String tenantCode;
        private String clientId;
        private String contactKey;
        private String discussionKey;
        private String subscriptionOption;

        public UpdateCommunityPushSubscriptionTask(final Context context, final String tenant, final String client, final String contactKey, final String discussionKey, final String subscriptionOption) {
            super();

            ctx = context;
            this.tenantCode = tenant;
            this.clientId = client;
            this.contactKey = contactKey;
            this.discussionKey = discussionKey;
            this.subscriptionOption = subscriptionOption;
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            return NetworkManager.getInstance().registerForCommunityNotifications(ctx, tenantCode, clientId, contactKey, discussionKey, subscriptionOption);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            if (response.success) {

                try {

                    Log.d(TAG, "User subscription updated for discussion " + discussionKey + " to " + subscriptionOption);

                } catch (Exception e) {

                    Log.e(TAG, "Unable to parse subscription response: " + e.getMessage());
                    if (e.getMessage() == null) {
                        e.printStackTrace();
                    }
                }

            } else {
                Log.e(TAG, "SubscribeTask failed: " + response.message);
            }
        }
    }


    public class UnregisterDeviceTask extends AsyncTask<Void, Void, Void> {

        private Context c;
        private String tenantCode;
        private String clientId;

        public UnregisterDeviceTask(final Context context, final String tenant, final String client) {
            super();

            c = context;
            tenantCode = tenant;
            clientId = client;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The self contact key is read from preferences for the given tenant before the call.
            // Whatever the call returns is discarded.
            NetworkManager.getInstance().unregisterForNotifications(c, tenantCode, clientId, PreferencesManager.getSelfContactKey(c, tenantCode));

            return null;
        }
    }


    //endregion

}
