/*
 * Fills one event page from the cached event at the "idx" argument. The page shows the title in
 * the main colour, start and end in the device's zone, the place, and the HTML description. An
 * empty placeholder view is returned when there is no organization, no container or no cached
 * event at that index.
 */
package net.rd.android.membercentric.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.joda.time.DateTimeZone;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.databinding.EventDetailContentBinding;
import net.rd.android.membercentric.model.Event;
import net.rd.android.membercentric.model.Organization;

/**
 * One page of the events pager: title, start, end, place (its row hidden when the event has none)
 * and the HTML description. Argument "idx" indexes AppMgr.getEvents().
 */
public class EventDetailFragment extends BaseFragment {

    /**
     * Weekday, month, day, year, then a literal comma and the 12-hour time.
     */
    private static final String DATE_FORMAT = "EEE, MMM d, yyyy',' h:mm a";

    //region Constructor

    public static EventDetailFragment newInstance(int pos) {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putInt("idx", pos);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    //region View

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();
        Event item = getApplicationManager().getEvent(getArguments().getInt("idx"));
        if (org == null || container == null || item == null) {
            return new View(getActivity());
        }
        EventDetailContentBinding binding = EventDetailContentBinding.inflate(inflater, container, false);
        binding.eventDetailTitle.setText(item.getTitle());
        binding.eventDetailTitle.setTextColor(org.getMainColor());
        binding.eventDetailStartLabel.setText(R.string.EventDetailStartLabel);
        // Start and end are formatted with no null check, so each cached event needs both.
        binding.eventDetailStart.setText(item.getStart().withZone(DateTimeZone.getDefault()).toString(DATE_FORMAT));
        binding.eventDetailEndLabel.setText(R.string.EventDetailEndLabel);
        binding.eventDetailEnd.setText(item.getEnd().withZone(DateTimeZone.getDefault()).toString(DATE_FORMAT));
        binding.eventDetailPlaceLabel.setText(R.string.EventDetailPlaceLabel);
        binding.eventDetailPlace.setText(item.getLocation());
        // A null or empty location hides the whole place row, label included.
        binding.eventDetailPlaceRow.setVisibility(TextUtils.isEmpty(item.getLocation()) ? View.GONE : View.VISIBLE);
        // The description is loaded as HTML with no base URL.
        binding.eventDetailBody.loadDataWithBaseURL(null, item.getDescription(), "text/html", "UTF-8", null);
        return binding.getRoot();
    }

    //endregion
}
