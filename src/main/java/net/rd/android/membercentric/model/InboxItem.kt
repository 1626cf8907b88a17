package net.rd.android.membercentric.model

import org.joda.time.DateTime

/**
 * Base of the entries in the inbox list: messages, friend requests and community invitations.
 * sortDate orders the mixed list and may be null.
 */
abstract class InboxItem {
    var sortDate: DateTime? = null

    abstract fun getKey(): String?

    /**
     * One of the Constants.INBOX_ITEM_TYPE_* values.
     */
    abstract fun getType(): String
}
