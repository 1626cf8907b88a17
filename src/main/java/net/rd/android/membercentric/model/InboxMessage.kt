/*
 * Holds one private message of the inbox, with the sender's and recipient's names, profile links
 * and images, and joins the mixed inbox list through InboxItem. Only isRead can change after
 * construction.
 */
package net.rd.android.membercentric.model

import org.joda.time.DateTime

/**
 * A private message in the inbox. isRead is set once the message has been marked as read.
 */
class InboxMessage(
    val messageKey: String?,
    val fromContactKey: String?,
    val sentOn: DateTime?,
    val subject: String?,
    val message: String?,
    var isRead: Boolean,
    val fromFirstName: String?,
    val fromLastName: String?,
    val fromDisplayName: String?,
    val linkToSenderProfile: String?,
    val toContactKey: String?,
    val toFirstName: String?,
    val toLastName: String?,
    val toDisplayName: String?,
    val linkToRecipientProfile: String?,
    val linkToRecipientSmallImage: String?,
    val linkToRecipientLargeImage: String?,
    val linkToSenderSmallImage: String?,
    val linkToSenderLargeImage: String?,
    val isSenderCompany: Boolean
) : InboxItem() {

    override fun getKey() = messageKey

    /**
     * This fixed type tag tells messages apart from the other inbox item kinds that share the same
     * list.
     */
    override fun getType() = Constants.INBOX_ITEM_TYPE_MESSAGE
}
