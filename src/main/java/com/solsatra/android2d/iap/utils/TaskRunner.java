/*
 * Calls a BackgroundTask's runInBackground with the stored bundle on whichever thread runs it. If
 * the task has a context, it then posts a ResultRunnable with the result to that Activity's UI
 * thread.
 */
package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.os.Bundle;

public final class TaskRunner implements Runnable
{
	private Bundle args;
	private BackgroundTask task;

	public TaskRunner(BackgroundTask paramBackgroundTask, Bundle arg)
	{
		this.task = paramBackgroundTask;
		this.args = arg;
	}

	@Override
	public final void run()
	{
		// Unboxing into an int throws NullPointerException if runInBackground returns null; the
		// value is boxed again for ResultRunnable.
		int localInteger = this.task.runInBackground(this.args);
		BackgroundTask localBackgroundTask = this.task;
		Integer val = localInteger;
		if (localBackgroundTask.mContext != null)
		{
			// mContext must be an Activity here; any other Context makes this cast throw
			// ClassCastException.
			Activity localContext = (Activity)localBackgroundTask.mContext;
			ResultRunnable localResultRunnable = new ResultRunnable(localBackgroundTask, val);
			localContext.runOnUiThread(localResultRunnable);
		}
	}
}
