package net.rd.android.membercentric.model

import android.net.Uri

/**
 * A local file picked for upload with a new library document.
 */
class FileAttachmentDto(
    val uri: Uri,
    val fileName: String,
    val mimeType: String
)
