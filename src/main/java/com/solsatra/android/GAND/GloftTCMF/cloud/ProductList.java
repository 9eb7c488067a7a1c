/*
 * Holds one ProductPrice per JSON product, in input order, and answers currency and price lookups
 * by position.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.util.Vector;

public final class ProductList {
    Vector items = new Vector();

    public final int loadProducts(JsonObject[] products) {
        int i;
        // The previous list is cleared first; every entry is added even when readPrice fails,
        // keeping its defaults (0.0 and an empty currency) or a currency with no price, and the
        // method returns 0.
        this.items.removeAllElements();
        for (i = 0; i < products.length; i++) {
            ProductPrice productPrice = new ProductPrice();
            productPrice.readPrice(products[i]);
            this.items.addElement(productPrice);
        }
        return 0;
    }

    public final String getCurrency(int index) {
        // An index at or past the end gives null here and 0.0 in getPrice; a negative index makes
        // elementAt throw.
        if (index < this.items.size()) {
            return ((ProductPrice) this.items.elementAt(index)).currency;
        }
        return null;
    }

    public final double getPrice(int index) {
        if (index < this.items.size()) {
            return ((ProductPrice) this.items.elementAt(index)).price;
        }
        return 0.0d;
    }
}
