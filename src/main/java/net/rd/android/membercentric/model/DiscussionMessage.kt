package net.rd.android.membercentric.model

import java.util.Locale
import org.joda.time.DateTime

/**
 * A post in a discussion thread. attachments is ready-made HTML linking the post's files.
 */
class DiscussionMessage(
    val discussionPostKey: String?,
    val threadKey: String?,
    val subject: String?,
    val datePosted: DateTime?,
    val body: String?,
    val bodyWithoutMarkup: String?,
    val attachments: String?,
    val authorName: String?,
    val authorPictureUrl: String?,
    val authorContactKey: String?,
    val discussionName: String?,
    val discussionKey: String?,
    val messageStatus: String?,
    val isPinned: Boolean,
    val isAuthorCompany: Boolean,
    val isAnswer: Boolean,
    val recommendationCount: Int,
    val contactKeysWhoRecommended: ArrayList<String>?
) {

    /**
     * The plain-text body, cut to PREVIEW_LENGTH characters plus "..." when longer.
     */
    val bodyPreview: String
        get() {
            val text = bodyWithoutMarkup?.trim() ?: ""
            return if (text.length > PREVIEW_LENGTH) text.substring(0, PREVIEW_LENGTH) + "..." else text
        }

    override fun toString(): String {
        // Lowercased search text; a null field shows as the word "null".
        return "$subject | $bodyWithoutMarkup | $authorName | $discussionName".lowercase(Locale.getDefault())
    }

    /**
     * Orders by datePosted, oldest first when ascending; a null date sorts first.
     */
    class DateComparator(private val ascending: Boolean) : Comparator<DiscussionMessage> {
        override fun compare(a: DiscussionMessage, b: DiscussionMessage): Int {
            val result = compareValues(a.datePosted, b.datePosted)
            return if (ascending) result else -result
        }
    }

    companion object {
        private const val PREVIEW_LENGTH = 200
    }
}
