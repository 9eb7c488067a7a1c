package com.solsatra.android2d.socialnetwork;

import java.net.URL;

/**
 * A Facebook user as the game sees it: the signed-in user or a friend, with the picture, score and
 * achievements loaded for it. The game makes its own kind of it (android.support.v4.a.w.H()).
 */
public class SelectedFriend
{
	public String userId = "";
	public String name = "";
	public String firstName;
	public String middleName;
	public String lastName;
	public boolean installed;
	public URL pictureUrl;
	/** The score in the game's Facebook scores, or -1 while none is known. */
	public int score = -1;
	public Achievement[] achievements;

	public String getId()
	{
		return userId;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The picture from the photo cache, or null while it is not there; the download is then asked
	 * for, so a later call finds it.
	 */
	public javax.microedition.lcdui.Image getPicture()
	{
		Integer length = SocialNetwork_Facebook.photoLengths.get(userId);
		
		if(length == null || length.intValue() == 0)
		{
			SocialNetwork_Facebook.downloadPhoto(userId);
			return null;
		}
		
		try
		{
			return javax.microedition.lcdui.Image.a(SocialNetwork_Facebook.getPhotoStream(userId), SocialNetwork_Facebook.m_pictureWidth, SocialNetwork_Facebook.m_pictureHeight);
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
