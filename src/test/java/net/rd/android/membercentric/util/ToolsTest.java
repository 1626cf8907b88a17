/*
 * Pins Tools and ToolsKt helpers with fixed inputs: HTML to text, colour darkening, building
 * community and single sign-on URLs, and matching a library key against the member's communities.
 */
package net.rd.android.membercentric.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import net.rd.android.membercentric.model.Community;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void convertHtmlDropsTagsDecodesEntitiesAndTrims() {
        // Tags are dropped, &amp; becomes &, and the surrounding spaces and newline are trimmed;
        // null and empty input both give "".
        assertEquals("Fish & Chips", Tools.convertHtml("  <p><b>Fish</b> &amp; Chips</p>\n"));
        assertEquals("", Tools.convertHtml(null));
        assertEquals("", Tools.convertHtml(""));
    }

    @Test
    public void darkenedColorLowersValueByAFifthAndKeepsAlpha() {
        // The value drops to four fifths: 0xFF times 0.8 is 204, which is 0xCC, in each lit
        // channel, while the 0x80 alpha stays.
        assertEquals(0x80CC0000, Tools.getDarkenedColor(0x80FF0000));
        assertEquals(0xFFCCCCCC, Tools.getDarkenedColor(0xFFFFFFFF));
    }

    @Test
    public void communityUrlWithProtocolIsSecuredAndJoinedWithPath() {
        // http is raised to https and the path is joined after a single slash; with a blank path
        // the trailing slashes are dropped and nothing is added.
        assertEquals("https://c.example/login", ToolsKt.INSTANCE.buildCommunityUrl("http://c.example/", "login", true));
        assertEquals("https://c.example", ToolsKt.INSTANCE.buildCommunityUrl("https://c.example//", " ", true));
    }

    @Test
    public void communityUrlWithoutProtocolIsTheBareHost() {
        // Without the protocol, the scheme and the trailing slash are stripped, leaving only the
        // host.
        assertEquals("c.example", ToolsKt.INSTANCE.buildCommunityUrl("https://c.example/", null, false));
        assertEquals("c.example", ToolsKt.INSTANCE.buildCommunityUrl("http://c.example", null, false));
        assertEquals("https://c.example/HigherLogic/Security/Sso/Token?token=t1",
                ToolsKt.INSTANCE.buildSSOTokenUri("http://c.example/", "t1").toString());
    }

    @Test
    public void canPostToLibraryMatchesLibraryKeyIgnoringCase() {
        Community member = new Community("c1", "One", "", "d1", "LIB-1", 3);
        // The fifth constructor argument is the library key: LIB-1 matches lib-1, and an empty
        // community list gives false.
        assertTrue(ToolsKt.INSTANCE.canPostToLibrary(Arrays.asList(member), "lib-1"));
        assertFalse(ToolsKt.INSTANCE.canPostToLibrary(Arrays.asList(member), "lib-2"));
        assertFalse(ToolsKt.INSTANCE.canPostToLibrary(Collections.<Community>emptyList(), "lib-1"));
    }
}
