package com.solsatra.android.GAND.GloftTCMF.cloud;

import static com.solsatra.android.GAND.GloftTCMF.cloud.GameBench.frames;
import static com.solsatra.android.GAND.GloftTCMF.cloud.GameBench.tap;
import static com.solsatra.android.GAND.GloftTCMF.cloud.GameBench.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import javax.microedition.MidpTestRunner;

import portal.PortalServer;

/** Online play from the game's start, against the portal and online-services stand-ins. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "land")
public class OnlineTest {
    /**
     * The controller of the latest launch; each newProcess replaces it, and the ban test reads its
     * started intents and finishing state from it.
     */
    private ActivityController<GloftTCMF> game;

    @Before
    public void newPlayer() throws Exception {
        PortalServer.start();
        PortalServer.reset();
        Profile.reset();
        GameEngine.groupId = null;
        TournamentManager.resetPvpInfo();
        // The flag is private and static, so reflection sets it back; otherwise a ban seen in one
        // test would stay for the next.
        java.lang.reflect.Field banned = TournamentManager.class.getDeclaredField("bannedFlag");
        banned.setAccessible(true);
        banned.set(null, false);
        newProcess();
    }

    /** The game started anew (the records stay), up to its base and the end of the online sync. */
    private void newProcess() throws Exception {
        // The online services' library ends with the process, and the game's statics.
        TournamentManager.free();
        java.lang.reflect.Field groups = TournamentManager.class.getDeclaredField("osirisService");
        groups.setAccessible(true);
        groups.set(null, null);
        // Closing the menu and clearing onlineServices makes the wait below depend on the new
        // launch, not on the one before.
        GameEngine.closeMenu();
        GameEngine.onlineServices = null;
        game = GameBench.launch();
        GameBench.toBase();
        // The wait ends at state 0 with login step 1 and a loaded profile, or at menu 47 or 56,
        // the menus the conflict and ban tests expect instead of the end of the sync.
        until(() -> GameEngine.onlineServices != null && (GameEngine.stateStack[GameEngine.stateIndex] == 0 && TournamentManager.loginStep == 1
                && TournamentManager.localProfile.isLoaded() || GameEngine.menu == 47 || GameEngine.menu == 56));
    }

    private static String me() {
        return Profile.getUserCredential();
    }

    @Test
    public void theAccountLogsInAndItsProfileIsSynced() throws Exception {
        // The first start: a new account, whose new profile goes to the portal.
        assertTrue(Profile.isLoggedIn());
        until(() -> PortalServer.profiles.get(me()) != null);
        JSONObject first = PortalServer.profiles.get(me());
        assertNotNull("profile/init", first);
        // The first profile carries this device's id in _mld.
        assertEquals(Profile.getDeviceId(), first.getString("_mld"));
        // The next start logs in to the same account, loads the profile and saves this game in it.
        String account = me();
        // The coins are changed and saved locally before the restart, so the save on the next
        // start must carry 1234.
        GameEngine.coins = 1234;
        GameEngine.saveRecords(GameEngine.deviceName);
        // Clearing the calls limits the order check below to the second start.
        PortalServer.calls.clear();
        newProcess();
        assertEquals(account, me());
        until(() -> PortalServer.calls.contains("profile/save") && !TournamentManager.localProfile.saving);
        // The profile must be read before this game is saved over it.
        assertTrue(PortalServer.calls.indexOf("profile/get") < PortalServer.calls.indexOf("profile/save"));
        assertEquals(1234, new JSONObject(PortalServer.profiles.get(me()).getString("_inventory")).getInt("coins"));
        // _li holds the TC_LevelInfo record, encoded with GLLib.encodeBytes.
        assertEquals(GLLib.encodeBytes(GLLib.loadRecord("TC_LevelInfo")), PortalServer.profiles.get(me()).getString("_li"));
    }

    @Test
    public void aPvpOpponentIsFoughtAndTheResultSaved() throws Exception {
        PortalBench.putProfile("anonymous:rival", PortalBench.rival());
        // The coins and influence before the fight are kept to compare the gains.
        int coins = GameEngine.coins;
        int influence = GameEngine.influence;
        TournamentManager.findPvp(false);
        until(() -> GameEngine.isBattleMode() && GameEngine.isMultiplayer());
        assertEquals("anonymous:rival", TournamentManager.playerCredential);
        // Troops land on the rival's base, off its buildings, and take it.
        for (int i = 0; i < 20; i++) {
            // Twenty taps cover tile columns 0 and 1 of rows 1 to 5, since i % 2 and 1 + i % 5
            // give (0,1) for i 0 and (1,3) for i 7, each placed 10 pixels below the tile's point.
            tap(Unit.mapXFromScreen(Unit.tileToPixelX(i % 2, 1 + i % 5)), Unit.mapYFromScreen(Unit.tileToPixelY(i % 2, 1 + i % 5)) + 10);
        }
        until(() -> GameEngine.mapMode == GameEngine.RESULT || GameEngine.isOwnMap());
        // No busy units are left, which the test takes as the win.
        assertEquals("won", 0, Unit.busyCount);
        until(() -> GameEngine.isOwnMap() && PortalServer.calls.contains("pvp/endFight") && PortalServer.calls.contains("profile/save"));
        // The rival holds 2000 coins, and 30% of 2000 is 600.
        assertEquals("30% of the rival's coins", coins + 600, GameEngine.coins);
        until(() -> PortalServer.profiles.get(me()).optInt("_in") == influence + 4);
        JSONObject rival = PortalServer.profiles.get("anonymous:rival");
        // The rival's influence falls from 20 to 15, five lost, while this player gains 4.
        assertEquals(15, rival.getInt("_in"));
        // 2000 less the 600 taken leaves 1400.
        assertEquals(1400, new JSONObject(rival.getString("_inventory")).getInt("coins"));
        assertTrue("shielded from the fight on", rival.getLong("_sh_b") > 0);
        assertTrue(PortalServer.fights.get(0).getBoolean("ended"));
        assertEquals(20 - 5, PortalServer.leaderboard.get("anonymous:rival").getLong("score"));
        assertEquals(influence + 4, PortalServer.leaderboard.get(me()).getLong("score"));
    }

    @Test
    public void anAllianceIsCreatedAndListed() throws Exception {
        TournamentManager.postGroupRecord("Legion", "open", null, null);
        until(() -> GameEngine.groupId != null);
        TournamentManager.listGroup();
        until(() -> TournamentManager.getCache(GamePortalManager.osirisListGroupTag) != null);
        JsonObject[] groups = TournamentManager.getCache(GamePortalManager.osirisListGroupTag);
        // The portal was reset before the test, so the new alliance is the only one listed.
        assertEquals(1, groups.length);
        assertEquals("Legion", groups[0].getString("name"));
        assertEquals(GameEngine.groupId, groups[0].getString("id"));
    }

    @Test
    public void theAlliancesLeaderboardIsRead() throws Exception {
        // Influence is 7 when the alliance is made and 9 when state 8 posts the score, so the 9
        // read back shows the board holds the posted score.
        GameEngine.influence = 7;
        TournamentManager.postGroupRecord("Legion", "open", null, null);
        until(() -> GameEngine.groupId != null);
        GameEngine.influence = 9;
        TournamentManager.setState(8);
        until(() -> !GameEngine.isLoading());
        TournamentManager.setState(10);
        // Entering state 10 sets loading at once, before any answer.
        assertTrue(GameEngine.isLoading());
        until(() -> !GameEngine.isLoading());
        JsonObject[] entries = TournamentManager.getCache("TAG_GET_ALL");
        assertEquals(1, entries.length);
        assertEquals(me(), entries[0].getString("credential"));
        assertEquals(9, entries[0].getInt("score"));
        assertEquals(TournamentManager.getEncodedUserName(), entries[0].getString("display_name"));
        GameEngine.setLoading(true);
        // A reply that is not JSON must still clear the loading flag.
        GameEngine.onProfileResult(ResponseIds.LEADERBOARD_UPDATE, 200, "not json", null, "TAG_GET_ALL");
        assertFalse(GameEngine.isLoading());
    }

    @Test
    public void aChatMessageGoesToTheRoomAndComesBack() throws Exception {
        TournamentManager.sendRoomMessage("Hello all", true);
        TournamentManager.loadAllRoom();
        until(() -> GameEngine.chatDisplay.contains("Hello all"));
        // The newest message is in row 29, the last row; columns 0, 2 and 6 hold "0", the encoded
        // name and the text.
        String[] last = TournamentManager.globalChatTable[29];
        assertEquals("0", last[0]);
        assertEquals(TournamentManager.getEncodedUserName(), last[2]);
        assertEquals("Hello all", last[6]);
        assertTrue(GameEngine.chatDisplay.contains(GameEngine.userDisplayName + ": Hello all"));
        TournamentManager.sendRoomMessage("Time: 10:30", true);
        TournamentManager.loadAllRoom();
        until(() -> GameEngine.chatDisplay.contains("Time"));
        // Text with colons of its own must come back whole.
        assertEquals("Time: 10:30", TournamentManager.globalChatTable[29][6]);
    }

    @Test
    public void refusedAndFailedRequestsLeaveTheGameAsItWas() throws Exception {
        // No opponent (code 1105): no battle.
        TournamentManager.findPvp(false);
        until(() -> PortalServer.calls.contains("pvp/beginFightByLeIn"));
        // Frames, a pause, then more frames give the refusal time to arrive; the game must still
        // be on its own map with no opponent.
        frames(5);
        Thread.sleep(100);
        frames(5);
        assertTrue(GameEngine.isOwnMap());
        assertNull(TournamentManager.playerCredential);
        // A save on a profile another device changed since (code 602) is refused; the next save may go.
        JSONObject other = new JSONObject(PortalServer.profiles.get(me()).toString()).put("_mld", "other-device");
        PortalBench.putProfile(me(), other);
        TournamentManager.saveProfile();
        // saving is set as soon as the save is asked for.
        assertTrue(TournamentManager.localProfile.saving);
        until(() -> !TournamentManager.localProfile.saving);
        // The refused save leaves the other device's profile in place.
        assertEquals("other-device", PortalServer.profiles.get(me()).getString("_mld"));
        // An HTTP error (404: no portal at that address) ends the request the same way.
        String portal = GameEngine.onlineServices.baseUrl;
        // The extra path makes the portal answer 404; the address is put back afterwards.
        GameEngine.onlineServices.baseUrl = portal + "/nowhere";
        TournamentManager.saveProfile();
        until(() -> !TournamentManager.localProfile.saving);
        GameEngine.onlineServices.baseUrl = portal;
        // Reloading the profile first lets the next save go through, and _mld becomes this
        // device's again.
        TournamentManager.requestRestore();
        until(() -> TournamentManager.localProfile.isLoaded());
        TournamentManager.saveProfile();
        until(() -> !TournamentManager.localProfile.saving);
        assertEquals(Profile.getDeviceId(), PortalServer.profiles.get(me()).getString("_mld"));
    }

    /** Another device's game on the portal, a level 7 player with 1234 coins, for this account. */
    private static void otherDevicesGame() throws Exception {
        until(() -> PortalServer.profiles.get(me()) != null);
        // The copy keeps the account but takes level 7, 1234 coins and the rival's base from
        // PortalBench.rival().
        JSONObject other = new JSONObject(PortalServer.profiles.get(me()).toString()).put("_mld", "other-device").put("level", "7")
                .put("_inventory", "{\"cash\":50,\"coins\":1234,\"food\":800}").put("_li", PortalBench.rival().getString("_li"));
        PortalBench.putProfile(me(), other);
    }

    @Test
    public void anOnlineGameOfAnotherDeviceIsKeptOrTaken() throws Exception {
        otherDevicesGame();
        newProcess();
        assertEquals("menu 47: the online game against this one", 47, GameEngine.menu);
        // Button 13: this game stays, and becomes the online one.
        tap(100, 375);
        until(() -> GameEngine.menu == -1 && PortalServer.profiles.get(me()).optString("_mld").equals(Profile.getDeviceId()));
        // Keeping this game leaves level 1, the new player's level.
        assertEquals(1, GameEngine.playerLevel);
        otherDevicesGame();
        newProcess();
        assertEquals(47, GameEngine.menu);
        // Button 15: the online game replaces this one, base and all, and is this device's now.
        tap(460, 375);
        until(() -> GameEngine.menu == -1 && PortalServer.profiles.get(me()).optString("_mld").equals(Profile.getDeviceId()));
        assertEquals(7, GameEngine.playerLevel);
        assertEquals(1234, GameEngine.coins);
        assertTrue(GameEngine.isLevelLoaded() && GameEngine.isOwnMap());
        // A building of type 5 comes only from the rival's base taken over.
        assertNotNull("the online game's base (it has a cannon)", Unit.findOfType(5));
    }

    @Test
    public void aBannedAccountMayOnlyQuitOrSeeTheWebPage() throws Exception {
        until(() -> PortalServer.profiles.get(me()) != null);
        // The ban is set on the portal's profile, so the restart reads it.
        PortalBench.putProfile(me(), new JSONObject(PortalServer.profiles.get(me()).toString()).put("_banned_from_game", "1"));
        newProcess();
        assertEquals("menu 56", 56, GameEngine.menu);
        // Button 5: the web page, in the browser.
        tap(580, 240);
        Intent page = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("http://127.0.0.1:8948/redirect?game=GloftTCMF&ver=1.0.7&"));
        // Button 3: the game ends.
        tap(220, 240);
        assertTrue(game.get().isFinishing());
        // Quitting finishes the activity and logs the account out.
        assertFalse(Profile.isLoggedIn());
    }
}
