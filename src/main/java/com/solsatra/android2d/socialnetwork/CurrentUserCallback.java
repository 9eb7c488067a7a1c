/*
 * Handles the response to the current-user request. It acts only if the callback's session is
 * still the active session and a user was returned. In that case it builds a SelectedFriend from
 * the user's fields and publishes it as SocialNetwork_Facebook.selectedFriend. It then caches the
 * profile photo and starts the score and achievement requests for that user.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.net.URL;

final class CurrentUserCallback implements Request.GraphUserCallback
{
	private Session session;
	
	public CurrentUserCallback(Session session)
	{
		this.session = session;
	}
	
	@Override
	public void onCompleted(GraphUser user, Response response) 
	{
		// A response for a session that is no longer active is ignored, so a late reply cannot
		// overwrite the state of a newer login.
		if(session == Session.getActiveSession() && user != null)
		{					
	        SelectedFriend selectedFriend = android.support.v4.a.w.H();	        
	        selectedFriend.userId = SocialNetwork_Facebook.getUserId(user);
	        selectedFriend.name = SocialNetwork_Facebook.getName(user);
	        selectedFriend.firstName = SocialNetwork_Facebook.getFirstName(user);
	        selectedFriend.middleName = SocialNetwork_Facebook.getMiddleName(user);
	        selectedFriend.lastName = SocialNetwork_Facebook.getLastName(user);
	        selectedFriend.installed = SocialNetwork_Facebook.isInstalled(user);
	        
	        // Published before the photo, score and achievement calls. This is needed because the
	        // following lines read SocialNetwork_Facebook.selectedFriend rather than the local
	        // variable.
	        SocialNetwork_Facebook.selectedFriend = selectedFriend;
	        SocialNetwork_Facebook.friendsLoaded = true;
	        URL picture = SocialNetwork_Facebook.getPictureUrl(user);
	        
	        SocialNetwork_Facebook.cachePhoto(SocialNetwork_Facebook.getUserId(user), picture);
	        SocialNetwork_Facebook.selectedFriend.pictureUrl = picture;
	        
	        // The -1 is passed as the second argument to fetchUserScores.
	        SocialNetwork_Facebook.fetchUserScores(SocialNetwork_Facebook.selectedFriend.userId, -1);
	        SocialNetwork_Facebook.requestAchievements(SocialNetwork_Facebook.selectedFriend);
	        	      
		}
		
		response.getError();
	};
}
