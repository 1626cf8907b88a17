/*
 * Looks up members as the search field changes and returns the chosen one's markup to the host
 * activity. Each edit goes through lookup, which cancels the LookupTask still held before it
 * starts a new one, so only the newest text's answer reaches the list. On success the task refills
 * the results list that the adapter wraps; on failure it prompts for login or shows a toast.
 * Pausing cancels the task still held.
 */
package net.rd.android.membercentric.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.MentionListItemBinding;
import net.rd.android.membercentric.databinding.MentionLookupFragmentBinding;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.MentionContact;
import net.rd.android.membercentric.model.Organization;

/**
 * Looks up mentionable members as the search text is typed. Choosing one ends the host activity
 * with RESULT_OK and the member's markup in the extra Constants.INTENT_EXTRA_MENTION_MARKUP.
 */
public class MentionLookupFragment extends BaseFragment {

    /** The host's "Fragment" extra that opens this screen in FragmentHostActivity. */
    public static final String TAG = "MentionLookupFragment";

    /**
     * Stays null when the empty placeholder view is returned, which the task's onPostExecute
     * checks before touching the screen.
     */
    private MentionLookupFragmentBinding binding;
    /**
     * The same list object is handed to MentionAdapter, so it is only ever cleared and refilled in
     * place; replacing it would leave the adapter and the click listener on different lists.
     */
    private final ArrayList<MentionContact> results = new ArrayList<MentionContact>();
    private MentionAdapter adapter;
    /**
     * The lookup in flight, or null once it has been cancelled or none has started.
     */
    private LookupTask lookupTask;

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no selected organization or no parent, an empty View is returned and no watcher is
        // attached, so lookup can never run with a null binding or adapter.
        if (getApplicationManager().getSelectedOrg() == null || container == null) {
            return new View(getActivity());
        }
        binding = MentionLookupFragmentBinding.inflate(inflater, container, false);
        binding.searchText.setHint(R.string.MentionLookupHint);
        binding.searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so typing "ann" starts lookups for "a" and "an", each
                // cancelled by the next, before the one for "ann".
                lookup(s.toString().trim());
            }
        });
        adapter = new MentionAdapter(getActivity(), results);
        binding.mentionSearchResultsListView.setAdapter(adapter);
        // The position indexes results directly because the adapter shows that list in the same
        // order.
        binding.mentionSearchResultsListView.setOnItemClickListener((parent, view, position, id) -> choose(results.get(position)));
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        // Cancelling here keeps onPostExecute from running after the fragment has left the screen.
        cancelLookup();
        super.onPause();
    }

    //endregion

    //region Actions

    /**
     * Starts a lookup for the text, dropping the one still running; empty text clears the results.
     */
    private void lookup(String text) {
        // Cancelled first so that a slower answer for older text cannot overwrite the results for
        // the newer text.
        cancelLookup();
        // Clears any "no results" error left on the field by the previous lookup.
        binding.searchText.setError(null);
        // Text that is empty after trimming, such as "   ", empties the list without a network
        // call.
        if (text.isEmpty()) {
            results.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();
        lookupTask = new LookupTask(getActivity());
        // Uses the thread pool rather than AsyncTask's default serial executor, so a cancelled
        // lookup still blocked in its network call does not hold up the next one.
        lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, org.getTenantCode(), org.getHlClientId(), text);
    }

    private void cancelLookup() {
        if (lookupTask != null) {
            // Passing true interrupts the worker thread; AsyncTask then calls onCancelled instead
            // of onPostExecute.
            lookupTask.cancel(true);
            lookupTask = null;
        }
    }

    private void choose(MentionContact contact) {
        // The extra carries the contact's mention markup, not its name, to the activity that
        // started this screen.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(Constants.INTENT_EXTRA_MENTION_MARKUP, contact.getContactMentionMarkup()));
        getActivity().finish();
    }

    //endregion

    //region Tasks

    /**
     * Looks up the members; args are tenant code, client id and the search text.
     */
    private class LookupTask extends AsyncTask<String, Void, NetworkResponse> {

        private final Context context;

        LookupTask(Context context) {
            this.context = context;
        }

        @Override
        protected NetworkResponse doInBackground(String... args) {
            // The argument order is set in lookup: tenant code, client id, then search text.
            return NetworkManager.getInstance().lookupMention(context, args[0], args[1], args[2]);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            // Covers a fragment that is detached or that was given only the placeholder view.
            if (getActivity() == null || binding == null) {
                return;
            }
            if (response.success) {
                results.clear();
                // Assumes that a successful response carries a list of MentionContact in data.
                results.addAll((List<MentionContact>) response.data);
                adapter.notifyDataSetChanged();
                // the layout has no empty view, so "no members" shows on the search field
                binding.searchText.setError(results.isEmpty() ? getString(R.string.PeopleNoResults) : null);
            } else if (response.message != null && (response.message.equals(getString(R.string.LoginMessageInvalidCredentials))
                    || response.message.equals(getString(R.string.ErrorSessionExpired)))) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "LookupTask failed: " + response.message);
                // The failure message goes to the log and is also shown to the member.
                Toast.makeText(context, response.message, Toast.LENGTH_LONG).show();
            }
        }
    }

    //endregion

    //region Adapter

    /**
     * One MentionListItemBinding row per member: photo, name and e-mail address.
     */
    private static class MentionAdapter extends ArrayAdapter<MentionContact> {

        MentionAdapter(Context context, List<MentionContact> items) {
            // The resource id is 0 because getView inflates the row binding itself and never uses
            // ArrayAdapter's default layout.
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is bound again instead of being inflated a second time.
            MentionListItemBinding row = convertView == null ? MentionListItemBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                    : MentionListItemBinding.bind(convertView);
            MentionContact contact = getItem(position);
            row.mentionListItemContactName.setText(contact.getDisplayName());
            row.mentionListItemEmailAddress.setText(contact.getEmailAddress());
            String picUrl = contact.getPictureUrl();
            // A null URL, an empty URL or the literal text "null" all count as no picture.
            if (picUrl != null && picUrl.length() > 0 && !picUrl.equals("null")) {
                // The placeholder image shows until Picasso has loaded the photo, and stays if the
                // load fails.
                Picasso.with(getContext()).load(picUrl).placeholder(R.drawable.nophoto).into(row.mentionListItemPhoto);
            } else {
                row.mentionListItemPhoto.setImageResource(R.drawable.nophoto);
            }
            return row.getRoot();
        }
    }

    //endregion
}
