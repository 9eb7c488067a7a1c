/*
 * Base class that owns a GraphLoader for user lists. initLoader creates the loader and attaches
 * its complete and error listeners, and it must run before startLoad. Otherwise startLoad does
 * nothing.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

abstract class UserLoaderBase<T extends GraphObject> 
{    
    protected GraphLoader<T> loader;
    
    public final void initLoader() 
    {    	        
        // A GraphLoader is always created with GraphUser.class, whatever T is.
        loader = new GraphLoader<T>(GraphUser.class);
        loader.completeListener = new LoaderCompleteAdapter(this);
        loader.errorListener = new LoaderNoOpCallback(this);
    }
    
    public final void startLoad(Request originalRequest)
    {
    	if(loader != null)
    	{
    		loader.originalRequest = originalRequest;
    		// The request is stored on the loader before loading starts. The false and 0L
    		// arguments are passed through unchanged.
    		loader.startLoading(originalRequest, false, 0L);
    	}
    }

    protected void onLoadFinished(GraphLoader<T> loader,
			FriendList<T> data)
	{
    	// The loaded data is not read here. A finished load only triggers
    	// SocialNetwork_Facebook.fetchScores.
    	SocialNetwork_Facebook.fetchScores();
	}
}
