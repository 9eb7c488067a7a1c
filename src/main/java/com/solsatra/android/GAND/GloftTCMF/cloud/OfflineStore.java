/*
 * Loads the offline store catalog from an encrypted buffer. init decrypts it with
 * ErrorReporter.cryptKey through decryptBuffer, which checks the decrypted data's length header
 * and checksum. It then parses the "offline_store" JSON object into a CatalogItemList and a
 * PromotionInfo. After a successful init, any further call returns an error code.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.io.UnsupportedEncodingException;

public final class OfflineStore {
    private static OfflineStore instance = null;
    private boolean initialized = false;
    CatalogItemList items = new CatalogItemList();
    PromotionInfo promotion = new PromotionInfo();

    // Decrypted layout: 4-byte payload length, payload, then a checksum of the length and payload.
    public final static byte[] decryptBuffer(byte[] data, String key) {
        byte[] result = null;
        byte[] decrypted;
        try {
            decrypted = GLLib.decrypt(data, key, true);
        } catch (Exception e) {
            return result;
        }
        int payloadLength = GLLib.readInt(decrypted, 0);
        // The payload must fit after the 4-byte header. For 100 decrypted bytes, the length may be
        // 0 to 96, and for a length of 60 the checksum gets 100-60-4 = 36 bytes.
        if (payloadLength < 0 || payloadLength > decrypted.length - 4) {
            return result;
        }
        byte[] checksumBytes = new byte[((decrypted.length - payloadLength) - 4)];
        GLLib.readBytes(decrypted, payloadLength + 4, checksumBytes);
        String checksum;
        try {
            checksum = new String(checksumBytes, "ISO-8859-1");
        } catch (Exception e) {
            return result;
        }
        // The length header is included, so the digest covers both the header and the payload.
        byte[] payload = new byte[(payloadLength + 4)];
        System.arraycopy(decrypted, 0, payload, 0, payload.length);
        GLLib.hashReset();
        try {
            GLLib.hashUpdate(new String(payload, "ISO-8859-1"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
        }
        if (!checksum.equals(GLLib.hashDigest())) {
            GLLib.debugPrint("The data was Tempered !");
        } else {
            result = new byte[payloadLength];
            GLLib.readBytes(payload, 4, result);
        }
        return result;
    }

    public final static OfflineStore getInstance() {
        if (instance == null) {
            instance = new OfflineStore();
        }
        return instance;
    }

    /**
     * Returns the item list's parse code. Only when it is 0 is the promotion reset to empty
     * strings and refilled. The description is read only when end_date is present.
     */
    public final int parseItems(JsonObject jsonObject) {
        int parse = this.items.parse(jsonObject);
        if (parse != 0) {
            GLLib.debugPrint("Offline Store failed to parse the items buffer.");
        } else {
            this.promotion.endDate = "";
            this.promotion.description = "";
            PromotionInfo promotionInfo = this.promotion;
            JsonObject promotionJson = (JsonObject) jsonObject.get("promotion");
            if (promotionJson != null) {
                String endDate = (String) promotionJson.get("end_date");
                if (endDate != null) {
                    promotionInfo.endDate = endDate;
                    String description = (String) promotionJson.get("description");
                    if (description != null) {
                        promotionInfo.description = description;
                    }
                }
            }
            if (parse != 0) {
                GLLib.debugPrint("Offline Store failed to parse the promotion buffer.");
            }
        }
        return parse;
    }

    /**
     * Returns -2147483645 if already initialized, -2147483641 if decryption fails, or else the
     * parse code. initialized is set only when that code is 0, so a failed call can be retried.
     */
    public final int init(byte[] data) {
        if (this.initialized) {
            GLLib.debugPrint("Offline Store is already initialized.");
            return -2147483645;
        }
        // Fresh objects are created before decrypting, so a failed attempt leaves both empty.
        this.items = new CatalogItemList();
        this.promotion = new PromotionInfo();
        byte[] decryptBuffer = decryptBuffer(data, ErrorReporter.cryptKey);
        if (decryptBuffer == null) {
            GLLib.debugPrint("Offline Store failed to decrypt buffer.");
            return -2147483641;
        }
        // new String(byte[]) decodes with the platform default charset.
        int parseItems = parseItems((JsonObject) new JsonObject(new String(decryptBuffer)).get("offline_store"));
        if (parseItems != 0) {
            GLLib.debugPrint("Offline Store failed to parse the buffer.");
        } else {
            this.initialized = true;
        }
        return parseItems;
    }
}
