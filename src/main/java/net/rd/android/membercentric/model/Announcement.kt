/*
 * Holds one announcement: its title, text, optional link and creation time, each nullable.
 */
package net.rd.android.membercentric.model

import org.joda.time.DateTime

class Announcement(
    val title: String?,
    val text: String?,
    val linkUrl: String?,
    val linkText: String?,
    val announcementKey: String?,
    val createdOn: DateTime?
)
