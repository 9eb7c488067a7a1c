/*
 * Writes the photo cache index to disk and flushes the photo data stream. For each key in
 * photoOffsets with a positive length, it stores the offset and length in two SharedPreferences
 * files. It then commits both editors and flushes photoOutputStream. Finally it clears
 * cleanupStarted.
 */
package com.solsatra.android2d.socialnetwork;

import android.content.SharedPreferences;
import android.os.Looper;

import com.solsatra.android.wrapper.AppContext;

import java.util.Enumeration;

final class CacheFlushTask implements Runnable
{
	public CacheFlushTask()
	{
		;
	}
	
	@Override	
	public void run()		
	{
		Looper.prepare();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		// Only keys present in photoOffsets are saved. A key that has a length but no offset is
		// never written.
		Enumeration<String> keys = SocialNetwork_Facebook.photoOffsets.keys();
		SharedPreferences.Editor offsetEditor = 
				AppContext.getContext().getSharedPreferences("FileOfOffsets", 0).edit();
		SharedPreferences.Editor lengthEditor = 
				AppContext.getContext().getSharedPreferences("FileOfLengths", 0).edit();
		
		if(keys != null)
		{		
			while(keys.hasMoreElements())
			{
				String key = keys.nextElement();
				try
				{
					// Zero-length entries are skipped. A key with no entry in photoLengths throws
					// here, and the per-key catch simply skips that key.
					if(SocialNetwork_Facebook.photoLengths.get(key).intValue() > 0)
					{
						offsetEditor.putInt(key, SocialNetwork_Facebook.photoOffsets.get(key).intValue());
						lengthEditor.putInt(key, SocialNetwork_Facebook.photoLengths.get(key).intValue());
					}
				}
				catch(Exception e)
				{
					;
				}
			}
		}
		
		// The editors are committed once, after the loop, so all entries are written together.
		offsetEditor.commit();
		lengthEditor.commit();
		
		try {
			SocialNetwork_Facebook.photoOutputStream.flush();
		} catch (Exception e) {
			//silently ignore errors while flushing the photo data cache
		}
		// Cleared even when the flush failed.
		SocialNetwork_Facebook.cleanupStarted = false;
	}
}
