/*
 * Reads a currency and a price string from a JsonObject, returning 0 on success or -2147483646
 * when either is missing, the price does not parse, or it is negative.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class ProductPrice {
    double price = 0.0d;
    String currency = "";

    public final int readPrice(JsonObject json) {
        Object value = json.get("currency");
        if (value == null) {
            return -2147483646;
        }
        this.currency = (String) value;
        value = json.get("price");
        if (value == null) {
            return -2147483646;
        }
        try {
            this.price = Double.parseDouble((String) value);
        } catch (NumberFormatException e) {
            return -2147483646;
        }
        // A negative price such as "-1" is still stored as -1.0 before the error code is returned.
        return this.price < 0.0d ? -2147483646 : 0;
    }
}
