package net.rd.android.membercentric.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Formats timestamps for list rows.
 */
public class DateTimeUtils {

    private static DateTimeUtils instance;

    private final Context context;

    private DateTimeUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DateTimeUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DateTimeUtils(context);
        }
        return instance;
    }

    /**
     * Time since the given moment, e.g. "5 minutes ago" ("5 min. ago" when abbreviated); a week
     * or more back gives the date instead.
     * @param time epoch milliseconds
     * @param abbreviated use the short form
     */
    public String getTimeDiffString(long time, boolean abbreviated) {
        long now = System.currentTimeMillis();
        if (now - time < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS,
                    abbreviated ? DateUtils.FORMAT_ABBREV_RELATIVE : 0).toString();
        }
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | (abbreviated ? DateUtils.FORMAT_ABBREV_MONTH : 0));
    }
}
