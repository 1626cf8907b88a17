package net.rd.android.membercentric.api;
import android.content.Context;
import android.util.JsonReader;
import android.util.Log;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.rd.android.membercentric.model.BlogComment;
import net.rd.android.membercentric.model.BlogEntry;
import net.rd.android.membercentric.model.BlogRelatedLink;
import net.rd.android.membercentric.model.LibraryComment;
import net.rd.android.membercentric.model.LibraryDocument;
import net.rd.android.membercentric.model.LibraryFile;
import net.rd.android.membercentric.model.LibraryRelatedLink;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.VolunteerOpportunity;
import net.rd.android.membercentric.parser.TenantCatalogParser;
import net.rd.android.membercentric.util.Tools;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses API JSON into model objects and keeps the tenant catalog, user profiles and contact lists
 * in memory, with PreferencesManager as the stored copy.
 */
public class NetworkManager {
	private String c_tenantCatalog = "";
	private Hashtable<String, String> c_userProfiles = new Hashtable<String, String>();
	private Hashtable<String, String> c_contactList = new Hashtable<String, String>();
	/**
	 * One matcher is reused for every date by calling reset() before find(). It matches only a
	 * fraction directly before a final Z, e.g. ".123Z".
	 */
	private Matcher dateTimeEndsWithMillisecondsMatcher = Pattern.compile("(\\.)(\\d)+Z$").matcher("");

	/**
	 * Returns null and logs if anything throws while building the document. Missing string fields
	 * become "" through optString, and the three lists are never null, only possibly empty.
	 */
	private LibraryDocument parseLibraryDocumentJSON(JSONObject jDoc) {
		try {
			// Initialize
			List<LibraryComment> comments = new ArrayList<LibraryComment>();
			List<LibraryFile> files = new ArrayList<LibraryFile>();
			List<LibraryRelatedLink> links = new ArrayList<LibraryRelatedLink>();

			// Parse out values
			String key				= jDoc.optString("DocumentKey");
			String title 			= jDoc.optString("DocumentTitle");
			String desc				= jDoc.optString("Description");
			String libraryKey		= jDoc.optString("LibraryKey");
			String createdDateTime	= jDoc.optString("CreatedOn");
			boolean favorite		= jDoc.optBoolean("AuthenticatedUserFavorite", false);
			boolean recommends		= jDoc.optBoolean("AuthenticatedUserRecommends", false);

			JSONArray	recommendedBy = jDoc.optJSONArray("ContactsWhoRecommend");
			// Only the number of recommending contacts is kept. A missing array counts as 0.
			int 		recommendations = recommendedBy != null?recommendedBy.length():0;
			DateTime 	addedDate	= parseISO8601DateTime(createdDateTime);

			String createdBy = "", createdByFirstName = "", createdByLastName = "", createdByDisplayName = "", createdByPictureUrl = "";
			String createdByCompanyName = "", createdByCompanyTitle = "";
			boolean isCompany = false;

			JSONObject	objCreatedBy = jDoc.optJSONObject("CreatedByContact");
			if(objCreatedBy != null) {
				createdBy = objCreatedBy.optString("ContactKey");
				createdByFirstName = objCreatedBy.optString("FirstName");
				createdByLastName = objCreatedBy.optString("LastName");
				createdByDisplayName = objCreatedBy.optString("DisplayName");
				// LargePictureUrl wins only when the key is present and its text is non-empty.
				// Otherwise PictureUrl is used, which gives "" when it is also missing.
				createdByPictureUrl = objCreatedBy.has("LargePictureUrl") && objCreatedBy.opt("LargePictureUrl") != null && objCreatedBy.optString("LargePictureUrl").length() > 0?objCreatedBy.optString("LargePictureUrl"):objCreatedBy.optString("PictureUrl");
				// IsCompany is read only when present with non-empty text. A missing or empty
				// value means false.
				isCompany = objCreatedBy.has("IsCompany") && objCreatedBy.opt("IsCompany") != null && objCreatedBy.optString("IsCompany").length() > 0?objCreatedBy.optBoolean("IsCompany"):false;
				createdByCompanyName = objCreatedBy.optString("CompanyName");
				createdByCompanyTitle = objCreatedBy.optString("CompanyTitle");
			}

			// Parse out comments
			JSONArray jComments = jDoc.optJSONArray("Comments");
			if(jComments != null) {
				int count = jComments.length();
				for(int i = 0; i < count; i++) {
					// optJSONObject gives null for entries that are not objects. The helper then
					// returns null, and the entry is skipped rather than failing the whole
					// document.
					LibraryComment comment = parseLibraryCommentJSON(jComments.optJSONObject(i));
					if(comment != null) {
						comments.add(comment);
					}
				}
			}

			// Parse out attachments
			JSONArray jAttachments = jDoc.optJSONArray("Attachments");
			if(jAttachments != null) {
				int count = jAttachments.length();
				for(int i = 0; i < count; i++) {
					LibraryFile file = parseLibraryAttachmentJSON(jAttachments.optJSONObject(i));
					if(file != null) {
						files.add(file);
					}
				}
			}

			// Parse out links
			JSONArray jLinks = jDoc.optJSONArray("RelatedLinks");
			if(jLinks != null) {
				int count = jLinks.length();
				for(int i = 0; i < count; i++) {
					LibraryRelatedLink link = parseLibraryRelatedLinkJSON(jLinks.optJSONObject(i));
					if(link != null) {
						links.add(link);
					}
				}
			}

			return new LibraryDocument(key, title, desc, libraryKey, createdBy, createdByFirstName, createdByLastName, createdByDisplayName, createdByPictureUrl, createdByCompanyName, createdByCompanyTitle, addedDate, recommendations, favorite, recommends, comments, files, links, isCompany);
		}
		catch(Exception ex) {
			Log.e("NetworkManager", "Unable to parse library document JSON object: " + ex.getMessage());
			// The stack trace is printed only when the message is null, so the log line above
			// would say nothing useful.
			if(ex.getMessage() == null) ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Null input returns null. Without a CommentAuthor, all author fields stay "" and
	 * userIsCompany stays false.
	 */
	private LibraryComment parseLibraryCommentJSON(JSONObject jComment) {
		if(jComment != null) {
			// Parse values
			DateTime commentDate	= parseISO8601DateTime(jComment.optString("CreatedOn"));

			String userKey = "", userFirstName = "", userLastName = "", userDisplayName = "", userPictureUrl = "";
			String commentUserCompanyName = "", commentUserCompanyTitle = "";
			boolean userIsCompany = false;
			JSONObject	objCommentAuthor = jComment.optJSONObject("CommentAuthor");
			if(objCommentAuthor != null) {
				userKey = objCommentAuthor.optString("ContactKey");
				userFirstName = objCommentAuthor.optString("FirstName");
				userLastName = objCommentAuthor.optString("LastName");
				userDisplayName = objCommentAuthor.optString("DisplayName");
				userPictureUrl = objCommentAuthor.has("LargePictureUrl") && objCommentAuthor.opt("LargePictureUrl") != null && objCommentAuthor.optString("LargePictureUrl").length() > 0?objCommentAuthor.optString("LargePictureUrl"):objCommentAuthor.optString("PictureUrl");
				userIsCompany = objCommentAuthor.has("IsCompany") && objCommentAuthor.opt("IsCompany") != null && objCommentAuthor.optString("IsCompany").length() > 0?objCommentAuthor.optBoolean("IsCompany"):false;
				commentUserCompanyName = objCommentAuthor.optString("CompanyName");
				commentUserCompanyTitle = objCommentAuthor.optString("CompanyTitle");
			}

			return new LibraryComment(jComment.optString("CommentKey"), jComment.optString("CommentBody"), commentDate, userKey, userFirstName, userLastName, userDisplayName, userPictureUrl, commentUserCompanyName, commentUserCompanyTitle, userIsCompany);
		}

		return null;
	}

	/**
	 * The contributor key is "" when Contributor is missing or not an object.
	 */
	private LibraryRelatedLink parseLibraryRelatedLinkJSON(JSONObject jLink) {
		if(jLink != null) {
			JSONObject	objContributor = jLink.optJSONObject("Contributor");
			String contributorKey = objContributor != null?objContributor.optString("ContactKey"):"";

			return new LibraryRelatedLink(jLink.optString("RelatedLinkKey"), jLink.optString("ItemKey"), jLink.optString("Url"), contributorKey);
		}

		return null;
	}

	private LibraryFile parseLibraryAttachmentJSON(JSONObject jAttachment) {
		if(jAttachment != null) {
			JSONObject	objContributor = jAttachment.optJSONObject("UploadedByContact");
			String contributorKey = objContributor != null?objContributor.optString("ContactKey"):"";

			return new LibraryFile(jAttachment.optString("DocumentAttachmentKey"),
								   jAttachment.optString("DocumentKey"),
								   contributorKey,
								   jAttachment.optString("FileName"),
								   jAttachment.optString("FileExtension"),
								   jAttachment.optLong("FileSizeInBytes"),
								   jAttachment.optString("DownloadUrl"),
								   jAttachment.optString("IconUrl"));
		}

		return null;
	}

	/**
	 * jOp must not be null. This method has neither a null check nor a catch around the whole
	 * body. A missing Community leaves key and name null, not "".
	 */
	private VolunteerOpportunity parseVolunteerOpportunityJSON(JSONObject jOp) {
		// Parsing uses UTC, then each result is moved to the device zone for display. Unlike
		// parseISO8601DateTime, a failed date here stays null instead of becoming now.
		DateTimeFormatter formatter = ISODateTimeFormat.dateTime().withZoneUTC();
		DateTime now = DateTime.now().withZone(DateTimeZone.getDefault());

		String opKey = jOp.optString("VolunteerOpportunityKey");
		String title = jOp.optString("Title");
		String pictureUrl = jOp.optString("PictureUrl");
		String description = jOp.optString("Description");
		String status = jOp.optString("StatusText");
		String strStartDate = jOp.optString("StartDateTime");
		String strEndDate = jOp.optString("EndDateTime");
		String location = jOp.optString("Location");
		JSONObject objCommunity = jOp.optJSONObject("Community");
		String communityKey = null;
		String communityName = null;
		if(objCommunity != null) {
			communityKey = objCommunity.optString("CommunityKey");
			communityName = objCommunity.optString("CommunityName");
		}
		String sourceLink = jOp.optString("LinkToOpportunity");
		int vNeeded = jOp.optInt("VolunteersNeeded");
		int vAvailableSpots = jOp.optInt("VolunteerSpotsAvailable");
		int estimatedHours = jOp.optInt("EstimatedHours");
		int points = jOp.optInt("Points");
		String closeDate1 = jOp.optString("CloseDate");
		String additionalRequirements = jOp.optString("AdditionalRequirements");
		boolean canSignUpViaApi = jOp.optBoolean("CanSignUpViaApi");
		String applicationStatusText = jOp.optString("ApplicationStatusText");

		DateTime startDate = null;
		if(strStartDate != null && strStartDate.length() > 0) {
			try {
				// Values without milliseconds get a placeholder fraction
				if(strStartDate.length() < 21) strStartDate = strStartDate.substring(0, 19) + ".00Z";
				startDate = formatter.parseDateTime(strStartDate).withZone(DateTimeZone.getDefault());
			}
			catch(Exception ex) {
			}
		}

		DateTime endDate = null;
		if(strEndDate != null && strEndDate.length() > 0) {
			try {
				// Values without milliseconds get a placeholder fraction
				if(strEndDate.length() < 21) strEndDate = strEndDate.substring(0, 19) + ".00Z";
				endDate = formatter.parseDateTime(strEndDate).withZone(DateTimeZone.getDefault());
			}
			catch(Exception ex) {
			}
		}

		DateTime closeDate = null;
		if(closeDate1 != null && closeDate1.length() > 0) {
			try {
				// Values without milliseconds get a placeholder fraction
				if(closeDate1.length() < 21) closeDate1 = closeDate1.substring(0, 19) + ".00Z";
				closeDate = formatter.parseDateTime(closeDate1).withZone(DateTimeZone.getDefault());
			}
			catch(Exception ex) {
			}
		}

		return new VolunteerOpportunity(
				opKey,
				title,
				pictureUrl,
				description,
				status,
				startDate,
				endDate,
				location,
				communityKey,
				communityName,
				sourceLink,
				vNeeded,
				vAvailableSpots,
				estimatedHours,
				points,
				closeDate,
				additionalRequirements,
				canSignUpViaApi,
				applicationStatusText);
	}

	/**
	 * Returns null and logs on any exception, like parseLibraryDocumentJSON.
	 */
	private BlogEntry parseBlogEntryJSON(JSONObject jDoc) {
		try {
			List<BlogComment> comments = new ArrayList<BlogComment>();
			List<BlogRelatedLink> links = new ArrayList<BlogRelatedLink>();

			String blogKey = jDoc.optString("BlogKey");
			// Only the title goes through Tools.convertHtml. BlogText is passed on unchanged.
			String blogTitle = Tools.convertHtml(jDoc.optString("BlogTitle"));
			String blogText = jDoc.optString("BlogText");
			String createdDateTime = jDoc.optString("CreatedOn");

			boolean isPublished = jDoc.optBoolean("IsPublished");
			String viewPermission = jDoc.optString("ViewPermission");
			String commentPermission = jDoc.optString("CommentPermission");
			String linkToReadBlog = jDoc.optString("LinkToReadBlog");
			boolean isRecommendedByUser = jDoc.optBoolean("AuthenticatedUserRecommends", false);
			int ratingCount = jDoc.optInt("RatingCount");
			int viewCount = jDoc.optInt("ViewCount");
			int commentCount = jDoc.optInt("CommentCount");

			// Extract recommendation count
			JSONArray recommendedBy = jDoc.optJSONArray("ContactsWhoRecommend");
			// A missing array counts as 0 recommendations. RatingCount, ViewCount and CommentCount
			// default to 0 through optInt.
			int recommendations = recommendedBy != null?recommendedBy.length():0;

			DateTime createdDate = parseISO8601DateTime(createdDateTime);

			String authorKey = "", authorFirstName = "", authorLastName = "", authorDisplayName = "", authorPictureUrl = "";
			String authorCompanyName = "", authorCompanyTitle = "";
			boolean authorIsCompany = false;

			JSONObject objAuthor = jDoc.optJSONObject("Author");
			if(objAuthor != null) {
				authorKey = objAuthor.optString("ContactKey");
				authorFirstName = objAuthor.optString("FirstName");
				authorLastName = objAuthor.optString("LastName");
				authorDisplayName = objAuthor.optString("DisplayName");
				authorPictureUrl = objAuthor.has("LargePictureUrl") && objAuthor.opt("LargePictureUrl") != null && objAuthor.optString("LargePictureUrl").length() > 0?objAuthor.optString("LargePictureUrl"):objAuthor.optString("PictureUrl");
				authorCompanyName = objAuthor.optString("CompanyName");
				authorCompanyTitle = objAuthor.optString("CompanyTitle");
				authorIsCompany = objAuthor.has("IsCompany") && objAuthor.opt("IsCompany") != null && objAuthor.optString("IsCompany").length() > 0?objAuthor.optBoolean("IsCompany"):false;
			}

			// Unlike volunteer opportunities, a missing Community leaves these as "", not null.
			String communityKey = "", communityName = "";

			JSONObject objCommunity = jDoc.optJSONObject("Community");
			if(objCommunity != null) {
				communityKey = objCommunity.optString("CommunityKey");
				communityName = objCommunity.optString("CommunityName");
			}

			// Parse out comments
			JSONArray jComments = jDoc.optJSONArray("Comments");
			if(jComments != null) {
				int count = jComments.length();
				for(int i = 0; i < count; i++) {
					BlogComment comment = parseBlogCommentJSON(jComments.optJSONObject(i));
					if(comment != null) {
						comments.add(comment);
					}
				}
			}

			// Parse out links
			JSONArray jLinks = jDoc.optJSONArray("RelatedLinks");
			if(jLinks != null) {
				int count = jLinks.length();
				for(int i = 0; i < count; i++) {
					BlogRelatedLink link = parseBlogRelatedLinkJSON(jLinks.optJSONObject(i));
					if(link != null) {
						links.add(link);
					}
				}
			}

			return new BlogEntry(blogKey, blogTitle, blogText, null, createdDate, Boolean.valueOf(isPublished), viewPermission, commentPermission, linkToReadBlog, communityKey, communityName, authorKey, authorFirstName, authorLastName, authorDisplayName, authorPictureUrl, authorCompanyName, authorCompanyTitle, isRecommendedByUser, recommendations, ratingCount, viewCount, commentCount, comments, links, Boolean.valueOf(authorIsCompany));
		}
		catch(Exception ex) {
			Log.e("NetworkManager", "Unable to parse blog entry JSON object: " + ex.getMessage());
			if(ex.getMessage() == null) ex.printStackTrace();
		}

		return null;
	}

	private BlogComment parseBlogCommentJSON(JSONObject jComment) {
		if(jComment != null) {
			// Parse values
			DateTime commentDate	= parseISO8601DateTime(jComment.optString("CreatedOn"));

			String userKey = "", userFirstName = "", userLastName = "", userDisplayName = "", userPictureUrl = "";
			String commentUserCompanyName = "", commentUserCompanyTitle = "";
			boolean userIsCompany = false;
			JSONObject	objCommentAuthor = jComment.optJSONObject("CommentAuthor");
			if(objCommentAuthor != null) {
				userKey = objCommentAuthor.optString("ContactKey");
				userFirstName = objCommentAuthor.optString("FirstName");
				userLastName = objCommentAuthor.optString("LastName");
				userDisplayName = objCommentAuthor.optString("DisplayName");
				userPictureUrl = objCommentAuthor.has("LargePictureUrl") && objCommentAuthor.opt("LargePictureUrl") != null && objCommentAuthor.optString("LargePictureUrl").length() > 0?objCommentAuthor.optString("LargePictureUrl"):objCommentAuthor.optString("PictureUrl");
				commentUserCompanyName = objCommentAuthor.optString("CompanyName");
				commentUserCompanyTitle = objCommentAuthor.optString("CompanyTitle");
				userIsCompany = objCommentAuthor.has("IsCompany") && objCommentAuthor.opt("IsCompany") != null && objCommentAuthor.optString("IsCompany").length() > 0?objCommentAuthor.optBoolean("IsCompany"):false;
			}

			return new BlogComment(jComment.optString("CommentKey"), jComment.optString("CommentBody"), commentDate, userKey, userFirstName, userLastName, userDisplayName, userPictureUrl, commentUserCompanyName, commentUserCompanyTitle, userIsCompany);
		}

		return null;
	}

	private BlogRelatedLink parseBlogRelatedLinkJSON(JSONObject jLink) {
		if(jLink != null) {
			JSONObject	objContributor = jLink.optJSONObject("Contributor");
			String contributorKey = objContributor != null?objContributor.optString("ContactKey"):"";

			return new BlogRelatedLink(jLink.optString("RelatedLinkKey"), jLink.optString("ItemKey"), jLink.optString("Url"), contributorKey);
		}

		return null;
	}

	private DateTime parseISO8601DateTime(String dateTime) {
		// Null, empty or unparseable input returns the current time, never null, so callers cannot
		// tell a missing date from a real one.
		DateTime parsedDate = DateTime.now();

		try {
			if(dateTime != null && dateTime.length() > 0) {
				// "2014-05-01T10:00:00.123Z" matches and uses dateTime(). "2014-05-01T10:00:00Z"
				// does not, and uses dateTimeNoMillis(). A value with a fraction but an offset
				// instead of Z also takes the no-millis formatter, which throws, so the result
				// stays at now.
				boolean hasMilliseconds = dateTimeEndsWithMillisecondsMatcher.reset(dateTime).find();
				DateTimeFormatter formatter = hasMilliseconds?ISODateTimeFormat.dateTime().withZoneUTC():ISODateTimeFormat.dateTimeNoMillis().withZoneUTC();
				parsedDate = formatter.parseDateTime(dateTime);
			}
		}
		catch(Exception ex) {
			Log.w("NetworkManager", "Unable to parse date [" + dateTime + "]: " + ex.getMessage());
		}

		return parsedDate;
	}

	private String getCachedTenantCatalog(Context context) {
		// An empty in-memory value means "not loaded". The stored copy is returned but not copied
		// into c_tenantCatalog, so every call reads preferences until setCachedTenantCatalog runs.
		if(c_tenantCatalog.length() > 0) return c_tenantCatalog;
		return PreferencesManager.getTenantCatalog(context);
	}

	private void setCachedTenantCatalog(Context context, String tenantCatalog) {
		// Null is stored as "" so the length check in getCachedTenantCatalog never meets null.
		if(tenantCatalog == null) tenantCatalog = "";
		c_tenantCatalog = tenantCatalog;
		PreferencesManager.setTenantCatalog(context, tenantCatalog);
	}

	private String getCachedUserProfile(Context context, String tenantCode, String userKey, boolean isLegacyKey) {
		if(c_userProfiles.containsKey(tenantCode)) return c_userProfiles.get(tenantCode + "_v2_" + userKey);
		return PreferencesManager.getUserProfile(context, tenantCode, userKey, isLegacyKey);
	}

	private void setCachedUserProfile(Context context, String tenantCode, String userKey, boolean isLegacyKey, String userProfile) {
		// Null is stored as "", which hasCachedSelfProfileData treats the same as no profile.
		if(userProfile == null) userProfile = "";
		// Legacy keys get a separate "_LEGACY_" segment so they never share a map entry with
		// normal keys. For example, tenant "abc" and user "42" give "abc_v2_LEGACY_42" versus
		// "abc_v2_42".
		if(isLegacyKey) {
			c_userProfiles.put(tenantCode + "_v2_LEGACY_" + userKey, userProfile);
		}
		else {
			c_userProfiles.put(tenantCode + "_v2_" + userKey, userProfile);
		}
		PreferencesManager.setUserProfile(context, tenantCode, userKey, isLegacyKey, userProfile);
	}

	private String getCachedContactList(Context context, String tenantCode) {
		if(c_contactList.containsKey(tenantCode + "_v2_")) return c_contactList.get(tenantCode + "_v2_");
		return PreferencesManager.getContactList(context, tenantCode + "_v2_");
	}

	private void setCachedContactList(Context context, String tenantCode, String contactList) {
		// Null is stored as "", so a later get finds the key and returns "" instead of falling
		// back to preferences.
		if(contactList == null) contactList = "";
		c_contactList.put(tenantCode + "_v2_", contactList);
		PreferencesManager.setContactList(context, tenantCode, contactList);
	}

	public void clearCachedContactList(Context context, String tenantCode) {
		// Both the memory entry and the stored entry are removed under the tenantCode + "_v2_"
		// key.
		c_contactList.remove(tenantCode + "_v2_");
		PreferencesManager.clearContactList(context, tenantCode + "_v2_");
	}

	private boolean hasCachedSelfProfileData(Context context, String tenantCode) {
		String profile = getCachedUserProfile(context, tenantCode, "SELF", false);
		// Null and empty both count as no cached profile. The self profile is always looked up
		// under the non-legacy key "SELF".
		return (profile == null || profile.length() <= 0) ? false : true;
	}

	public void clearCachedTenantCatalog() {
		// Only the in-memory copy is cleared. The next getCachedTenantCatalog call returns the
		// value still held in preferences.
		c_tenantCatalog = "";
	}

	/**
	 * Returns null, not an empty list, when the catalog cannot be parsed, including when
	 * tenantCatalog is null.
	 */
	private List<Organization> parseExpressTenantCatalog(String tenantCatalog) {
		try {
			JsonReader reader = new JsonReader(new StringReader(tenantCatalog));
			TenantCatalogParser parser = new TenantCatalogParser();
			return parser.readExpressTenantCatalog(reader);
		}
		catch(Exception ex) {
			Log.e("NetworkManager", "Failed to parse tenant catalog: " + ex.getMessage());
		}

		return null;
	}

	/**
	 * Returns null when the details cannot be parsed.
	 */
	private Organization parseBrandedTenantDetails(String tenantDetails) {
		try {
			JsonReader reader = new JsonReader(new StringReader(tenantDetails));
			TenantCatalogParser parser = new TenantCatalogParser();
			return parser.readOrganization(reader);
		}
		catch(Exception ex) {
			Log.e("NetworkManager", "Failed to parse branded tenant details: " + ex.getMessage());
		}

		return null;
	}

	private String readStream(InputStream is, String encoding) throws IOException {
        // encoding is a charset name. An unknown name throws UnsupportedEncodingException, which
        // is an IOException.
        return new String(readByteStream(is), encoding);
	}

	/**
	 * Reads to end of stream into memory and does not close it. The caller owns the stream and
	 * must close it.
	 */
	private byte[] readByteStream(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int i;
		while ((i = is.read(buffer)) != -1) {
			// read may fill less than the 1024-byte buffer, so only the i bytes actually read are
			// copied.
			bos.write(buffer, 0, i);
		}

		return bos.toByteArray();
	}
}
