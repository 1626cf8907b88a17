/*
 * Builds one article page from the cached feed item whose index newInstance stores, tinting the
 * title with the selected organization's main color. The Read-on-web button appears only when the
 * article has a source.
 */
package net.rd.android.membercentric.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pkmmte.pkrss.Article;

import org.joda.time.DateTime;

import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.databinding.RssDetailContentBinding;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.Tools;

/**
 * One page of the RSS pager: title, date, the article's text with live links, and a button that
 * opens the article on the web. Argument "idx" indexes AppMgr.getRSSItems().
 */
public class RSSDetailFragment extends BaseFragment {

    //region Constructor

    public static RSSDetailFragment newInstance(int pos) {
        // The position goes into the arguments so that it survives when the system recreates the
        // fragment.
        RSSDetailFragment fragment = new RSSDetailFragment();
        Bundle args = new Bundle();
        args.putInt("idx", pos);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    //region View

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Organization org = getApplicationManager().getSelectedOrg();
        // The index refers to the cache that the feed list filled; a null item gives the empty
        // placeholder view.
        final Article item = getApplicationManager().getRSSItem(getArguments().getInt("idx"));
        if (org == null || container == null || item == null) {
            return new View(getActivity());
        }
        RssDetailContentBinding binding = RssDetailContentBinding.inflate(inflater, container, false);
        // The converted title is kept so that the web button can pass the same text.
        final String title = Tools.convertHtml(item.getTitle());
        binding.rssDetailTitle.setText(title);
        binding.rssDetailTitle.setTextColor(org.getMainColor());
        // A date of 0 means the feed gave none.
        binding.rssDetailDate.setText(item.getDate() > 0 ? new DateTime(item.getDate()).toString("MMM d, yyyy',' h:mm a") : "");
        // The link mask comes from the application manager, so pages link text the same way
        // elsewhere in the app.
        binding.rssDetailBody.setAutoLinkMask(getApplicationManager().getAutoLinkMask());
        // The full content is preferred, and the short description is used only when the content
        // is null.
        binding.rssDetailBody.setText(Tools.convertHtml(item.getContent() != null ? item.getContent() : item.getDescription()));

        if (item.getSource() == null) {
            // Without a source there is nothing to open, so the button is hidden.
            binding.rssDetailLink.setVisibility(View.GONE);
        } else {
            binding.rssDetailLink.setOnClickListener(v -> ((BaseActivity) getActivity()).openWebResource(org, item.getSource().toString(), title));
        }
        return binding.getRoot();
    }

    //endregion
}
