package com.solsatra.android2d.socialnetwork;

import com.solsatra.android.wrapper.AppContext;

import java.io.IOException;
import java.net.URL;

/**
 * Downloads the pictures waiting in SocialNetwork_Facebook's lists, one after the other, appends
 * each to the photo file and notes where it lies. The last download thread to end empties the
 * queue of ids asked for again meanwhile, so they can be asked for anew.
 */
final class PhotoDownloadTask implements Runnable
{
	@Override
	public void run()
	{
		while(true)
		{
			String id;
			URL url;
			
			synchronized(SocialNetwork_Facebook.lock)
			{
				if(SocialNetwork_Facebook.loadedPhotoIds.isEmpty())
				{
					if(--SocialNetwork_Facebook.activeDownloads == 0)
					{
						SocialNetwork_Facebook.queuedPhotoIds.clear();
					}
					return;
				}
				
				id = SocialNetwork_Facebook.loadedPhotoIds.remove(0);
				url = SocialNetwork_Facebook.loadedPhotoUrls.remove(0);
				SocialNetwork_Facebook.pendingPhotoIds.add(id);
				SocialNetwork_Facebook.pendingPhotoUrls.add(url);
			}
			
			byte[] picture = null;
			
			try
			{
				picture = AppContext.readBytes(url.openStream());
			}
			catch(Exception e)
			{
				// no picture: it stays uncached and is asked for again later
			}
			
			synchronized(SocialNetwork_Facebook.lock)
			{
				try
				{
					if(picture != null)
					{
						SocialNetwork_Facebook.photoOutputStream.write(picture);
						SocialNetwork_Facebook.photoOutputStream.flush();
						SocialNetwork_Facebook.putPhotoLocation(id, SocialNetwork_Facebook.photoFileLength, picture.length);
						SocialNetwork_Facebook.photoFileLength += picture.length;
					}
				}
				catch(IOException e)
				{
				}
				
				SocialNetwork_Facebook.pendingPhotoIds.remove(id);
				SocialNetwork_Facebook.pendingPhotoUrls.remove(url);
			}
		}
	}
}
