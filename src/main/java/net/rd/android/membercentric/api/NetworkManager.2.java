package net.rd.android.membercentric.api;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.BlogComment;
import net.rd.android.membercentric.model.BlogEntry;
import net.rd.android.membercentric.model.BlogRelatedLink;
import net.rd.android.membercentric.model.FileAttachmentDto;
import net.rd.android.membercentric.model.LibraryComment;
import net.rd.android.membercentric.model.LibraryDocument;
import net.rd.android.membercentric.model.LibraryRelatedLink;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for communication with the Member Centric API.
 *
 */
public class NetworkManager {

	/* Library endpoint */
	public NetworkResponse createLibraryDocument(Context context, String tenantCode, String sessionID, String libraryKey, String documentName, String description, ArrayList<FileAttachmentDto> attachments, ContentResolver contentResolver) {
		// Sends the new document and its attachments, then parses the created document from the
		// response body.
		NetworkResponse apiResponse = createLibraryDocumentInAPI(context, tenantCode, sessionID, libraryKey, documentName, description, attachments, contentResolver);
		
		// Failure precedence: a message from the API is passed through, and otherwise the
		// localized ErrorServiceUnavailable text is used. Every method in this class follows the
		// same rule.
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		// When success is true, data must be a String. The cast sits outside the try, so any other
		// type is not turned into an error response here.
		String data = (String) apiResponse.data; 
		
		try {
			// Success depends on the body being a JSON object that parseLibraryDocumentJSON
			// handles without throwing. Any exception, not just JSONException, becomes
			// ErrorServiceUnavailable.
			JSONObject json = new JSONObject(data);
			LibraryDocument libraryDocument = parseLibraryDocumentJSON(json);
			
			return new NetworkResponse(true, null, libraryDocument);
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}
	
	public NetworkResponse addLibraryDocumentToFavorites(Context context, String tenantCode, String sessionID, String libraryDocumentKey) {
		// Any success from the API is accepted as is. No body is parsed, so the returned data is
		// whatever the API call set.
		NetworkResponse apiResponse = addLibraryDocumentToFavoritesInAPI(context, tenantCode, sessionID, libraryDocumentKey);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		return apiResponse;
	}

	public NetworkResponse removeLibraryDocumentFromFavorites(Context context, String tenantCode, String sessionID, String libraryDocumentKey) {
		// Like adding a favorite, success is taken from the API call alone and the response is
		// passed through unchanged.
		NetworkResponse apiResponse = removeLibraryDocumentFromFavoritesInAPI(context, tenantCode, sessionID, libraryDocumentKey);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		return apiResponse;
	}

	public NetworkResponse addLibraryDocumentRecommendation(Context context, String tenantCode, String sessionID, String libraryDocumentKey) {
		// The body is not inspected, and a successful API response is returned directly.
		NetworkResponse apiResponse = addLibraryDocumentRecommendationInAPI(context, tenantCode, sessionID, libraryDocumentKey);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		return apiResponse;
	}

	public NetworkResponse removeLibraryDocumentRecommendation(Context context, String tenantCode, String sessionID, String libraryDocumentKey) {
		// The body is not inspected, and a successful API response is returned directly.
		NetworkResponse apiResponse = removeLibraryDocumentRecommendationInAPI(context, tenantCode, sessionID, libraryDocumentKey);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		return apiResponse;
	}

	public NetworkResponse createLibraryComment(Context context, String tenantCode, String sessionID, String libraryDocumentKey, String commentBody) {
		NetworkResponse apiResponse = createLibraryCommentInAPI(context, tenantCode, sessionID, libraryDocumentKey, commentBody);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		String data = (String) apiResponse.data; 
		
		try {
			JSONObject json = new JSONObject(data);
			LibraryComment libraryComment = parseLibraryCommentJSON(json);
			// A null from the parser means the JSON object lacked what a comment needs. That case
			// is logged and reported as a failure instead of returning success with no comment.
			if (libraryComment != null) {
				return new NetworkResponse(true, null, libraryComment);
			} else {
				Log.e("NetworkManager", "Add comment request returned an unexpected response");
				return new NetworkResponse(false, null, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	public NetworkResponse editLibraryComment(Context context, String tenantCode, String sessionID, String libraryDocumentCommentKey, String commentBody) {
		// Edited comments are parsed with the same parser as new ones. A null result is a failure.
		NetworkResponse apiResponse = editLibraryCommentInAPI(context, tenantCode, sessionID, libraryDocumentCommentKey, commentBody);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		String data = (String) apiResponse.data; 
		
		try {
			JSONObject json = new JSONObject(data);
			LibraryComment libraryComment = parseLibraryCommentJSON(json);
			if (libraryComment != null) {
				return new NetworkResponse(true, null, libraryComment);
			} else {
				Log.e("NetworkManager", "Edit comment request returned an unexpected response");
				return new NetworkResponse(false, null, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	public NetworkResponse deleteLibraryComment(Context context, String tenantCode, String sessionID, String libraryDocumentCommentKey) {
		NetworkResponse apiResponse = deleteLibraryCommentInAPI(context, tenantCode, sessionID, libraryDocumentCommentKey);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		String data = (String) apiResponse.data;
		
		try {
			// The body must be a JSON array whose first element is true. An empty array makes
			// getBoolean(0) throw, and that is caught below as a failure, so only an explicit true
			// counts as success.
			JSONArray json = new JSONArray(data);
			// On success the original response is returned unchanged, so its data is still the raw
			// JSON string, not a parsed boolean.
			boolean success = json.getBoolean(0);
			if (success) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Delete comment request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	public NetworkResponse createLibraryRelatedLink(Context context, String tenantCode, String sessionID, String libraryDocumentKey, String linkUrl) {
		NetworkResponse apiResponse = createLibraryRelatedLinkInAPI(context, tenantCode, sessionID, libraryDocumentKey, linkUrl);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		String data = (String) apiResponse.data; 
		
		try {
			JSONObject json = new JSONObject(data);
			// optString returns "" for a missing key. A response lacking any of these fields still
			// gives a successful link, with empty strings in place of the missing values.
			String libraryDocumentRelatedLinkKey = json.optString("RelatedLinkKey");
			// The document key comes from the server's "ItemKey", not from the libraryDocumentKey
			// argument.
			String documentKey = json.optString("ItemKey");
			String url = json.optString("Url");
			
			LibraryRelatedLink libraryRelatedLink = new LibraryRelatedLink(libraryDocumentRelatedLinkKey, documentKey, url, null);
			
			return new NetworkResponse(true, null, libraryRelatedLink);
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	public NetworkResponse deleteLibraryRelatedLink(Context context, String tenantCode, String sessionID, String libraryDocumentRelatedLinkKey) {
		// The same boolean-array check as comment deletion applies here.
		NetworkResponse apiResponse = deleteLibraryRelatedLinkInAPI(context, tenantCode, sessionID, libraryDocumentRelatedLinkKey);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		String data = (String) apiResponse.data;
		
		try {
			JSONArray json = new JSONArray(data);
			boolean success = json.getBoolean(0);
			if (success) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Delete related link request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}
	
	/* Blog endpoint */
	public NetworkResponse getBlogEntries(Context context, String tenantCode, String sessionID, String groupingType, int maxRecords) {
		// Read operations fall back to ErrorUnableToLoad instead of ErrorServiceUnavailable when
		// no message is given.
		NetworkResponse apiResponse = getBlogEntriesFromAPI(context, tenantCode, sessionID, groupingType, maxRecords);

		if (apiResponse.success) {
			ArrayList<BlogEntry> blogEntries = new ArrayList<BlogEntry>();
			String data = "";
			try {
				// If data is not a String, the ClassCastException is swallowed and data stays "".
				// The parse below then turns that into a load failure.
				data = (String) apiResponse.data;
			} catch (Exception ex) {
				// Leave data blank
			}

			JSONArray blogsJSON = null;
			try {
				// If data is "" because of the failed cast above, this throws JSONException. That
				// leaves blogsJSON null, and the method reports ErrorUnableToLoad rather than an
				// empty list.
				blogsJSON = new JSONArray(data);
			} catch (JSONException e) {
				Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + e.getMessage());
				// When the exception has no message, the warning above carries no detail, so the
				// stack trace is printed instead.
				if (e.getMessage() == null)
					e.printStackTrace();
			}

			if (blogsJSON != null) {
				/* Read blogs from mobile API results */
				if (blogsJSON.length() > 0) {

					// Elements are handled one at a time, so one bad element costs only itself. An
					// element that is not a JSON object throws here and is skipped. A null from
					// parseBlogEntryJSON is also dropped. For example, five elements with one
					// malformed one give a list of four.
					for (int i = 0; i < blogsJSON.length(); i++) {
						try {
							BlogEntry blogEntry = parseBlogEntryJSON(blogsJSON.getJSONObject(i));
							if (blogEntry != null) {
								blogEntries.add(blogEntry);
							}
						} catch (JSONException e) {
							// Skip it
							Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
						}
					}

					// Success is reported even when every element was skipped, so a caller can get
					// an empty list from a non-empty array.
					return new NetworkResponse(true, null, blogEntries);
				} else {
					/* No blog entries */
					return new NetworkResponse(true, null, blogEntries);
				}
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
			}
		} else {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				// With no message from the API, the generic load error is used.
				return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
			}
		}
	}

	public NetworkResponse getBlogEntriesForCommunity(Context context, String tenantCode, String sessionID, String communityKey, int maxRecords) {
		// Same parsing and failure rules as getBlogEntries, with entries selected by community key
		// instead of grouping type.
		NetworkResponse apiResponse = getBlogEntriesForCommunityFromAPI(context, tenantCode, sessionID, communityKey, maxRecords);

		if (apiResponse.success) {
			ArrayList<BlogEntry> blogEntries = new ArrayList<BlogEntry>();
			String data = "";
			try {
				data = (String) apiResponse.data;
			} catch (Exception ex) {
				// Leave data blank
			}

			JSONArray blogsJSON = null;
			try {
				// An empty or non-String body ends up as a load failure here, not as an empty
				// list. Only a well-formed empty array gives an empty successful result.
				blogsJSON = new JSONArray(data);
			} catch (JSONException e) {
				Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + e.getMessage());
				if (e.getMessage() == null)
					e.printStackTrace();
			}

			if (blogsJSON != null) {
				/* Read blogs from mobile API results */
				if (blogsJSON.length() > 0) {

					// Malformed elements and null parse results are skipped one by one. The
					// returned list can therefore be shorter than the array.
					for (int i = 0; i < blogsJSON.length(); i++) {
						try {
							BlogEntry blogEntry = parseBlogEntryJSON(blogsJSON.getJSONObject(i));
							if (blogEntry != null) {
								blogEntries.add(blogEntry);
							}
						} catch (JSONException e) {
							// Skip it
							Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
						}
					}

					return new NetworkResponse(true, null, blogEntries);
				} else {
					/* No blog entries */
					return new NetworkResponse(true, null, blogEntries);
				}
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
			}
		} else {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
			}
		}
	}

	public NetworkResponse addBlogEntryRecommendation(Context context, String tenantCode, String sessionID, String blogEntryKey) {
		// Success is passed through without checking the body.
		NetworkResponse apiResponse = addBlogEntryRecommendationInAPI(context, tenantCode, sessionID, blogEntryKey);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		return apiResponse;
	}

	public NetworkResponse removeBlogEntryRecommendation(Context context, String tenantCode, String sessionID, String blogEntryKey) {
		NetworkResponse apiResponse = removeBlogEntryRecommendationInAPI(context, tenantCode, sessionID, blogEntryKey);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		return apiResponse;
	}

	public NetworkResponse createBlogComment(Context context, String tenantCode, String sessionID, String blogEntryKey, String commentBody) {
		NetworkResponse apiResponse = createBlogCommentInAPI(context, tenantCode, sessionID, blogEntryKey, commentBody);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONObject json = new JSONObject(data);
			BlogComment comment = parseBlogCommentJSON(json);
			// A null parse result is treated as an unexpected response, not as success.
			if (comment != null) {
				return new NetworkResponse(true, null, comment);
			} else {
				Log.e("NetworkManager", "Add comment request returned an unexpected response");
				return new NetworkResponse(false, null, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	public NetworkResponse editBlogComment(Context context, String tenantCode, String sessionID, String blogCommentKey, String commentBody) {
		NetworkResponse apiResponse = editBlogCommentInAPI(context, tenantCode, sessionID, blogCommentKey, commentBody);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONObject json = new JSONObject(data);
			BlogComment comment = parseBlogCommentJSON(json);
			if (comment != null) {
				return new NetworkResponse(true, null, comment);
			} else {
				Log.e("NetworkManager", "Edit comment request returned an unexpected response");
				return new NetworkResponse(false, null, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	public NetworkResponse deleteBlogComment(Context context, String tenantCode, String sessionID, String blogCommentKey) {
		NetworkResponse apiResponse = deleteBlogCommentInAPI(context, tenantCode, sessionID, blogCommentKey);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONArray json = new JSONArray(data);
			// Only an explicit true in the first array element counts as deleted. An empty array
			// or a non-boolean value ends in the catch below.
			boolean success = json.getBoolean(0);
			if (success) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Delete comment request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	public NetworkResponse createBlogRelatedLink(Context context, String tenantCode, String sessionID, String blogEntryKey, String linkUrl) {
		NetworkResponse apiResponse = createBlogRelatedLinkInAPI(context, tenantCode, sessionID, blogEntryKey, linkUrl);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONObject json = new JSONObject(data);
			// Missing keys come back as "" from optString, so a partial response still yields a
			// successful BlogRelatedLink.
			String blogEntryRelatedLinkKey = json.optString("RelatedLinkKey");
			// The item key is read from the response rather than reused from the blogEntryKey
			// argument.
			String newBlogEntryKey = json.optString("ItemKey");
			String url = json.optString("Url");

			BlogRelatedLink blogRelatedLink = new BlogRelatedLink(blogEntryRelatedLinkKey, newBlogEntryKey, url, null);

			return new NetworkResponse(true, null, blogRelatedLink);
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	public NetworkResponse deleteBlogRelatedLink(Context context, String tenantCode, String sessionID, String blogEntryRelatedLinkKey) {
		NetworkResponse apiResponse = deleteBlogRelatedLinkInAPI(context, tenantCode, sessionID, blogEntryRelatedLinkKey);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONArray json = new JSONArray(data);
			// The first element of the array must be true. Anything else, including an empty
			// array, is reported as ErrorServiceUnavailable.
			boolean success = json.getBoolean(0);
			if (success) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Delete related link request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	public NetworkResponse postBlogEntry(Context context, String tenantCode, String sessionID, String blogTitle, String blogBody, String communityKey, String viewPermission, String commentPermission, boolean publishImmediately) {
		NetworkResponse apiResponse = postBlogEntryInAPI(context, tenantCode, sessionID, blogTitle, blogBody, communityKey, viewPermission, commentPermission, publishImmediately);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONObject json = new JSONObject(data);
			// Success depends only on the presence of "BlogKey", and its value is not checked. The
			// raw response is returned, so the caller reads the new key from the JSON string in
			// data.
			if (json.has("BlogKey")) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Blog post request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	public NetworkResponse editBlogEntry(Context context, String tenantCode, String sessionID, String blogEntryKey, String blogTitle, String blogBody, String communityKey, String viewPermission, String commentPermission) {
		NetworkResponse apiResponse = editBlogEntryInAPI(context, tenantCode, sessionID, blogEntryKey, blogTitle, blogBody, communityKey, viewPermission, commentPermission);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			// Editing reports success as a one-element boolean array, unlike posting, which
			// returns an object with "BlogKey".
			JSONArray json = new JSONArray(data);
			boolean success = json.getBoolean(0);
			if (success) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Blog edit request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	public NetworkResponse publishBlogEntry(Context context, String tenantCode, String sessionID, String blogEntryKey) {
		NetworkResponse apiResponse = publishBlogEntryInAPI(context, tenantCode, sessionID, blogEntryKey);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			// Publishing is confirmed the same way as editing: the first array element must be
			// true.
			JSONArray json = new JSONArray(data);
			boolean success = json.getBoolean(0);
			if (success) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Blog edit request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	public NetworkResponse deleteBlogEntry(Context context, String tenantCode, String sessionID, String blogEntryKey) {
		// Unlike deleting a comment or link, this trusts the API success flag and does not parse
		// the body.
		NetworkResponse apiResponse = deleteBlogEntryInAPI(context, tenantCode, sessionID, blogEntryKey);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		return apiResponse;
	}
	
}
