package com.solsatra.android2d.socialnetwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.a.d;
import android.support.v4.a.w;

import com.facebook.StandInGraph;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import javax.microedition.lcdui.Image;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the Facebook user, and presses the game's Facebook buttons, for the tests and StartRunner.
 */
public final class FacebookUser {
    /** Gives the stand-in Graph the run's users (-Dfacebook=FILE, else the tests' facebook.json) and points the game's Graph queries at it. */
    public static void start() throws Exception {
        String file = System.getProperty("facebook");
        byte[] json = file != null ? Files.readAllBytes(Paths.get(file)) : FacebookUser.class.getResourceAsStream("/facebook.json").readAllBytes();
        SocialNetwork_Facebook.graphUrl = StandInGraph.start(new String(json, StandardCharsets.UTF_8));
    }

    /** A Facebook button of the game: login, logout, friends, invitable, invite, share, achievement (argument URL, as an Open Graph action). */
    public static void press(String button, String argument) throws InterruptedException {
        switch (button) {
            case "login":
                SocialNetwork_Facebook.login();
                break;
            case "logout":
                SocialNetwork_Facebook.logout();
                break;
            case "friends":
            case "invitable":
                SocialNetwork_Facebook.setLoadingFriendType(button.equals("friends") ? 1 : 2);
                SocialNetwork_Facebook.requestReadPermissions();
                SocialNetwork_Facebook.scoresEnabled = true;
                break;
            case "invite":
                SelectedFriend[] friends = new SelectedFriend[SocialNetwork_Facebook.getFriendCount()];
                for (int i = 0; i < friends.length; i++) {
                    friends[i] = SocialNetwork_Facebook.getFriend(i);
                }
                SocialNetwork_Facebook.createInviteFriendRequest(friends.length > 0 ? friends : null, null, "Come and build with me", "invite");
                break;
            case "share":
                SocialNetwork_Facebook.showFeedDialog("I built my first castle", "https://example.org/game", "Castle", "Level 2", "A new castle", null, null, null, null);
                break;
            case "achievement":
                SocialNetwork_Facebook.publishOpenGraphAction("games", "achieves", "achievement", argument);
                break;
            default:
                throw new IllegalArgumentException("unknown Facebook button " + button);
        }
        settle();
    }

    /** The user's answer to the Facebook page shown (the sign-in page or a dialog): ok, cancel (its Cancel button) or back. */
    public static void answer(ActivityController<? extends Activity> game, String how) throws InterruptedException {
        ShadowActivity activity = shadowOf(game.get());
        ShadowActivity.IntentForResult signIn = activity.getNextStartedActivityForResult();
        while (signIn != null && !signIn.intent.getComponent().getClassName().equals("com.facebook.LoginActivity")) {
            signIn = activity.getNextStartedActivityForResult();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (signIn != null) {
            // The sign-in page covers the game: it pauses, gets the result, and resumes.
            game.pause();
            activity.receiveResult(signIn.intent, how.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            game.resume();
        } else if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no Facebook page is shown");
        } else if (how.equals("back")) {
            dialog.cancel();
        } else {
            dialog.findViewById(how.equals("ok") ? android.R.id.button1 : android.R.id.button2).performClick();
        }
        settle();
    }

    /** Lets the Graph requests and picture downloads end and their results reach the game. */
    public static void settle() throws InterruptedException {
        for (int quiet = 0, i = 0; quiet < 5 && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            boolean requests = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !requests && SocialNetwork_Facebook.activeDownloads == 0 ? quiet + 1 : 0;
        }
    }

    /** What the game received: the session, post and invite results, the user and the friends with their pictures. */
    public static String report() throws InterruptedException {
        for (int i = -1; i < SocialNetwork_Facebook.getFriendCount(); i++) {
            (i < 0 ? d.q() : SocialNetwork_Facebook.getFriend(i)).getPicture();
        }
        settle();
        StringBuilder out = new StringBuilder("session ").append(w.sessionState).append(' ').append(w.sessionMessage)
                .append(", open ").append(d.o()).append(", post ").append(w.postResult).append(' ').append(w.postMessage)
                .append(", invite ").append(w.inviteResult).append(' ').append(w.inviteMessage).append(", user ").append(describe(d.q()))
                .append(", friends ").append(SocialNetwork_Facebook.getFriendCount());
        for (int i = 0; i < SocialNetwork_Facebook.getFriendCount(); i++) {
            out.append(i == 0 ? ": " : "; ").append(describe(SocialNetwork_Facebook.getFriend(i)));
        }
        return out.toString();
    }

    private static String describe(SelectedFriend user) {
        if (user.getId().isEmpty()) {
            return "none";
        }
        Image picture = user.getPicture();
        return user.getId() + " " + user.getName() + (user.installed ? " installed" : "") + (user.score >= 0 ? " score " + user.score : "")
                + (user.achievements != null ? " achievements " + user.achievements.length : "")
                + (picture == null ? " no picture" : " picture " + picture.getBitmap().getWidth() + "x" + picture.getBitmap().getHeight());
    }
}
