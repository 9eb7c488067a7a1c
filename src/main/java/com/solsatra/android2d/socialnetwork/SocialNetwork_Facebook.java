/*
 * Connects the app to the Facebook Android SDK through static state only: session setup, login and
 * logout, read and publish permission requests, loading friends and scores, posting feeds,
 * achievements and Open Graph actions, and caching friend photos. The host activity must forward
 * its lifecycle calls here: onCreate restores a saved session, onStart and onStop attach and
 * detach the status callback and load the photo index tables, and onResume replays posts that were
 * waiting for publish permission. Photos share one file in app storage, and each user's bytes are
 * found through the offset and length tables. resetPhotoStorage wipes that file and its tables on
 * initSession, login and logout. Graph requests run asynchronously and report to callback classes.
 */
package com.solsatra.android2d.socialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AppEventsLogger;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.internal.CacheableRequestBatch;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.IgpUrlBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialNetwork_Facebook
{
	/**
	 * Application id set by initSession; onPause and onResume skip app-event logging while it is
	 * still empty, and fetchScores uses it as the Graph path prefix.
	 */
	static String m_appId = "";
	/** The Graph that the direct picture queries go to, ending with "/". */
	public static String graphUrl = "https://graph.facebook.com/";
	/**
	 * Joined with m_appId as "id|secret" in getPhotoUrl to form an app access token for queries
	 * made without a user session.
	 */
	static private String m_appSecret = "";
	/**
	 * Requested picture size in pixels, written into every "picture.width(W).height(H)" field;
	 * with the defaults it reads "picture.width(50).height(50)".
	 */
	static int m_pictureWidth = 50;
	static int m_pictureHeight = 50;
	private static int loadingFriendType;
	static SelectedFriend selectedFriend = null;
	private static UserLoaderBase<GraphUser> friendsLoader;
	static boolean friendsReady = false;
	static FriendStore friendStore = new FriendStore();
	static FriendList<GraphUser> friendList = new FriendList<GraphUser>();
	/**
	 * Maps a user id to a picture URL fetched by getPhotoUrl. A null value marks an id that was
	 * already tried, so a failed lookup is not repeated until the map is cleared by initSession,
	 * login or logout.
	 */
	private static HashMap<String, URL> photoUrlCache = new HashMap<String, URL>();
	/**
	 * Buffered stream over the shared photo file, reopened by resetPhotoStorage after the old one
	 * is closed.
	 */
	static OutputStream photoOutputStream;
	static int sessionGeneration = 0;
	public static boolean loadingFriends;
	static boolean friendsLoaded;
	public static boolean scoresLoaded;
	public static boolean scoresEnabled;
	/**
	 * loadedPhotoIds, pendingPhotoIds and their URL twins track which users' photos cachePhoto has
	 * taken in and which are still awaited; downloadPhoto checks them before starting a thread.
	 */
	static ArrayList<String> loadedPhotoIds;
	static ArrayList<String> pendingPhotoIds;
	/**
	 * At most two ids are held here by downloadPhoto while downloads are running; further requests
	 * are dropped.
	 */
	static ArrayList<String> queuedPhotoIds;
	static ArrayList<URL> loadedPhotoUrls;
	static ArrayList<URL> pendingPhotoUrls;
	/**
	 * Count of PhotoDownloadTask threads started by cachePhoto; no more start once it reaches 2.
	 */
	static int activeDownloads;
	static Object lock;
	static int photoFileLength;
	/**
	 * Byte offset and byte length of each user's photo inside the shared photo file, keyed by user
	 * id; onStart loads both from the files "FileOfOffsets" and "FileOfLengths", and a length of 0
	 * means no bytes are stored yet.
	 */
	static Hashtable<String, Integer> photoOffsets;
	static Hashtable<String, Integer> photoLengths;
	static int photoWriteOffset;
	/**
	 * Set by the first scheduleCleanup call; while it stays set, later lifecycle calls start no
	 * further CacheFlushTask.
	 */
	static boolean cleanupStarted;
	private static Request pendingRequest;
	private static final List<String> readPermissions;
	private static final List<String> friendsPermissions;
	private static final List<String> publishPermissions;
	private static FacebookDialog.Callback dialogCallback;
	private static FacebookDialog.PendingCall pendingDialogCall = null;
	private static Session.StatusCallback statusCallback;
	private static boolean achievementPending;
	private static boolean scorePending;
	private static boolean openGraphPending;
	private static boolean feedPending;
	/**
	 * pendingOpenGraph*, pendingAchievement, pendingScore and the pendingMessage to pendingTags3
	 * group hold the arguments of a post that had to wait for publish permission; onResume reads
	 * them back when its matching flag is set.
	 */
	private static String pendingOpenGraphAction;
	private static String pendingOpenGraphObject;
	private static String pendingOpenGraphKey;
	private static String pendingAchievement;
	private static int pendingScore;
	private static String pendingMessage;
	private static String pendingLink;
	private static String pendingName;
	private static String pendingCaption;
	private static String pendingDescription;
	private static String pendingPicture;
	private static String pendingTags;
	private static String pendingTags2;
	private static String pendingTags3;
	private static int pendingRequestCode;
	/**
	 * Set when requestReadPermissions asks for the friends permission, so that onResume loads
	 * friends once the permission dialog has returned with it granted.
	 */
	private static boolean friendPermissionRequested;
	private static boolean resetOnResumeFirst;
	private static boolean resetOnResumeSecond;
	private static boolean resetOnResumeThird;
	
	/**
	 * Sets starting values for the shared state. resetState and resetPhotoStorage later replace
	 * the lists and tables made here with new objects, so any reference kept from before a reset
	 * no longer sees current data.
	 */
	static 
	{
		int goBackErrorMessages[] = {R.string.SOCIAL_CANNOT_GO_BACK_EN, R.string.SOCIAL_CANNOT_GO_BACK_DE, R.string.SOCIAL_CANNOT_GO_BACK_FR, R.string.SOCIAL_CANNOT_GO_BACK_IT, R.string.SOCIAL_CANNOT_GO_BACK_SP, R.string.SOCIAL_CANNOT_GO_BACK_BR, R.string.SOCIAL_CANNOT_GO_BACK_BR, R.string.SOCIAL_CANNOT_GO_BACK_JP,
			R.string.SOCIAL_CANNOT_GO_BACK_CN, R.string.SOCIAL_CANNOT_GO_BACK_KR, R.string.SOCIAL_CANNOT_GO_BACK_RU, R.string.SOCIAL_CANNOT_GO_BACK_TR, R.string.SOCIAL_CANNOT_GO_BACK_PL, R.string.SOCIAL_CANNOT_GO_BACK_EN, R.string.SOCIAL_CANNOT_GO_BACK_EN, R.string.SOCIAL_CANNOT_GO_BACK_TH, R.string.SOCIAL_CANNOT_GO_BACK_VI, R.string.SOCIAL_CANNOT_GO_BACK_AR,
			R.string.SOCIAL_CANNOT_GO_BACK_EN, R.string.SOCIAL_CANNOT_GO_BACK_ZT, R.string.SOCIAL_CANNOT_GO_BACK_EN, R.string.SOCIAL_CANNOT_GO_BACK_EN };
		m_appId = "";
		m_appSecret = "";
		m_pictureWidth = 50;
		m_pictureHeight = 50;
		friendStore = new FriendStore();
		friendList = new FriendList<GraphUser>();
		photoUrlCache = new HashMap<String, URL>();
		// Login asks only for these read permissions; the friends permission is asked later in
		// requestReadPermissions, and publish_actions only when something is posted.
		readPermissions = Arrays.asList("public_profile", "email");
		friendsPermissions = Arrays.asList("user_friends");
		Arrays.asList("email");
		Arrays.asList("publish_actions");
		publishPermissions = Arrays.asList("publish_actions");
		dialogCallback = new DialogCallback();
		loadingFriends = false;
		friendsLoaded = false;
		scoresLoaded = false;
		scoresEnabled = false;
		loadedPhotoIds = new ArrayList<String>();
		pendingPhotoIds = new ArrayList<String>();
		queuedPhotoIds = new ArrayList<String>();
		loadedPhotoUrls = new ArrayList<URL>();
		pendingPhotoUrls = new ArrayList<URL>();
		activeDownloads = 0;
		lock = new Object();
		photoFileLength = 0;
		photoOffsets = new Hashtable<String, Integer>();
		photoLengths = new Hashtable<String, Integer>();
		photoWriteOffset = 0;
		cleanupStarted = false;
		statusCallback = new SessionStatusCallback();
		achievementPending = false;
		scorePending = false;
		openGraphPending = false;
		feedPending = false;
		pendingRequestCode = -1;
		friendPermissionRequested = false;
		resetOnResumeFirst = false;
		resetOnResumeSecond = false;
		resetOnResumeThird = false;
	}
	
	/**
	 * Returns the "uid" property when present, otherwise "id", otherwise null; "uid" wins if both
	 * exist.
	 */
	static String getUserId(GraphObject graphObject)
	{
		Map<String, ?> userMap = graphObject.asMap();
		
		String result = null;
		
		if(userMap.containsKey("uid"))
		{
			result = graphObject.getProperty("uid").toString();
		}
		else
		{
			if(userMap.containsKey("id"))
			{
				result = graphObject.getProperty("id").toString();
			}
		}
		
		return result;
	}
	
	/**
	 * Only stores the language in Settings; the dialogs read it back and add a "locale" parameter
	 * only once Settings reports that it was set.
	 */
	public static void setLanguage(int lang)
	{
		new StringBuilder("Facebook: setLanguage: lang: ").append(lang);
		
		Settings.setLang(lang);
	}
	
	/**
	 * Takes effect for requests built afterwards, since each request builds its picture field from
	 * these values at the moment it is made.
	 */
	public static void setPictureSize(int width, int height)
	{
		m_pictureWidth = width;
		m_pictureHeight = height;
	}
	
	/**
	 * Builds a "me" request that asks only for the listed fields plus the sized picture, then runs
	 * it on a RequestAsyncTask; CurrentUserCallback receives the result. The fields come from a
	 * HashSet, so their order in the joined "fields" string is not fixed.
	 */
	static void requestCurrentUser(Session session)
	{
		Request myRequest = Request.newMeRequest(session, new CurrentUserCallback(session));
					
		Set<String> fields = new HashSet<String>();
		String[] requiredFields = new String[] { "id", "name",
												 "first_name",
												 "last_name",
												 "middle_name",
												 "installed" };
		fields.addAll(Arrays.asList(requiredFields));
		 
		// With a 50 by 50 size this gives "picture.width(50).height(50)", which asks the Graph for
		// a picture close to that size.
		String pictureField = "picture.width(" + m_pictureWidth + ").height(" + m_pictureHeight + ")";
		if(pictureField != null)
		{
			fields.add(pictureField);
		}
		
		Bundle parameters =  myRequest.getParameters();
		parameters.putString("fields", TextUtils.join(",", fields));
		myRequest.setParameters(parameters);
		
		new StringBuilder("Facebook: Graph version: ").append(myRequest.getVersion());
		RequestAsyncTask task = new RequestAsyncTask(myRequest);
		task.execute(new Void[0]);
	}
	
	/**
	 * Requests the selected friend's achievements with GET on "<userId>/achievements". The request
	 * is wrapped in a one-element batch and started on the UI thread through BatchExecutor;
	 * AchievementListCallback receives the result.
	 */
	static void requestAchievements(SelectedFriend selectedFriend)
	{
		String userId = selectedFriend.userId;
		Bundle achievementParams = new Bundle();
		
		Request achievementRequest = new Request(Session.getActiveSession(), userId + "/achievements", achievementParams, HttpMethod.GET, new AchievementListCallback(selectedFriend));
		CacheableRequestBatch batch = new CacheableRequestBatch(new Request[] { achievementRequest });
		AppContext.getActivity().runOnUiThread(new BatchExecutor(batch));
	}
	
	/**
	 * Turns a dialog result into a status code: 2 when there is an error, 1 for the "cancel"
	 * gesture, 0 for "post", and 2 for any other gesture. pendingDialogCall is cleared only on the
	 * paths without an error.
	 */
	public static void handlePostResult(Exception error, Bundle results)
	{
		if(error != null)
		{
			new StringBuilder("Facebook: PostToWall: error: ").append(error.toString());
			android.support.v4.a.w.b(2, "Error posting story");
		}
		else
		{
			String resCode = FacebookDialog.getNativeDialogCompletionGesture(results);
			
			if("cancel".equals(resCode))
			{
				android.support.v4.a.w.b(1, "Publish cancelled");
			}
			else
			{
				if("post".equals(resCode))
				{
					android.support.v4.a.w.b(0, "Posted story");
				}
				else
				{
					new StringBuilder("Facebook: PostToWall: completionGesture: ").append(resCode);
					android.support.v4.a.w.b(2, "Error posting story");
				}
			}
			
			pendingDialogCall = null;
		}
	}
	
	/**
	 * Replaces the active session with a new one built for applicationId. If that session found a
	 * cached token (CREATED_TOKEN_LOADED), it is reopened at once without a login dialog. The
	 * photo storage and URL cache are cleared afterwards in either case.
	 */
	public static void initSession(String applicationId, String applicationSecret)
	{
		m_appId = applicationId;
		m_appSecret = applicationSecret;
		
		Session.getActiveSession();
		
		Session currentSession = new Session.Builder(AppContext.getActivity()).setApplicationId(m_appId).build();
		Session.setActiveSession(currentSession);
		
		if (currentSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
			Session.OpenRequest openRequest = new Session.OpenRequest(AppContext.getActivity()).setCallback(statusCallback);
		    List<String> allPerm = new ArrayList<String>();
		    
		    // hasPermission checks the active session, which is the new one set just above, so
		    // only read permissions that the cached token already holds are asked for again.
		    for(int i = 0, count = readPermissions.size(); i < count; i++)
		    {
		    	String perm = readPermissions.get(i);
		    	
		    	if(hasPermission(perm))
		    	{
		    		allPerm.add(perm);
		    	}
		    }

		    openRequest.setPermissions(allPerm); 	
		    openRequest.setCallback(new SessionStatusCallback());
		    currentSession.openForRead(openRequest);
		}
		
		resetPhotoStorage();
		photoUrlCache.clear();
	}
	
	/**
	 * A null id skips the bookkeeping and only may start a download thread. For a known id whose
	 * stored length is still 0, the id and its URL move from the pending lists to the loaded
	 * lists, once per id. A new PhotoDownloadTask thread starts only while fewer than 2 are
	 * counted.
	 */
	public static void cachePhoto(String selectedUserId, URL pictureUrl)
	{
		loadingFriends = false;
		photoWriteOffset = 0;
		
		if(selectedUserId != null)
		{
			if(!photoOffsets.containsKey(selectedUserId))
			{
				// Gives an unseen id a 0/0 entry so that the length lookup below finds a value for
				// it.
				putPhotoLocation(selectedUserId, 0, 0);
			}
			
			int photoSize = photoLengths.get(selectedUserId).intValue();
			
			if(photoSize == 0 && !(loadedPhotoIds.contains(selectedUserId)))
			{
				loadedPhotoIds.add(selectedUserId);
				
				if(pendingPhotoIds.contains(selectedUserId))
				{
					pendingPhotoIds.remove(selectedUserId);
				}
				
				loadedPhotoUrls.add(pictureUrl);
				
				if(pendingPhotoUrls.contains(pictureUrl))
				{
					pendingPhotoUrls.remove(pictureUrl);
				}
			}
		}
		
		if(activeDownloads < 2)
		{
			activeDownloads++;
			
			Thread downloadThread;
			downloadThread = new Thread(new PhotoDownloadTask());
			downloadThread.start();
		}
	}
	
	/**
	 * Joins each array's user ids with commas, so ids "1", "2" and "3" become "1,2,3". A null
	 * array leaves its parameter null, while a non-null array must have at least one element,
	 * because element 0 is read without a check. The requests dialog then opens for the active
	 * session and reports to InviteFriendsListener.
	 */
	public static void createInviteFriendRequest(SelectedFriend FriendstoInvite[], SelectedFriend[] Suggestions , String message, String params)
	{
		String uid = null;
		
		if(FriendstoInvite != null)
		{
			uid = FriendstoInvite[ 0 ].userId;
		
			for(int i = 1; i < FriendstoInvite.length; i++)
			{
				uid = uid + "," + FriendstoInvite[i].userId;
			}
		}
		
		String suggestions = null;
		
		if(Suggestions != null)
		{
			suggestions = Suggestions[ 0 ].userId; 
			
			for(int i = 1; i < Suggestions.length; i++)
			{
				suggestions = suggestions + "," + Suggestions[i].userId;
			}
		}
		
		Session.getActiveSession();
		new StringBuilder("Facebook: createInviteFriendRequest uid: ").append(uid).append(" , suggestions: ").append(suggestions);
		
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		bundle.putString("to", uid);
	    bundle.putString("suggestions", suggestions);
		bundle.putString("data", params);
		
		if(Settings.wasSetLang())
		{			
			bundle.putString("locale", Settings.getLangCode());
		}
		
		WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(AppContext.getActivity(), Session.getActiveSession(), bundle).setOnCompleteListener(new InviteFriendsListener()).build();
		
		requestsDialog.getWindow().setFlags(1024, 1024);
		requestsDialog.show();
		javax.microedition.c.f.atI = 1;
	}
	
	/**
	 * getName, getFirstName, getMiddleName and getLastName work the same way: they return the
	 * property only when it is a String and null when it is missing or of another type.
	 */
	static String getName(GraphObject graphObject)
	{
		String ret = null;
		Map<String, ?> userMap = graphObject.asMap();
		
		if(userMap.containsKey("name"))
		{
			Object prop = graphObject.getProperty("name");
			
			if(prop instanceof String)
			{
				ret = (String)prop;
			}
		}
		
		return ret;
	}
	
	public static void setLoadingFriendType(int type)
	{
		new StringBuilder("Facebook: setLoadingFriendType: type: ").append(type);
		loadingFriendType = type;
	}
	
	/**
	 * Opens the web feed dialog with only the non-null arguments. The three tag arguments are
	 * merged into one comma-separated "tags" value, so "a", "b" and null give "a,b", and null, "b"
	 * and "c" give "b,c". The result goes to PostToWallListener.
	 */
	public static void showFeedDialog(String message, String link, String name, String caption, String description, String picture, String tags, String tags2, String tags3)
	{
		Bundle params = new Bundle();

		if(message != null)
		{
			params.putString("message", message);
		}

		if(link != null)
		{
			params.putString("link", link);
		}

		if(name != null)
		{
			params.putString("name", name);
		}

		if(caption != null)
		{
			params.putString("caption", caption);
		}

		if(description != null)
		{
			params.putString("description", description);
		}

		if(picture != null)
		{
			params.putString("picture", picture);
		}

		if(tags != null)
		{
			params.putString("tags", tags);
		}
		if(tags2 != null)
		{
			params.putString("tags", params.containsKey("tags") ? params.getString("tags") + "," + tags2 : tags2);
		}
		if(tags3 != null)
		{
			params.putString("tags", params.containsKey("tags") ? params.getString("tags") + "," + tags3 : tags3);
		}
		
		if(Settings.wasSetLang())
		{
			params.putString("locale", Settings.getLangCode());
		}

		WebDialog feedDialog = new WebDialog.FeedDialogBuilder(AppContext.getActivity(), Session.getActiveSession(), params).setOnCompleteListener(new PostToWallListener()).build();
		feedDialog.getWindow().setFlags( 1024, 1024 );
		feedDialog.show();
		IgpUrlBuilder.startDownload(1, Settings.getLang());
	}
	
	static String getFirstName(GraphObject graphObject)
	{
		String ret = null;
		Map<String, ?> userMap = graphObject.asMap();
		
		if(userMap.containsKey("first_name"))
		{
			Object prop = graphObject.getProperty("first_name");
			
			if(prop instanceof String)
			{
				ret = (String)prop;
			}
		}
		
		return ret;
	}
	
	/**
	 * Posts the same parameters as showFeedDialog straight to "me/feed" with POST and no dialog,
	 * and leaves out "locale". The active session must hold publish permission, which onResume
	 * checks before calling this.
	 */
	private static void postFeed(String message, String link, String name, String caption, String description, String picture, String tags, String tags2, String tags3)
	{
		Bundle postParams = new Bundle();

		if(message != null)
		{
			postParams.putString("message", message);
		}

		if(link != null)
		{
			postParams.putString("link", link);
		}

		if(name != null)
		{
			postParams.putString("name", name);
		}

		if(caption != null)
		{
			postParams.putString("caption", caption);
		}

		if(description != null)
		{
			postParams.putString("description", description);
		}

		if(picture != null)
		{
			postParams.putString("picture", picture);
		}

		if(tags != null)
		{
			postParams.putString("tags", tags);
		}
		if(tags2 != null)
		{
			postParams.putString("tags", postParams.containsKey("tags") ? postParams.getString("tags") + "," + tags2 : tags2);
		}
		if(tags3 != null)
		{
			postParams.putString("tags", postParams.containsKey("tags") ? postParams.getString("tags") + "," + tags3 : tags3);
		}

		Request post = new Request(Session.getActiveSession(), "me/feed", postParams, HttpMethod.POST, new WallPostCallback());
		RequestAsyncTask task = new RequestAsyncTask(post);
		task.execute(new Void[0]);
		IgpUrlBuilder.startDownload(2, Settings.getLang());
	}
	
	static String getMiddleName(GraphObject graphObject)
	{
		String ret = null;
		Map<String, ?> userMap = graphObject.asMap();
		
		if(userMap.containsKey("middle_name"))
		{
			Object prop = graphObject.getProperty("middle_name");
			
			if(prop instanceof String)
			{
				ret = (String)prop;
			}
		}
		
		return ret;
	}
	
	/**
	 * Looks up the picture URL in a fixed order: the selected friend, then the loaded friend list,
	 * then photoUrlCache, and only then a blocking Graph fetch through AppContext.fetchString, so
	 * it should not run on the UI thread. It returns null when the fetch gives nothing, the JSON
	 * lacks picture.data.url, or the URL is malformed.
	 */
	static URL getPhotoUrl(String selectedUserId)
	{
		if(selectedFriend != null && selectedUserId.equals(selectedFriend.userId))
		{
			return selectedFriend.pictureUrl;
		}
		else 
		{
			int lastIndex = getFriendCount();
			
			for(int i = 0; i < lastIndex; i++)
			{
				SelectedFriend currentFriend = friendList.get(i);
				
				if(selectedUserId.equals(currentFriend.userId))
				{
					return currentFriend.pictureUrl;
				}
			}
			
			if(photoUrlCache.size() > 0)
			{
				if(photoUrlCache.containsKey(selectedUserId))
				{
					return photoUrlCache.get(selectedUserId);
				}
			}
			
			// Records the id before fetching. If the fetch fails, the null entry stays, and later
			// calls return null from the cache instead of fetching again.
			photoUrlCache.put(selectedUserId, null);
			
			// Query the Graph API directly with the app access token
			String appSecret = m_appId + "|" + m_appSecret;
			String pictureField = "picture.width(" + m_pictureWidth + ").height(" + m_pictureHeight + ")";
			
			try
			{
				// URL-encodes the token and the field so that "|" and the parentheses are escaped
				// before they are put into the query string.
				appSecret = URLEncoder.encode(appSecret, "UTF-8");
				pictureField = URLEncoder.encode(pictureField, "UTF-8");
			} 
			catch (UnsupportedEncodingException e1)
			{
				new StringBuilder("Facebook: getPhotoUrl: Error: ").append(e1.toString());
				e1.printStackTrace();
			}
			
			// The query string comes out as "<graphUrl><id>?access_token=<token>&fields=<picture
			// field>", and the reply is expected to look like {"picture":{"data":{"url":...}}}.
			String path = graphUrl + selectedUserId + "?access_token=" + appSecret + "&fields=" + pictureField;
			String results = AppContext.fetchString(path);
			
			try
			{
				if(results != null)
				{
					if(results.compareTo("") != 0)
					{
						JSONObject responseObject = new JSONObject(results);
						
						JSONObject picture = responseObject.getJSONObject("picture");
						
						if(picture != null)
						{
							JSONObject photoData = picture.getJSONObject("data");
							
							if(photoData != null)
							{
								try 
								{
									String sss = photoData.getString("url");
									URL tempUrl = new URL(sss);
									
									photoUrlCache.put(selectedUserId, tempUrl);
									return tempUrl;
								} 
								catch (MalformedURLException e) 
								{
								}
							}
						}
					}
				}
			}
			catch(JSONException e)
			{
				new StringBuilder("Facebook: getPhotoUrl: Error: ").append(e.toString());
				e.printStackTrace();			
			}
			
			return null;  
		}
	}
	
	/**
	 * Returns false when there is no active session, otherwise whether the session's granted
	 * permissions include the given name.
	 */
	private static boolean hasPermission(String permission)
	{
		Session session = Session.getActiveSession();
		boolean flag = false;
		
		if(session != null)
		{
			List<String> allPerm = session.getPermissions();
			flag = allPerm.contains(permission);
		}
		
		return flag;
	}
	
	/**
	 * While no download is running, a thread is always started. While one is running, an id
	 * already loaded or pending is put in the queue if it holds fewer than 2 entries, and any
	 * other id still gets its own thread. Once the queue holds 2 entries, every request is
	 * dropped.
	 */
	public static void downloadPhoto(String selectedUserId)
	{
		boolean flag2 = true;
		
		if(activeDownloads > 0)
		{
			if(queuedPhotoIds.size() < 2)
			{
				if(loadedPhotoIds.contains(selectedUserId) || pendingPhotoIds.contains(selectedUserId))
				{
					queuedPhotoIds.add(selectedUserId);
					flag2 = false;
				}
			}
			else
			{
				flag2 = false;
			}
		}
		
		if(flag2)
		{
			new Thread(new ImageLoadTask(selectedUserId)).start();
		}
	}
	
	/**
	 * The id must already have an entry in both tables, or the unboxing throws. The method reads
	 * that photo's bytes from the shared file into memory and returns a stream over them. It
	 * returns null when the stored length is 0 or when any read step throws.
	 */
	public static InputStream getPhotoStream(String itemIndex)
	{
		int offset = photoOffsets.get(itemIndex).intValue();
		int length = photoLengths.get(itemIndex).intValue();
		boolean flag2 = true;
		
		if(length == 0)
		{
			flag2 = false;
		}
		
		InputStream is = null;
		
		if(flag2)
		{
			byte[] buffer = new byte[length];
    
			try 
			{
				InputStream bufferedInput;
				FileInputStream fileInput = openInputFile("facebook/Facebook_photos");
				
				bufferedInput = new BufferedInputStream(fileInput);
				bufferedInput.skip(offset);
				bufferedInput.read(buffer);
				is = new ByteArrayInputStream(buffer);
				bufferedInput.close();	
			}
			catch (Exception ex) 
			{
			}
			
		}
		
		return is;
	}
	
	/**
	 * Returns null when the file does not exist, and the caller's use of that null is then
	 * swallowed by getPhotoStream's catch.
	 */
	private static FileInputStream openInputFile(String fileName)
	{
		FileInputStream fileInput = null;
		
		try
		{
			// openFileInput and openFileOutput accept only a plain file name without a path
			// separator, so "/" becomes "\\" and the photo file is one flat file named
			// "facebook\\Facebook_photos".
			fileInput = AppContext.getContext().openFileInput(fileName.replace("/", "\\"));
		}
		catch (FileNotFoundException ex)
		{
		}
		
		return fileInput;
	}
	
	/**
	 * Resolves the name inside getFilesDir after the same "/" to "\\" change.
	 * "facebook/Facebook_photos" therefore points at the same flat file that openFileInput and
	 * openFileOutput use.
	 */
	private static File getPhotoFolder(String folder)
	{
		File appDataFolder = AppContext.getContext().getFilesDir();
		File newFolder = new File(appDataFolder, folder.replace("/", "\\"));
		
		return newFolder;
	}
	
	static String getLastName(GraphObject graphObject)
	{
		String ret = null;
		Map<String, ?> userMap = graphObject.asMap();
		
		if(userMap.containsKey("last_name"))
		{
			Object prop = graphObject.getProperty("last_name");
			
			if(prop instanceof String)
			{
				ret = (String)prop;
			}
		}
		
		return ret;
	}
	
	/**
	 * Stores the location of one user's photo inside the shared file; both tables must always be
	 * updated together, because getPhotoStream reads the two entries as a pair.
	 */
	static void putPhotoLocation(String key, int offset, int lenght)
	{
		photoOffsets.put(key, new Integer(offset));
		photoLengths.put(key, new Integer(lenght));
	}
	
	/**
	 * Tries "installed" first and then "is_app_user", and counts only Boolean values, so a
	 * non-Boolean "installed" falls through to the second key. It returns false when neither key
	 * holds a Boolean.
	 */
	static boolean isInstalled(GraphObject graphObject)
	{
		Map<String, ?> userMap = graphObject.asMap();
		
		if(userMap.containsKey("installed"))
		{
			Object prop = graphObject.getProperty("installed");
			
			if(prop instanceof Boolean)
			{
				return ((Boolean)prop).booleanValue();
			}
		}
		
		if(userMap.containsKey("is_app_user"))
		{
			Object prop = graphObject.getProperty("is_app_user");
			
			if(prop instanceof Boolean)
			{
				return ((Boolean)prop).booleanValue();
			}
		}
		
		return false;
	}
	
	/**
	 * Expects a locale in language_COUNTRY form and returns the part after the underscore, so
	 * "en_US" gives "US". It returns null when the property is missing or not a String.
	 */
	static String getLocaleCountry(GraphObject graphObject)
	{
		String ret = null;
		
		Map<String, ?> userMap = graphObject.asMap();
		
		if(userMap.containsKey("locale"))
		{
			Object prop = graphObject.getProperty("locale");
			
			if(prop instanceof String)
			{
				ret = (String)prop;
				
				String[] temp = ret.split("_");
				ret = temp[1];
			}
		}
		
		return ret;
	}
	
	public static SelectedFriend getFriend(int index)
	{
		return friendList.get(index);
	}
	
	/**
	 * Requires an active session; the token comes from it and is handed out for server-side calls.
	 */
	public static String getPassword()		//Returns access token for server operations
	{
		String accessToken = null;
		
		Session currentSession = Session.getActiveSession();
		
		accessToken = currentSession.getAccessToken();
		
		return accessToken;
	}
	
	/**
	 * The "picture" property is turned back into text and parsed as JSON of the form
	 * {"data":{"url":...}}. A missing key, bad JSON or a malformed URL all give null.
	 */
	static URL getPictureUrl(GraphObject graphObject)
	{
		URL url = null;
		Map<String, ?> userMap = graphObject.asMap();
		
		if(!userMap.containsKey("picture"))
		{
			return null;
		}
		
		Object pictureProp = graphObject.getProperty("picture");
		
		try 
		{
			JSONObject responseObject = new JSONObject(pictureProp.toString());
			
			JSONObject photoData = responseObject.getJSONObject("data");
			
			if(photoData != null)
			{
				try 
				{
					String ss = photoData.getString("url");
					url = new URL(ss);
				} 
				catch (MalformedURLException e) 
				{
				}
			}
		}
		catch(JSONException e) 
		{
			new StringBuilder("Facebook: getPhotoUrl: Error: ").append(e.toString());
		}
		
		return url;
	}
	
	/**
	 * Does nothing when a session is already open. Otherwise it clears all friend and photo state,
	 * then opens a session for reading with the basic read permissions, which shows the login
	 * flow. An active session must already exist, which initSession or onCreate provide.
	 */
	public static void login()
	{
		if(!isSessionOpen())
		{
			photoUrlCache.clear(); //Clear cached photo URLs before login
			
			List<String> permissions = readPermissions;
			
			resetState();
			resetPhotoStorage();
			
			Session currentSession = Session.getActiveSession();

			// A session that is already opened or closed cannot be opened again, so in that case a
			// new one is built with the stored application id.
			if (!currentSession.isOpened() && !currentSession.isClosed()) 
			{
				new Session.OpenRequest(AppContext.getActivity()).setCallback(statusCallback);
			} 
			else 
			{
			    currentSession = new Session.Builder(AppContext.getActivity()).setApplicationId(m_appId).build();
			}

			Session.OpenRequest openRequest = new Session.OpenRequest(AppContext.getActivity()).setCallback(statusCallback);

			openRequest.setPermissions(permissions);
			openRequest.setCallback(new SessionStatusCallback());
			Session.setActiveSession(currentSession);
			currentSession.openForRead(openRequest);
		}
	}
	
	/**
	 * Clears friend state, closes the session and removes its saved token, so the next login asks
	 * again. It then wipes the photo file and the URL cache of the user who left.
	 */
	public static void logout()
	{
		resetState();
		
		Session session = Session.getActiveSession();
		
		if(session != null)
		{
			session.closeAndClearTokenInformation();
		}
		
		resetPhotoStorage();
		sessionGeneration = 0;
		photoUrlCache.clear(); //Clear previous user's photo information after logout
	}
	
	/**
	 * Loads the current user, then either loads friends at once when the friends permission is
	 * already granted, or asks for it. In the second case friendPermissionRequested lets onResume
	 * start the friend load after the permission dialog returns.
	 */
	public static void requestReadPermissions() 
	{
		resetState();
		pendingRequestCode = -1;
		
		Session session = Session.getActiveSession();
		
		requestCurrentUser(session);
		
		if(!hasPermission(friendsPermissions.get(0)))
		{           
            List<String> permissions = friendsPermissions;
            session = Session.getActiveSession();
            
            Activity loginActivity;
            Session.NewPermissionsRequest permReq;
            
            loginActivity = AppContext.getActivity();
            permReq = new Session.NewPermissionsRequest(loginActivity, permissions);
            session.requestNewReadPermissions(permReq);
            friendPermissionRequested = true;
    	}
		else
		{
			loadFriends();
		}
	}
	
	/**
	 * Posts to "<selected friend id>/<action>:<object>" with a single key=value parameter; action
	 * "run" and object "level" give "<id>/run:level". Without publish permission the arguments are
	 * stored and onResume posts them later; if asking for permission throws, the post is sent
	 * anyway. selectedFriend must not be null.
	 */
	public static void publishOpenGraphAction(String action, String object, String key, String value)
	{
		Bundle openGraphParams;
		
		if(!hasPublishPermission())
		{
			try
			{
				requestPublishPermission();
				pendingOpenGraphAction = action;
				pendingOpenGraphObject = object;
				pendingOpenGraphKey = key;
				pendingAchievement = value;
				openGraphPending = true;
			}
			catch(Exception e)
			{
				openGraphParams = new Bundle();
		    	openGraphParams.putString(key, value);
		    	
		    	Request openGraphRequest = new Request(Session.getActiveSession(), selectedFriend.userId + "/" + action + ":"+ object, openGraphParams, HttpMethod.POST, new WallPostCallback());
		    	RequestAsyncTask openGraphTask = new RequestAsyncTask(openGraphRequest);
		    	openGraphTask.execute(new Void[0]);
			}
		}
		else
		{
			openGraphParams = new Bundle();
	    	openGraphParams.putString(key, value);
	    	
	    	Request openGraphRequest = new Request(Session.getActiveSession(), selectedFriend.userId + "/" + action + ":"+ object, openGraphParams, HttpMethod.POST, new WallPostCallback());
	    	RequestAsyncTask openGraphTask = new RequestAsyncTask(openGraphRequest);
	    	openGraphTask.execute(new Void[0]);
		}
	}
	
	/**
	 * Both flags are cleared by resetState, and fetchScores sets scoresLoaded as soon as it runs.
	 */
	public static boolean isDataLoaded()
	{
		return (friendsLoaded && scoresLoaded);
	}
	
	public static boolean isScoresEnabled()
	{
		return scoresEnabled;
	}
	
	/**
	 * True only when an active session exists and reports itself opened and not closed.
	 */
	public static boolean isSessionOpen()
	{
		Session session = Session.getActiveSession();
		
		return (session != null && session.isOpened() && !session.isClosed());
	}
	
	/**
	 * Passes the login or permission activity result to the active session, which then updates its
	 * state and calls the status callbacks.
	 */
	public static void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if(Session.getActiveSession() != null)
    	{
			Session.getActiveSession().onActivityResult(AppContext.getActivity(), requestCode, resultCode, data);
			javax.microedition.c.f.atI = 2;
    	}		
	}
	
	/**
	 * Sets SDK logging so access tokens are left out of log output and app events are logged. When
	 * no session is active yet, it restores one from the saved bundle and reopens it without a
	 * dialog if a cached token was loaded.
	 */
	public static void onCreate(Bundle savedState)
	{
		try
		{
            PackageInfo info = AppContext.getActivity().getPackageManager().getPackageInfo(AppContext.getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            
            for(Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Base64Strings.encodeToString(md.digest(), 0);
            }
     
        }
		catch(PackageManager.NameNotFoundException e)
		{
        	e.toString();//Do nothing
        }
		catch(NoSuchAlgorithmException e)
		{
        	e.toString();//Do nothing
        }
		
		Settings.removeLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		Settings.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		
		Session session;
		
        if (Session.getActiveSession() == null) 
        {
            if(savedState != null)
            {
            	session = Session.restoreSession(AppContext.getActivity(), null, statusCallback, savedState);
            	Session.setActiveSession(session);
                    
            	List<String> permissions = readPermissions;
                
            	if(session != null)
            	{
            		if(session.getState() != null)
            		{
            			SessionState state = session.getState();
            			if (state.equals(SessionState.CREATED_TOKEN_LOADED))
            			{
            	        	Session.OpenRequest openRequest;
            	        	
            	        	openRequest = new Session.OpenRequest(AppContext.getActivity()).setCallback(statusCallback);
            	        	openRequest.setPermissions(permissions);
            	        	session.openForRead(openRequest);
            			}
            		}
            	}
            }
        }
	}
	
	public static void onDestroy()
	{
		scheduleCleanup();
	}
	
	/**
	 * Ends app-event logging only when an application id was set and a context exists, the same
	 * check onResume makes when it starts logging again.
	 */
	public static void onPause()
	{
		scheduleCleanup();
		
		if(!m_appId.equals("") && AppContext.getContext() != null)
		{
			AppEventsLogger.deactivateApp(AppContext.getContext(), m_appId);
		}
	}
	
	/**
	 * Runs after a permission dialog returns. Each stored action (achievement, score, Open Graph
	 * action, feed post) is sent only if publish permission is now held. All four flags are then
	 * cleared, so an action whose permission was refused is dropped: a pending score with
	 * publish_actions declined is never sent.
	 */
	public static void onResume()
	{
		if(achievementPending && hasPublishPermission())
		{
			String achievement = pendingAchievement;
			
			if(!hasPublishPermission())
			{
				try
				{
					requestPublishPermission();
					pendingAchievement = achievement;
					achievementPending = true;
				}
				catch(Exception e)
				{
					Bundle params = new Bundle();
					params.putString("achievement", achievement);
					
					Request achievementRequest = new Request(Session.getActiveSession(), "me/achievements", params, HttpMethod.POST, new AchievementPostCallback());
					RequestAsyncTask task = new RequestAsyncTask(achievementRequest);
					task.execute(new Void[0]);
				}
			}
			else
			{
				Bundle params = new Bundle();
				params.putString("achievement", achievement);
				
				Request achievementRequest = new Request(Session.getActiveSession(), "me/achievements", params, HttpMethod.POST, new AchievementSubmitCallback());
				RequestAsyncTask task = new RequestAsyncTask(achievementRequest);
				task.execute(new Void[0]);
			}
		}
		
		if(scorePending && hasPublishPermission())
		{
			int scoreValue = pendingScore;
			
			if(!hasPublishPermission())
			{
				try
				{
					requestPublishPermission();
					pendingScore = scoreValue;
					scorePending = true;
				}
				catch(Exception e)
				{
					Bundle params = new Bundle();
					params.putInt("score", scoreValue);
					
					Request scoreRequest = new Request(Session.getActiveSession(), "me/scores", params, HttpMethod.POST, new ScorePostCallback());
					RequestAsyncTask task = new RequestAsyncTask(scoreRequest);
					task.execute(new Void[0]);
				}
			}
			else
			{
				Bundle params = new Bundle();
				params.putInt("score", scoreValue);
				
				Request scoreRequest = new Request(Session.getActiveSession(), "me/scores", params, HttpMethod.POST, new ScorePostCallback());
				RequestAsyncTask task = new RequestAsyncTask(scoreRequest);
				task.execute(new Void[0]);
			}
		}
		
		if(openGraphPending && hasPublishPermission())
		{
			publishOpenGraphAction(pendingOpenGraphAction, pendingOpenGraphObject, pendingOpenGraphKey, pendingAchievement);
		}
			
		if(feedPending && hasPublishPermission())
		{
			String message = pendingMessage;
			String link = pendingLink;
			String name = pendingName;
			String caption = pendingCaption;
			String description = pendingDescription;
			String picture = pendingPicture;
			String tags = pendingTags;
			String tags2 = pendingTags2;
			String tags3 = pendingTags3;

			if(!hasPublishPermission())
			{
				try
				{
					requestPublishPermission();
					pendingMessage = message;
					pendingLink = link;
					pendingName = name;
					pendingCaption = caption;
					pendingDescription = description;
					pendingPicture = picture;
					pendingTags = tags;
					pendingTags2 = tags2;
					pendingTags3 = tags3;
					feedPending = true;
				}
				catch(Exception e)
				{
					postFeed(message, link, name, caption, description, picture, tags, tags2, tags3);
				} 
			}
			else
			{
				postFeed(message, link, name, caption, description, picture, tags, tags2, tags3);
			}
		}
		
		// Clearing the flags here stops any action from being replayed on a later resume.
		achievementPending = false;
		scorePending = false;
		openGraphPending = false;
		feedPending = false;
		
		// Loads friends only when the friends permission was asked for in requestReadPermissions
		// and has now been granted.
		String friendsPermission = friendsPermissions.get(0);
		if(friendPermissionRequested && hasPermission(friendsPermission))
		{
			loadFriends();
		}
		
		friendPermissionRequested = resetOnResumeFirst = resetOnResumeSecond = resetOnResumeThird = false;
		
		new StringBuilder("Facebook: ApplicationId").append(m_appId);
		
		if(!m_appId.equals("") && AppContext.getContext() != null)
		{
			AppEventsLogger.activateApp(AppContext.getContext(), m_appId);
		}
	}
	
	public static void onSaveInstanceState(Bundle outState)
	{
		if(Session.getActiveSession() != null)
		{
			Session.saveSession(Session.getActiveSession(), outState);
		}
	}
	
	/**
	 * Reloads the photo index tables saved in earlier runs before any photo lookups, and attaches
	 * the status callback that onStop removes again.
	 */
	public static void onStart()
	{
		photoOffsets = AppContext.loadHashtable("FileOfOffsets");
	    photoLengths = AppContext.loadHashtable("FileOfLengths");
	    
	    if(Session.getActiveSession() != null)
		{
	    	Session.getActiveSession().addCallback(statusCallback);
		}
	}
	
	public static void onStop()
	{
		if(Session.getActiveSession() != null)
		{
			Session.getActiveSession().removeCallback(statusCallback);
			scheduleCleanup();
		}
	}
	
	public static boolean isFriendsReady()
	{
		return friendsReady;
	}
	
	/**
	 * Never returns null: it returns an empty SelectedFriend when none is selected.
	 */
	public static SelectedFriend getSelectedFriend()
	{
		SelectedFriend result = null;
		
		if(selectedFriend != null)
			result = selectedFriend;
		else
			result = new SelectedFriend();
		
		return result;	
	}
	
	public static int getFriendCount()
	{
		return friendList.graphObjects.size();
	}
	
	/**
	 * Asks for the app's scores only when scores are enabled. scoresLoaded is set at once, before
	 * any reply and even when scores are disabled, so isDataLoaded then depends only on
	 * friendsLoaded.
	 */
	static void fetchScores()
	{
		if(scoresEnabled)
		{
			String graphPath = m_appId + "/scores";
			Request scoreRequest = new Request(Session.getActiveSession(), graphPath, null, HttpMethod.GET, new ScoresCallback());
			RequestAsyncTask scoreTask = new RequestAsyncTask(scoreRequest);
			scoreTask.execute(new Void[0]);
		}
		
		scoresLoaded = true;
	}
	
	private static boolean hasPublishPermission()
	{
		Session session = Session.getActiveSession();
		
		return (session != null && session.getPermissions().contains("publish_actions"));
	}
	
	/**
	 * Opens the publish permission dialog for the active session, which must not be null. The
	 * outcome comes back through onActivityResult and is acted on in onResume.
	 */
	private static void requestPublishPermission()
	{
		Session session;
		Session.NewPermissionsRequest newPermissionsRequest;
		
		javax.microedition.c.f.atI = 1;
		android.support.v4.a.w.a(5, "REQUEST_PUBLISH_PERMISSION");
		
		session = Session.getActiveSession();
		newPermissionsRequest = new Session.NewPermissionsRequest(AppContext.getActivity(), publishPermissions);
		session.requestNewPublishPermissions(newPermissionsRequest);
	}
	
	/**
	 * Runs SessionResetTask on the UI thread, so the caller may be on any thread.
	 */
	public static void refreshFriends()
	{
		Activity activity = AppContext.getActivity();
		activity.runOnUiThread(new SessionResetTask());
	}
	
	/**
	 * Creates a fresh loader, then requests friends who already use the app for type 1 or
	 * invitable friends for type 2, asking for the same fields as the current user plus "locale".
	 * For any other type the loader is set up but no request is started.
	 */
	private static void loadFriends()
	{
		Request friendsRequest = null;
		
		friendsLoader = new FriendsLoaderImpl((byte) 0);
		friendsLoader.initLoader();
		
		Session session;
		session = Session.getActiveSession();
		
		// 1 = friends already playing, 2 = invitable friends
		if(loadingFriendType == 1)
		{
			friendsRequest = Request.newGraphPathRequest(session, "me/friends", null);
		}
		else if(loadingFriendType == 2)
		{
			friendsRequest = Request.newGraphPathRequest(session, "me/invitable_friends", null);
		}

		if(friendsRequest != null)
		{
			Set<String> fields = new HashSet<String>();
			String[] requiredFields = new String[] { "id", "name",
													 "first_name",
													 "last_name",
													 "middle_name",
													 "installed",
													 "locale" };
			fields.addAll(Arrays.asList(requiredFields));
			 
			String pictureField = "picture.width(" + m_pictureWidth + ").height(" + m_pictureHeight + ")";
			if(pictureField != null)
			{
				fields.add(pictureField);
			}
			
			Bundle parameters =  friendsRequest.getParameters();
			parameters.putString("fields", TextUtils.join(",", fields));
			friendsRequest.setParameters(parameters);
			
			
			friendsLoader.startLoad(friendsRequest);
		}
	}
	
	/**
	 * Calls cachePhoto with a null id twice; null skips the per-user bookkeeping, so the two calls
	 * only let up to two download threads start while fewer than 2 are counted.
	 */
	public static void clearPhotoCache()
	  {
		  loadingFriends = false;
		  
		  int i = 0;
		  
		  while(i < 2)
		  {
			cachePhoto((String)null, (URL)null);
			i++;
		  }
	  }
	
	/**
	 * Puts friend and score state back to its start: it marks a load as in progress and drops the
	 * selected friend, the friend list and any pending request.
	 */
	private static void resetState()
	{
		loadingFriends = true;
		friendsLoaded = false;
		scoresLoaded = false;
		scoresEnabled = false;
		selectedFriend = null;
		friendList = new FriendList<GraphUser>();
		pendingRequest = null;
	}
	
	/**
	 * Empties every photo table and list, deletes the shared photo file and both saved index
	 * files, then makes the "facebook" folder and opens a new buffered stream on the photo file.
	 * Failures in either block are caught, so a reset never throws to its caller.
	 */
	private static void resetPhotoStorage()
	{
		photoOffsets = new Hashtable<String, Integer>();
		photoLengths = new Hashtable<String, Integer>();
		loadedPhotoIds = new ArrayList<String>();
		pendingPhotoIds = new ArrayList<String>();
		queuedPhotoIds = new ArrayList<String>();
		loadedPhotoUrls = new ArrayList<URL>();
		pendingPhotoUrls = new ArrayList<URL>();
		
		try
		{
			File item = AppContext.getContext().getFileStreamPath("facebook/Facebook_photos".replace("/", "\\"));
			item.delete();
			
			AppContext.getActivity().deleteFile("FileOfOffsets");
			AppContext.getActivity().deleteFile("FileOfLengths");
		}
		catch(Exception ex)
		{
		}
		
		try
		{
			File photoFolder = getPhotoFolder("facebook");
			photoFolder.mkdir();
			
			if (photoOutputStream != null)
			{
				photoOutputStream.close();
			}
			
			// Measured after the delete above, so photoFileLength is 0 unless that delete failed.
			File photoFile = getPhotoFolder("facebook/Facebook_photos");
			long photoFileSize = photoFile.length();
			photoFileLength = (int)photoFileSize;
			
			FileOutputStream fileOutput = openPhotoOutputStream("facebook/Facebook_photos", 32768);
			photoOutputStream = new BufferedOutputStream(fileOutput, 16384); 
		}
		catch(Exception ex)
		{
			new StringBuilder("Facebook: exception create photo folder ").append(ex.toString());
		}
	}
	
	/**
	 * Starts CacheFlushTask on a new thread; onPause, onStop and onDestroy all call this, and the
	 * flag keeps them from starting a second thread.
	 */
	private static void scheduleCleanup()
	{
		if(!cleanupStarted)
		{
			cleanupStarted = true;
			Thread cleanupThread = new Thread(new CacheFlushTask());
			cleanupThread.start();
		}
	}
	
	/**
	 * Requests "<userId>/scores" with GET, and ScoresCallback handles the reply in the same way it
	 * does for fetchScores.
	 */
	static void fetchUserScores(String userId, int score)
	{
		String graphPath = userId + "/scores";
		Request scoreRequest = new Request(Session.getActiveSession(), graphPath, null, HttpMethod.GET, new ScoresCallback());
		RequestAsyncTask scoreTask = new RequestAsyncTask(scoreRequest);
		scoreTask.execute(new Void[0]);
	}
	
	/**
	 * Returns null when the file cannot be opened; resetPhotoStorage then wraps that null in its
	 * buffered stream.
	 */
	private static FileOutputStream openPhotoOutputStream(String fileName, int bufferSize)
	{
		FileOutputStream fileOutput = null;
		
		try
		{
			fileOutput = AppContext.getContext().openFileOutput(fileName.replace("/", "\\"), 32768);
		}
		catch (FileNotFoundException ex)
		{
		}
		
		return fileOutput;
	}
}
