/*
 * Runs one HttpClient request with the bundle TaskRunner passes in, then gives the result bundle
 * to the callback if one was supplied. It returns 0 once the callback has run.
 */
package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

public final class HttpTask extends BackgroundTask
{
	private HttpClient httpClient;
	private ResponseCallback mResponseCb = null;

	public HttpTask(HttpClient paramHttpClient, ResponseCallback chkResponse)
	{
		this.httpClient = paramHttpClient;
		this.mResponseCb = chkResponse;
	}

	@Override
	protected final Integer runInBackground(Bundle params)
	{
		// The returned bundle is the params object itself, rewritten with the response keys.
		Bundle resp = this.httpClient.sendRequest(params);
		if (this.mResponseCb != null)
		{
			ResponseCallback localResponseCallback = this.mResponseCb;
			localResponseCallback.onResponse(resp);
		}
		return new Integer(0);
	}
}
