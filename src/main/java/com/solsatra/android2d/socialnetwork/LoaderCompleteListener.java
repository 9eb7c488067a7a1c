package com.solsatra.android2d.socialnetwork;

/** Told when a GraphLoader has loaded its list. */
interface LoaderCompleteListener
{
	void onLoadFinished(GraphLoader graphLoader, FriendList data);
}
