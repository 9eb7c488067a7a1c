/*
 * Finishes this activity right after creation when the launching intent has a true boolean extra
 * under the key built from _extraKeyBytes. It also finishes whenever it is paused, so it never
 * stays in the back stack.
 */
package com.solsatra.android.GAND.GloftTCMF;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityClearAllTasks extends Activity
{
	/**
	 * onCreate turns these bytes into the extra's key with the platform default charset.
	 */
	private byte _extraKeyBytes[] = { 0x45, 0x58, 0x49, 0x54 };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Extract flag from the intent
		Intent _intent = getIntent();
		// A missing extra defaults to false, so the activity then stays until its next pause.
		boolean _bFinishAllTasks = _intent.getBooleanExtra(new String(_extraKeyBytes), false);
		
		if(_bFinishAllTasks) {
			finish();
			onDestroy();
		}      
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		finish();
		onDestroy();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
}
