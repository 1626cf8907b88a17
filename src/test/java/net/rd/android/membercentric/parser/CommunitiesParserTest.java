/*
 * Parses a community list reply with CommunitiesParser, hands the result to AppMgr as a community
 * request does, then checks the list AppMgr returns: sorted by name, nulls read as empty text, and
 * unknown fields such as Stats skipped.
 */
package net.rd.android.membercentric.parser;

import static org.junit.Assert.assertEquals;

import android.util.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.model.Community;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunitiesParserTest {

    /**
     * As a community request does: parse the reply, then AppMgr keeps the list sorted by name.
     */
    @Test
    public void parsedCommunitiesAreKeptSortedByName() throws IOException {
        List<Community> parsed = new CommunitiesParser().readJsonStream(new JsonReader(new StringReader(
                "[{\"CommunityKey\":\"k1\",\"CommunityName\":\"zoo\",\"LibraryKey\":\"L1\",\"MemberCount\":12,\"Stats\":{\"x\":1}},"
                        + "{\"CommunityKey\":\"k2\",\"CommunityName\":\"Apple\",\"Description\":null},"
                        + "{\"CommunityKey\":\"k3\",\"CommunityName\":null}]")));

        // The sorting happens here, not in the parser: the parser's order k1, k2, k3 comes back as
        // k3, k2, k1.
        AppMgr.getInstance().setMyCommunities(parsed);

        List<Community> mine = AppMgr.getInstance().getMyCommunities();
        assertEquals(3, mine.size());
        // The null name of k3 is read as "", which sorts ahead of every other name, so k3 comes
        // first.
        assertEquals("k3", mine.get(0).getCommunityKey());
        assertEquals("", mine.get(0).getCommunityName());
        assertEquals("Apple", mine.get(1).getCommunityName());
        assertEquals("", mine.get(1).getDescription());
        assertEquals("zoo", mine.get(2).getCommunityName());
        // LibraryKey and MemberCount are still read from the first object, even though a nested
        // Stats object follows them.
        assertEquals("L1", mine.get(2).getLibraryKey());
        assertEquals(12, mine.get(2).getMemberCount());
    }
}
