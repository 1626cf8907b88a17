package net.rd.android.membercentric.model

/**
 * A contact offered for an @mention; contactMentionMarkup is the text inserted into the post.
 */
class MentionContact(
    val contactKey: String?,
    val displayName: String?,
    val emailAddress: String?,
    val pictureUrl: String?,
    val contactMentionMarkup: String?
)
