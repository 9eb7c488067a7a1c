/*
 * Parses the prices array into CatalogItem objects, one per element and in order, and replaces any
 * previous list. It returns -2147483646 when prices is missing or getArray throws, and 0
 * otherwise.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.util.Vector;

public final class CatalogItemList {
    Vector items = new Vector();

    public CatalogItemList() {
    }

    public final int parse(JsonObject obj) {
        this.items.removeAllElements();
        Object arrayObject = obj.get("prices");
        if (arrayObject == null) {
            return -2147483646;
        }
        JsonObject[] objects = null;
        try {
            objects = obj.getArray("prices");
        } catch (Exception e) {
            return -2147483646;
        }
        for (int i = 0; i < objects.length; i++) {
            CatalogItem item = new CatalogItem();
            // Each item's own parse result is ignored, so an incomplete entry is still added to
            // the list.
            item.parse(objects[i]);
            this.items.addElement(item);
        }
        return 0;
    }
}
