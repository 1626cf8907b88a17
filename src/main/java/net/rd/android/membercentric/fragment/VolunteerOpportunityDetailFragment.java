/*
 * Shows one cached volunteer opportunity and lets the member sign up or withdraw. onCreateView
 * inflates the binding, wires the action button and calls setUpView, which fills each labelled
 * field through setField and hides any field with no value. The button opens a comment prompt or a
 * withdraw confirmation, chosen by isSignedUp, and both lead to run, which starts a VolunteerTask
 * with the organization's codes, the opportunity key and the comment. When the task ends, it
 * stores the returned opportunity in the cache and redraws the page, asks for login again on a
 * credential or session message, or shows the error. The fragment keeps binding and volunteerTask
 * between calls, and it reads the opportunity again from the cache by index each time it needs it.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.VolunteerOpportunityDetailContentBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.VolunteerOpportunity;
import net.rd.android.membercentric.util.PicassoHttp;
import net.rd.android.membercentric.util.Tools;

/**
 * One page of the volunteer pager: every field of the opportunity at "idx" of
 * AppMgr.getVolunteerOpportunities(), its link, and the action button: sign up with a comment, or
 * withdraw once signed up. The changed opportunity replaces the cached one at the same index; the
 * list sorts it into its section when it reloads.
 */
public class VolunteerOpportunityDetailFragment extends BaseFragment {

    private static final String TAG = "VolunteerDetailFragment";
    /**
     * Joda pattern with a literal comma: abbreviated month, unpadded day, four-digit year, then a
     * 12-hour time with its AM/PM marker.
     */
    private static final String DATE_FORMAT = "MMM d, yyyy',' h:mm a";

    /**
     * Stays null when onCreateView returns the placeholder view, which makes setUpView do nothing.
     */
    private VolunteerOpportunityDetailContentBinding binding;
    /**
     * The request in flight, if any; run refuses to start another while this one is RUNNING.
     */
    private VolunteerTask volunteerTask;

    //region Constructor

    public static VolunteerOpportunityDetailFragment newInstance(int pos) {
        VolunteerOpportunityDetailFragment fragment = new VolunteerOpportunityDetailFragment();
        Bundle args = new Bundle();
        // This is an index into the cache, not a list position, and getOpportunity reads it each
        // time.
        args.putInt("idx", pos);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an organization, a container or an opportunity at this index, an empty view is
        // returned and binding stays null.
        if (getApplicationManager().getSelectedOrg() == null || container == null || getOpportunity() == null) {
            return new View(getActivity());
        }
        binding = VolunteerOpportunityDetailContentBinding.inflate(inflater, container, false);
        binding.volunteerDetailAction.setOnClickListener(v -> {
            // The choice is made at click time, so after a successful change the button follows
            // the updated cache entry.
            if (isSignedUp(getOpportunity())) {
                confirmWithdraw();
            } else {
                promptForComment();
            }
        });
        setUpView();
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        // The pager resumes only its current page, so swiping away pauses this one and drops its
        // request. A cancelled AsyncTask gets onCancelled instead of onPostExecute.
        if (volunteerTask != null) {
            volunteerTask.cancel(true);
            volunteerTask = null;
        }
        super.onPause();
    }

    //endregion

    //region View

    private VolunteerOpportunity getOpportunity() {
        return getApplicationManager().getVolunteerOpportunity(getArguments().getInt("idx"));
    }

    /**
     * Signed up means the opportunity carries an application status, as in VolunteerFragment.
     */
    private static boolean isSignedUp(VolunteerOpportunity o) {
        // The literal text "null" counts like an empty status, so a status of "null" means not
        // signed up.
        return !TextUtils.isEmpty(o.getApplicationStatusText()) && !o.getApplicationStatusText().equals("null");
    }

    private static String format(DateTime date) {
        // Converts to the device's default zone before formatting; a null date gives "".
        return date == null ? "" : date.withZone(DateTimeZone.getDefault()).toString(DATE_FORMAT);
    }

    /**
     * Shows the label with value in place of "[text]", or hides the view when there is no value.
     */
    private void setField(TextView view, int label, String value) {
        boolean empty = TextUtils.isEmpty(value) || value.equals("null");
        // The label resource holds a "[text]" placeholder, so a label such as "Location: [text]"
        // with value "Hall" shows "Location: Hall".
        view.setText(empty ? "" : getString(label).replace("[text]", value));
        view.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setUpView() {
        final VolunteerOpportunity o = getOpportunity();
        final Organization org = getApplicationManager().getSelectedOrg();
        // Also returns when the fragment is detached or showed the placeholder.
        if (getActivity() == null || binding == null || o == null || org == null) {
            return;
        }
        if (TextUtils.isEmpty(o.getPictureUrl())) {
            binding.volunteerDetailImage.setVisibility(View.GONE);
        } else {
            PicassoHttp.getInstance(getActivity()).load(o.getPictureUrl()).into(binding.volunteerDetailImage);
        }
        binding.volunteerDetailTitle.setText(o.getTitle());
        binding.volunteerDetailTitle.setTextColor(org.getMainColor());
        setField(binding.volunteerDetailCommunity, R.string.VolunteerDetailCommunity, o.getCommunityName());
        // Hidden only when both dates are null; with only a start date, the end side formats as ""
        // and the text ends in " – ".
        String dates = o.getStartDate() == null && o.getEndDate() == null ? null : format(o.getStartDate()) + " – " + format(o.getEndDate());
        setField(binding.volunteerDetailDates, R.string.VolunteerDetailDates, dates);
        setField(binding.volunteerDetailDeadline, R.string.VolunteerDetailDeadline, o.getCloseDate() == null ? null : format(o.getCloseDate()));
        setField(binding.volunteerDetailLocation, R.string.VolunteerDetailLocation, o.getLocation());
        // Zero or negative hours, points or volunteers needed are passed as null, so those rows
        // are hidden.
        setField(binding.volunteerDetailEstimatedHours, R.string.VolunteerDetailEstimatedHours, o.getEstimatedHours() > 0 ? String.valueOf(o.getEstimatedHours()) : null);
        setField(binding.volunteerDetailPoints, R.string.VolunteerDetailPoints, o.getPoints() > 0 ? String.valueOf(o.getPoints()) : null);
        // Always shown, even at 0, because String.valueOf never yields an empty string.
        setField(binding.volunteerDetailSpacesAvailable, R.string.VolunteerDetailSpacesAvailable, String.valueOf(o.getVolunteerSpotsAvailable()));
        setField(binding.volunteerDetailVolunteersNeeded, R.string.VolunteerDetailVolunteersNeeded, o.getVolunteersNeeded() > 0 ? String.valueOf(o.getVolunteersNeeded()) : null);
        setField(binding.volunteerDetailOppStatus, R.string.VolunteerDetailStatus, o.getStatusText());
        // Uses the same empty-or-"null" rule as isSignedUp, so this row shows exactly when the
        // member is signed up.
        setField(binding.volunteerDetailAppStatus, R.string.VolunteerDetailApplicationStatus, o.getApplicationStatusText());
        // The mask is set before setText, so links in the converted HTML are linked as the text is
        // applied.
        binding.volunteerDetailDescription.setAutoLinkMask(getApplicationManager().getAutoLinkMask());
        binding.volunteerDetailDescription.setText(Tools.convertHtml(o.getDescription()));
        setField(binding.volunteerDetailRequirements, R.string.VolunteerDetailRequirements, o.getAdditionalRequirements());

        if (TextUtils.isEmpty(o.getLinkToOpportunity())) {
            binding.volunteerDetailLink.setVisibility(View.GONE);
        } else {
            binding.volunteerDetailLink.setOnClickListener(v -> ((BaseActivity) getActivity()).openWebResource(org, o.getLinkToOpportunity(), o.getTitle()));
        }

        // Withdrawing is always offered once signed up; signing up only where the API allows it and
        // a space is left. Elsewhere the link is the way to apply.
        boolean signedUp = isSignedUp(o);
        binding.volunteerDetailAction.setText(signedUp ? R.string.VolunteerWithdraw : R.string.VolunteerSignUp);
        // For example, an opportunity that allows API sign-up but has 0 spots hides the button;
        // with 3 spots it shows Sign up.
        binding.volunteerDetailAction.setVisibility(signedUp || (o.getCanSignUpViaApi() && o.getVolunteerSpotsAvailable() > 0) ? View.VISIBLE : View.GONE);
    }

    //endregion

    //region Sign-up

    private void promptForComment() {
        final EditText input = new EditText(getActivity());
        // Multi-line text with sentence caps; the comment is trimmed and may be empty.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint(R.string.VolunteerCommentHint);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.VolunteerSignUp)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> run(true, input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void confirmWithdraw() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.VolunteerWithdrawConfirm)
                .setPositiveButton(R.string.VolunteerWithdraw, (dialog, which) -> run(false, ""))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void run(boolean signUp, String comments) {
        Organization org = getApplicationManager().getSelectedOrg();
        // A task that has finished or been cancelled is not RUNNING, so a new one replaces it.
        if (getActivity() == null || org == null || (volunteerTask != null && volunteerTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            return;
        }
        // idx is captured here, so the answer is stored at the index this page showed, even if the
        // page is redrawn meanwhile.
        volunteerTask = new VolunteerTask(getActivity(), signUp, getArguments().getInt("idx"));
        // The order of the arguments must match args[0] to args[3] in doInBackground: tenant code,
        // client id, opportunity key, comments.
        volunteerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, org.getTenantCode(), org.getHlClientId(), getOpportunity().getVolunteerOpportunityKey(), comments);
    }

    /**
     * Signs up for, or withdraws from, the opportunity; the answer replaces the cached opportunity.
     */
    private class VolunteerTask extends AsyncTask<String, Void, NetworkResponse> {

        /**
         * The activity at the time the task started; used for the network call and for the toasts
         * afterwards.
         */
        private final Context context;
        private final boolean signUp;
        private final int idx;

        VolunteerTask(Context context, boolean signUp, int idx) {
            this.context = context;
            this.signUp = signUp;
            this.idx = idx;
        }

        @Override
        protected void onPreExecute() {
            // Dismissed through BaseActivity.dismissLoadingDialog in onPostExecute.
            LoadingDialog.newInstance(getString(R.string.DialogMessageSending)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
        }

        @Override
        protected NetworkResponse doInBackground(String... args) {
            return signUp ? NetworkManager.getInstance().volunteerForOpportunity(context, args[0], args[1], args[2], args[3])
                    : NetworkManager.getInstance().withdrawFromOpportunity(context, args[0], args[1], args[2], args[3]);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            // If the fragment is detached, the result is dropped and the loading dialog is left
            // alone.
            if (getActivity() == null) {
                return;
            }
            ((BaseActivity) getActivity()).dismissLoadingDialog();
            if (response.success) {
                // the answer may carry no opportunity; the list reloads it anyway
                if (response.data instanceof VolunteerOpportunity) {
                    // Storing the answer at idx makes getOpportunity and setUpView show the new
                    // application status.
                    getApplicationManager().setVolunteerOpportunity(idx, (VolunteerOpportunity) response.data);
                }
                Toast.makeText(context, signUp ? R.string.VolunteerSignedUp : R.string.VolunteerWithdrawn, Toast.LENGTH_SHORT).show();
                setUpView();
            } else if (getString(R.string.LoginMessageInvalidCredentials).equals(response.message) || getString(R.string.ErrorSessionExpired).equals(response.message)) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "VolunteerTask failed: " + response.message);
                // Falls back to a generic service error when the response has no message.
                Toast.makeText(context, response.message != null ? response.message : getString(R.string.ErrorServiceUnavailable), Toast.LENGTH_LONG).show();
            }
        }
    }

    //endregion
}
