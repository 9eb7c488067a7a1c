package com.solsatra.android2d.socialnetwork;

import com.facebook.model.GraphUser;

/** Loads the signed-in user's friends into SocialNetwork_Facebook's list, then their scores. */
final class FriendsLoaderImpl extends UserLoaderBase<GraphUser>
{
	FriendsLoaderImpl(byte unused)
	{
	}
	
	@Override
	protected void onLoadFinished(GraphLoader<GraphUser> loader, FriendList<GraphUser> data)
	{
		SocialNetwork_Facebook.friendList = data;
		SocialNetwork_Facebook.friendsLoaded = true;
		SocialNetwork_Facebook.friendsReady = true;
		super.onLoadFinished(loader, data);
	}
}
