package net.rd.android.membercentric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.function.BooleanSupplier;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.api.RemoteTestBase;
import net.rd.android.membercentric.model.MainMenuItem;
import net.rd.android.membercentric.model.UserCredentials;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's screens as the system would: an activity started by another is built from the
 * recorded intent, the one left behind is paused (and destroyed once it has finished), and
 * background work is waited for by running the main looper.
 */
public abstract class ScreenTestBase extends RemoteTestBase {

    private ActivityController<? extends Activity> front;

    /** Starts a screen from the given intent in front of the current one. */
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (front != null) {
            Activity old = front.get();
            front.pause().stop();
            if (old.isFinishing()) {
                front.destroy();
            }
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClassName(ctx, cls.getName()));
        front = c;
        return c.setup().get();
    }

    /** The launcher's tap on the app icon. */
    protected LoaderActivity launchApp() {
        return launch(LoaderActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Waits for the next screen the app starts, checks its class and opens it. */
    protected <T extends Activity> T follow(Class<T> cls) {
        Intent next = nextStarted();
        assertEquals(cls.getName(), next.getComponent() == null ? next.toString() : next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** The next intent the app starts, waited for. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the dialog shown under the tag. */
    protected static void answer(FragmentActivity a, String tag, boolean yes) {
        await(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer's rows: one label each, joined by "|". */
    protected static String drawer(MainActivity main) {
        ListView list = main.findViewById(R.id.nav_menu);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            rows.append(((MainMenuItem) list.getItemAtPosition(i)).getLabel()).append('|');
        }
        return rows.toString();
    }

    /** A GARDEN member signed in earlier, GARDEN being the org last viewed. */
    protected void signedIn(String user, String password) {
        signIn(user, password);
        PreferencesManager.getCredentials(ctx, "GARDEN"); // the first read of a tenant erases old ones
        PreferencesManager.setCredentials(ctx, "GARDEN", new UserCredentials(user, password));
        PreferencesManager.setLastViewedOrg(ctx, "GARDEN");
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
