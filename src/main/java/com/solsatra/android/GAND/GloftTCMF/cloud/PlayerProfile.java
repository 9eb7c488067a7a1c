/*
 * Keeps the player's profile as a JsonObject, with per-selector etags, and moves it to and from
 * the server through ProfileRequests under the single selector PROFILE_KEY. setEntry or storeEntry
 * with PROFILE_KEY replaces the whole profile from JSON text, and setEtag records etags.
 * getString, getInt and hasKey then read the stored profile. create builds default content and
 * sends it as an init request. saveProfile sends the current content with the stored etag, and the
 * saving flag allows only one save in flight.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class PlayerProfile {

    public static String LOAD_ACTION = "load_my_profile";
    public static String PROFILE_KEY = "myprofile";
    public static String SAVE_ACTION = "save_my_profile";
    /**
     * Created on first use by setEtag and cleared by reset. Reading it while null throws
     * NullPointerException, which uploadProfile and saveProfile catch and log as a missing etag.
     */
    private JsonObject etags = null;
    private JsonObject profileData = null;
    private ProfileRequests requests = null;
    public boolean saving = false;

    PlayerProfile(final ProfileRequests requests) {
        this.requests = null;
        this.requests = requests;
    }

    /**
     * With PROFILE_KEY, the value is parsed as the whole profile JSON and replaces profileData.
     * Any other key sets one string field and needs profileData to exist already, or a
     * NullPointerException is thrown.
     */
    public final void setEntry(final String key, final String value) {
        if (key.equals(PlayerProfile.PROFILE_KEY)) {
            profileData = new JsonObject(value);
            return;
        }
        profileData.setString(key, value);
    }

    public final void setEtag(final String key, final String value) {
        if (etags == null) {
            etags = new JsonObject();
        }
        etags.setString(key, value);
    }

    /**
     * Follows the same steps as setEntry: PROFILE_KEY replaces the whole profile, and any other
     * key sets one field.
     */
    public final void storeEntry(final String key, final String value) {
        if (key.equals(PlayerProfile.PROFILE_KEY)) {
            profileData = new JsonObject(value);
            return;
        }
        profileData.setString(key, value);
    }

    /**
     * Throws getString's Exception when the key is missing, and NumberFormatException when the
     * text is not a decimal int. For example, "12" gives 12, but "1.5" throws.
     */
    public final int getInt(final String key) throws Exception {
        return Integer.parseInt(getString(key));
    }

    public final void uploadProfile(final String callbackId) {
        // Only checks that an etag is present; the upload goes on either way.
        try {
            etags.getString(PlayerProfile.PROFILE_KEY);
        }
        catch (Exception ex) {
            final StringBuffer sb = new StringBuffer();
            GLLib.debugPrint(sb.append("Warning: etag not found for ").append(PlayerProfile.PROFILE_KEY).toString());
        }
        try {
            // forceInit is true here, so the init request carries force_init=yes. A send failure
            // is only printed.
            requests.initProfile(profileData, true, PlayerProfile.PROFILE_KEY, callbackId);
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    public final void loadFromServer(final String callbackId) {
        // Clearing first means isLoaded returns false and the old etags are gone until new data is
        // set.
        this.reset();
        GLLib.debugPrint(new StringBuffer().append("Load selector from server: ").append(PlayerProfile.PROFILE_KEY).toString());
        try {
            requests.getProfileForSession(PlayerProfile.PROFILE_KEY, PlayerProfile.LOAD_ACTION, callbackId);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false when profileData is null, when get returns null, or when get throws. Any
     * exception is printed, not passed on.
     */
    public final boolean hasKey(final String key) {
        boolean b = false;
        if (null != profileData) {
            try {
                if (null != profileData.get(key)) {
                    b = true;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return b;
    }

    public final String getString(final String key) throws Exception {
        if (!this.hasKey(key)) {
            throw new Exception(new StringBuffer().append("cTCQProfile<").append(key).append("> did not inited").toString());
        }
        // For PROFILE_KEY, returns the whole profile serialized by toString rather than a single
        // field.
        if (key.equals(PlayerProfile.PROFILE_KEY)) {
            return profileData.toString();
        }
        return profileData.getString(key);
    }

    public final void saveProfile(final String callbackId) throws Exception {
        // Allows one save at a time. saving is set below and cleared here only when the send
        // fails, so the reply handler has to reset it or every later call throws.
        if (saving) {
            throw new Exception("please wait the last save return");
        }
        saving = true;
        String etag = "";
        try {
            // When etags is null or lacks the key, the warning is logged and an empty etag is
            // sent.
            etag = etags.getString(PlayerProfile.PROFILE_KEY);
        }
        catch (Exception ex) {
            final StringBuffer sb = new StringBuffer();
            GLLib.debugPrint(sb.append("Warning: etag not found for ").append(PlayerProfile.PROFILE_KEY).toString());
        }
        try {
            new StringBuffer("================save myprofile to server by sql===================================").append(profileData.toString());
            // A send failure is only printed, and saving is cleared since no reply will come.
            requests.saveProfile(PlayerProfile.PROFILE_KEY, profileData.toString(), etag, PlayerProfile.SAVE_ACTION, callbackId);
        }
        catch (Exception ex2) {
            saving = false;
            ex2.printStackTrace();
        }
    }

    /** Makes the profile that a new player starts with and sends it to the server. */
    public final void create(final String callbackId) {
        createDefaultProfile();
        uploadProfile(callbackId);
    }

    /**
     * Replaces profileData with starting values: 500 each of cash, coins and food under
     * _inventory, level 1 and xp 0. Many fields hold zero-filled byte arrays of fixed lengths,
     * stored as GLLib.encodeBytes text.
     */
    public final void createDefaultProfile() {
        profileData = new JsonObject();
        final JsonObject inventory = new JsonObject();
        inventory.setInt("cash", 500);
        inventory.setInt("coins", 500);
        inventory.setInt("food", 500);
        profileData.setObject("_inventory", inventory);
        profileData.setString("_ru", GLLib.encodeBytes(new byte[16]));
        profileData.setString("_ba", GLLib.encodeBytes(new byte[704]));
        final long now = GameEngine.currentTimeSeconds();
        profileData.setString("_sh_b", new StringBuffer().append(now).toString());
        // _sh_e is 172800 seconds after _sh_b, both as decimal text. For example, now = 1000 gives
        // _sh_b "1000" and _sh_e "173800".
        profileData.setString("_sh_e", new StringBuffer().append(172800L + now).toString());
        profileData.setInt("_ts", 0);
        profileData.setString("_so", GLLib.encodeBytes(new byte[160]));
        profileData.setString("_so_m", GLLib.encodeBytes(new byte[40]));
        profileData.setString("_ar_s", "0");
        profileData.setInt("_ar_t", 0);
        profileData.setInt("_ar_pt", 0);
        profileData.setInt("_wo", 1);
        profileData.setString("_po", GLLib.encodeBytes(new byte[6]));
        // _ca holds 49 bytes: 4 at index 0 and 5 at every other index.
        final byte[] buf = new byte[49];
        for (int i = 0; i < 49; i++) {
            if (i == 0) {
                buf[i] = 4;
            }
            else {
                buf[i] = 5;
            }
        }
        profileData.setString("_ca", GLLib.encodeBytes(buf));
        profileData.setInt("level", 1);
        profileData.setInt("xp", 0);
        String name = "Caesar";
        // This is always true, so the name becomes "Caesar" plus GLLib.random(0, 100),
        // e.g. "Caesar42".
        if ("Caesar".equals("Caesar")) {
            name = new StringBuffer().append("Caesar").append(GLLib.random(0, 100)).toString();
        }
        profileData.setString("_name", name);
        profileData.setString("_bu", GLLib.encodeBytes(new byte[120]));
        profileData.setInt("_fb_s", 0);
        // The pack is opened before readPackData(0) and closed after it, so _li holds the encoded
        // bytes read from the first named pack.
        GameEngine.openPack(GameEngine.packNames[0]);
        profileData.setString("_li", GLLib.encodeBytes(GLLib.readPackData(0)));
        GameEngine.closePack();
        profileData.setString("_lit", GLLib.encodeBytes(new byte[4]));
        profileData.setInt("_ch_l", 1);
        profileData.setInt("_in", 0);
        profileData.setString("_on_s", "yes");
        profileData.setInt("_ver", 3);
        profileData.setString("_ac", GLLib.encodeBytes(new byte[152]));
        profileData.setString("_at", "0");
        profileData.setString("_mld", Profile.getMldValue());
        profileData.setInt("language", 0);
        profileData.setString("_wr_t", "0");
        profileData.setString("_b_id", "0");
        profileData.setString("_ibc", "0");
        profileData.setString("_scdt", GLLib.encodeBytes(new byte[12]));
        profileData.setString("_frad", GLLib.encodeBytes(new byte[40]));
        profileData.setInt("_lst", 0);
        profileData.setInt("_lc", 0);
    }

    /**
     * After this, setEntry with any key other than PROFILE_KEY, uploadProfile and saveProfile all
     * need a new profile to be set first.
     */
    public final void reset() {
        profileData = null;
        etags = null;
    }

    public final boolean isLoaded() {
        return null != profileData;
    }
}
