package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * The cloud save's and the offline catalog's counterparts: the configs of the online services'
 * config service, customer care's restore message, and what the runner prints.
 */
public class CloudBench {
    static final String[] RECORDS = {"TC", "TC_LevelInfo", "TC_LevelInfoExtend", "TC_UserName"};
    /** The coins of this device's game before the last restore. */
    private static int coinsBefore = -1;

    /** The config service's configs: a cash pack in force until 2030, then gold that never expires. */
    public static void start() throws Exception {
        Profile.putConfig(config("2030-01-01 00:00:00Z", "cash_pack", "1.99"));
        Profile.putConfig(config("", "gold_pack", "4.99"));
    }

    /** A config: the item at the price (USD, by in-app purchase), with a promotion to the expiry. */
    static String config(String expiry, String item, String price) throws Exception {
        JSONObject method = new JSONObject().put("type", "iap").put("name", "default")
                .put("price", new org.json.JSONArray().put(new JSONObject().put("currency", "USD").put("price", price)));
        JSONObject prices = new JSONObject().put("item", item).put("quantity", 100).put("replaced_quantity", 80)
                .put("category", new org.json.JSONArray().put("cash")).put("billing_methods", new org.json.JSONArray().put(method));
        return new JSONObject().put("expiry", expiry).put("offline_store", new JSONObject().put("prices", new org.json.JSONArray().put(prices))
                .put("promotion", new JSONObject().put("end_date", expiry).put("description", "Sale"))).toString();
    }

    /** The name the game's records went to the cloud under, the last time it saved. */
    static String saveName() {
        int size = 0;
        for (String record : RECORDS) {
            size += GLLib.loadRecord(record).length;
        }
        return "Client_" + Profile.getAccountId() + "_" + GameEngine.deviceName + "_size_" + size;
    }

    /**
     * cloud: the game saves (to the cloud too); restore: this device's game loses its coins (saved
     * here only), then customer care sends the player a mandatory restore of the cloud's save, and
     * the game reads its inbox (as its inbox screen would).
     */
    public static void press(String button) throws Exception {
        if (button.equals("cloud")) {
            GameEngine.saveGame();
        } else {
            GameEngine.coins = coinsBefore = 0;
            GameEngine.saveRecords(GameEngine.deviceName);
            Profile.sendMessage(Profile.getUserCredential(), new JSONObject().put("type", "MandatoryRestoreSave").put("seshatSaveKey", saveName()).toString(), "restore", null);
            TournamentManager.fetchRecords(Profile.getUserCredential());
        }
    }

    /** The cloud save's last operation and its status, the package read back; the catalog and the configs stored. */
    public static String report() {
        StringBuilder s = new StringBuilder("  cloud: operation " + RmsStore.getOperation() + " status " + RmsStore.getStatus() + ", save " + saveName()
                + "; package TOC_CC_RMS read back:");
        if (RmsStore.openPackage("TOC_CC_RMS") == 0) {
            for (String record : RECORDS) {
                s.append(" ").append(record).append(" ").append(RmsStore.readNextData().length);
            }
            RmsStore.closePackage();
            s.append(" bytes");
        } else {
            s.append(" none");
        }
        s.append("; coins ").append(GameEngine.coins).append(coinsBefore < 0 ? "" : " (" + coinsBefore + " before the restore)");
        OfflineStore store = OfflineStore.getInstance();
        s.append("\n  catalog: ").append(ErrorReporter.getInstance().enabled ? "online config" : "default config").append(",");
        for (Object item : store.items.items) {
            CatalogItem entry = (CatalogItem) item;
            ProductList prices = ((SlotPair) entry.billing.items.elementAt(0)).primaryBuffer;
            s.append(" ").append(entry.itemName).append(" ").append(prices.getCurrency(0)).append(" ").append(prices.getPrice(0));
        }
        String[] stored = com.solsatra.android.wrapper.AppContext.getContext().getDir("rms", 0).list((dir, name) -> name.startsWith("config") || name.equals("filesConfig"));
        Arrays.sort(stored);
        return s.append(", promotion to ").append(store.promotion.endDate).append("; records ").append(String.join(", ", stored)).toString();
    }
}
