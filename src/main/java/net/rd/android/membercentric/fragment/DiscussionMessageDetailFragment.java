/*
 * Shows one cached discussion post and lets the member recommend it, take the recommendation back,
 * or toggle its best answer mark. The post is never kept in a field. getPost reads it again from
 * the application manager's cache, by discussion key and index, each time it is needed. After
 * ActionTask puts an updated copy into the cache, setUpView and the menu therefore show the new
 * state. Menu taps start at most one ActionTask at a time. On success it updates the cache, asks
 * for the thread list to be refreshed, redraws the page and rebuilds the menu. onPause cancels a
 * running task.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.databinding.DiscussionsMessageDetailContentBinding;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.DiscussionMessage;
import net.rd.android.membercentric.model.Organization;

import org.joda.time.DateTimeZone;

/**
 * One page of the discussion post pager: the post at "idx" of the posts cached under
 * "DiscussionKey", with its author, date, subject, body, recommendations and best answer mark. The
 * menu recommends the post or takes the recommendation back, and lets the thread's author
 * ("DiscussionThreadAuthorKey") mark or unmark it as the best answer.
 */
public class DiscussionMessageDetailFragment extends BaseFragment {

    private static final String TAG = "DiscussionMessageDetail";
    /**
     * Item ids for the two menu entries; onOptionsItemSelected compares against them, and
     * ActionTask's bestAnswer flag is true only for MENU_BEST_ANSWER.
     */
    private static final int MENU_RECOMMEND = 1;
    private static final int MENU_BEST_ANSWER = 2;

    /**
     * Stays null when onCreateView returned a blank view, so setUpView does nothing then.
     */
    private DiscussionsMessageDetailContentBinding binding;
    /**
     * The one request in flight, or null when none is running or after onPause.
     */
    private ActionTask actionTask;

    //region Constructor

    public static DiscussionMessageDetailFragment newInstance(String discussionKey, int pos, String threadAuthorKey) {
        // The arguments carry only the cache key, the index and the thread author key, not the
        // post itself, so every read goes through the cache.
        DiscussionMessageDetailFragment fragment = new DiscussionMessageDetailFragment();
        Bundle args = new Bundle();
        args.putString(Constants.INTENT_EXTRA_DISCUSSION_KEY, discussionKey);
        args.putInt(Constants.INTENT_EXTRA_INDEX, pos);
        args.putString(Constants.INTENT_EXTRA_DISCUSSION_THREAD_AUTHOR_KEY, threadAuthorKey);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and neither the recommend item nor the
        // best answer item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No selected organization, no container, or no cached post at this index gives an empty
        // placeholder view; binding stays null.
        if (getApplicationManager().getSelectedOrg() == null || container == null || getPost() == null) {
            return new View(getActivity());
        }
        binding = DiscussionsMessageDetailContentBinding.inflate(inflater, container, false);
        setUpView();
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        // A cancelled AsyncTask does not run onPostExecute, so a request still in flight when the
        // page pauses never changes the cache or the view.
        if (actionTask != null) {
            actionTask.cancel(true);
            actionTask = null;
        }
        super.onPause();
    }

    //endregion

    //region View

    private DiscussionMessage getPost() {
        // Returns whatever the cache holds at this key and index right now; callers treat null as
        // "no post".
        return getApplicationManager().getDiscussionMessage(getArguments().getString(Constants.INTENT_EXTRA_DISCUSSION_KEY), getArguments().getInt(Constants.INTENT_EXTRA_INDEX));
    }

    private String getSelfContactKey() {
        // The member's own contact key is stored per tenant, so this needs a selected
        // organization.
        return PreferencesManager.getSelfContactKey(getActivity(), getApplicationManager().getSelectedOrg().getTenantCode());
    }

    private boolean isRecommended(DiscussionMessage post) {
        // A null recommender list counts as not recommended.
        return post.getContactKeysWhoRecommended() != null && post.getContactKeysWhoRecommended().contains(getSelfContactKey());
    }

    /**
     * Only the author of the thread's first post may pick its best answer.
     */
    private boolean mayMarkBestAnswer() {
        String self = getSelfContactKey();
        // A missing own key or a missing thread author argument never matches. For example, own
        // key "k1" and thread author "k1" give true; a null thread author gives false.
        return !TextUtils.isEmpty(self) && self.equals(getArguments().getString(Constants.INTENT_EXTRA_DISCUSSION_THREAD_AUTHOR_KEY));
    }

    @Override
    public void setUpView() {
        DiscussionMessage post = getPost();
        // Also called from ActionTask after the view may be gone, so it checks again here.
        if (getActivity() == null || binding == null || post == null) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();

        String picUrl = post.getAuthorPictureUrl();
        // The literal text "null" is treated like an empty URL, and the placeholder image is shown
        // instead.
        if (picUrl != null && picUrl.length() > 0 && !picUrl.equals("null")) {
            // A company author's picture is fitted whole with no oval mask; other authors are
            // cropped into an oval.
            binding.listMessageDetailIcon.setScaleType(post.isAuthorCompany() ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
            binding.listMessageDetailIcon.setOval(!post.isAuthorCompany());
            Picasso.with(getActivity()).load(picUrl).placeholder(R.drawable.nophoto).into(binding.listMessageDetailIcon);
        } else {
            binding.listMessageDetailIcon.setImageResource(R.drawable.nophoto);
        }
        binding.listMessageDetailAuthorName.setText(post.getAuthorName());
        // The posting time is converted to the device's zone; the quoted comma in the pattern is
        // printed as is, between the date and the 12-hour time.
        binding.listMessageDetailDate.setText(post.getDatePosted() == null ? "" : post.getDatePosted().withZone(DateTimeZone.getDefault()).toString("MMM d, yyyy',' h:mm a"));
        binding.listMessageDetailSubject.setText(post.getSubject());
        binding.listMessageDetailSubject.setTextColor(org.getMainColor());
        binding.bestAnswer.setVisibility(post.isAnswer() ? View.VISIBLE : View.GONE);
        binding.bestAnswerLabel.setText(R.string.DiscussionBestAnswer);
        binding.bestAnswerLabel.setTextColor(org.getMainColor());
        // A count of 1 uses the singular label. Any other count, 0 included, replaces "[n]" in the
        // plural label, so 5 puts "5" in its place.
        binding.listMessageDetailRecommendationCount.setText(post.getRecommendationCount() == 1 ? getString(R.string.RecommendationCountLabelOne)
                : getString(R.string.RecommendationCountLabel).replace("[n]", String.valueOf(post.getRecommendationCount())));
        // The body HTML and the attachment HTML are joined, with null parts treated as empty.
        String html = (post.getBody() == null ? "" : post.getBody()) + (post.getAttachments() == null ? "" : post.getAttachments());
        binding.listMessageDetailBody.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    //endregion

    //region Menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DiscussionMessage post = getPost();
        if (post != null) {
            // The titles reflect the state at the time the menu is built; invalidateOptionsMenu
            // after a successful action rebuilds them.
            menu.add(0, MENU_RECOMMEND, 0, isRecommended(post) ? R.string.RemoveRecommendation : R.string.Recommend);
            // Only the thread's author sees the best answer item.
            if (mayMarkBestAnswer()) {
                menu.add(0, MENU_BEST_ANSWER, 0, post.isAnswer() ? R.string.DiscussionUnmarkBestAnswer : R.string.DiscussionMarkBestAnswer);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DiscussionMessage post = getPost();
        // The tap is consumed even when a task is already running, so it is not passed to super.
        if ((item.getItemId() == MENU_RECOMMEND || item.getItemId() == MENU_BEST_ANSWER) && post != null) {
            // A second tap during a running request is ignored; a finished task is simply
            // replaced.
            if (actionTask == null || actionTask.getStatus() != AsyncTask.Status.RUNNING) {
                actionTask = new ActionTask(getActivity(), post, item.getItemId() == MENU_BEST_ANSWER);
                actionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Tasks

    /**
     * Toggles the best answer mark, or adds the member's recommendation (removes it when the post
     * is already recommended); on success the cached post is replaced by its updated copy.
     */
    private class ActionTask extends AsyncTask<Void, Void, NetworkResponse> {
        /**
         * All inputs are captured on the main thread in the constructor, so doInBackground does
         * not touch the fragment.
         */
        private final Context context;
        private final DiscussionMessage post;
        private final boolean bestAnswer;
        private final boolean remove;
        private final String tenantCode;
        private final String clientId;

        ActionTask(Context context, DiscussionMessage post, boolean bestAnswer) {
            this.context = context;
            this.post = post;
            this.bestAnswer = bestAnswer;
            // The recommended state at the moment of the tap decides add or remove. It is computed
            // for best answer taps too, but doInBackground checks bestAnswer first.
            this.remove = isRecommended(post);
            Organization org = getApplicationManager().getSelectedOrg();
            this.tenantCode = org.getTenantCode();
            this.clientId = org.getHlClientId();
        }

        @Override
        protected NetworkResponse doInBackground(Void... voids) {
            // Best answer takes precedence, then remove, then add.
            if (bestAnswer) {
                return NetworkManager.getInstance().discussionMessageToggleBestAnswer(context, tenantCode, clientId, post.getDiscussionPostKey());
            } else if (remove) {
                return NetworkManager.getInstance().removeDiscussionPostRecommendation(context, tenantCode, clientId, post.getDiscussionPostKey());
            }
            return NetworkManager.getInstance().addDiscussionPostRecommendation(context, tenantCode, clientId, post.getDiscussionPostKey());
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            // A detached fragment drops the result; the cache is left unchanged.
            if (getActivity() == null) {
                return;
            }
            if (response.success) {
                // A new list is built so the old post's recommender list is not changed in place.
                ArrayList<String> who = post.getContactKeysWhoRecommended() == null ? new ArrayList<String>() : new ArrayList<String>(post.getContactKeysWhoRecommended());
                int count = post.getRecommendationCount();
                // A best answer toggle leaves the count and the recommenders unchanged.
                if (!bestAnswer) {
                    // The count is clamped at zero. For example, count 0 with remove gives max(0,
                    // -1) = 0, and count 3 with add gives 4.
                    count = Math.max(0, count + (remove ? -1 : 1));
                    if (remove) {
                        // Removes one occurrence of the member's key.
                        who.remove(getSelfContactKey());
                    } else {
                        who.add(getSelfContactKey());
                    }
                }
                // The updated copy goes into the cached list at this fragment's index, which the
                // pager and getPost also read.
                List<DiscussionMessage> posts = getApplicationManager().getDiscussionMessages(getArguments().getString(Constants.INTENT_EXTRA_DISCUSSION_KEY));
                // isAnswer() != bestAnswer flips the mark only for best answer actions: true !=
                // true gives false, false != true gives true, and with bestAnswer false the value
                // is kept.
                posts.set(getArguments().getInt(Constants.INTENT_EXTRA_INDEX), new DiscussionMessage(post.getDiscussionPostKey(), post.getThreadKey(), post.getSubject(),
                        post.getDatePosted(), post.getBody(), post.getBodyWithoutMarkup(), post.getAttachments(), post.getAuthorName(), post.getAuthorPictureUrl(),
                        post.getAuthorContactKey(), post.getDiscussionName(), post.getDiscussionKey(), post.getMessageStatus(), post.isPinned(),
                        post.isAuthorCompany(), post.isAnswer() != bestAnswer, count, who));
                // the thread screen reloads on return to show the change
                getApplicationManager().setRefreshThreadList(true);
                // The redraw reads the new cached copy, and the menu is rebuilt so its titles
                // match.
                setUpView();
                getActivity().invalidateOptionsMenu();
            } else if (response.message != null && (response.message.equals(getString(R.string.LoginMessageInvalidCredentials))
                    || response.message.equals(getString(R.string.ErrorSessionExpired)))) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                // Failures other than invalid credentials or an expired session are logged and
                // shown in a short toast, with a generic message when the response has none.
                Log.e(TAG, "ActionTask failed: " + response.message);
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorServiceUnavailable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //endregion
}
