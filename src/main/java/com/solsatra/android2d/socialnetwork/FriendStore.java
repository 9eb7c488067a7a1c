package com.solsatra.android2d.socialnetwork;

/** Made anew by SocialNetwork_Facebook's setup, with its friend list. */
final class FriendStore
{
}
