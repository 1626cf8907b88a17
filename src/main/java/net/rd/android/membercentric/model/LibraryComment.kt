package net.rd.android.membercentric.model

import org.joda.time.DateTime

/**
 * A comment on a library document; same shape as BlogComment.
 */
class LibraryComment(
    var commentKey: String = "",
    var commentBody: String = "",
    var createdOn: DateTime = DateTime.now(),
    var authorContactKey: String = "",
    var authorFirstName: String = "",
    var authorLastName: String = "",
    var authorDisplayName: String = "",
    var authorPictureUrl: String = "",
    var authorCompanyName: String = "",
    var authorCompanyTitle: String = "",
    var isAuthorCompany: Boolean = false
)
