/*
 * Drives and reads the Robolectric view tree for screen tests. The texts and find methods walk
 * visible views depth first, and tap clicks the nearest clickable ancestor of a label. The menu
 * and pick methods work on the first Toolbar under the window's decor view, and answer fills in
 * and confirms the latest dialog. The follow and following methods start the activity the given
 * one last launched. Each action ends with idle() and menu begins with it, so a caller can assert
 * on the screen straight away.
 */
package net.rd.android.membercentric.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers for the library, blog and community screens: reading what a screen shows, tapping a row
 * by its text, the toolbar menu, the text prompts, and starting the activity a screen asked for.
 */
abstract class ContentScreens extends SignedInScreens {

    /** The texts of the shown TextViews under root, in layout order. */
    static List<String> texts(View root) {
        // The list is built fresh on each call, so callers waiting for a change must call texts
        // again on every poll.
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped with its whole subtree, so labels inside a GONE
        // container never appear even when they are VISIBLE themselves.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText extends TextView, so it is excluded here to keep typed input out of the list; a
        // TextView is a leaf, so only ViewGroups are descended.
        if (v instanceof TextView && !(v instanceof EditText)) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first visible TextView, in the same depth-first order as texts, whose whole text
     * equals the given one; unlike texts, an EditText can match. It returns null when no visible
     * branch holds such a view.
     */
    static View find(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the nearest clickable view around the shown text. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text + " not shown in " + texts(root), v);
        // The label itself often has no listener, so the loop climbs the parents until one has a
        // listener, and the click lands on the row or button that holds the text.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Starts the activity the given one asked for, checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The controller is dropped here; callers that must pause or resume the started activity
        // use following.
        return following(from, type).get();
    }

    static <T extends Activity> ActivityController<T> following(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each launch can be
        // followed once; null means nothing has started since the last read.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs the new activity through create, start, postCreate, resume and visible, with
        // the captured intent as its launch intent.
        ActivityController<T> started = Robolectric.buildActivity(type, next).setup();
        idle();
        return started;
    }

    static Toolbar toolbar(View v) {
        if (v instanceof Toolbar) {
            return (Toolbar) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The titles of the toolbar's menu items. */
    static List<String> menu(Activity a) {
        // Idling first lets pending work that rebuilds the menu run before the items are read.
        idle();
        Menu menu = toolbar(a.getWindow().getDecorView()).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }

    /** Picks the toolbar menu item with the given title. */
    static void pick(Activity a, String title) {
        assertEquals(title + " not in " + menu(a), true, menu(a).contains(title));
        Menu menu = toolbar(a.getWindow().getDecorView()).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals is used because the title is a CharSequence. performIdentifierAction
            // runs the item's action as a tap would, with no flags.
            if (title.contentEquals(item.getTitle())) {
                menu.performIdentifierAction(item.getItemId(), 0);
            }
        }
        idle();
    }

    /** Answers the open prompt or confirmation: types the text (unless null) and taps OK. */
    static void answer(String text) {
        // Only the dialog shown most recently is answered, even if an earlier one is still open.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        if (text != null) {
            // The first EditText in the dialog's tree is filled in; a null text confirms without
            // touching any field.
            EditText input = editText(dialog.getWindow().getDecorView());
            input.setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
