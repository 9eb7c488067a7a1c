package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.json.JSONObject;

import portal.PortalServer;

/**
 * The buttons of the online part's screens (PvP, alliance, leaderboard, chat and inbox), pressed
 * as those screens would, another player's device that puts a profile on the
 * portal, and what the runner prints of the online part.
 */
public class PortalBench {
    /** The portal stand-in, with another player's base to fight. */
    public static void start() throws Exception {
        PortalServer.start();
        PortalServer.reset();
        Profile.reset();
        putProfile("anonymous:rival", rival());
    }

    /**
     * A player of another device: level 5, 2000 coins and food, influence 20 and no shield, with
     * the battle's base of the levels pack as their own, and two more trees (a base of 200 bytes or
     * less is not saved online).
     */
    static JSONObject rival() throws Exception {
        GLLib.openPack(GameEngine.packNames[0]);
        java.io.ByteArrayOutputStream base = new java.io.ByteArrayOutputStream();
        base.write(GLLib.getResourceData(GameEngine.BATTLE_LEVEL));
        GLLib.closePack();
        for (int[] tree : new int[][] {{200, 252, 216}, {201, 828, 552}}) {
            base.write(6);
            for (int value : new int[] {6, tree[0], tree[1], tree[2], 42, 0}) {
                base.write(value);
                base.write(value >> 8);
            }
        }
        JSONObject profile = new JSONObject().put("_inventory", "{\"cash\":0,\"coins\":2000,\"food\":2000}").put("level", "5").put("_name", "Rival")
                .put("_in", "20").put("_sh_b", "0").put("_sh_e", "0").put("_li", GLLib.encodeBytes(base.toByteArray())).put("_mld", "rival-device");
        for (String[] field : new String[][] {{"_so", "160"}, {"_so_m", "40"}, {"_bu", "120"}}) {
            profile.put(field[0], GLLib.encodeBytes(new byte[Integer.parseInt(field[1])]));
        }
        return profile;
    }

    /** Puts a profile for a credential on the portal, as that player's own device would (profile/init). */
    static void putProfile(String credential, JSONObject profile) throws Exception {
        String[] c = credential.split(":");
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PortalServer.PORT + "/index.php?__module=tcq&__controller=profile&__action=init&credential_type="
                + c[0] + "&credential_name=" + c[1] + "&access_token=other-device&force_init=yes").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("object=" + Base64.getEncoder().encodeToString(profile.toString().getBytes("UTF-8"))).getBytes("UTF-8"));
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("portal: " + connection.getResponseCode());
        }
    }

    /**
     * pvp looks for an opponent (the attack screen's button); alliance:NAME creates an alliance,
     * alliances lists them; score posts the player's influence and leaderboard reads the board of
     * the player's alliance; chat:TEXT says something in the global room and reads the room;
     * mail:TEXT sends the player a message, and inbox reads the player's messages.
     */
    public static void press(String button, String argument) {
        switch (button) {
            case "pvp":
                TournamentManager.findPvp(false);
                break;
            case "alliance":
                TournamentManager.postGroupRecord(argument, "open", null, null);
                break;
            case "alliances":
                TournamentManager.listGroup();
                break;
            case "score":
                TournamentManager.setState(8);
                break;
            case "leaderboard":
                TournamentManager.setState(10);
                break;
            case "chat":
                TournamentManager.sendRoomMessage(argument, true);
                TournamentManager.loadAllRoom();
                break;
            case "mail":
                TournamentManager.sendMessage(Profile.getUserCredential(), argument, "TAG_MAIL");
                break;
            default:
                TournamentManager.fetchRecords(Profile.getUserCredential());
        }
    }

    private static String list(String key, String... fields) {
        JsonObject[] items = TournamentManager.getCache(key);
        StringBuilder s = new StringBuilder(items == null ? "none" : items.length + ":");
        for (int i = 0; items != null && i < items.length; i++) {
            s.append(i == 0 ? " " : "; ");
            for (String field : fields) {
                s.append(field.equals(fields[0]) ? "" : " ").append(TournamentManager.decode(String.valueOf(items[i].get(field))));
            }
        }
        return s.toString();
    }

    /** The account, the portal, the profile's sync and the menu shown; the last opponent; the lists read; the chat; the inbox. */
    public static String report() {
        PlayerProfile profile = TournamentManager.localProfile;
        StringBuilder s = new StringBuilder("  online: " + (Profile.isLoggedIn() ? "logged in as " + Profile.getUserCredential() : "not logged in")
                + ", portal " + (GameEngine.onlineServices.portalReady ? "ready" : "not ready") + ", state " + GameEngine.stateStack[GameEngine.stateIndex]
                + ", sync step " + TournamentManager.loginStep + ", menu " + GameEngine.menu);
        try {
            s.append(", profile ").append(profile.isLoaded() ? TournamentManager.decode(profile.getString("_name")) + " level " + profile.getString("level") + " influence " + profile.getString("_in") : "not loaded");
        } catch (Exception e) {
            s.append(", profile without ").append(e.getMessage());
        }
        s.append("; player level ").append(GameEngine.playerLevel).append(" influence ").append(GameEngine.influence)
                .append(" coins ").append(GameEngine.coins).append(" food ").append(GameEngine.food);
        if (TournamentManager.playerCredential != null) {
            s.append("\n  pvp: opponent ").append(TournamentManager.playerCredential).append(" ").append(TournamentManager.playerName).append(" level ").append(TournamentManager.level)
                    .append(" influence ").append(TournamentManager.pvpInCount).append(", battle ").append(GameEngine.isMultiplayer() ? "on" : "off");
        }
        s.append("\n  alliance ").append(GameEngine.groupId).append("; alliances ").append(list(GamePortalManager.osirisListGroupTag, "name", "member_limit"))
                .append("; leaderboard ").append(list("TAG_GET_ALL", "display_name", "score", "level"));
        s.append("\n  chat: ").append(GameEngine.chatDisplay.trim().replace("\n", " / ")).append("; inbox (message, then 1 unread): ").append(GLLib.loadRecord("TC_MessageList") == null ? "empty" : new String(GLLib.loadRecord("TC_MessageList")));
        return s.toString();
    }
}
