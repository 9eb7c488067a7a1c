package android.support.v4.a;

import com.solsatra.android.GAND.GloftTCMF.cloud.CachedScreen;
import com.solsatra.android2d.socialnetwork.SelectedFriend;

/**
 * Hands the Facebook layer's results to the game: the last session state, post result and invite
 * result, kept in these statics; H() makes the game's own kind of Facebook user.
 */
public final class w {
    /**
     * The last session state: 0 OPENING, 1 OPENED, 2 CLOSED_LOGIN_FAILED, 3 CLOSED, 4 CLOSE_DIALOG,
     * 5 REQUEST_PUBLISH_PERMISSION, 6 OPENED_TOKEN_UPDATED; -1 before any.
     */
    public static int sessionState = -1;
    public static String sessionMessage;
    /** The last post result: 0 posted, 1 cancelled, 2 error; -1 before any. */
    public static int postResult = -1;
    public static String postMessage;
    /** The last invite result: 0 sent, 1 cancelled, 2 network error, 3 sent to no friend; -1 before any. */
    public static int inviteResult = -1;
    public static String inviteMessage;

    public static void a(int state, String message) {
        sessionState = state;
        sessionMessage = message;
    }

    public static void b(int result, String message) {
        postResult = result;
        postMessage = message;
    }

    public static void c(int result, String message) {
        inviteResult = result;
        inviteMessage = message;
    }

    /** A Facebook user of the game's kind, which turns its picture into a texture. */
    public static SelectedFriend H() {
        return new CachedScreen();
    }
}
