package net.rd.android.membercentric.model

/**
 * A file attached to a library document.
 */
class LibraryFile(
    val documentAttachmentKey: String?,
    val documentKey: String?,
    val uploadedByContactKey: String?,
    val fileName: String?,
    val fileExtension: String?,
    val fileSizeInBytes: Long,
    val downloadUrl: String?,
    val iconUrl: String?
)
