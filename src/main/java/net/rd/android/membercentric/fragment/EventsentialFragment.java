/*
 * Builds a promotion screen for the selected organization's Eventsential app and shows either a
 * store button or a launch button, depending on whether the device can launch that app.
 * onCreateView fills the view once from the org and wires both buttons. setUpView, run again on
 * every onResume, asks the package manager for a launch intent and shows exactly one of the two
 * buttons. openStorePage tries the store app first and then the web store page. launchEventsential
 * starts the installed app and passes the org's id when it has one.
 */
package net.rd.android.membercentric.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.databinding.EventsentialActivityBinding;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.PicassoHttp;

/**
 * Shown from the drawer while the organization's Eventsential app is not installed: it promotes the
 * app and opens its store page. Once the app is installed, the launch button opens it.
 */
public class EventsentialFragment extends BaseFragment {

    private static final String TAG = "EventsentialFragment";

    /**
     * Stays null when onCreateView returns the placeholder view, and setUpView then does nothing.
     */
    private EventsentialActivityBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();

        // With no activity, no selected org or no parent container there is nothing to bind, so an
        // empty view is returned instead of the layout.
        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }

        binding = EventsentialActivityBinding.inflate(inflater, container, false);

        if (!TextUtils.isEmpty(org.getLogoUrl())) {
            PicassoHttp.getInstance(getActivity()).load(org.getLogoUrl()).into(binding.eventsentialLogo);
        }
        // String.valueOf turns a missing app name into the text "null", so replace never receives
        // a null replacement.
        binding.promoText.setText(getString(R.string.EventsentialPromoText).replace("[AppName]", String.valueOf(org.getEsAppName())).replace("[orgName]", org.getLongName()));
        binding.legalText.setText(R.string.EventsentialLegalText);
        binding.googlePlayBadge.setImageResource(android.R.drawable.stat_sys_download);
        binding.googlePlayBadge.setContentDescription(getString(R.string.EventsentialPlayBadge));

        // Both listeners use the org captured here, not whatever org is selected when the button
        // is tapped.
        binding.googlePlayBadge.setOnClickListener(v -> openStorePage(org.getEsPackageId()));
        binding.launchIt.setOnClickListener(v -> launchEventsential(org));

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The app may have been installed from the store page in the meantime.
        setUpView();
    }

    @Override
    public void setUpView() {
        Organization org = getApplicationManager().getSelectedOrg();
        if (getActivity() == null || binding == null || org == null) {
            return;
        }

        // A non-null launch intent counts as installed, and the two buttons are always set to
        // opposite visibilities.
        boolean installed = getActivity().getPackageManager().getLaunchIntentForPackage(org.getEsPackageId()) != null;
        binding.launchIt.setVisibility(installed ? View.VISIBLE : View.GONE);
        binding.googlePlayBadge.setVisibility(installed ? View.GONE : View.VISIBLE);
    }

    private void openStorePage(String packageId) {
        try {
            // ActivityNotFoundException is thrown when nothing on the device handles the market:
            // URI.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
        } catch (ActivityNotFoundException e) {
            // no store app on the device: open the store page in the browser
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
            } catch (ActivityNotFoundException ex) {
                // Reached only when neither the store URI nor the web URL can be opened.
                Toast.makeText(getActivity(), getString(R.string.ErrorUnableToLoadURL), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Launches the app as the main screen's drawer does when it is installed.
     */
    private void launchEventsential(Organization org) {
        try {
            Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(org.getEsPackageId());

            if (i == null) {
                throw new UnsupportedOperationException("No launch intent for package id " + org.getEsPackageId());
            }

            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK together with MULTIPLE_TASK starts the app in a task of its own, apart from
            // this one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            // The TenantId extra is added only for a positive id, so zero or a negative id leaves
            // it out.
            if (org.getEsOrgId() > 0)
                i.putExtra("TenantId", org.getEsOrgId());

            startActivity(i);

        } catch (Exception ex) {
            Log.e(TAG, "Unable to launch Eventsential: " + ex.getMessage());

            String errorMessage = getString(R.string.ErrorUnableToLaunchEventsential).replace("[AppName]", String.valueOf(org.getEsAppName()));
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
