/*
 * Holds one comment on a blog entry, with its author's name, picture and company details.
 */
package net.rd.android.membercentric.model

import org.joda.time.DateTime

/**
 * Each field has a default, and createdOn defaults to the time of construction.
 */
class BlogComment(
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
) {

}
