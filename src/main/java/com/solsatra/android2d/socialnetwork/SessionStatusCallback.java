/*
 * Maps Facebook session state changes to a numeric code and state name passed to
 * android.support.v4.a.w.a. The codes are 0 for OPENING, 1 for OPENED, 2 for login failure, 3 for
 * CLOSED, 4 for a dismissed dialog and 6 for a token update. For OPENED and OPENED_TOKEN_UPDATED,
 * an attached exception overrides the code: a cancel gives 4 and an authorization failure gives 2.
 * Failed and closed sessions have their token information cleared. Other states are ignored.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

/*package*/final class SessionStatusCallback implements Session.StatusCallback
{
	public SessionStatusCallback()
	{
		;
	}
	
    @Override
    public final void call(Session session, SessionState state, Exception exception) 
    {
    	switch (state) 
        {
        case OPENING:
        	android.support.v4.a.w.a(0, "OPENING");
        	// friendsReady is reset while a session opens. In this class it becomes true again
        	// only when a login is cancelled.
        	SocialNetwork_Facebook.friendsReady = false;
        	break;
        	
        case OPENED:
        	if(exception instanceof FacebookOperationCanceledException)
        	{
        		android.support.v4.a.w.a(4, "CLOSE_DIALOG");
        	}
        	else if(exception instanceof FacebookAuthorizationException)
        	{
        		android.support.v4.a.w.a(2, "CLOSED_LOGIN_FAILED");
        	}
        	else
        	{
            	android.support.v4.a.w.a(1, "OPENED");
        	}
        	// Runs for every OPENED callback, even when the code passed above reports a cancel or
        	// a login failure.
        	SocialNetwork_Facebook.refreshFriends();
        	break;

        case CLOSED_LOGIN_FAILED:
        	
        	if (exception instanceof FacebookOperationCanceledException) 
        	{
        		android.support.v4.a.w.a(4, "CLOSE_DIALOG");
        		// A cancelled login marks friends as ready, unlike other login failures, which
        		// leave the flag unchanged.
        		SocialNetwork_Facebook.friendsReady = true;
        	} 
        	else 
        	{
        		android.support.v4.a.w.a(2, "CLOSED_LOGIN_FAILED");
        	}
        	
        	// The session is checked for null because a failed login may arrive without one.
        	// Clearing the token means the next open starts a fresh login.
        	if(session != null)
        	{
        		session.closeAndClearTokenInformation();
        	}
        	break;
        	
        case CLOSED:
        	android.support.v4.a.w.a(3, "CLOSED");
        	
        	if(session != null)
        	{
        		session.closeAndClearTokenInformation();
        	}
        	
            break;
            
        case OPENED_TOKEN_UPDATED:
        	
        	if(exception instanceof FacebookOperationCanceledException)
        	{
        		android.support.v4.a.w.a(4, "CLOSE_DIALOG");
        	}
        	else if(exception instanceof FacebookAuthorizationException)
        	{
        		android.support.v4.a.w.a(2, "CLOSED_LOGIN_FAILED");
        	}
        	else
        	{
        		android.support.v4.a.w.a(6, "OPENED_TOKEN_UPDATED");
        	}
            // A token update leaves friend data untouched and does not call refreshFriends.
            break;
    		
    	default:
    		break;
        }
    }
	}
