/*
 * Runs one ProfileClient operation on a background thread. The operation is chosen by the static
 * ProfileClient.pendingOp, and its arguments are read from args starting at index 1. Operation 0
 * initializes the client: it records the profile id, builds a template profile whose keys and
 * value types later decide which fields filterFields and updateProfile let through, stores that
 * template encoded in remoteProfile, and loads the profile. Operations 1 to 6 call refreshProfile,
 * deleteProfileFields, deleteProfile, updateProfile, mergeProfile and setProfileField in that
 * order. The outcome goes to ProfileClient.result, and busy is cleared at the end so callers can
 * poll for completion.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

final class ProfileTask extends Thread {
    private Object[] args;
    private final ProfileClient owner;

    ProfileTask(ProfileClient pc, Object[] pendingResponse) {
        this.owner = pc;
        this.args = pendingResponse;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        // Stays 0 when operation 0 finds the client already initialized, so a repeated
        // initialization reports success without sending any request.
        int result = 0;
        switch (ProfileClient.pendingOp) {
            case 0:
                String profileId = (String) this.args[1];
                if (!this.owner.initialized) {
                    // Returns -21 when Profile reports that it is not available.
                    if (!Profile.isAvailable()) {
                        result = -21;
                    } else {
                        // Cleared first so that a failed first read leaves profileData empty
                        // rather than stale.
                        this.owner.profileData = "";
                        this.owner.profileId = profileId;
                        // Template profile whose fields decide which ones may be written later.
                        JsonObject remoteProfile = new JsonObject();
                        remoteProfile.put("credential", "gllive:myuser");
                        remoteProfile.put("created", "2012-01-10 13:37:17Z");
                        remoteProfile.put("modified", "2012-01-10 13:37:17Z");
                        remoteProfile.put("last_session", "2012-01-10 13:37:17Z");
                        remoteProfile.putInt("total_spent", 123);
                        remoteProfile.put("total_spent_currency", "eur");
                        remoteProfile.put("last_purchase", "2012-01-10 13:37:17Z");
                        remoteProfile.put("adid", "fsdfsfd");
                        remoteProfile.put("operation", "fasdfsdf");
                        JsonObject device = new JsonObject();
                        device.put("id", "id");
                        device.put("model", "Samsung_GT-I9000");
                        device.put("carrier", "WIFI Country Operation");
                        JsonObject[] validStores = {new JsonObject(), new JsonObject()};
                        validStores[0].put("name", "ios");
                        validStores[0].put("currency", "usd");
                        validStores[1].put("name", "creditcard");
                        validStores[1].put("currency", "pes");
                        device.put("valid_stores", validStores);
                        device.put("download_code", "12312313");
                        JsonObject[] devices = {device};
                        remoteProfile.put("devices", devices);
                        remoteProfile.putInt("level", 3);
                        remoteProfile.putInt("xp", 1000);
                        remoteProfile.putInt("total_playtime", 144);
                        remoteProfile.put("country", "ca");
                        remoteProfile.put("language", "fr");
                        JsonObject itemList = new JsonObject();
                        itemList.putInt("cash", 123);
                        itemList.putInt("coins", 123);
                        remoteProfile.put("inventory", itemList);
                        // Only the keys and value classes of this template matter; it is stored
                        // encoded and used only as the filter reference.
                        this.owner.remoteProfile = this.owner.encode(remoteProfile);
                        result = this.owner.refreshProfile();
                        // initialized becomes true only when the first read succeeds. Otherwise
                        // operations 2 to 6 keep returning -28, and operation 0 can be run again.
                        if (result == 0) {
                            this.owner.initialized = true;
                            OfflineConfigStore.markReady();
                        }
                    }
                }
                ProfileClient.result = result;
                break;
            case 1:
                ProfileClient.result = this.owner.refreshProfile();
                break;
            case 2:
                ProfileClient.result = this.owner.deleteProfileFields();
                break;
            case 3:
                ProfileClient.result = this.owner.deleteProfile();
                break;
            case 4:
                // Operations 4 to 6 expect a JsonObject at args[1] and a command id string at
                // args[2].
                ProfileClient.result = this.owner.updateProfile((JsonObject) this.args[1], (String) this.args[2]);
                break;
            case 5:
                ProfileClient.result = this.owner.mergeProfile((JsonObject) this.args[1], (String) this.args[2]);
                break;
            case 6:
                ProfileClient.result = this.owner.setProfileField((JsonObject) this.args[1], (String) this.args[2]);
                break;
        }
        // An unknown pendingOp matches no case and leaves ProfileClient.result untouched; busy is
        // still cleared here.
        ProfileClient.busy = false;
        GLLib.debugPrint("oss: thread ended");
    }
}
