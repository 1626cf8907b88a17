package net.rd.android.membercentric.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.databinding.HeaderSponsorshipBinding;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.PicassoHttp;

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
     * has no sponsorship. Each banner built logs one impression; a tap logs a click-through and
     * opens the sponsor's link.
     */
    public FrameLayout configureSponsorship(LayoutInflater li, final Organization org) {
        if (org == null || TextUtils.isEmpty(org.getSponsorImageUrl())) {
            return null;
        }
        final Context context = li.getContext().getApplicationContext();
        HeaderSponsorshipBinding binding = HeaderSponsorshipBinding.inflate(li);
        PicassoHttp.getInstance(context).load(org.getSponsorImageUrl()).into(binding.listSponsorshipBanner);
        new AdAnalyticsTask(context, org.getSponsorAdId(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        binding.listSponsorshipBanner.setOnClickListener(v -> {
            new AdAnalyticsTask(context, org.getSponsorAdId(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).openWebResource(org, org.getSponsorLinkUrl(), null);
            }
        });
        return binding.getRoot();
    }

    /**
     * Logs an ad impression, or a click-through; the response is discarded.
     */
    private static class AdAnalyticsTask extends AsyncTask<Void, Void, Void> {

        private final Context context;
        private final int adId;
        private final boolean clickthrough;

        AdAnalyticsTask(Context context, int adId, boolean clickthrough) {
            this.context = context;
            this.adId = adId;
            this.clickthrough = clickthrough;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (clickthrough) {
                NetworkManager.getInstance().logAdClickthrough(context, adId);
            } else {
                NetworkManager.getInstance().logAdImpression(context, adId);
            }
            return null;
        }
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
