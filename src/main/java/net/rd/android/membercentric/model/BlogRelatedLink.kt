package net.rd.android.membercentric.model

/**
 * A link attached to a blog entry (itemKey); contributorContactKey is null when not known.
 */
class BlogRelatedLink(
    val relatedLinkKey: String?,
    val itemKey: String?,
    val url: String?,
    val contributorContactKey: String?
)
