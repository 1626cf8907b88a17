/*
 * Holds one blog post with its text, permissions, community, author details, counters, comments
 * and related links. It also builds a lowercase summary string from four of those fields.
 */
package net.rd.android.membercentric.model

import java.util.Locale
import org.joda.time.DateTime

/**
 * Most fields are nullable but default to empty strings, false or empty lists; isRecommended and
 * the four counters are non-null.
 */
class BlogEntry(
    var blogKey: String? = "",
    var blogTitle: String? = "",
    var blogText: String? = "",
    var blogTextPreview: String? = "",
    var createdOn: DateTime? = DateTime.now(),
    var isPublished: Boolean? = false,
    var viewPermission: String? = "",
    var commentPermission: String? = "",
    var permalink: String? = "",
    var communityKey: String? = "",
    var communityName: String? = "",
    var authorContactKey: String? = "",
    var authorFirstName: String? = "",
    var authorLastName: String? = "",
    var authorDisplayName: String? = "",
    var authorPictureUrl: String? = "",
    var authorCompanyName: String? = "",
    var authorCompanyTitle: String? = "",
    var isRecommended: Boolean = false,
    var recommendationCount: Int = 0,
    var ratingCount: Int = 0,
    var viewCount: Int = 0,
    var commentCount: Int = 0,
    var comments: List<BlogComment>? = ArrayList<BlogComment>(),
    var relatedLinks: List<BlogRelatedLink>? = ArrayList<BlogRelatedLink>(),
    var isAuthorCompany: Boolean? = false
) {

    override fun toString(): String {
        // A null field shows as the text "null", so a null blogTitle yields "null | ...".
        // Lowercasing uses the device's default locale.
        return "$blogTitle | $blogText | $communityName | $authorDisplayName".lowercase(Locale.getDefault())
    }
}
