/*
 * Base class for work that TaskRunner runs off the UI thread. A non-null mContext must be an
 * Activity, and its UI thread then receives a ResultRunnable.
 */
package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.os.Bundle;

public abstract class BackgroundTask
{
	private boolean mInitialized = false;
	public Context mContext = null;

	public BackgroundTask()
	{
		this.mInitialized = false;
	}

	protected abstract Integer runInBackground(Bundle paramBundle);
}
