package com.solsatra.android2d.socialnetwork;

import com.facebook.Session;

/**
 * Task that clears the loaded user and requests the current user of the active session
 *
 */
final class SessionResetTask implements Runnable
{
	public SessionResetTask()
	{
		;
	}
	
	@Override
	public void run() 
	{
		// The old user is cleared before the new request, so stale data is not shown while it
		// loads.
		SocialNetwork_Facebook.friendsLoaded = false;
		SocialNetwork_Facebook.selectedFriend = null;
		
		SocialNetwork_Facebook.requestCurrentUser(Session.getActiveSession());
	}
}
