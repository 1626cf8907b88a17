package net.rd.android.membercentric.model

/**
 * A link attached to a library document (itemKey); contributorContactKey is null when not known.
 */
class LibraryRelatedLink(
    val relatedLinkKey: String?,
    val itemKey: String?,
    val url: String?,
    val contributorContactKey: String?
)
