package net.rd.android.membercentric.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;

/**
 * Base of the content fragments hosted by the activities.
 */
public class BaseFragment extends Fragment {

    //region Getters

    public AppMgr getApplicationManager() {
        return AppMgr.getInstance();
    }

    //endregion

    //region View

    /**
     * Hook where subclasses fill their views from the loaded data.
     */
    public void setUpView() {
    }

    /**
     * Builds the sponsor banner header (HeaderSponsorshipBinding) for a list, or null when the org
     * has no sponsorship. The tenant catalog carries no sponsorship data, so there is never a
     * banner to show.
     */
    public FrameLayout configureSponsorship(LayoutInflater li, Organization org) {
        return null;
    }

    //endregion

    //region Notifications

    /**
     * Removes the pending push notification of the given Constants.NOTIFICATION_TYPE_*; each type
     * is posted under the id Constants.NOTIFICATION_ID + type.
     */
    public void cancelNotification(Context ctx, int notificationType) {
        if (ctx == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(Constants.NOTIFICATION_ID + notificationType);
        }
    }

    //endregion
}
