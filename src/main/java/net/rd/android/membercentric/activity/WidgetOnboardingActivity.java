/*
 * Shows DashboardWidgetInfoFragment with a Next button that moves on to MainActivity. The org's
 * colors tint the status bar and the button when an org is selected.
 */
package net.rd.android.membercentric.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.ViewCompat;

import net.rd.android.membercentric.databinding.ActivityWidgetOnboardingBinding;
import net.rd.android.membercentric.fragment.DashboardWidgetInfoFragment;
import net.rd.android.membercentric.model.Organization;

/**
 * Shown once after the first sign-in to an org: introduces the home-screen dashboard widget, then
 * Next opens the main screen.
 */
public class WidgetOnboardingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityWidgetOnboardingBinding binding = ActivityWidgetOnboardingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Organization org = getAppMgr().getSelectedOrg();
        // Without a selected org the default colors stay, and the screen still works.
        if (org != null) {
            setUpStatusBar(org.getMainColor());
            ViewCompat.setBackgroundTintList(binding.next, ColorStateList.valueOf(org.getHighlightColor()));
        }

        // Only on first creation, because a recreated activity gets its fragment back from the
        // fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(binding.fragmentStub.getId(), new DashboardWidgetInfoFragment(), "DashboardWidgetInfoFragment")
                    .commit();
        }

        binding.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WidgetOnboardingActivity.this, MainActivity.class));
                // Finishing here means Back from the main screen does not return to this
                // introduction.
                finish();
            }
        });
    }
}
