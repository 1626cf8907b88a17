package net.rd.android.membercentric.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.text.HtmlCompat;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.DiscussionMessage;
import net.rd.android.membercentric.model.MainMenuItem;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.room.DashboardWidgetItem;
import net.rd.android.membercentric.widget.DashboardWidgetProvider;

/**
 * Static helpers used from Java. Not the Kotlin object ToolsKt in Tools.kt.
 */
public final class Tools {

    private Tools() {
    }

    //region Text

    /**
     * HTML to plain text: tags dropped, entities decoded, ends trimmed. Null or empty gives "".
     */
    public static String convertHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    //endregion

    //region Colors

    /**
     * The colour with its HSV value lowered by 20%; alpha is kept.
     */
    public static int getDarkenedColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    //endregion

    //region Dashboard Widget

    /**
     * One tile per Constants.DASHBOARD_WIDGET_ITEM_* for the tenant, each with no badge; once the
     * org is known, only those whose section its main menu offers.
     */
    public static List<DashboardWidgetItem> defaultDashboardWidgetItems(Context context, String tenantCode) {
        Organization org = AppMgr.getInstance().getOrg(tenantCode);
        List<DashboardWidgetItem> items = new ArrayList<>();
        for (int itemId : new int[] {Constants.DASHBOARD_WIDGET_ITEM_INBOX, Constants.DASHBOARD_WIDGET_ITEM_DISCUSSIONS,
                Constants.DASHBOARD_WIDGET_ITEM_ANNOUNCEMENTS, Constants.DASHBOARD_WIDGET_ITEM_PEOPLE}) {
            if (org == null || offers(org, DashboardWidgetProvider.menuItemFor(itemId))) {
                items.add(new DashboardWidgetItem(tenantCode, itemId, 0));
            }
        }
        return items;
    }

    private static boolean offers(Organization org, String menuItem) {
        for (MainMenuItem offered : org.getMenuItems()) {
            if (offered.getId().equals(menuItem) && !org.getDisabledMenuItems().contains(menuItem)) {
                return true;
            }
        }
        return false;
    }

    //endregion

    //region Fake Data

    /**
     * Display name shown instead of the user's own when fake data is on.
     */
    public static String getFakeUserName() {
        return "Jane Smith";
    }

    /**
     * Demo discussion posts for fake-data mode, newest first.
     */
    public static ArrayList<DiscussionMessage> createFakeDiscussions() {
        String[] subjects = {"Welcome to the community", "Annual meeting agenda", "Volunteers needed"};
        String[] authors = {"Jane Smith", "John Doe", "Alex Brown"};
        String[] bodies = {
                "Please introduce yourself to the other members.",
                "The draft agenda for this year's meeting is attached for review.",
                "We are looking for volunteers to help at the spring event."};

        ArrayList<DiscussionMessage> messages = new ArrayList<>();
        for (int i = 0; i < subjects.length; i++) {
            messages.add(new DiscussionMessage("fake-post-" + i, "fake-thread-" + i, subjects[i],
                    DateTime.now().minusHours(i * 5 + 1), bodies[i], bodies[i], "", authors[i], "",
                    "fake-contact-" + i, "General Discussion", "fake-discussion", "Approved",
                    false, false, false, i, new ArrayList<String>()));
        }
        return messages;
    }

    //endregion
}
