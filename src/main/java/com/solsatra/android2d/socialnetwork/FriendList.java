/*
 * Keeps a Graph user and the SelectedFriend built from it at the same index in two lists that add
 * fills together, so get(i) describes graphObjects.get(i).
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.model.GraphObject;

import java.util.ArrayList;

/** The users of a Graph list, and the game's entries made from them, by index. */
final class FriendList<T extends GraphObject>
{
	final ArrayList<T> graphObjects = new ArrayList<T>();
	private final ArrayList<SelectedFriend> friends = new ArrayList<SelectedFriend>();
	
	void add(T user)
	{
		// Each field is copied from the user through SocialNetwork_Facebook's readers.
		SelectedFriend friend = android.support.v4.a.w.H();
		friend.userId = SocialNetwork_Facebook.getUserId(user);
		friend.name = SocialNetwork_Facebook.getName(user);
		friend.firstName = SocialNetwork_Facebook.getFirstName(user);
		friend.middleName = SocialNetwork_Facebook.getMiddleName(user);
		friend.lastName = SocialNetwork_Facebook.getLastName(user);
		friend.installed = SocialNetwork_Facebook.isInstalled(user);
		friend.pictureUrl = SocialNetwork_Facebook.getPictureUrl(user);
		// Both lists grow in the same call, which keeps their indices aligned.
		graphObjects.add(user);
		friends.add(friend);
	}
	
	SelectedFriend get(int index)
	{
		// An index outside the list throws IndexOutOfBoundsException.
		return friends.get(index);
	}
}
