/*
 * Checks token freshness through OAuthMgr.getInstance() on three tokens. Each test stores a token
 * for the tenant "alpha" through PreferencesManager and reads it back. A token with an hour left
 * comes back with its access token unchanged. One with two minutes left counts as expiring soon,
 * so a refresh is attempted, and its failure gives null. A token with an empty access token and no
 * expiry also gives null.
 */
package net.rd.android.membercentric.api

import java.util.Date

import net.rd.android.membercentric.AppMgr
import net.rd.android.membercentric.model.OAuthToken

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Token freshness as the Kotlin callers reach it (OAuthMgr.getInstance()). No server answers the
 * stored base URL, so a refresh fails.
 */
@RunWith(RobolectricTestRunner::class)
class OAuthMgrTest {

    private val app = AppMgr.getInstance()

    /**
     * Sets the expiry relative to the current clock. Returns the stored copy, so each check runs
     * on what storage hands back rather than on the object built here.
     */
    private fun stored(expiresInMillis: Long): OAuthToken {
        val token = OAuthToken("access", "refresh", "client", "127.0.0.1:1", Date(System.currentTimeMillis() + expiresInMillis))
        PreferencesManager.setOAuthToken(app, "alpha", token)
        return PreferencesManager.getOAuthToken(app, "alpha")!!
    }

    @Test
    fun tokenValidBeyondFiveMinutesIsKept() {
        val token = stored(60 * 60 * 1000L)

        assertEquals("access", OAuthMgr.getInstance().ensureTokenFreshness(app, "alpha", token)?.accessToken)
    }

    @Test
    fun tokenExpiringSoonIsRefreshedAndAFailedRefreshGivesNull() {
        // Two minutes falls inside the refresh window that the first test's token, with an hour
        // left, stays outside of.
        assertNull(OAuthMgr.getInstance().ensureTokenFreshness(app, "alpha", stored(2 * 60 * 1000L)))
    }

    @Test
    fun incompleteTokenGivesNull() {
        val token = OAuthToken("", "refresh", "client", "c.example", null)

        assertNull(OAuthMgr.getInstance().ensureTokenFreshness(app, "alpha", token))
    }
}
