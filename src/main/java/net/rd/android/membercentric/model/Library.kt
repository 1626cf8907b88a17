/*
 * Describes one document library: its keys, names, link, entry count and the user's post and view
 * permissions.
 */
package net.rd.android.membercentric.model

class Library(
    val libraryKey: String?,
    val libraryName: String?,
    val libraryDescription: String?,
    val libraryUrl: String?,
    val communityKey: String?,
    val communityName: String?,
    val entryCount: Int,
    val canPost: Boolean,
    val canView: Boolean
)
