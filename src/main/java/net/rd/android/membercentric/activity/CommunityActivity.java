/*
 * Builds its layout in code, a vertical LinearLayout with the inflated toolbar above a frame, and
 * adds the fragment only on first creation.
 */
package net.rd.android.membercentric.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.fragment.CommunityFragment;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;

/**
 * Stand-alone community page: a toolbar over CommunityFragment in R.id.content_frame. Extras
 * "CommunityKey" and "CommunityName" become the fragment's arguments.
 */
public class CommunityActivity extends BaseActivity {

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Inflated with root as parent but not attached, so it gets LinearLayout parameters;
        // addView attaches it.
        Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.toolbar, root, false);
        root.addView(toolbar);
        FrameLayout frame = new FrameLayout(this);
        // The frame gets the id that the fragment transaction below targets.
        frame.setId(R.id.content_frame);
        // A height of 0 with weight 1 makes the frame fill whatever the toolbar leaves.
        root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setSupportActionBar(toolbar);

        Organization org = getAppMgr().getSelectedOrg();
        if (org == null) {
            finish();
            return;
        }
        setUpActionBar(getSupportActionBar(), getString(R.string.CommunitiesActivityLabel), org.getMainColor());

        // the fragment manager restores the fragment after a configuration change
        if (savedInstanceState == null) {
            CommunityFragment fragment = new CommunityFragment();
            Bundle args = new Bundle();
            args.putString("CommunityKey", getIntent().getStringExtra("CommunityKey"));
            args.putString("CommunityName", getIntent().getStringExtra("CommunityName"));
            fragment.setArguments(args);
            // The fragment is added without a back stack entry, so up finishes the activity
            // instead of removing it.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, Constants.FRAGMENT_COMMUNITY).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // up leaves the discussions list for the community page first
        if (item.getItemId() == android.R.id.home) {
            // popBackStackImmediate returns false when the stack is empty, and only then does the
            // activity close.
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion
}
