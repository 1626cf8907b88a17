/*
 * Shows the selected organization's blog entries in a swipeable pager with one detail fragment per
 * entry, and keeps the action bar title in step with the visible page. onCreate reads the starting
 * index from the arguments, and onCreateView inflates the pager and calls setUpView. setUpView
 * pulls the entry list from the application manager, attaches the adapter and jumps to the
 * starting index once. The adapter and deleteItemAt share the same blogs list, so removing an
 * entry changes the adapter's count and titles. When the last entry is deleted, the activity is
 * finished.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.model.BlogEntry;

/**
 * Fragment implementation responsible for inflating a {@link ViewPager}
 * instance for navigating and displaying detailed information associated with
 * a blog entry.
 */
public class BlogEntriesPagerFragment extends BaseFragment {
    private static final String TAG = "BlogEntriesPagerFrag";
    private ViewPager pager = null;
    private List<BlogEntry> blogs = new ArrayList<BlogEntry>();
    private PagerAdapter adapter = null;
    /**
     * Starting page taken from the arguments; it is set to -1 after first use so that later
     * setUpView calls keep the user's current page.
     */
    private int selectedIdx = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // Defaults to the first entry when no "idx" argument is present.
        this.selectedIdx = args.getInt("idx", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a selected organization or a container, an empty placeholder view is returned,
        // and the pager is never created or set up.
        if (getApplicationManager().getSelectedOrg() != null && container != null) {
            View pagerView = inflater.inflate(R.layout.pager, container, false);
            this.pager = pagerView.findViewById(R.id.pager);

            setUpView();

            return pagerView;
        } else {
            return new View(getActivity());
        }
    }

    @Override
    public void setUpView() {
        if (getApplicationManager().getSelectedOrg() != null) {
            if (getActivity() != null) {
                // The adapter's count and titles read this field, so it must be assigned before
                // setAdapter.
                this.blogs = getApplicationManager().getBlogEntries();
                this.adapter = new PagerAdapter(getActivity(),
                        getChildFragmentManager());
                this.pager.setAdapter(this.adapter);

                // The initial selection is applied only once
                if (this.selectedIdx >= 0) {
                    // For example, with 3 entries an index of 3 has no page, so the activity is
                    // closed instead of showing a wrong entry.
                    if (this.blogs != null && this.blogs.size() > this.selectedIdx) {
                        this.pager.setCurrentItem(this.selectedIdx);
                        setActionBarTitle(this.selectedIdx);
                    } else {
                        Log.e(TAG, "Attempted to load index out of bounds; " +
                                "attempting to terminate activity");
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                    this.selectedIdx = -1;
                }
            }
        }


    }

    /**
     * Control adapter class responsible for generating fragment
     * objects specific to a single blog entry element for display by the
     * pager.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        Context context;

        public PagerAdapter(Context context, FragmentManager fm) {
            // Only the visible page's fragment is resumed; neighbouring pages stay merely started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.context = context;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // The title is first set from the entry, and then the current detail fragment gets a
            // chance to set its own title.
            setActionBarTitle(position);

            try {
                // A failed cast or a missing action bar lands in the catch and only logs.
                Fragment item = (Fragment) object;
                BaseActivity baseActivity = (BaseActivity) getActivity();
                ActionBar actionBar = baseActivity.getSupportActionBar();
                ((BlogEntryDetailFragment) item).updateTitle(actionBar);
            } catch (Exception e) {
                Log.e(TAG, "Failed to invoke fragment's updateTitle()");
            }

        }

        @Override
        public int getCount() {
            return blogs.size();
        }

        @Override
        public Fragment getItem(int pos) {
            // Only the position is handed to the detail fragment.
            return BlogEntryDetailFragment.newInstance(pos);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            if (blogs != null && position < blogs.size() && position >= 0) {
                BlogEntry blog = blogs.get(position);
                if (blog != null && blog.getBlogTitle() != null) {
                    title = blog.getBlogTitle();
                }
            }
            return title;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so after a
            // deletion each position shows the entry that has shifted into it.
            return POSITION_NONE;
        }

        /**
         * A null subtitle clears any subtitle already shown on the action bar.
         */
        public CharSequence getPageSubtitle(int position) {
            return null;
        }
    }

    private void setActionBarTitle(final int position) {
        if (adapter != null && getActivity() != null) {
            try {
                BaseActivity currentActivity = (BaseActivity) getActivity();
                ActionBar actionBar = currentActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(adapter.getPageTitle(position));
                    actionBar.setSubtitle(adapter.getPageSubtitle(position));
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to set action bar " +
                        "title: " + e.getMessage());
            }
        }
    }

    /**
     * Deletes a blog item at the specified position from our list.
     *
     * @param position position of the item to delete
     */

    public void deleteItemAt(int position) {
        if (!this.blogs.isEmpty() && position >= 0 && position < this.blogs.size()) {
            // The pager moves away from the page being removed first. With 4 entries, deleting the
            // current last page (3) moves to page 2. Deleting current page 1 moves to page 2,
            // which becomes page 1 after removal. Page 0 is not moved, because the next entry
            // slides into it.
            if (blogs.size() > 1 && position == pager.getCurrentItem()) {
                boolean isLastItem = (position == blogs.size() - 1);
                if (isLastItem) {
                    pager.setCurrentItem(position - 1, true);
                    setActionBarTitle(position - 1);

                } else if(position != 0) {
                    pager.setCurrentItem(position + 1, true);
                    setActionBarTitle(position + 1);
                }
            }
            try {
                blogs.remove(position);
                this.adapter.notifyDataSetChanged();
                // Keeps the same entry on screen once the indices after the removed one drop by
                // one.
                if (pager.getCurrentItem() > position) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1, false);
                }
                // Flags that the cached blog list has changed and should be reloaded.
                getApplicationManager().setRefreshBlogList(true);
            } catch (Exception e) {
                Log.e(TAG, "Exception while attempting " +
                        "to remove blog item from pager: " + e.getMessage());
            }
            // With no entries left there is nothing to page through, so the screen closes.
            if (blogs.size() == 0 && getActivity() != null) {
                getActivity().finish();
            }
        } else {
            Log.e(TAG, "Unable to delete item; position is " +
                    "invalid or list is empty");
        }
    }
}
