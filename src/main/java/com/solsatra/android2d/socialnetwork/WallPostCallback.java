package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

/**
 * Callback that will be used when the story is posted to the wall
 *
 */
final class WallPostCallback implements Request.Callback
{
	public WallPostCallback()
	{
		;
	}
	
	@Override
	public void onCompleted(Response response)
	{
        // A missing graph object is a failure even when no error is set.
        if (response.getGraphObject() == null || response.getError() != null)
    	{
            android.support.v4.a.w.b(2, "Error posting story");
        }
    	else
    	{
    	    android.support.v4.a.w.b(0, "Posted story");
    	}
	}
}
