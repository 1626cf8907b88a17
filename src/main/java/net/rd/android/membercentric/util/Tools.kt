/*
 * Utilities for community URLs and strings. buildCommunityUrl normalizes a URL by optionally
 * stripping its scheme, upgrading http to https and trimming trailing slashes. buildSSOTokenUri
 * builds on it by asking for the scheme-less form and using that as the URI authority.
 * isInternalCommunityUrl compares hosts to decide whether a link stays inside the community, and
 * canPostToLibrary matches library keys.
 */
package net.rd.android.membercentric.util

import android.net.Uri
import android.util.Log

import java.security.MessageDigest

import net.rd.android.membercentric.model.Community

object ToolsKt {

    /**
     * Null or blank input gives null instead of an empty string.
     */
    fun capitalize(str: String?) = if (str.isNullOrBlank()) null else str.capitalize()

    fun hashString(type: String, input: String): ByteArray {
        // The type is the MessageDigest algorithm name, and the input is encoded as UTF-8. The raw
        // digest bytes are returned, not a hex string.
        return MessageDigest.getInstance(type).digest(input.toByteArray())
    }

    fun buildCommunityUrl(communityUrl: String, path: String? = null, includeProtocol: Boolean): String {
        val withProtocol = when(includeProtocol) {
            true -> communityUrl
            false -> communityUrl.replaceFirst("^http[s]*://".toRegex(), "")
        }

        val withSSL = withProtocol.replaceFirst("http://", "https://")
        // Every trailing slash is removed, so path is joined with exactly one slash.
        val withoutTrailingSlash = withSSL.trimEnd('/')

        return when (path.isNullOrBlank()) {
            true -> withoutTrailingSlash
            false -> "$withoutTrailingSlash/$path"
        }
    }

    /**
     * A URL is internal when it has an http(s) or no scheme and its host matches the community host.
     */
    fun isInternalCommunityUrl(destinationUrl: String, communityUrl: String): Boolean =
        try {
            var internal = false

            val destinationUri = Uri.parse(destinationUrl)
            val communityUri = Uri.parse(communityUrl)
            val destinationScheme = destinationUri.scheme
            // Schemes such as mailto or tel are never internal; "http" also matches https.
            if (!destinationScheme.isNullOrBlank() && !destinationScheme.startsWith("http")) {
                internal = false
            } else {
                val destinationHost = destinationUri.host
                val communityHost = communityUri.host
                if (destinationHost != null && communityHost != null) {
                    // Hosts are compared ignoring case; port and path play no part. A missing host
                    // on either side leaves the result false.
                    internal = destinationHost.equals(communityHost, ignoreCase = true)
                }
            }
            internal
        } catch (e: Exception) {
            // Any parse failure is logged and treated as external.
            Log.e("ToolsKt", "Exception thrown in ToolsKt.isInternalCommunityUrl(): ${e.message}")
            Log.e("ToolsKt", "destinationUrl: $destinationUrl")
            Log.e("ToolsKt", "communityUrl: $communityUrl")

            false
        }

    fun buildSSOTokenUri(communityUrl: String, token: String): Uri {
        val hostname = buildCommunityUrl(communityUrl, includeProtocol = false)
        return Uri.Builder().apply {
            scheme("https")
            authority(hostname)
            appendPath("HigherLogic")
            appendPath("Security")
            appendPath("Sso")
            appendPath("Token")
            appendQueryParameter("token", token)
        }.build()
    }

    /**
     * An empty list gives false; keys are matched ignoring case.
     */
    fun canPostToLibrary(communities: List<Community>, libraryKey: String) =
            communities.any {community ->
                community.libraryKey.equals(libraryKey, ignoreCase = true)
            }
}
