package net.rd.android.membercentric.model

import org.joda.time.DateTime

/**
 * Session token from a password sign-in; createdOn tells PasswordAuthMgr when to renew it.
 */
class PasswordAuthToken(
    val token: String?,
    val iamKey: String?,
    val tenantCode: String?,
    val createdOn: DateTime
)
