/*
 * Holds the summary of one discussion thread for the discussions list: its keys, community,
 * subject, message count, and the date and author of the latest post. The constructor sets each
 * value once into a final field, so an instance never changes after it is built. Every getter
 * returns its stored value as is, except getSubject, which turns a null subject into an empty
 * string.
 */
package net.rd.android.membercentric.model;

import org.joda.time.DateTime;

/**
 * A discussion thread with its latest post's author, as listed in the discussions screen.
 */
public class DiscussionThread {

    //region Constructor

    public DiscussionThread(String threadKey, String discussionKey, String communityName, String subject, int messageCount, DateTime lastPostDate, String lastPostAuthorName, String lastPostAuthorPictureUrl, boolean isAuthorCompany) {
        // Values are stored without checks, so any String or DateTime argument may be null, and
        // its getter will then return null.
        this.threadKey = threadKey;
        this.discussionKey = discussionKey;
        this.communityName = communityName;
        this.subject = subject;
        this.messageCount = messageCount;
        this.lastPostDate = lastPostDate;
        this.lastPostAuthorName = lastPostAuthorName;
        this.lastPostAuthorPictureUrl = lastPostAuthorPictureUrl;
        this.isAuthorCompany = isAuthorCompany;
    }

    //endregion

    //region Getters

    public String getThreadKey() {
        return threadKey;
    }

    public String getDiscussionKey() {
        return discussionKey;
    }

    public String getCommunityName() {
        return communityName;
    }

    /**
     * Never null: the list filter matches on it, including the load-more row built without one.
     */
    public String getSubject() {
        // Example: a row built with a null subject yields "" here, so a filter can call contains
        // on the result without checking for null.
        return subject != null ? subject : "";
    }

    public int getMessageCount() {
        return messageCount;
    }

    public DateTime getLastPostDate() {
        return lastPostDate;
    }

    public String getLastPostAuthorName() {
        return lastPostAuthorName;
    }

    public String getLastPostAuthorPictureUrl() {
        return lastPostAuthorPictureUrl;
    }

    public boolean getIsAuthorCompany() {
        return isAuthorCompany;
    }

    //endregion

    //region Fields

    private final String threadKey;
    private final String discussionKey;
    private final String communityName;
    private final String subject;
    private final int messageCount;
    private final DateTime lastPostDate;
    private final String lastPostAuthorName;
    private final String lastPostAuthorPictureUrl;
    private final boolean isAuthorCompany;

    //endregion
}
