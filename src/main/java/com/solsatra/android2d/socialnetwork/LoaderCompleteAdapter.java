/*
 * Passes a finished friend-list load on to its UserLoaderBase owner. It checks that the callback
 * came from the owner's current loader.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.FacebookException;

final class LoaderCompleteAdapter implements LoaderCompleteListener
{
	private UserLoaderBase owner;
	
	public LoaderCompleteAdapter(UserLoaderBase owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onLoadFinished(GraphLoader graphLoader, FriendList data)
	{
        // initLoader replaces owner.loader, so a callback from an earlier loader after
        // re-initialising throws instead of being passed on.
        if (graphLoader != owner.loader) 
        {
            throw new FacebookException("Received callback for unknown loader.");
        }
        owner.onLoadFinished(graphLoader, data);
	}
}
