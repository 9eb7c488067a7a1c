/*
 * Interprets the outcome of the feed WebDialog. It passes a code and message to
 * android.support.v4.a.w.b: 0 when a post_id comes back, 1 for a close without a post id or an
 * explicit cancel, and 2 for any other error. On an explicit cancel,
 * ActivityHelper.onDialogCancelled is also called with the current activity before the code is
 * passed.
 */
package com.solsatra.android2d.socialnetwork;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;
import com.solsatra.android.wrapper.ActivityHelper;
import com.solsatra.android.wrapper.AppContext;

final class PostToWallListener implements WebDialog.OnCompleteListener
{
	public PostToWallListener() 
	{
		;
	}

	@Override
    public void onComplete(Bundle values, FacebookException error)
    {
        if(error == null) 
        {
			// web dialogs return post_id as the story id 
			String postID = values.getString("post_id");
			// When the dialog finishes with no error and no post_id, it is reported with the
			// cancel code 1.
			if (postID != null)
			{
				android.support.v4.a.w.b(0, "Posted story");
			}
			else
			{
				android.support.v4.a.w.b(1, "Publish cancelled");
	        }
	    } 
	    else if (error instanceof FacebookOperationCanceledException) 
	    {
	        // User clicked the cancel button
			ActivityHelper.onDialogCancelled(AppContext.getActivity());
	        android.support.v4.a.w.b(1, "Publish cancelled");
	    } 
	    else 
	    {
			android.support.v4.a.w.b(2, "Error posting story");
	    }
    }
}
