/*
 * Once an achievement submit request completes, this re-requests the achievements of the current
 * selected friend, if one is set, whatever the response holds.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

final class AchievementSubmitCallback implements Request.Callback
{
	public AchievementSubmitCallback()
	{
		;
	}
	
	@Override
	public void onCompleted(Response response)
	{
        if(SocialNetwork_Facebook.selectedFriend!=null)
        {
        	SocialNetwork_Facebook.requestAchievements(SocialNetwork_Facebook.selectedFriend);
        }
	}
}
