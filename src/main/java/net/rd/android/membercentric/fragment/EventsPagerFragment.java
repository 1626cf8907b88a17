/*
 * Opens and builds a pager over the application manager's events cache, one EventDetailFragment
 * per event. show passes the start index and the caller's action bar title to a host activity.
 * onCreateView closes the screen when there is no organization, no container or no event at the
 * index. Otherwise it builds the pager. The adapter reads the cache size on every getCount, and
 * the start page is set only on a fresh creation.
 */
package net.rd.android.membercentric.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.databinding.PagerBinding;
import net.rd.android.membercentric.model.Constants;

/**
 * Pages through AppMgr's events, one EventDetailFragment each, starting at the
 * argument "idx".
 */
public class EventsPagerFragment extends BaseFragment {

    //region Constructor

    /**
     * Opens the pager at the event at idx in a FragmentHostActivity, under the caller's title.
     */
    public static void show(FragmentActivity activity, int idx) {
        // The caller must be a BaseActivity for this cast.
        ActionBar bar = ((BaseActivity) activity).getSupportActionBar();
        activity.startActivity(new Intent(activity, FragmentHostActivity.class)
                .putExtra("Fragment", Constants.FRAGMENT_EVENT_DETAIL_PAGER).putExtra("idx", idx)
                .putExtra("Title", bar == null || bar.getTitle() == null ? null : bar.getTitle().toString()));
    }

    //endregion

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or a missing index open the first event.
        int idx = getArguments() == null ? 0 : getArguments().getInt("idx", 0);
        // nothing to page through, e.g. after the process was restarted with an empty cache
        if (getApplicationManager().getSelectedOrg() == null || container == null || idx >= getApplicationManager().getEvents().size()) {
            // For example, with 2 cached events an idx of 2 closes the screen; the blank view is
            // returned only because one is required.
            getActivity().finish();
            return new View(getActivity());
        }
        PagerBinding binding = PagerBinding.inflate(inflater, container, false);
        binding.pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                // The count is read from the cache each time, not captured once.
                return getApplicationManager().getEvents().size();
            }

            @Override
            public Fragment getItem(int pos) {
                // The position is passed as the cache index that EventDetailFragment reads.
                return EventDetailFragment.newInstance(pos);
            }
        });
        // After a restore, the pager keeps the page it had instead of going back to idx.
        if (savedInstanceState == null) {
            binding.pager.setCurrentItem(idx);
        }
        return binding.getRoot();
    }

    //endregion
}
