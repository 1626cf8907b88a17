/*
 * Drives the community, discussion, inbox, friend, announcement, event, volunteer, library and
 * blog calls of nm, often switching between several signed-in users within one test, and checks
 * each write through a later read. Each test signs in, makes a write, then re-reads through the
 * helpers at the end of the class. The helpers unwrap a response's data into a typed list and pick
 * out one item by key or by subject. Switching users is how per-user views are checked, such as
 * sent versus received boxes, who may mark a best answer and who can see an unpublished blog
 * entry.
 */
package net.rd.android.membercentric.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.model.Announcement;
import net.rd.android.membercentric.model.BlogComment;
import net.rd.android.membercentric.model.BlogEntry;
import net.rd.android.membercentric.model.BlogRelatedLink;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.CommunityInvitation;
import net.rd.android.membercentric.model.DiscussionMessage;
import net.rd.android.membercentric.model.DiscussionThread;
import net.rd.android.membercentric.model.Event;
import net.rd.android.membercentric.model.FileAttachmentDto;
import net.rd.android.membercentric.model.FriendRequest;
import net.rd.android.membercentric.model.InboxMessage;
import net.rd.android.membercentric.model.Library;
import net.rd.android.membercentric.model.LibraryComment;
import net.rd.android.membercentric.model.LibraryDocument;
import net.rd.android.membercentric.model.LibraryRelatedLink;
import net.rd.android.membercentric.model.Person;
import net.rd.android.membercentric.model.VolunteerOpportunity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Communities, discussions, inbox and friends, announcements, events, volunteering, libraries and
 * blogs against the stub server: each write is checked through a later read.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityApiTest extends RemoteTestBase {

    /**
     * Base-36 form of System.nanoTime(); for example, 1000000 would give "lfls". It is appended to
     * subjects, titles, search text and file content, so lookups by subject or text match only
     * what this instance wrote.
     */
    private final String unique = Long.toString(System.nanoTime(), 36);

    @Test
    public void joinLeaveAndInvitations() {
        signIn("anna", "tulip-2024");
        List<Community> mine = (List<Community>) nm.getMyCommunities(ctx, "GARDEN").data;
        List<Community> joinable = (List<Community>) nm.getJoinableCommunities(ctx, "GARDEN").data;
        assertTrue(keys(mine).contains("com-roses"));
        assertEquals(Collections.singletonList("com-veg"), keys(joinable));
        assertTrue(keys((List<Community>) nm.getViewableCommunities(ctx, "GARDEN").data).containsAll(List.of("com-roses", "com-veg")));
        // AppMgr's lists are seeded from the server here so that the check after joining shows the
        // join also moved com-veg into AppMgr's own list, not only on the server.
        AppMgr.getInstance().setMyCommunities(mine);
        AppMgr.getInstance().setJoinableCommunities(joinable);

        assertOk(nm.joinCommunity(ctx, "GARDEN", null, "com-veg"));
        assertTrue(keys(AppMgr.getInstance().getMyCommunities()).contains("com-veg"));
        assertTrue(keys((List<Community>) nm.getMyCommunities(ctx, "GARDEN").data).contains("com-veg"));
        // The page of up to 50 members is expected to end with the newest member, so anna, who
        // just joined, is read from the last index.
        List<Person> members = (List<Person>) nm.getCommunityMembers(ctx, "GARDEN", null, "com-veg", 1, 50).data;
        assertEquals("c-anna", members.get(members.size() - 1).getContactKey());
        assertOk(nm.leaveCommunity(ctx, "GARDEN", null, "com-veg"));
        assertFalse(keys((List<Community>) nm.getMyCommunities(ctx, "GARDEN").data).contains("com-veg"));
        // Leaving a community she no longer belongs to fails. Joining com-board directly also
        // fails; the test reaches it later through inv-1.
        assertFails(nm.leaveCommunity(ctx, "GARDEN", null, "com-veg"));
        assertFails(nm.joinCommunity(ctx, "GARDEN", null, "com-board"));

        List<CommunityInvitation> invitations = (List<CommunityInvitation>) nm.getCommunityInvitations(ctx, "GARDEN", null).data;
        assertEquals("Board Room", invitations.get(0).getCommunityName());
        // Accepting adds com-board to her communities and consumes the invitation, so the list
        // empties and a second accept of inv-1 fails.
        assertOk(nm.acceptCommunityInvitation(ctx, "GARDEN", null, "inv-1"));
        assertTrue(keys((List<Community>) nm.getMyCommunities(ctx, "GARDEN").data).contains("com-board"));
        assertTrue(((List<?>) nm.getCommunityInvitations(ctx, "GARDEN", null).data).isEmpty());
        assertFails(nm.acceptCommunityInvitation(ctx, "GARDEN", null, "inv-1"));

        signIn("chloe", "moss-2024");
        // The rejection empties chloe's invitation list and does not add com-veg to her
        // communities.
        assertOk(nm.rejectCommunityInvitation(ctx, "GARDEN", null, "inv-2"));
        assertTrue(((List<?>) nm.getCommunityInvitations(ctx, "GARDEN", null).data).isEmpty());
        assertFalse(keys((List<Community>) nm.getMyCommunities(ctx, "GARDEN").data).contains("com-veg"));
    }

    @Test
    public void threadsPostsRepliesAndSearch() {
        signIn("anna", "tulip-2024");
        String subject = "Aphids " + unique;
        assertOk(nm.postDiscussionMessage(ctx, "GARDEN", null, subject, "<p>Green aphids on the buds</p>", "dis-roses", null, null, false));
        // Index 0 is taken as this thread, so the newest thread is expected first in the list.
        DiscussionThread thread = ((List<DiscussionThread>) nm.getRecentThreads(ctx, "GARDEN", null, "dis-roses", 30).data).get(0);
        assertEquals(subject, thread.getSubject());
        assertEquals(1, thread.getMessageCount());
        // The thread's first post is its opening message, whose key is the parent for the reply
        // and the target of the recommendations.
        String first = posts(thread.getThreadKey()).get(0).getDiscussionPostKey();

        signIn("ben", "fern-2024");
        assertOk(nm.postDiscussionMessage(ctx, "GARDEN", null, "RE: " + subject, "Try soapy water " + unique, null, first, null, false));
        // Ben recommends anna's post. The re-read then shows a count of 1 with c-ben as the
        // recommender, and removing the recommendation brings the count back to 0.
        assertOk(nm.addDiscussionPostRecommendation(ctx, "GARDEN", null, first));
        List<DiscussionMessage> posts = posts(thread.getThreadKey());
        assertEquals(2, posts.size());
        assertEquals(1, posts.get(0).getRecommendationCount());
        assertEquals("c-ben", posts.get(0).getContactKeysWhoRecommended().get(0));
        assertOk(nm.removeDiscussionPostRecommendation(ctx, "GARDEN", null, first));
        assertEquals(0, posts(thread.getThreadKey()).get(0).getRecommendationCount());
        String reply = posts.get(1).getDiscussionPostKey();
        assertFails(nm.discussionMessageToggleBestAnswer(ctx, "GARDEN", null, reply));

        signIn("anna", "tulip-2024");
        assertOk(nm.discussionMessageToggleBestAnswer(ctx, "GARDEN", null, reply));
        assertTrue(posts(thread.getThreadKey()).get(1).isAnswer());
        // With a limit of 1, the recent list still starts with this thread, and its count of 2
        // includes the reply.
        assertEquals(2, ((List<DiscussionThread>) nm.getRecentThreads(ctx, "GARDEN", null, "dis-roses", 1).data).get(0).getMessageCount());
        // The newest message across dis-roses is the reply, so it comes first.
        assertEquals(reply, ((List<DiscussionMessage>) nm.getDiscussionMessages(ctx, "GARDEN", null, "dis-roses", 5).data).get(0).getDiscussionPostKey());
        // A null discussion key searches across all discussions; the unique suffix narrows the
        // hits to this reply alone. The same search restricted to dis-veg finds nothing.
        List<DiscussionMessage> hits = (List<DiscussionMessage>) nm.searchDiscussionMessages(ctx, "GARDEN", null, null, "soapy " + unique, 10).data;
        assertEquals(1, hits.size());
        assertEquals(reply, hits.get(0).getDiscussionPostKey());
        assertTrue(((List<?>) nm.searchDiscussionMessages(ctx, "GARDEN", null, "dis-veg", "soapy " + unique, 10).data).isEmpty());
        // Posting to an unknown discussion key is refused.
        assertFalse(nm.postDiscussionMessage(ctx, "GARDEN", null, "Lost", "Nowhere", "dis-nowhere", null, null, false).success);

        // Reply to the sender only: an inbox message to the post's author.
        assertOk(nm.postDiscussionMessage(ctx, "GARDEN", null, "Thanks " + unique, "Thanks, Ben", null, reply, null, true));
        signIn("ben", "fern-2024");
        // The private reply lands in ben's received box, sent from c-anna.
        assertEquals("c-anna", inbox(false, "Thanks " + unique).getFromContactKey());
    }

    @Test
    public void inboxMessagesAndFriendRequests() {
        signIn("eva", "sage-2024");
        String subject = "Beans " + unique;
        assertOk(nm.sendInboxMessage(ctx, "GARDEN", null, subject, "Do you want runner beans?", "c-chloe", null));
        // The sent box holds the copy addressed to c-chloe.
        assertEquals("c-chloe", inbox(true, subject).getToContactKey());

        signIn("chloe", "moss-2024");
        InboxMessage m = inbox(false, subject);
        // The message arrives unread and reads as read only after markInboxMessageAsRead.
        assertFalse(m.isRead());
        assertOk(nm.markInboxMessageAsRead(ctx, "GARDEN", null, m.getMessageKey()));
        assertTrue(inbox(false, subject).isRead());
        assertOk(nm.sendInboxMessage(ctx, "GARDEN", null, "RE: " + subject, "Yes please", null, m.getMessageKey()));
        // Deletion takes a list of keys; afterwards the received-box lookup by subject returns
        // null.
        assertOk(nm.deleteInboxMessages(ctx, "GARDEN", null, new ArrayList<>(List.of(m.getMessageKey()))));
        assertNull(inbox(false, subject));
        // Deleting an unknown key fails, and so does sending to an unknown contact key.
        assertFails(nm.deleteInboxMessages(ctx, "GARDEN", null, new ArrayList<>(List.of("msg-nowhere"))));
        assertFails(nm.sendInboxMessage(ctx, "GARDEN", null, "Hi", "Hello", "c-nobody", null));
        assertOk(nm.sendFriendRequest(ctx, "GARDEN", null, "c-eva"));
        // Chloe's newest sent request is expected last in her sent list, addressed to c-eva.
        assertEquals("c-eva", requests(true).get(requests(true).size() - 1).getRequesteeContactKey());

        signIn("eva", "sage-2024");
        // The reply chloe sent by message key reached eva, the original sender.
        assertEquals("c-chloe", inbox(false, "RE: " + subject).getFromContactKey());
        FriendRequest fromChloe = requests(false).get(0);
        assertEquals("Chloe", fromChloe.getFirstName());
        // Rejecting the only received request leaves eva's received list empty.
        assertOk(nm.rejectFriendRequest(ctx, "GARDEN", null, fromChloe.getFriendRequestRecordKey()));
        assertTrue(requests(false).isEmpty());

        signIn("anna", "tulip-2024");
        // Anna starts with a received request fr-1 and a sent request to c-greenco. The contact
        // check after accepting shows fr-1 came from c-chloe.
        FriendRequest received = requests(false).get(0);
        assertEquals("fr-1", received.getFriendRequestRecordKey());
        assertEquals("c-greenco", requests(true).get(0).getRequesteeContactKey());
        assertOk(nm.acceptFriendRequest(ctx, "GARDEN", null, "fr-1"));
        assertTrue(requests(false).isEmpty());
        List<String> contacts = new ArrayList<>();
        for (Person p : (List<Person>) nm.getContacts(ctx, "GARDEN", null, false, true).data) {
            contacts.add(p.getContactKey());
        }
        assertTrue(contacts.contains("c-chloe"));
        // An accepted request cannot be accepted again, and a new request to c-ben is refused.
        assertFails(nm.acceptFriendRequest(ctx, "GARDEN", null, "fr-1"));
        assertFails(nm.sendFriendRequest(ctx, "GARDEN", null, "c-ben"));
    }

    @Test
    public void announcementsAreFiltered() {
        signIn("anna", "tulip-2024");
        // Unfiltered, all three announcements come back with the frost warning first. Filtering by
        // type "alert", by community or by "asc" order with a limit of 2 narrows or reorders the
        // same set.
        List<Announcement> all = (List<Announcement>) nm.getAnnouncements(ctx, "GARDEN", null, null, true, null, null, null, null).data;
        assertEquals(3, all.size());
        assertEquals("Frost warning", all.get(0).getTitle());
        List<Announcement> alerts = (List<Announcement>) nm.getAnnouncements(ctx, "GARDEN", null, "alert", false, null, null, null, null).data;
        assertEquals(1, alerts.size());
        assertEquals("Frost warning", alerts.get(0).getTitle());
        List<Announcement> roses = (List<Announcement>) nm.getAnnouncements(ctx, "GARDEN", null, null, true, "com-roses", null, null, null).data;
        assertEquals("Rose pruning workshop", roses.get(0).getTitle());
        // Ascending order with a limit of 2 returns the two oldest entries, with the rose workshop
        // first.
        List<Announcement> oldest = (List<Announcement>) nm.getAnnouncements(ctx, "GARDEN", null, null, true, null, null, "asc", 2).data;
        assertEquals(2, oldest.size());
        assertEquals("Rose pruning workshop", oldest.get(0).getTitle());
    }

    @Test
    public void upcomingEventsOnly() {
        signIn("anna", "tulip-2024");
        // A null limit gives both events, with the garden tour first; a limit of 1 trims the list
        // to one.
        List<Event> events = (List<Event>) nm.getEvents(ctx, "GARDEN", null, null).data;
        assertEquals(2, events.size());
        assertEquals("Summer garden tour", events.get(0).getTitle());
        assertEquals("12 Mill Lane, Riverside", events.get(0).getLocation());
        assertEquals(1, ((List<?>) nm.getEvents(ctx, "GARDEN", null, 1).data).size());
    }

    @Test
    public void volunteerSignUpAndWithdraw() {
        signIn("chloe", "moss-2024");
        // Vol-1 starts with 2 spots. Signing up drops it to 1, and withdrawing restores 2 and
        // clears the status text to "".
        assertEquals(2, opportunity("vol-1").getVolunteerSpotsAvailable());
        NetworkResponse r = nm.volunteerForOpportunity(ctx, "GARDEN", null, "vol-1", "Can help Sat & Sun");
        assertOk(r);
        assertEquals("Signed up", ((VolunteerOpportunity) r.data).getApplicationStatusText());
        assertEquals(1, opportunity("vol-1").getVolunteerSpotsAvailable());
        // A second sign-up to the same opportunity fails, and vol-2 refuses this user's sign-up.
        assertFalse(nm.volunteerForOpportunity(ctx, "GARDEN", null, "vol-1", "again").success);
        assertFalse(nm.volunteerForOpportunity(ctx, "GARDEN", null, "vol-2", "by the site only").success);
        assertOk(nm.withdrawFromOpportunity(ctx, "GARDEN", null, "vol-1", "Sorry, away"));
        assertEquals(2, opportunity("vol-1").getVolunteerSpotsAvailable());
        assertEquals("", opportunity("vol-1").getApplicationStatusText());
        assertFalse(nm.withdrawFromOpportunity(ctx, "GARDEN", null, "vol-1", "again").success);
    }

    @Test
    public void libraryDocumentsFilesCommentsAndLinks() throws Exception {
        signIn("anna", "tulip-2024");
        Library roses = null;
        for (Library l : (List<Library>) nm.getLibraryList(ctx, "GARDEN", null).data) {
            roses = "lib-roses".equals(l.getLibraryKey()) ? l : roses;
        }
        assertTrue(roses.getCanPost());
        assertTrue(docKeys(nm.getLibraryDocuments(ctx, "GARDEN", null, "lib-roses", 9999, 9999)).contains("doc-1"));

        byte[] file = ("Prune to an outward bud " + unique).getBytes(StandardCharsets.UTF_8);
        Uri uri = Uri.parse("content://stub.test/pruning");
        // Robolectric's shadow resolver serves these bytes for the uri, so createLibraryDocument
        // can read the file through ctx's content resolver.
        shadowOf(ctx.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file));
        NetworkResponse created = nm.createLibraryDocument(ctx, "GARDEN", null, "lib-roses", "Pruning notes " + unique, "Notes",
                new ArrayList<>(List.of(new FileAttachmentDto(uri, "pruning notes.txt", "text/plain"))), ctx.getContentResolver());
        assertOk(created);
        LibraryDocument doc = (LibraryDocument) created.data;
        String key = doc.getDocumentKey();
        // The space in "pruning notes.txt" is gone from the stored name, giving
        // "pruningnotes.txt".
        assertEquals("pruningnotes.txt", doc.getFiles().get(0).getFileName());
        // Downloading from the returned URL must give back the exact uploaded bytes.
        assertArrayEquals(file, open(doc.getFiles().get(0).getDownloadUrl()).getInputStream().readAllBytes());
        assertTrue(docKeys(nm.getMyLibraryDocuments(ctx, "GARDEN", null, 5)).contains(key));

        // Each add or remove is checked by a fresh read: the favorites list for favorites, and the
        // single document for the recommendation flag and count.
        assertOk(nm.addLibraryDocumentToFavorites(ctx, "GARDEN", null, key));
        assertTrue(docKeys(nm.getMyFavoriteLibraryDocuments(ctx, "GARDEN", null)).contains(key));
        assertOk(nm.removeLibraryDocumentFromFavorites(ctx, "GARDEN", null, key));
        assertFalse(docKeys(nm.getMyFavoriteLibraryDocuments(ctx, "GARDEN", null)).contains(key));
        assertOk(nm.addLibraryDocumentRecommendation(ctx, "GARDEN", null, key));
        assertTrue(document(key).isRecommendedByUser());
        assertOk(nm.removeLibraryDocumentRecommendation(ctx, "GARDEN", null, key));
        assertEquals(0, document(key).getRecommendationCount());

        // The comment's key from the create response drives the edit and delete. The document's
        // comment list then shows the new body, and later that it is empty.
        LibraryComment comment = (LibraryComment) nm.createLibraryComment(ctx, "GARDEN", null, key, "Useful").data;
        assertOk(nm.editLibraryComment(ctx, "GARDEN", null, comment.getCommentKey(), "Very useful"));
        assertEquals("Very useful", document(key).getComments().get(0).getCommentBody());
        assertOk(nm.deleteLibraryComment(ctx, "GARDEN", null, comment.getCommentKey()));
        assertTrue(document(key).getComments().isEmpty());
        LibraryRelatedLink link = (LibraryRelatedLink) nm.createLibraryRelatedLink(ctx, "GARDEN", null, key, "https://community1.example/roses").data;
        // The new link is read back with the document's key as its item key, and deleting it by
        // key empties the list.
        assertEquals(key, document(key).getRelatedLinks().get(0).getItemKey());
        assertOk(nm.deleteLibraryRelatedLink(ctx, "GARDEN", null, link.getRelatedLinkKey()));
        assertTrue(document(key).getRelatedLinks().isEmpty());
        // Anna's delete of the key link-1 is refused.
        assertFalse(nm.deleteLibraryRelatedLink(ctx, "GARDEN", null, "link-1").success);
    }

    @Test
    public void blogEntriesCommentsAndLinks() throws Exception {
        signIn("ben", "fern-2024");
        NetworkResponse created = nm.postBlogEntry(ctx, "GARDEN", null, "Compost " + unique, "<p>Turn it weekly</p>", "com-veg", null, null, false);
        assertOk(created);
        // The created response carries raw JSON text, from which BlogKey is read.
        String key = new JSONObject((String) created.data).getString("BlogKey");
        // A new entry starts unpublished. While it is unpublished, eva's community listing does
        // not include it at all.
        assertFalse(blog(nm.getBlogEntries(ctx, "GARDEN", null, "Recent", 0), key).isPublished());

        signIn("eva", "sage-2024");
        assertNull(blog(nm.getBlogEntriesForCommunity(ctx, "GARDEN", null, "com-veg", 0), key));
        signIn("ben", "fern-2024");
        assertOk(nm.publishBlogEntry(ctx, "GARDEN", null, key));
        // Publishing comes before the edit, so eva's later read of the community listing shows the
        // edited title.
        assertOk(nm.editBlogEntry(ctx, "GARDEN", null, key, "Compost (updated) " + unique, "<p>Turn it twice a week</p>", "com-veg", "Public", "Members"));

        signIn("eva", "sage-2024");
        assertEquals("Compost (updated) " + unique, blog(nm.getBlogEntriesForCommunity(ctx, "GARDEN", null, "com-veg", 0), key).getBlogTitle());
        assertOk(nm.addBlogEntryRecommendation(ctx, "GARDEN", null, key));
        assertTrue(blog(key).isRecommended());
        assertOk(nm.removeBlogEntryRecommendation(ctx, "GARDEN", null, key));
        assertFalse(blog(key).isRecommended());
        BlogComment comment = (BlogComment) nm.createBlogComment(ctx, "GARDEN", null, key, "Great tip").data;
        assertOk(nm.editBlogComment(ctx, "GARDEN", null, comment.getCommentKey(), "Great tip!"));
        assertEquals("Great tip!", blog(key).getComments().get(0).getCommentBody());
        assertOk(nm.deleteBlogComment(ctx, "GARDEN", null, comment.getCommentKey()));
        // After the only comment is deleted, the entry's count reads 0.
        assertEquals(0, blog(key).getCommentCount());
        BlogRelatedLink link = (BlogRelatedLink) nm.createBlogRelatedLink(ctx, "GARDEN", null, key, "https://community1.example/compost").data;
        assertEquals(1, blog(key).getRelatedLinks().size());
        assertOk(nm.deleteBlogRelatedLink(ctx, "GARDEN", null, link.getRelatedLinkKey()));
        assertTrue(blog(key).getRelatedLinks().isEmpty());
        // Eva cannot delete ben's entry; ben's own delete succeeds, and the entry then drops out
        // of the Recent listing.
        assertFalse(nm.deleteBlogEntry(ctx, "GARDEN", null, key).success);

        signIn("ben", "fern-2024");
        assertOk(nm.deleteBlogEntry(ctx, "GARDEN", null, key));
        assertNull(blog(key));
        // The first entry of the Popular listing with 1 is blog-1.
        assertEquals("blog-1", ((List<BlogEntry>) nm.getBlogEntries(ctx, "GARDEN", null, "Popular", 1).data).get(0).getBlogKey());
    }

    //region Helpers

    private static List<String> keys(List<Community> communities) {
        List<String> keys = new ArrayList<>();
        for (Community c : communities) {
            keys.add(c.getCommunityKey());
        }
        return keys;
    }

    private List<DiscussionMessage> posts(String threadKey) {
        // assertOk fails the test on a failed fetch before the cast, so callers always get a list.
        NetworkResponse r = nm.getPostsForThread(ctx, "GARDEN", null, threadKey);
        assertOk(r);
        return (List<DiscussionMessage>) r.data;
    }

    /** The sent or received message with this subject, or null. */
    private InboxMessage inbox(boolean sent, String subject) {
        // The sent flag picks the sent or the received box; the first message whose subject
        // matches exactly is returned.
        NetworkResponse r = nm.getInboxMessages(ctx, "GARDEN", null, null, null, sent);
        assertOk(r);
        for (InboxMessage m : (List<InboxMessage>) r.data) {
            if (subject.equals(m.getSubject())) {
                return m;
            }
        }
        return null;
    }

    private List<FriendRequest> requests(boolean sent) {
        // The sent flag picks requests this user sent rather than those received.
        NetworkResponse r = nm.getFriendRequests(ctx, "GARDEN", null, sent);
        assertOk(r);
        return (List<FriendRequest>) r.data;
    }

    private VolunteerOpportunity opportunity(String key) {
        // This lookup does not assert success; an unknown key returns null, and callers then throw
        // when they read from it.
        for (VolunteerOpportunity o : (List<VolunteerOpportunity>) nm.getVolunteerOpportunities(ctx, "GARDEN", null).data) {
            if (key.equals(o.getVolunteerOpportunityKey())) {
                return o;
            }
        }
        return null;
    }

    private static List<String> docKeys(NetworkResponse r) {
        // A failed response fails the test here, so key checks never run against a missing list.
        assertOk(r);
        List<String> keys = new ArrayList<>();
        for (LibraryDocument d : (List<LibraryDocument>) r.data) {
            keys.add(d.getDocumentKey());
        }
        return keys;
    }

    private LibraryDocument document(String key) {
        NetworkResponse r = nm.getLibraryDocument(ctx, "GARDEN", null, key);
        assertOk(r);
        return (LibraryDocument) r.data;
    }

    private BlogEntry blog(String key) {
        // Entries are looked up in the Recent listing, so a null result after deletion means the
        // entry has left that listing.
        return blog(nm.getBlogEntries(ctx, "GARDEN", null, "Recent", 0), key);
    }

    private static BlogEntry blog(NetworkResponse r, String key) {
        assertOk(r);
        for (BlogEntry e : (List<BlogEntry>) r.data) {
            if (key.equals(e.getBlogKey())) {
                return e;
            }
        }
        return null;
    }

    //endregion
}
