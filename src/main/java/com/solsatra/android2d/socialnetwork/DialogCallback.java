/*
 * Forwards the result of the native Facebook dialog to SocialNetwork_Facebook.handlePostResult. On
 * success it passes a null error. On failure it passes the reported exception. Both cases include
 * the result bundle.
 */
package com.solsatra.android2d.socialnetwork;

import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Callback for when the native facebook UI is finished
 *
 */
final class DialogCallback implements FacebookDialog.Callback
{
	public DialogCallback()
	{
		;
	}
	
	@Override
	public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
	{
		SocialNetwork_Facebook.handlePostResult(null, data);
	}

	@Override
	public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
	{
		SocialNetwork_Facebook.handlePostResult(error, data);
	}
	
	
}
