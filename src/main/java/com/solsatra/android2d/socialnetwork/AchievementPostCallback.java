package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

/**
 * Callback that will be used when the user achievements are posted
 */
final class AchievementPostCallback implements Request.Callback
{
	public AchievementPostCallback()
	{
		;
	}
	
	/**
	 * Reloads achievements after a post so the list includes it; nothing happens when no friend is
	 * selected.
	 */
	@Override
	public void onCompleted(Response response)
	{
        if(SocialNetwork_Facebook.selectedFriend!=null)
        {
        	SocialNetwork_Facebook.requestAchievements(SocialNetwork_Facebook.selectedFriend);
        }
	}
}
