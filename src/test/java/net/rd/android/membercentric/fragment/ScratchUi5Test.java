package net.rd.android.membercentric.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchUi5Test extends ContentScreens {

    void p(Object o) { System.out.println("> " + o); }

    @Test
    public void libraryPagesAndCompose() throws Exception {
        startSignedIn("ben", "fern-2024", "c-ben", "Ben Okafor");
        waitFor("my communities", () -> !AppMgr.getInstance().getMyCommunities().isEmpty());
        View root = openDrawerRow("torino://current-tenant/library").getView();
        waitFor("libraries", () -> texts(root).contains("Vegetable Patch Library"));
        p(texts(root));
        tap(root, "Latest Documents");
        waitFor("latest", () -> texts(root).contains("Planting calendar"));
        tap(root, "Planting calendar");
        ActivityController<LibraryEntryDetailActivity> dc = following(main, LibraryEntryDetailActivity.class);
        LibraryEntryDetailActivity d = dc.get();
        waitFor("doc", () -> texts(d.getWindow().getDecorView()).contains("Month by month"));
        p(d.getSupportActionBar().getTitle() + " " + menu(d));
        ViewPager pager = d.findViewById(R.id.pager);
        p("pages " + pager.getAdapter().getCount() + " cur " + pager.getCurrentItem());
        pager.setCurrentItem(0, false); idle();
        waitFor("doc0", () -> texts(d.getWindow().getDecorView()).contains("Feeding, pruning and disease"));
        p(d.getSupportActionBar().getTitle() + " " + menu(d));
        // link delete by doc author on another's link
        dc.recreate(); idle();
        p("recreated " + dc.get().getSupportActionBar().getTitle());
        try { Thread.sleep(1500);} catch (Exception e) {}
        idle();
        p(texts(dc.get().getWindow().getDecorView()));

        tap(root, "Vegetable Patch Library");
        FragmentHostActivity host = follow(main, FragmentHostActivity.class);
        waitFor("entries", () -> texts(host.findViewById(R.id.content_frame)).contains("Planting calendar"));
        host.findViewById(R.id.fabCompose).performClick();
        LibraryEntryComposeActivity c = follow(host, LibraryEntryComposeActivity.class);
        File a = File.createTempFile("a", ".txt"); Files.writeString(a.toPath(), "A");
        File b = File.createTempFile("b", ".pdf"); Files.writeString(b.toPath(), "B");
        c.findViewById(R.id.attachFileButton).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(c).getNextStartedActivityForResult();
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("files", Uri.fromFile(a));
        clip.addItem(new ClipData.Item(Uri.fromFile(b)));
        data.setClipData(clip);
        shadowOf(c).receiveResult(picker.intent, android.app.Activity.RESULT_OK, data);
        p(texts(c.getWindow().getDecorView()));
        ((android.widget.TextView) c.findViewById(R.id.composeSubject)).setText("Two files");
        pick(c, "Post");
        waitFor("posted", c::isFinishing);
        p(ShadowToast.getTextOfLatestToast());

        tap(root, "Latest Documents"); tap(root, "My Documents");
        waitFor("mine", () -> texts(root).contains("Two files"));
        p(texts(root));
        ActivityController<?> mc = mainController;
        mc.pause().resume(); idle();
        try { Thread.sleep(1500);} catch (Exception e) {}
        idle();
        p(texts(root));
    }

    @Test
    public void blogPagerAndCommunityAll() {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        View blogs = openDrawerRow("torino://current-tenant/blog").getView();
        ListView list = blogs.findViewById(R.id.listView);
        waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        tapRow(list, 0);
        ActivityController<FragmentHostActivity> hc = following(main, FragmentHostActivity.class);
        FragmentHostActivity host = hc.get();
        ViewPager pager = host.findViewById(R.id.pager);
        p(host.getSupportActionBar().getTitle() + " / " + host.getSupportActionBar().getSubtitle() + " " + menu(host));
        pager.setCurrentItem(1, false); idle();
        p(host.getSupportActionBar().getTitle() + " / " + host.getSupportActionBar().getSubtitle() + " " + menu(host));
        hc.recreate(); idle();
        p("recreated " + hc.get().getSupportActionBar().getTitle() + " / " + hc.get().getSupportActionBar().getSubtitle() + " " + menu(hc.get()));

        blogs.findViewById(R.id.mine).performClick(); idle();
        p(texts(blogs));
    }
}
