package net.rd.android.membercentric.model

import org.joda.time.DateTime

/**
 * A library entry with its comments, files and related links. postedOn is the document's
 * creation time.
 */
class LibraryDocument(
    val documentKey: String?,
    val documentTitle: String?,
    val description: String?,
    val libraryKey: String?,
    val createdByContactKey: String?,
    val createdByFirstName: String?,
    val createdByLastName: String?,
    val createdByDisplayName: String?,
    val createdByPictureUrl: String?,
    val createdByCompanyName: String?,
    val createdByCompanyTitle: String?,
    val postedOn: DateTime?,
    val recommendationCount: Int,
    val isFavorite: Boolean,
    val isRecommendedByUser: Boolean,
    val comments: List<LibraryComment>?,
    val files: List<LibraryFile>?,
    val relatedLinks: List<LibraryRelatedLink>?,
    val isCreatedByCompany: Boolean
) {

    override fun toString(): String {
        // Search text for the entries list, which matches case-sensitively, so the case is kept.
        return "$documentTitle | $description | $createdByDisplayName"
    }
}
