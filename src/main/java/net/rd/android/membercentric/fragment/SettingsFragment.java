/*
 * Shows two notification switches, one for inbox messages and one for announcements, each starting
 * from the value stored in PreferencesManager. onCreateView inflates the layout, sets the heading
 * and instructions text and calls setUpView, which binds the switches. After that, each toggle
 * goes to a NotificationSwitchListener. The listener writes the new value and, when an
 * organization is selected, calls registerForPush with that organization's tenant code.
 */
package net.rd.android.membercentric.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.databinding.SettingsActivityBinding;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;

/**
 * The notification settings. Each switch stores its preference, and the device is then
 * registered again, because the registration carries the opt-outs of both notification types.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Null until onCreateView inflates the layout, and it stays null when that method returns a
     * placeholder; setUpView returns early in both cases.
     */
    private SettingsActivityBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no activity or parent container there is nothing to attach to, so an empty view is
        // returned and binding is never set.
        if (getActivity() == null || container == null) {
            return new View(getActivity());
        }

        binding = SettingsActivityBinding.inflate(inflater, container, false);
        binding.notificationsHeading.setText(R.string.SettingsNotificationsHeading);
        binding.notificationsInstructions.setText(R.string.SettingsNotificationsInstructions);

        setUpView();

        return binding.getRoot();
    }

    @Override
    public void setUpView() {
        // setUpView is a BaseFragment override, so it may run before onCreateView has inflated
        // anything; the null check makes such calls do nothing.
        if (getActivity() == null || binding == null) {
            return;
        }

        // The switches are set before their listeners, so showing the stored values saves nothing.
        binding.notificationsInboxMessages.setOnCheckedChangeListener(null);
        // Clearing both listeners first means that a setUpView call after the first one also shows
        // the stored values without writing them back or registering again.
        binding.notificationsAnnouncements.setOnCheckedChangeListener(null);
        binding.notificationsInboxMessages.setChecked(PreferencesManager.getNotificationPreference(getActivity(), Constants.NOTIFICATION_TYPE_INBOX));
        binding.notificationsAnnouncements.setChecked(PreferencesManager.getNotificationPreference(getActivity(), Constants.NOTIFICATION_TYPE_ANNOUNCEMENT));
        binding.notificationsInboxMessages.setOnCheckedChangeListener(new NotificationSwitchListener(Constants.NOTIFICATION_TYPE_INBOX));
        binding.notificationsAnnouncements.setOnCheckedChangeListener(new NotificationSwitchListener(Constants.NOTIFICATION_TYPE_ANNOUNCEMENT));
    }

    /**
     * Each switch gets its own instance, and the type passed to the constructor decides which
     * stored preference a toggle changes.
     */
    private class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {

        private final int notificationType;

        NotificationSwitchListener(int notificationType) {
            this.notificationType = notificationType;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The value is written before registering, so the registration that follows already
            // sees this change.
            PreferencesManager.setNotificationPreference(buttonView.getContext(), notificationType, isChecked);

            Organization org = getApplicationManager().getSelectedOrg();
            // With no selected organization there is no tenant code to register under, so only the
            // stored preference changes.
            if (org != null) {
                getApplicationManager().registerForPush(org.getTenantCode(), null, null);
            }
        }
    }
}
