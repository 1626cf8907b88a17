package net.rd.android.membercentric.model

import org.joda.time.DateTime

/**
 * A contact request in the inbox. invitedOn and acceptedOn are null when the server sent a date
 * that could not be parsed.
 */
class FriendRequest(
    val friendRequestRecordKey: String?,
    val requestorContactKey: String?,
    val requesteeContactKey: String?,
    val requestedByContactKey: String?,
    val invitedOn: DateTime?,
    val acceptedOn: DateTime?,
    val isActive: Boolean,
    val requestedDate: DateTime?,
    val firstName: String?,
    val lastName: String?,
    val displayName: String?,
    val linkToProfile: String?,
    val linkToSmallImage: String?,
    val linkToLargeImage: String?,
    val isCompany: Boolean
) : InboxItem() {

    override fun getKey() = friendRequestRecordKey

    override fun getType() = Constants.INBOX_ITEM_TYPE_FRIENDREQUEST
}
