/*
 * Each pager page stores only an index into the AppMgr announcement list. onCreateView looks up
 * the organization and that announcement when the view is built. It binds the subject in the
 * organization's main color, the local date, the HTML-converted body with auto-links, and an
 * optional link button.
 */
package net.rd.android.membercentric.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.joda.time.DateTimeZone;

import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.databinding.AnnouncementDetailContentBinding;
import net.rd.android.membercentric.model.Announcement;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.Tools;

/**
 * One page of the announcements pager: subject, date, the body with live links, and a button for
 * the announcement's link. Argument "idx" indexes AppMgr.getAnnouncements().
 */
public class AnnouncementDetailFragment extends BaseFragment {

    //region Constructor

    public static AnnouncementDetailFragment newInstance(int pos) {
        AnnouncementDetailFragment fragment = new AnnouncementDetailFragment();
        Bundle args = new Bundle();
        // Only the index is stored, so the page reads the announcement from AppMgr's cache each
        // time its view is built.
        args.putInt("idx", pos);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    //region View

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Organization org = getApplicationManager().getSelectedOrg();
        final Announcement item = getApplicationManager().getAnnouncement(getArguments().getInt("idx"));
        // Returns an empty View when there is no selected organization or container, or when
        // getAnnouncement returns null for the index.
        if (org == null || container == null || item == null) {
            return new View(getActivity());
        }
        AnnouncementDetailContentBinding binding = AnnouncementDetailContentBinding.inflate(inflater, container, false);
        binding.announcementDetailSubject.setText(item.getTitle());
        binding.announcementDetailSubject.setTextColor(org.getMainColor());
        // Converted to the device's default zone before formatting as abbreviated month, day and
        // year, then 12-hour time with AM/PM. A missing date shows as empty.
        binding.announcementDetailDate.setText(item.getCreatedOn() == null ? "" : item.getCreatedOn().withZone(DateTimeZone.getDefault()).toString("MMM d, yyyy',' h:mm a"));
        // The mask is set before setText because TextView applies auto-links when the text is set.
        binding.announcementDetailBody.setAutoLinkMask(getApplicationManager().getAutoLinkMask());
        binding.announcementDetailBody.setText(Tools.convertHtml(item.getText()));

        // With no link URL the button is hidden. A link without link text keeps the layout's own
        // button label.
        if (TextUtils.isEmpty(item.getLinkUrl())) {
            binding.announcementDetailLink.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(item.getLinkText())) {
                binding.announcementDetailLink.setText(item.getLinkText());
            }
            // Opens through the hosting BaseActivity, so the cast requires the fragment to live in
            // one.
            binding.announcementDetailLink.setOnClickListener(v -> ((BaseActivity) getActivity()).openWebResource(org, item.getLinkUrl(), item.getTitle()));
        }
        return binding.getRoot();
    }

    //endregion
}
