/*
 * Interprets the outcome of the invite WebDialog. It passes a numeric code and message to
 * android.support.v4.a.w.c. A cancellation gives 1. A service error whose text contains the exact
 * response string checked below also gives 1. Any other error gives 2. Success gives 0 when a
 * request id is returned and 3 when none is returned.
 */
package com.solsatra.android2d.socialnetwork;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.widget.WebDialog;

final class InviteFriendsListener implements WebDialog.OnCompleteListener
{
	public InviteFriendsListener() 
	{
		;
	}

    @SuppressWarnings("unused")	
	@Override
    public void onComplete(Bundle values, FacebookException error) 
    {
        if (error != null) 
        {
            int connectionError = error.toString().indexOf("Too many recipients");
            
            if (error instanceof FacebookOperationCanceledException) 
            {
            	android.support.v4.a.w.c(1, "Request cancelled");
            } 
            else if(error instanceof FacebookServiceException
    		&& error.toString().indexOf("httpResponseCode: -1, facebookErrorCode: 4201, facebookErrorType: null, message: null") >=0)
            {
            	android.support.v4.a.w.c(1, "Request cancelled");
            }
            else 
            {
            	android.support.v4.a.w.c(2, "Network Error");
                
            }
        } 
        else 
        {
            // Without an error, the presence of the "request" value decides between code 0 and
            // code 3.
            String requestId = values.getString("request");
            if (requestId != null) 
            {
            	android.support.v4.a.w.c(0, "Request sent");
            }
            else
            {
            	android.support.v4.a.w.c(3, "Request sent no friend");

            }
        }
    }
}
