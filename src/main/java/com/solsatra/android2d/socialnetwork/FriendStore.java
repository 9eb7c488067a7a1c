package com.solsatra.android2d.socialnetwork;

/** Kept by SocialNetwork_Facebook, which stores nothing in it. */
final class FriendStore
{
}
