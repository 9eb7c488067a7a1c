package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Puts the scores of a Graph scores list (a user's, or the application's for the user and the
 * friends) on the signed-in user and on the friends they belong to.
 */
final class ScoresCallback implements Request.Callback
{
	@Override
	public void onCompleted(Response response)
	{
		GraphObject graphObject = response.getGraphObject();
		
		if(graphObject == null || !(graphObject.getProperty("data") instanceof JSONArray))
		{
			return;
		}
		
		JSONArray scores = (JSONArray)graphObject.getProperty("data");
		
		for(int i = 0; i < scores.length(); i++)
		{
			JSONObject entry = scores.optJSONObject(i);
			String userId = entry.optJSONObject("user").optString("id");
			
			if(SocialNetwork_Facebook.selectedFriend != null && userId.equals(SocialNetwork_Facebook.selectedFriend.userId))
			{
				SocialNetwork_Facebook.selectedFriend.score = entry.optInt("score");
			}
			
			for(int j = 0; j < SocialNetwork_Facebook.getFriendCount(); j++)
			{
				if(userId.equals(SocialNetwork_Facebook.getFriend(j).userId))
				{
					SocialNetwork_Facebook.getFriend(j).score = entry.optInt("score");
				}
			}
		}
	}
}
