package net.rd.android.membercentric.api;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pkmmte.pkrss.Article;
import com.pkmmte.pkrss.Callback;
import com.pkmmte.pkrss.PkRSS;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.Tweet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Turns raw results from the *InAPI and *FromAPI calls into a NetworkResponse for callers. A
 * failure carries the server's message when it gave one, and otherwise a localized string
 * resource. A success returns either the original response or parsed model data.
 */
public class NetworkManager {

	/**
	 * Accepts a community invitation
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param communityInvitationKey
	 * @return
	 */
	public NetworkResponse acceptCommunityInvitation(Context context, String tenantCode, String clientId, String communityInvitationKey) {

		NetworkResponse nr = acceptCommunityInvitationInAPI(context, tenantCode, clientId, communityInvitationKey);
		
		if (nr.success == true) {
			
			String data = (String)nr.data;
			
			try {
				// The API confirms the call with a JSON array whose first element is true, e.g.
				// "[true]". A body that is not an array, an empty array, or a first element that
				// is not a boolean throws and falls into the catch below. That turns an HTTP
				// success into a generic failure.
				JSONArray jRes = new JSONArray(data);
				
				boolean success = jRes.getBoolean(0);
				
				if (success == true) {
					// all's good
					return nr;
				}
				else {
					Log.e("NetworkManager", "Accept community invitation request returned an unexpected response");
					return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
				}
			}
			catch (Exception e) {
				Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		// The HTTP layer failed. The server or transport message is preferred over the generic
		// text.
		if (nr.message != null) {
			return new NetworkResponse(false, nr.message);
		}
		
		// else
		return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
	}
	
	/**
	 * Declines a community invitation
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param communityInvitationKey
	 * @return
	 */
	public NetworkResponse rejectCommunityInvitation(Context context, String tenantCode, String clientId, String communityInvitationKey) {

		NetworkResponse nr = rejectCommunityInvitationInAPI(context, tenantCode, clientId, communityInvitationKey);
		
		if (nr.success == true) {
			
			String data = (String)nr.data;
			
			try {
				JSONArray jRes = new JSONArray(data);
				
				boolean success = jRes.getBoolean(0);
				
				if (success == true) {
					// all's good
					return nr;
				}
				else {
					Log.e("NetworkManager", "Reject community invitation request returned an unexpected response");
					return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
				}
			}
			catch (Exception e) {
				Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		if (nr.message != null) {
			return new NetworkResponse(false, nr.message);
		}
		
		// else
		return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
	}
	
	/**
	 * Joins the community
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param communityKey
	 * @return
	 */
	public NetworkResponse joinCommunity(Context context, String tenantCode, String clientId, String communityKey) {

		NetworkResponse nr = joinCommunityInAPI(context, tenantCode, clientId, communityKey);
		
		if (nr.success == true) {
			
			String data = (String)nr.data;
			
			try {
				JSONObject jRes = new JSONObject(data);
				
				// An HTTP success is only trusted when the body is an object holding CommunityKey.
				if (jRes.has("CommunityKey") == false) {
					// API returned a 200/OK result but data not in the expected format
					Log.e("NetworkManager", "Join community request returned an unexpected response");
					return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
				}
				
				// success: move the community from the joinable communities list to my communities list
				jRes.getString("CommunityKey");
				
				List<Community> joinableCommunities = AppMgr.getInstance().getJoinableCommunities();
				
				Community community = null;
				
				// remove it from the joinable communities list, if it was listed there
				
				for (Community jc : joinableCommunities) {
					// Keys are compared ignoring case, and entries without a key are skipped. The
					// first match wins.
					if ((jc.getCommunityKey() != null) && (jc.getCommunityKey().equalsIgnoreCase(communityKey))) {
						community = jc;
						break;
					}
				}
				
				// Both cached lists are re-sorted with Community.Comparator after a change, so
				// that their display order is kept.
				if (community != null) {
					joinableCommunities.remove(community);
					Collections.sort(joinableCommunities, new Community.Comparator());
				}
				
				// add the community to the joined/assigned communities list, if it wasn't already there
				
				List<Community> myCommunities = AppMgr.getInstance().getMyCommunities();
				
				boolean isInMyCommunities = false;
				
				for (Community myCommunity : myCommunities) {
					if ((myCommunity.getCommunityKey() != null) && (myCommunity.getCommunityKey().equalsIgnoreCase(communityKey))) {
						isInMyCommunities = true;
						break;
					}
				}
				
				// The community is only added here when it was found in the joinable list. A join
				// for a community not cached there leaves my communities unchanged, although the
				// server accepted it.
				if ((isInMyCommunities == false) && (community != null)) {
					myCommunities.add(community);
					Collections.sort(myCommunities, new Community.Comparator());
				}
				
				return nr;
			}
			catch (Exception e) {
				Log.e("NetworkManager", "Unable to verify join community request success: " + e.getMessage());
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		if (nr.message != null) {
			return new NetworkResponse(false, nr.message);
		}
		
		// else
		return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
	}
	
	/**
	 * Leaves a community
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param communityKey
	 * @return
	 */
	public NetworkResponse leaveCommunity(Context context, String tenantCode, String clientId, String communityKey) {

		NetworkResponse nr = leaveCommunityInAPI(context, tenantCode, clientId, communityKey);
		
		if (nr.success == true) {
			
			String data = (String)nr.data;
			
			try {
				JSONArray jRes = new JSONArray(data);
				
				// Unlike the other calls, a missing or non-boolean first element is read as false
				// instead of throwing.
				boolean success = jRes.optBoolean(0, false);

				if (success != true) {
					Log.e("NetworkManager", "Higher Logic API returned a failure code in response to request to leave the community");

					return nr;
				}
				else {
					// Let's try to remove the community from my communities list and add it to available communities list
										
					Community community = null;
					
					// remove it from my communities list, if it was listed there
					
					List<Community> myCommunities = AppMgr.getInstance().getMyCommunities();
					
					// With no cached list there is nothing to move. The server result is still
					// returned as is.
					if (myCommunities == null) return nr;
					
					for (Community mc : myCommunities) {
						if ((mc.getCommunityKey() != null) && (mc.getCommunityKey().equalsIgnoreCase(communityKey))) {
							community = mc;
							break;
						}
					}
					
					if (community != null) {
						myCommunities.remove(community);
					}
					
					// add the community to the joinable communities list (if the community is not already
					// in the list)
					
					List<Community> joinableCommunities = AppMgr.getInstance().getJoinableCommunities();
					
					if (joinableCommunities == null) return nr;
					
					boolean isInJoinableCommunities = false;
					
					for (Community joinableCommunity : joinableCommunities) {
						if ((joinableCommunity.getCommunityKey() != null) && (joinableCommunity.getCommunityKey().equalsIgnoreCase(communityKey))) {
							isInJoinableCommunities = true;
							break;
						}
					}
					
					if ((isInJoinableCommunities == false) && (community != null)) {
						joinableCommunities.add(community);
					}

					return nr;
				}
				
			}
			catch (Exception e) {
				Log.e("NetworkManager", "Unable to verify leave community request success: " + e.getMessage());
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		if (nr.message != null) {
			return new NetworkResponse(false, nr.message);
		}
		
		// else
		return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
	}
	
	/**
	 * Subscribes to a discussion
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param discussionKey
	 * @return
	 */
	public NetworkResponse subscribeToDiscussion(Context context, String tenantCode, String clientId, String discussionKey) {
		Log.v("NetworkManager", "Subscribing to discussion " + discussionKey + " in Higher Logic API...");
		NetworkResponse nr = subscribeToDiscussionInAPI(context, tenantCode, clientId, discussionKey);

		if (nr.success == true) {
			
			String data = (String)nr.data;
			Log.v("NetworkManager", "Subscribing to discussion API response: " + data);
			try {
				JSONArray jRes = new JSONArray(data);
				
				boolean success = jRes.getBoolean(0);
				
				if (success == true) {
					// all's good
					return nr;
				}
				else {
					Log.e("NetworkManager", "Subscribe to discussion request returned an unexpected response");
					return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
				}
			}
			catch (Exception e) {
				Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		if (nr.message != null) {
			return new NetworkResponse(false, nr.message);
		}

		// else
		return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
	}

	/**
	 * Gets community member's tweets
	 * @param context
	 * @param url
	 * @return
	 */
	public NetworkResponse getTweets(Context context, URL url) {

		NetworkResponse nr = doHttpGet(context, url);
		
		if (nr.success == false) {
			
			if (nr.message != null) {
				return new NetworkResponse(false, nr.message);
			}
			
			// else
			return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
		}
		
		ArrayList<Tweet> tweets = new ArrayList<>();
		
		Document doc = null;
		
		try {
			// The stripped declaration must match exactly, including the lowercase utf-8 and the
			// double quotes; any other form stays in the text. Removing the line breaks also joins
			// text that spanned lines with no space between.
			String rssData = (String)nr.data;
			
			// first clean the data
			
			String cleanRssData = rssData
					.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "")
					.replace("\n", "")
					.replace("\r", "")
					.trim();
			
			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();
			
			// resolve external entities to empty content so the feed cannot pull in external resources
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			
			InputSource is = new InputSource();
			
			// The parser reads characters from a string, so any encoding declared in the feed
			// plays no part in decoding.
			is.setCharacterStream(new StringReader(cleanRssData));
			
			doc = db.parse(is);
		}
		catch (Exception e) {
			Log.e("NetworkManager", "Error trying to parse Twitter data: " + e.getMessage());
			if (e.getMessage() == null) { e.printStackTrace(); }
		}
		
		if (doc == null) {
			return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
		}
		
		try {
			NodeList items = doc.getElementsByTagName("item");
			
			int numItems = items.getLength();
			
			for (int i = 0; i < numItems; i++) {
				
				// Each item builds its own Tweet from its title and pubDate children. A child that
				// appears twice overwrites the first value.
				Tweet t = new Tweet();

				Node item = items.item(i);
				
				NodeList nodes =  item.getChildNodes();
				
				int numNodes = nodes.getLength();
				
				for (int j = 0; j < numNodes; j++) {
					Node n = nodes.item(j);
					
					String nodeName = n.getNodeName();
					
					// Only element children count. Text, whitespace and comment nodes between
					// elements fall through the switch.
					switch (n.getNodeType()) {
						case Node.ELEMENT_NODE:
							
							if (nodeName.equals("title")) {
								// tweet content
								try {
									String tweetContent = n.getTextContent();
									// Drops one leading word followed by a colon and a whitespace
									// character, e.g. "someone: hello" becomes "hello". A prefix
									// holding characters other than letters, digits or underscore,
									// such as a dot or a dash, is left in place.
									String cleanContents = tweetContent.replaceFirst("^[\\w]+:\\s", "");
									
									t.setMessage(cleanContents);
								}
								catch (Exception e) {
									Log.w("NetworkManager", "Error trying to parse tweet content: " + e.getMessage());
									if (e.getMessage() == null) { e.printStackTrace(); }

									t.setMessage("");
								}
							}
							else if (nodeName.equals("pubDate")) {
								try {
									String strDate = n.getTextContent();			
									
									// expected format: EEE, dd MMM yyyy HH:mm:ss Z
									
									DateTimeFormatter formatter = DateTimeFormat.forPattern("MMM").withLocale(Locale.ENGLISH);
									// The month name sits at positions 8 to 10 of the RFC 822
									// style date. It is parsed with the English locale so that the
									// device language does not change which names are accepted.
									DateTime dt = formatter.parseDateTime(strDate.substring(8, 11));
									int month = dt.getMonthOfYear();
									
									// The fields are read by fixed position in "EEE, dd MMM yyyy
									// HH:mm:ss Z": day 5-6, year 12-15, hour 17-18, minute 20-21,
									// second 23-24. A single-digit day or any shifted layout
									// misreads the fields or throws.
									int year = Integer.parseInt(strDate.substring(12, 16));
									int day = Integer.parseInt(strDate.substring(5, 7));
									int hour = Integer.parseInt(strDate.substring(17, 19));
									int min = Integer.parseInt(strDate.substring(20, 22));
									int secs = Integer.parseInt(strDate.substring(23, 25));

									// The zone offset after the seconds is never read. The time is
									// taken as UTC whatever offset the feed gives.
									DateTime dateTime = new DateTime(year, month, day, hour, min, secs, DateTimeZone.UTC);
									
									t.setPostedAt(dateTime);
								}
								catch (Exception e) {
									Log.w("NetworkManager", "Error trying to parse date/time: " + e.getMessage());
									if (e.getMessage() == null) { e.printStackTrace(); }
									// An unparseable or out-of-range date keeps the tweet, stamped
									// with the current UTC time.
									t.setPostedAt(new DateTime(DateTimeZone.UTC));
								}
							}

							break;
					}
				}
				
				// only add if the tweet has non-empty content
				if (t.getMessage().trim().length() > 0) {
					tweets.add(t);
				}
			}
			
			return new NetworkResponse(true, null, tweets);
		}
		catch (Exception e) {
			Log.e("NetworkManager", "Error trying to parse Twitter data: " + e.getMessage());
			if (e.getMessage() == null) { e.printStackTrace(); }
		}
		
		return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
	}
	
	/**
	 * Downloads and parses the articles of an RSS news feed
	 * @param context
	 * @param feedUrl
	 * @return
	 */
	public NetworkResponse getRSS(Context context, String feedUrl) {
		try {
			// The articles come back from get(), so the callback methods are left empty. A null
			// list or a load error ends in the catch.
			PkRSS rss = PkRSS.with(context);
			
			List<Article> articles = rss.load(feedUrl).
				callback(new Callback() {
					
					@Override public void onPreload() {}
					@Override public void onLoadFailed() {}
					@Override public void onLoaded(List<Article> newArticles) {}
					
				}).get();
			
			// limit the number of returned articles to 30
			List articlesToReturn = new ArrayList();
			
			// At most the first 30 articles are kept, in the order the feed gives them.
			if (articles.size() > 30) {
				for (int i = 0; i < 30; i++) {
					articlesToReturn.add(articles.get(i));
				}
			}
			else {
				articlesToReturn.addAll(articles);
			}
			
			return new NetworkResponse(true, null, articlesToReturn);
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("NetworkManager", "Error trying to retrieve and parse RSS data: " + e.getMessage());
			if (e.getMessage() == null) { e.printStackTrace(); }
			
			return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
		}
	}
	
	/**
	 * Gets available volunteer opportunities
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @return
	 */
	public NetworkResponse getVolunteerOpportunities(Context context, String tenantCode, String clientId) {
		
		NetworkResponse nrTemp = getVolunteerOpportunitiesFromAPI(context, tenantCode, clientId);
		
		if (nrTemp.success) {
			ArrayList<VolunteerOpportunity> opportunities = new ArrayList<>();
			
			JSONArray jRes = null;
			
			String data = "";
			
			// Data that is not a String leaves data as "". That makes the parse below fail, and
			// the method reports ErrorUnableToLoad.
			try { data = (String)nrTemp.data; } catch (Exception e) {}

			try {
				jRes = new JSONArray(data);
			}
			catch (JSONException jse) {
				// An unparseable body leaves jRes null. Here this is a failure, whereas the
				// volunteer and withdraw calls treat the same case as success.
				Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + jse.getMessage());
				if (jse.getMessage() == null) { jse.printStackTrace(); }
			}
			
			if (jRes != null) {
				if (jRes.length() > 0) {
					for (int i = 0; i < jRes.length(); i++) {
						// Array elements that are not objects are skipped, not counted as errors.
						JSONObject jOp = jRes.optJSONObject(i);
						if (jOp != null) {
							VolunteerOpportunity o = parseVolunteerOpportunityJSON(jOp);

							opportunities.add(o);
						}
					}
			
					// An empty array is a success with an empty list, not a failure.
					return new NetworkResponse(true, null, opportunities);
				}
				else {
					// empty array
					return new NetworkResponse(true, null, opportunities);
				}
			}
		}
		else {
			if (nrTemp.message != null) {
				return new NetworkResponse(false, nrTemp.message);
			}
		}
		
		return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
	}
	
	/**
	 * Sign up for volunteer opportunity
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param opportunityKey
	 * @param comments
	 * @return
	 */
	public NetworkResponse volunteerForOpportunity(Context context, String tenantCode, String clientId, String opportunityKey, String comments) {
		
		NetworkResponse nrTemp = volunteerForOpportunityInAPI(context, tenantCode, clientId, opportunityKey, comments);
		
		if (nrTemp.success) {
			JSONObject jRes = null;

			String data = "";
			
			try { data = (String)nrTemp.data; } catch (Exception e) {}

			try {
				jRes = new JSONObject(data);
			}
			catch (JSONException jse) {
				Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + jse.getMessage());
				if (jse.getMessage() == null) { jse.printStackTrace(); }
			}
			
			// An unparseable body still counts as success, with null data. Callers must allow for
			// a null opportunity.
			if (jRes != null) {
				VolunteerOpportunity o = parseVolunteerOpportunityJSON(jRes);

				return new NetworkResponse(true, null, o);
			}
			else {
				// no opportunity data in the response
				return new NetworkResponse(true, null, null);
			}
		}
		else {
			if (nrTemp.message != null) {
				return new NetworkResponse(false, nrTemp.message);
			}

			return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
		}
	}
	
	/**
	 * Withdraw from volunteer opportunity
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param opportunityKey
	 * @param comments
	 * @return
	 */
	public NetworkResponse withdrawFromOpportunity(Context context, String tenantCode, String clientId, String opportunityKey, String comments) {
		
		NetworkResponse nrTemp = withdrawFromOpportunityInAPI(context, tenantCode, clientId, opportunityKey, comments);
		
		if (nrTemp.success) {
			JSONObject jRes = null;

			String data = "";
			
			try { data = (String)nrTemp.data; } catch (Exception e) {}

			try {
				jRes = new JSONObject(data);
			}
			catch (JSONException jse) {
				Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + jse.getMessage());
				if (jse.getMessage() == null) { jse.printStackTrace(); }
			}
			
			if (jRes != null) {
				VolunteerOpportunity o = parseVolunteerOpportunityJSON(jRes);

				return new NetworkResponse(true, null, o);
			}
			else {
				// no opportunity data in the response
				return new NetworkResponse(true, null, null);
			}
		}
		else {
			if (nrTemp.message != null) {
				return new NetworkResponse(false, nrTemp.message);
			}

			return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
		}
	}
	
	/**
	 * Registers for push notifications
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param contactKey
	 * @param unreadMessageCount unread inbox messages
	 * @param isBranded
	 * @param firebaseToken the Firebase token, or null to use the stored one
	 * @param deviceIdentifier
	 * @param announcementsPushOptOut
	 * @param inboxPushOptOut
	 * @return
	 */
	public NetworkResponse registerForNotifications(Context context, String tenantCode, String clientId, String contactKey,
													int unreadMessageCount, boolean isBranded, String firebaseToken,
													String deviceIdentifier, Boolean announcementsPushOptOut,
													Boolean inboxPushOptOut) {
		
		// A null token falls back to the stored one. Registration only goes ahead with a token
		// from one of the two sources.
		if (firebaseToken == null) {
			firebaseToken = PreferencesManager.getFirebaseMessagingToken(context);
			if (firebaseToken == null) {
				Log.e("NetworkManager", "Failed to register for push notifications: the Firebase token was not found");
				// This failure carries no message, unlike the other failure paths.
				return new NetworkResponse(false);
			}
		}

		NetworkResponse nrTemp = registerForNotificationsInAPI(context, tenantCode, clientId, contactKey, unreadMessageCount,
																isBranded, firebaseToken, deviceIdentifier,
																announcementsPushOptOut, inboxPushOptOut);
		
		if (nrTemp.success) {
			Log.d("NetworkManager", "Registered for notifications successfully! Announcements opt-out: " + announcementsPushOptOut + ", inbox messages opt-out: " + inboxPushOptOut);
			
			return nrTemp;
		}
		else {
			Log.d("NetworkManager", "Failed to register for notifications");
			
			if (nrTemp.message != null) {
				return new NetworkResponse(false, nrTemp.message);
			}
			
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Unregisters from push notifications
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param contactKey
	 */
	public void unregisterForNotifications(Context context, String tenantCode, String clientId, String contactKey) {
		
		Log.v("NetworkManager", "Attempting to unregister contact key " + contactKey + " from notifications...");
		
		// get the token of this device
		
		Task<String> getInstanceIdTask = FirebaseMessaging.getInstance().getToken();
		
		// The token arrives later, on the Play services task callback. This method returns before
		// any unregister request is sent, and it reports no result to the caller.
		getInstanceIdTask.addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				
				String deviceToken = task.getResult();
				
				// Without a token nothing is sent, and no log entry is written.
				if (deviceToken != null) {
					NetworkResponse nrTemp = unregisterForNotificationsInAPI(context, tenantCode, clientId, contactKey, deviceToken);
					
					if (nrTemp.success) {
						Log.d("NetworkManager", "Unregistered from notifications successfully!");
					}
					else {
						Log.d("NetworkManager", "Failed to unregister from notifications: " + nrTemp.message);
					}
				}
			}
			
		})
		.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				Log.e("NetworkManager", "Failed to unregister from notifications: " + e.getMessage());
			}
		});
	}
	
	/**
	 * Registers for community-based push notifications
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param contactKey
	 * @param discussionKey
	 * @param subscriptionOption
	 * @return
	 */
	public NetworkResponse registerForCommunityNotifications(Context context, String tenantCode, String clientId, 
																String contactKey, String discussionKey, String subscriptionOption) {
		
		Log.d("NetworkManager", "Registering for community push notifications...");
		
		NetworkResponse nrTemp = registerForCommunityNotificationsInAPI(context, tenantCode, clientId, contactKey, discussionKey, subscriptionOption);
		
		if (nrTemp.success) {
			Log.d("NetworkManager", "Registered for community notifications successfully!");
			
			return nrTemp;
		}
		else {
			Log.d("NetworkManager", "Failed to register for community notifications");
			
			if (nrTemp.message != null) {
				return new NetworkResponse(false, nrTemp.message);
			}
			
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}
	
	/**
	 *  Gets the community-based push notification status
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param contactKey
	 * @param discussionKey
	 * @return
	 */
	public NetworkResponse getCommunityNotificationStatus(Context context, String tenantCode, String clientId, 
															String contactKey, String discussionKey) {
		
		NetworkResponse nrTemp = getCommunityNotificationStatusInAPI(context, tenantCode, clientId, contactKey, discussionKey);
		
		if (nrTemp.success) {
			Log.d("NetworkManager", "Got community notification status successfully!");
			
			return nrTemp;
		}
		else {
			Log.d("NetworkManager", "Failed to get community notification status");
			
			if (nrTemp.message != null) {
				return new NetworkResponse(false, nrTemp.message);
			}
			
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}
	
	public NetworkResponse checkIfCodeOfConductIsRequired(Context context, String tenantCode, String clientId) {
		
		NetworkResponse nrTemp = getCodeOfConductFromAPI(context, tenantCode, clientId);
		
		if ((nrTemp != null) && (nrTemp.success)) {
			// get the result from the API
			
			JSONArray jRes = null;
			
			String strRes = "";
			
			try { strRes = (String)nrTemp.data; } catch (Exception e) {}

			try {
				jRes = new JSONArray(strRes);
			}
			catch (JSONException jse) {
				Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + jse.getMessage());
				if (jse.getMessage() == null) { jse.printStackTrace(); }
			}
			
			// An unparseable body and an empty array are both reported as load failures.
			if ((jRes == null) || (jRes.length() == 0)) {
				return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
			}
			
			// else probably have a valid code of conduct
			
			try {
				JSONObject jCodeOfConduct = jRes.getJSONObject(0);
				
				// Only the first array element is read. A missing or non-boolean
				// AcceptanceRequired counts as false, so the data is a Boolean that is never null.
				boolean codeOfConductIsRequired = jCodeOfConduct.optBoolean("AcceptanceRequired");
										
				return new NetworkResponse(true, null, codeOfConductIsRequired);
			}
			catch (JSONException e) {
				Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
				return new NetworkResponse(false, "Error parsing JSON: " + e.getMessage());
			}
			
		}
		
		// Reached when the API call failed, or when success was reported but the body could not be
		// used.
		if (nrTemp.message != null) {
			return new NetworkResponse(false, nrTemp.message);
		}

		return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
	}
}
