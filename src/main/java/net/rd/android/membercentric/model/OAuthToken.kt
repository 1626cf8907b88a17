package net.rd.android.membercentric.model

import java.util.Date

/**
 * OAuth tokens of a tenant. clientBaseUrl is the community host (without scheme) the token
 * requests go to.
 */
class OAuthToken(
    val accessToken: String,
    val refreshToken: String,
    val clientId: String,
    val clientBaseUrl: String,
    val expiry: Date?
) {
    /**
     * True when the token has no expiry or expires within the next five minutes.
     */
    val isStale: Boolean
        get() = expiry == null || expiry.time - System.currentTimeMillis() < STALE_MARGIN_MILLIS

    companion object {
        private const val STALE_MARGIN_MILLIS = 5 * 60 * 1000L
    }
}
