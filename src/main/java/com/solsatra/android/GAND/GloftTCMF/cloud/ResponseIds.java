package com.solsatra.android.GAND.GloftTCMF.cloud;

/**
 * What a reply of the online services is about, as TournamentManager.handleResponseError tells
 * them apart: the Profile library reports its operations with these, and GameEngine gives the
 * game portal's replies the one of their kind.
 */
public final class ResponseIds
{
    public static final int LOGIN = 1;
    public static final int LOGIN_REFRESH = 2;
    public static final int LOGIN_TOKEN = 3;
    public static final int AUTHORIZE = 4;
    public static final int ACCOUNT_CHECK = 5;
    public static final int SHOW_MY_GROUP = 6;
    public static final int GROUP_FORUM = 7;
    public static final int ROOM_MESSAGES = 8;
    public static final int LEADERBOARD_UPDATE = 9;
    public static final int GROUP_INFO = 10;
    public static final int GROUP_MEMBERS = 11;
    public static final int FRIEND_LIST = 12;
    public static final int FACEBOOK_LINK = 13;
    /** The messages of the player's inbox (fetchMessages). */
    public static final int MESSAGES = 14;
    /** A value of the player's storage kept or read (postStorage, getStorage). */
    public static final int STORAGE = 15;
}
