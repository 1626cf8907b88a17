package net.rd.android.membercentric.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.fragment.AnnouncementsPagerFragment;
import net.rd.android.membercentric.fragment.BlogEntriesPagerFragment;
import net.rd.android.membercentric.fragment.BlogEntryCommentsFragment;
import net.rd.android.membercentric.fragment.BlogEntryRelatedLinksFragment;
import net.rd.android.membercentric.fragment.BlogsFragment;
import net.rd.android.membercentric.fragment.InboxMessagesPagerFragment;
import net.rd.android.membercentric.fragment.DiscussionMessagesPagerFragment;
import net.rd.android.membercentric.fragment.CommunityMembersFragment;
import net.rd.android.membercentric.fragment.EventsPagerFragment;
import net.rd.android.membercentric.fragment.LibraryEntriesFragment;
import net.rd.android.membercentric.fragment.MentionLookupFragment;
import net.rd.android.membercentric.fragment.RSSPagerFragment;
import net.rd.android.membercentric.fragment.VolunteerPagerFragment;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;

/**
 * Stand-alone screen with a toolbar around one content fragment. The extra "Fragment" names it by
 * its Constants.FRAGMENT_* tag, "Title" is the toolbar title, and all extras become the fragment's
 * arguments.
 */
public class FragmentHostActivity extends BaseActivity {

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.toolbar, root, false);
        root.addView(toolbar);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.content_frame);
        root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setSupportActionBar(toolbar);

        Organization org = getAppMgr().getSelectedOrg();
        if (org == null) {
            finish();
            return;
        }
        setUpActionBar(getSupportActionBar(), getIntent().getStringExtra("Title"), org.getMainColor());

        // the fragment manager restores the fragment after a configuration change
        if (savedInstanceState != null) {
            return;
        }
        String tag = getIntent().getStringExtra("Fragment");
        Fragment fragment;
        if (Constants.FRAGMENT_LIBRARY_ENTRIES.equals(tag)) {
            fragment = new LibraryEntriesFragment();
        } else if (Constants.FRAGMENT_BLOG_ENTRY_DETAIL_PAGER.equals(tag)) {
            fragment = new BlogEntriesPagerFragment();
        } else if (Constants.FRAGMENT_BLOGS.equals(tag)) {
            fragment = new BlogsFragment();
        } else if (Constants.FRAGMENT_INBOX_DETAIL_PAGER.equals(tag)) {
            fragment = new InboxMessagesPagerFragment();
        } else if (Constants.FRAGMENT_DISCUSSION_DETAIL_PAGER.equals(tag)) {
            fragment = new DiscussionMessagesPagerFragment();
        } else if (MentionLookupFragment.TAG.equals(tag)) {
            fragment = new MentionLookupFragment();
        } else if (Constants.FRAGMENT_BLOG_ENTRY_COMMENTS.equals(tag)) {
            fragment = new BlogEntryCommentsFragment();
        } else if (Constants.FRAGMENT_BLOG_ENTRY_RELATEDLINKS.equals(tag)) {
            fragment = new BlogEntryRelatedLinksFragment();
        } else if (Constants.FRAGMENT_ANNOUNCEMENT_DETAIL_PAGER.equals(tag)) {
            fragment = new AnnouncementsPagerFragment();
        } else if (Constants.FRAGMENT_EVENT_DETAIL_PAGER.equals(tag)) {
            fragment = new EventsPagerFragment();
        } else if (Constants.FRAGMENT_RSS_DETAIL_PAGER.equals(tag)) {
            fragment = new RSSPagerFragment();
        } else if (Constants.FRAGMENT_VOLUNTEER_DETAIL_PAGER.equals(tag)) {
            fragment = new VolunteerPagerFragment();
        } else if (Constants.FRAGMENT_COMMUNITY_MEMBERS.equals(tag)) {
            fragment = new CommunityMembersFragment();
        } else {
            finish();
            return;
        }
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion
}
