package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

/**
 * Callback that will be used when the user's score is posted: like an achievement post, it reloads
 * the user's scores so the profile holds the new one.
 */
final class ScorePostCallback implements Request.Callback
{
	@Override
	public void onCompleted(Response response)
	{
		if(SocialNetwork_Facebook.selectedFriend != null)
		{
			SocialNetwork_Facebook.fetchUserScores(SocialNetwork_Facebook.selectedFriend.userId, -1);
		}
	}
}
