/*
 * Builds the screen in code, a vertical layout with the toolbar on top and a full-size frame below
 * it, then puts the profile fragment into that frame.
 */
package net.rd.android.membercentric.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.fragment.UserProfileFragment;
import net.rd.android.membercentric.model.Organization;

/**
 * Shows another member's profile: hosts UserProfileFragment below a toolbar and passes it the
 * extra "ContactKey". There is no layout for it, so the views are built here.
 */
public class UserProfileActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.toolbar, layout, false);
        layout.addView(toolbar);
        FrameLayout content = new FrameLayout(this);
        // The fragment manager finds the container by this id and restores the fragment into it
        // after the activity is recreated.
        content.setId(R.id.content_frame);
        layout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        setSupportActionBar(toolbar);

        Organization org = getAppMgr().getSelectedOrg();
        // Without a selected org no fragment is added, and the screen stays empty below the
        // toolbar.
        if (org == null) return;
        setUpActionBar(getSupportActionBar(), "", org.getMainColor());

        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            UserProfileFragment fragment = new UserProfileFragment();
            Bundle args = new Bundle();
            args.putString("ContactKey", getIntent().getStringExtra("ContactKey"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "UserProfileFragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
