package net.rd.android.membercentric.model

/**
 * A contact. displayName and organizationName are null when the source did not provide them.
 */
class Person(
    val contactKey: String?,
    val firstName: String?,
    val lastName: String?,
    val displayName: String?,
    val pictureUrl: String?,
    val organizationName: String?,
    val isCompany: Boolean
) {
    val id: String?
        get() = contactKey

    /** The display name, else first and last name. */
    val name: String
        get() = if (!displayName.isNullOrEmpty()) displayName else "${firstName ?: ""} ${lastName ?: ""}".trim()
}
