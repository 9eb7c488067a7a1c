/*
 * Prepares one photo, identified by imageKey, for display. It first calls clearPhotoCache and adds
 * the key to a short preload queue. Then, under the shared lock, it checks any cached disk copy by
 * loading it at the configured picture size. An unreadable copy is marked invalid by setting its
 * location to zero. Last, if a download URL is known for the key, it calls cachePhoto.
 */
package com.solsatra.android2d.socialnetwork;

import com.solsatra.android.wrapper.AppContext;

import java.io.InputStream;
import java.net.URL;

final class ImageLoadTask implements Runnable
{
	private String imageKey;

	public ImageLoadTask(String imageKey)
	{
		this.imageKey = imageKey;
	}
	
	@Override
	public void run()
	{
		SocialNetwork_Facebook.clearPhotoCache();
		
		// The queue grows only while it holds fewer than 2 keys, so it never holds more than 2
		// through this path. Keys arriving when it is full are not queued.
		if(SocialNetwork_Facebook.queuedPhotoIds.size() < 2)
    	{
    		//insert it in the preload cache
    		SocialNetwork_Facebook.queuedPhotoIds.add(imageKey);
    	}
		
		// The cache check, the test load and the invalidation run under
		// SocialNetwork_Facebook.lock. Other code synchronizing on the same lock therefore sees
		// them as one step.
		synchronized(SocialNetwork_Facebook.lock)
    	{
    		// load the image from disk, verifying that it is valid
    		if ((SocialNetwork_Facebook.photoOffsets.containsKey(imageKey)) && SocialNetwork_Facebook.photoLengths.get(imageKey).intValue() > 0)
    		{
    			boolean badImage = false;
    			InputStream ais = SocialNetwork_Facebook.getPhotoStream(imageKey);

    			if(ais == null)
    			{
    				badImage = true;
    			}
    			else
    			{
   					try 
   					{
	   					// The image is loaded only to prove that the stored bytes are usable. Any
	   					// exception marks the entry bad.
	   					javax.microedition.lcdui.Image testImg  = javax.microedition.lcdui.Image.a(ais, 
	  						SocialNetwork_Facebook.m_pictureWidth, SocialNetwork_Facebook.m_pictureHeight);
						ais.close();
						if (testImg.ase != null && !testImg.ase.isRecycled()) 
						{
							try 
							{																
								// The test image is released straight away. ase is set to null
								// even if recycle throws.
								testImg.ase.recycle();
								testImg.ase = null;								
							} 
							catch (Exception e2) 
							{
								if (AppContext.debugEnabled) {e2.printStackTrace();}
								testImg.ase = null;								
							}
						}	    					
   					} 
   					catch (Exception e) 
   					{ 						
   						badImage = true; 
   					}    				  				
    			}
    			// A null stream or a failed load sets offset and length to 0. The length check
    			// above then treats the entry as absent on later runs.
    			if (badImage)
    			{
    				// bad image, remove it from the cache by setting it's size to zero
    				SocialNetwork_Facebook.putPhotoLocation(imageKey, 0, 0);
    			}		    		
    		}
    	}
		
		URL downloadUrl = SocialNetwork_Facebook.getPhotoUrl(imageKey);
		if(downloadUrl != null)
		{
			SocialNetwork_Facebook.cachePhoto(imageKey, downloadUrl);
		}
	}
}
