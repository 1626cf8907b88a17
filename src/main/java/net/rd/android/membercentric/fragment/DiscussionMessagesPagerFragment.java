/*
 * Pages through discussion posts kept in the application manager's cache under one key. show
 * stores a copy of the caller's posts there and opens a host activity. onCreate reads the key and
 * the start index, and onCreateView styles and wires three floating buttons and builds the pager.
 * setUpView loads the cached list into posts, sets the adapter and applies the start index once.
 * Each page is a DiscussionMessageDetailFragment that reads the same cache by key and position.
 * The reply and forward actions use the post on the current page, and the action bar subtitle
 * follows the page shown.
 */
package net.rd.android.membercentric.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.activity.DiscussionMessageComposeActivity;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.databinding.PagerDiscussionsBinding;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.DiscussionMessage;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.Tools;

import org.joda.time.DateTimeZone;

/**
 * Swipes between the discussion posts cached under the argument "DiscussionKey"
 * (AppMgr.getDiscussionMessages), starting at "idx". "DiscussionThreadAuthorKey", when given, names
 * the thread's author, who may mark the best answer. The buttons reply to all, reply to the sender
 * only, or forward the shown post by e-mail.
 */
public class DiscussionMessagesPagerFragment extends BaseFragment {

    private static final String TAG = "DiscussionMessagesPager";

    /**
     * Null when onCreateView returned a blank view.
     */
    private PagerDiscussionsBinding binding;
    /**
     * Holds whatever list the cache returns for discussionKey, or an empty list; the adapter's
     * page count comes from it.
     */
    private List<DiscussionMessage> posts = new ArrayList<DiscussionMessage>();
    private String discussionKey;
    /**
     * The start page, set to -1 once applied so later setUpView calls don't jump back to it.
     */
    private int selectedIdx = 0;

    //region Constructor

    /**
     * Caches the posts under discussionKey and opens the pager at index in a FragmentHostActivity;
     * threadAuthorKey may be null when the posts are not of one thread.
     */
    public static void show(Activity activity, String discussionKey, List<DiscussionMessage> posts, int index, String threadAuthorKey) {
        // The caller's list is copied, so later changes to it do not reach the pager.
        AppMgr.getInstance().setDiscussionMessages(discussionKey, new ArrayList<DiscussionMessage>(posts));
        Intent intent = new Intent(activity, FragmentHostActivity.class);
        // "Fragment" tells the host activity which fragment to show.
        intent.putExtra("Fragment", Constants.FRAGMENT_DISCUSSION_DETAIL_PAGER);
        intent.putExtra("Title", activity.getString(R.string.DiscussionsActivityLabel));
        intent.putExtra(Constants.INTENT_EXTRA_DISCUSSION_KEY, discussionKey);
        intent.putExtra(Constants.INTENT_EXTRA_INDEX, index);
        // May be null, in which case no page offers the best answer item.
        intent.putExtra(Constants.INTENT_EXTRA_DISCUSSION_THREAD_AUTHOR_KEY, threadAuthorKey);
        activity.startActivity(intent);
    }

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        discussionKey = getArguments().getString(Constants.INTENT_EXTRA_DISCUSSION_KEY);
        // Defaults to the first post when no index is given.
        selectedIdx = getArguments().getInt(Constants.INTENT_EXTRA_INDEX, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();
        // Without an organization or a container, an empty placeholder view is returned and the
        // pager is not built.
        if (org == null || container == null) {
            return new View(getActivity());
        }
        binding = PagerDiscussionsBinding.inflate(inflater, container, false);
        setUpButton(binding.fabReplyAll, android.R.drawable.ic_menu_edit, R.string.DiscussionReplyAll, org);
        setUpButton(binding.fabReplySender, android.R.drawable.ic_menu_revert, R.string.DiscussionReplySender, org);
        setUpButton(binding.fabForwardAsEmail, android.R.drawable.sym_action_email, R.string.DiscussionForwardEmail, org);
        // false replies to the whole discussion, true to the author only.
        binding.fabReplyAll.setOnClickListener(v -> reply(false));
        binding.fabReplySender.setOnClickListener(v -> reply(true));
        binding.fabForwardAsEmail.setOnClickListener(v -> forward());
        // Keeps the subtitle in step with swipes; setUpView sets it for the start page.
        binding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSubtitle(position);
            }
        });
        setUpView();
        return binding.getRoot();
    }

    //endregion

    //region View

    @Override
    public void setUpView() {
        List<DiscussionMessage> cached = getApplicationManager().getDiscussionMessages(discussionKey);
        posts = cached != null ? cached : new ArrayList<DiscussionMessage>();
        // A fresh adapter on each call, so the page count matches the list just read.
        binding.pager.setAdapter(new PagerAdapter());
        // the start index is applied once; an index past the posts closes the screen
        if (selectedIdx >= 0) {
            // For example, with 3 posts an index of 2 opens the last page, while an index of 3
            // closes the screen.
            if (selectedIdx < posts.size()) {
                binding.pager.setCurrentItem(selectedIdx);
                setSubtitle(selectedIdx);
            } else {
                Log.e(TAG, "No post at index " + selectedIdx);
                getActivity().finish();
            }
            selectedIdx = -1;
        }
    }

    private void setUpButton(FloatingActionButton button, int icon, int title, Organization org) {
        button.setIcon(icon);
        button.setTitle(getString(title));
        button.setContentDescription(getString(title));
        // The pressed colour is a darkened version of the organization's highlight colour.
        button.setColorNormal(org.getHighlightColor());
        button.setColorPressed(Tools.getDarkenedColor(org.getHighlightColor()));
    }

    private void setSubtitle(int position) {
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        // Positions past the list are ignored.
        if (actionBar != null && position < posts.size()) {
            actionBar.setSubtitle(posts.get(position).getDiscussionName());
        }
    }

    //endregion

    //region Actions

    /**
     * Opens the compose screen as a reply to the shown post, to the whole discussion or to its
     * author only.
     */
    private void reply(boolean toSenderOnly) {
        // Collapses the button menu before leaving the screen.
        binding.fab.collapse();
        // Uses the page shown now, not the start index.
        DiscussionMessage post = posts.get(binding.pager.getCurrentItem());
        Intent intent = new Intent(getActivity(), DiscussionMessageComposeActivity.class);
        intent.putExtra(Constants.INTENT_EXTRA_DISCUSSION_KEY, post.getDiscussionKey());
        intent.putExtra(Constants.INTENT_EXTRA_DISCUSSION_NAME, post.getDiscussionName());
        intent.putExtra(Constants.INTENT_EXTRA_DISCUSSION_POST_KEY, post.getDiscussionPostKey());
        intent.putExtra(Constants.INTENT_EXTRA_SUBJECT, post.getSubject());
        // Passes the body without markup to the compose screen.
        intent.putExtra(Constants.INTENT_EXTRA_BODY, post.getBodyWithoutMarkup());
        intent.putExtra(Constants.INTENT_EXTRA_REPLY_TO_SENDER, toSenderOnly);
        intent.putExtra(Constants.INTENT_EXTRA_RECIPIENT_NAME, post.getAuthorName());
        startActivity(intent);
    }

    /**
     * Hands the shown post (author, date, subject and text) to an e-mail app.
     */
    private void forward() {
        binding.fab.collapse();
        DiscussionMessage post = posts.get(binding.pager.getCurrentItem());
        // Same date pattern and zone conversion as the detail page.
        String date = post.getDatePosted() == null ? "" : post.getDatePosted().withZone(DateTimeZone.getDefault()).toString("MMM d, yyyy',' h:mm a");
        Intent intent = new Intent(Intent.ACTION_SEND);
        // This MIME type asks for e-mail apps to handle the intent.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, post.getSubject());
        // The text is "author, date", a blank line, then the plain body; a null body gives an
        // empty string.
        intent.putExtra(Intent.EXTRA_TEXT, post.getAuthorName() + ", " + date + "\n\n" + (post.getBodyWithoutMarkup() == null ? "" : post.getBodyWithoutMarkup()));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "No e-mail app: " + e.getMessage());
        }
    }

    //endregion

    //region Adapter

    /**
     * One DiscussionMessageDetailFragment per post; only the shown page is resumed and shows its menu.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        PagerAdapter() {
            // Only the page shown is resumed, so swiping away pauses the old page and cancels its
            // running action.
            super(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The position doubles as the cache index, read with the same key as this pager.
            return DiscussionMessageDetailFragment.newInstance(discussionKey, position,
                    getArguments().getString(Constants.INTENT_EXTRA_DISCUSSION_THREAD_AUTHOR_KEY));
        }
    }

    //endregion
}
