/*
 * Runs the game's Facebook code against a local Graph that FacebookUser.start fills from
 * facebook.json, under MidpTestRunner. Each test resets the static state that outlives one
 * activity, then launches GloftTCMF. It presses the game's Facebook buttons with
 * FacebookUser.press, and answers the page shown with FacebookUser.answer. It then checks the
 * codes left in w's fields and the user and friends read through d and SocialNetwork_Facebook.
 * Every press and answer ends with FacebookUser.settle, so the results have arrived before the
 * asserts.
 */
package com.solsatra.android2d.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.a.d;
import android.support.v4.a.w;

import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.solsatra.android.GAND.GloftTCMF.cloud.GloftTCMF;

import javax.microedition.MidpTestRunner;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(MidpTestRunner.class)
@Config(qualifiers = "land")
public class FacebookTest {
    private ActivityController<GloftTCMF> game;

    @Before
    public void launch() throws Exception {
        // Statics survive from test to test, so the main screen and the active session are
        // cleared. The three result fields go back to -1, so a result that is never reported stays
        // -1 instead of showing an earlier test's value.
        GloftTCMF.mainScreen = null;
        Session.setActiveSession(null);
        w.sessionState = w.postResult = w.inviteResult = -1;
        // The Graph address is set before the activity is built, so queries the game makes at
        // launch already go to it.
        FacebookUser.start();
        game = Robolectric.buildActivity(GloftTCMF.class).setup();
    }

    /**
     * Signs in by pressing login and accepting the sign-in page with ok.
     */
    private void login() throws InterruptedException {
        FacebookUser.press("login", null);
        FacebookUser.answer(game, "ok");
    }

    /**
     * Polls for up to 50 settle rounds until the picture download lands. It then returns whatever
     * the user has, possibly null, so a missing picture fails an assertion instead of hanging.
     */
    private static Image picture(SelectedFriend user) throws InterruptedException {
        for (int i = 0; i < 50 && user.getPicture() == null; i++) {
            FacebookUser.settle();
        }
        return user.getPicture();
    }

    @Test
    public void loginAndLogoutReportTheSessionAndTheUserToTheGame() throws Exception {
        // Pressing alone only shows the sign-in page: sessionState is 0 and d.o() is false until
        // the answer ok moves it to 1.
        FacebookUser.press("login", null);
        assertEquals(0, w.sessionState);
        assertFalse(d.o());
        FacebookUser.answer(game, "ok");
        assertEquals(1, w.sessionState);
        assertTrue(d.o());
        assertNotNull(d.getPassword());
        assertEquals("100", d.q().getId());
        assertEquals("Ann Lee", d.q().getName());
        assertEquals(1200, d.q().score);
        assertEquals(1, d.q().achievements.length);
        assertEquals(50, picture(d.q()).getBitmap().getWidth());
        // After logout, sessionState is 3 and d.q() is left with an empty id.
        FacebookUser.press("logout", null);
        assertEquals(3, w.sessionState);
        assertFalse(d.o());
        assertEquals("", d.q().getId());
    }

    @Test
    public void friendsComeWithTheirInstalledFlagsScoresAndPictures() throws Exception {
        login();
        // Loads the installed friends (type 1) with scores on, then accepts the read-permission
        // page.
        FacebookUser.press("friends", null);
        FacebookUser.answer(game, "ok");
        assertTrue(SocialNetwork_Facebook.isFriendsReady());
        assertEquals(2, SocialNetwork_Facebook.getFriendCount());
        SelectedFriend ben = SocialNetwork_Facebook.getFriend(0);
        assertEquals("Ben Cruz", ben.getName());
        assertTrue(ben.installed);
        assertEquals(900, ben.score);
        assertEquals(50, picture(ben).getBitmap().getHeight());
        // Switching to invitable friends (type 2) replaces the list here right after the press,
        // without an answer: one friend, 103, not installed.
        FacebookUser.press("invitable", null);
        assertEquals(1, SocialNetwork_Facebook.getFriendCount());
        assertEquals("103", SocialNetwork_Facebook.getFriend(0).getId());
        assertFalse(SocialNetwork_Facebook.getFriend(0).installed);
        // A user outside the list: the picture's URL comes from the Graph's own address.
        SelectedFriend other = new SelectedFriend();
        other.userId = "102";
        assertNotNull(picture(other));
    }

    @Test
    public void anInviteAndAStoryAreAnswered() throws Exception {
        login();
        // Loading invitable friends first gives the invite recipients; with an empty list the
        // invite is created with null friends.
        FacebookUser.press("invitable", null);
        FacebookUser.answer(game, "ok");
        FacebookUser.press("invite", null);
        FacebookUser.answer(game, "ok");
        // 0 is the answer ok for both the invite and the story.
        assertEquals(0, w.inviteResult);
        FacebookUser.press("share", null);
        FacebookUser.answer(game, "ok");
        assertEquals(0, w.postResult);
    }

    @Test
    public void anAchievementIsPostedOnceThePublishPermissionIsGiven() throws Exception {
        login();
        // Publishing first asks for the publish permission: sessionState is 5 while that page is
        // shown, and the action is posted only after ok.
        FacebookUser.press("achievement", "https://example.org/achievements/first-victory");
        assertEquals(5, w.sessionState);
        FacebookUser.answer(game, "ok");
        assertEquals(0, w.postResult);
        // Fetching the achievements again takes the list from 1 to 2 entries, with the new one at
        // index 1.
        SocialNetwork_Facebook.requestAchievements(d.q());
        FacebookUser.settle();
        assertEquals(2, d.q().achievements.length);
        Achievement posted = d.q().achievements[1];
        assertEquals("9002 First victory https://example.org/achievements/first-victory", posted.id + " " + posted.title + " " + posted.url);
    }

    @Test
    public void aDialogResultWithoutAGestureIsReportedAsAnError() {
        // An empty result Bundle carries no completion gesture, so the post is reported as 2.
        new DialogCallback().onComplete(new FacebookDialog.PendingCall(), new Bundle());
        assertEquals(2, w.postResult);
    }

    @Test
    public void cancelledPagesAndErrorsAreReported() throws Exception {
        FacebookUser.press("login", null);
        // Backing out of the sign-in page gives 4 and leaves the session closed.
        FacebookUser.answer(game, "back");
        assertEquals(4, w.sessionState);
        assertFalse(d.o());
        login();
        FacebookUser.press("invite", null);
        FacebookUser.answer(game, "cancel");
        assertEquals("Request cancelled", w.inviteMessage);
        // The cancel above is checked through its message. inviteResult is reset to -1 so the 1
        // below comes from the back answer alone.
        w.inviteResult = -1;
        FacebookUser.press("invite", null);
        FacebookUser.answer(game, "back");
        assertEquals(1, w.inviteResult);
        FacebookUser.press("share", null);
        FacebookUser.answer(game, "cancel");
        assertEquals(1, w.postResult);
        // Inviting after logout and answering ok still reports 2.
        FacebookUser.press("logout", null);
        FacebookUser.press("invite", null);
        FacebookUser.answer(game, "ok");
        assertEquals(2, w.inviteResult);
    }
}
