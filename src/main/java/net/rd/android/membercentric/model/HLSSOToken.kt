package net.rd.android.membercentric.model

import java.util.Date

/**
 * One-time single sign-on token for opening the community site in a web view.
 */
class HLSSOToken(
    val token: String,
    val expiry: Date
)
