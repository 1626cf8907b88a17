/*
 * Checks two DiscussionMessage behaviours: how DateComparator orders posts, with its flag choosing
 * oldest first or newest first, and how getBodyPreview cuts, trims or empties the plain body.
 */
package net.rd.android.membercentric.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.rd.android.membercentric.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscussionMessageTest {

    /**
     * Builds a post that has only a key and a plain body; every other field is null, false or
     * zero, so the post has no date posted.
     */
    private static DiscussionMessage post(String key, String plainBody) {
        return new DiscussionMessage(key, null, null, null, null, plainBody, null, null, null, null,
                null, null, null, false, false, false, 0, null);
    }

    /**
     * Thread posts are sorted oldest first, search results newest first; an undated post sorts as
     * the oldest.
     */
    @Test
    public void dateComparatorOrdersByDatePosted() {
        List<DiscussionMessage> posts = new ArrayList<>(Tools.createFakeDiscussions());
        posts.add(post("undated", ""));

        // With true the order is oldest first: the undated post leads and fake-post-2 is the
        // oldest dated post.
        Collections.sort(posts, new DiscussionMessage.DateComparator(true));
        assertEquals("undated", posts.get(0).getDiscussionPostKey());
        assertEquals("fake-post-2", posts.get(1).getDiscussionPostKey());
        assertEquals("fake-post-0", posts.get(3).getDiscussionPostKey());

        // With false the order is reversed: fake-post-0, the newest, leads and the undated post
        // drops to index 3.
        Collections.sort(posts, new DiscussionMessage.DateComparator(false));
        assertEquals("fake-post-0", posts.get(0).getDiscussionPostKey());
        assertEquals("undated", posts.get(3).getDiscussionPostKey());
    }

    @Test
    public void bodyPreviewIsTheTrimmedPlainBodyCutAt200() {
        StringBuilder longBody = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            longBody.append("0123456789");
        }
        // Thirty blocks of ten digits make 300 characters; the preview keeps the first 200 and
        // appends "...".
        assertEquals(longBody.substring(0, 200) + "...", post("p", longBody.toString()).getBodyPreview());
        assertEquals("Short & plain", Tools.convertHtml(post("p", "  Short &amp; plain ").getBodyPreview()));
        assertEquals("", post("p", null).getBodyPreview());
    }
}
