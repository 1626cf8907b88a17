/*
 * Builds its view in code: a padded vertical LinearLayout holding a title and a description
 * TextView, wrapped in a ScrollView. onCreateView keeps the two TextViews in fields and then calls
 * setUpView to fill them. setUpView can be called again later to refresh the text, and it returns
 * early while the views do not exist.
 */
package net.rd.android.membercentric.fragment;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.Organization;

/**
 * The help page of the drawer: the app's name and version, and the organization in use with its
 * community site. There is no layout for it, so the views are built here.
 */
public class AboutFragment extends BaseFragment {

    private static final String TAG = "AboutFragment";

    private TextView title;
    private TextView description;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no activity or container, an empty View is returned and the fields stay null, so
        // setUpView later does nothing.
        if (getActivity() == null || container == null) {
            return new View(getActivity());
        }

        // 16dp converted to pixels for the padding; at a density of 2.0 this gives 32.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        title = new TextView(getActivity());
        title.setId(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        layout.addView(title);

        description = new TextView(getActivity());
        description.setId(R.id.description);
        description.setPadding(0, padding, 0, 0);
        layout.addView(description);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);

        setUpView();

        return scrollView;
    }

    @Override
    public void setUpView() {
        if (getActivity() == null || title == null) {
            return;
        }

        // Stays empty if the package lookup throws. String.valueOf below turns a null versionName
        // into the text "null".
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(TAG, "Unable to read the app version: " + e.getMessage());
        }
        // Replaces the "[Version]" token in the label. A label "Version [Version]" with
        // versionName 2.1 gives "Version 2.1".
        title.setText(getString(R.string.app_name) + "\n" + getString(R.string.AboutVersionLabel).replace("[Version]", String.valueOf(version)));

        Organization org = getApplicationManager().getSelectedOrg();
        if (org != null) {
            // The community URL goes on its own line only when present. With no selected
            // organization, the description keeps its earlier text.
            description.setText(org.getLongName() + (org.getCommunityUrl() == null ? "" : "\n" + org.getCommunityUrl()));
        }
    }
}
