package net.rd.android.membercentric.model

import org.joda.time.DateTime

/**
 * An item of a Twitter feed, filled in while the feed is parsed.
 */
class Tweet {
    var message: String = ""
    var postedAt: DateTime? = null
}
