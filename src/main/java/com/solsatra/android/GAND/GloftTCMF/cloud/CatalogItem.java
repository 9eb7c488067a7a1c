/*
 * Parses one catalog entry from a JsonObject. The item, quantity and replaced_quantity fields must
 * be present, category is an optional array of names, and each element of billing_methods becomes
 * a SlotPair holding its price and replaced-price product lists. CatalogItemList creates a fresh
 * instance for each element of its prices array and calls parse once on it. parse returns 0 on
 * success and -2147483646 when a required part is missing.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.util.Vector;

public final class CatalogItem {
    String itemName;
    /**
     * Category names in array order; parse appends to this vector without clearing it first.
     */
    private Vector categories = new Vector();
    private int categoryCount = 0;
    /**
     * The parsed billing methods, kept as SlotPair elements in items; parse clears the list before
     * refilling it when billing_methods is an array.
     */
    ObjectList billing = new ObjectList();

    public CatalogItem() {
    }

    /** Returns 0, or -2147483646 when the entry is incomplete. */
    public final int parse(JsonObject obj) {
        // Stays 0 unless a required field is missing; the missing-field checks below stop parsing
        // at the first absent field.
        int result = 0;
        Object item = obj.get("item");
        // A missing item ends parsing at once, so every other field keeps its previous value.
        if (item == null) {
            result = -2147483646;
        } else {
            this.itemName = (String) item;
            Object quantity = obj.get("quantity");
            if (quantity == null) {
                result = -2147483646;
            } else {
                // The exception from getInt for a non-integer quantity is swallowed, so only a
                // missing quantity makes the entry incomplete, not a value of the wrong type.
                try {
                    obj.getInt("quantity");
                } catch (Exception e) {
                }
                Object replacedQuantity = obj.get("replaced_quantity");
                if (replacedQuantity == null) {
                    result = -2147483646;
                } else {
                    try {
                        obj.getInt("replaced_quantity");
                    } catch (Exception e2) {
                    }
                    Object categoryObj = obj.get("category");
                    // category is optional; when it is absent or not an array, both categories and
                    // categoryCount are left as they were.
                    if (categoryObj != null && categoryObj.getClass().isArray()) {
                        Object[] categoriesObj = (Object[]) categoryObj;
                        int size = categoriesObj.length;
                        this.categoryCount = size;
                        for (int k = 0; k < size; k++) {
                            // Each element is cast to String, so a non-string category throws
                            // ClassCastException out of parse.
                            this.categories.addElement((String) categoriesObj[k]);
                        }
                    }
                    Object methods = obj.get("billing_methods");
                    // When billing_methods is absent, parse returns result (0) without checking
                    // billing. When it is present but not an array, billing is not refilled, so on
                    // a fresh item the emptiness check below returns the failure code.
                    if (methods != null) {
                        if (methods.getClass().isArray()) {
                            Object[] methodsObj = (Object[]) methods;
                            JsonObject[] methodsJson = new JsonObject[methodsObj.length];
                            for (int i = 0; i < methodsObj.length; i++) {
                                methodsJson[i] = (JsonObject) methodsObj[i];
                            }
                            ObjectList out = this.billing;
                            // Cleared before refilling so that a second parse does not keep
                            // methods from an earlier entry.
                            out.items.removeAllElements();
                            for (int j = 0; j < methodsJson.length; j++) {
                                SlotPair method = new SlotPair();
                                JsonObject methodJson = methodsJson[j];
                                // A missing type or name only triggers reset. The method is still
                                // given its prices afterwards and still appended.
                                if (methodJson.get("type") == null) {
                                    method.reset();
                                }
                                if (methodJson.get("name") == null) {
                                    method.reset();
                                }
                                // A missing price also triggers reset. A price value that is not
                                // an array leaves primaryBuffer unfilled.
                                Object prices = methodJson.get("price");
                                if (prices != null) {
                                    if (prices.getClass().isArray()) {
                                        Object[] pricesObj = (Object[]) prices;
                                        JsonObject[] pricesJson = new JsonObject[pricesObj.length];
                                        for (int k2 = 0; k2 < pricesObj.length; k2++) {
                                            pricesJson[k2] = (JsonObject) pricesObj[k2];
                                        }
                                        method.primaryBuffer.loadProducts(pricesJson);
                                    }
                                } else {
                                    method.reset();
                                }
                                // replaced_price is read only when price produced at least one
                                // product; otherwise secondaryBuffer keeps whatever SlotPair gave
                                // it.
                                if (method.primaryBuffer.items.size() > 0) {
                                    Object replacedPrices = methodJson.get("replaced_price");
                                    if (replacedPrices != null && replacedPrices.getClass().isArray()) {
                                        Object[] replacedPricesObj = (Object[]) replacedPrices;
                                        JsonObject[] replacedPricesJson = new JsonObject[replacedPricesObj.length];
                                        for (int l = 0; l < replacedPricesObj.length; l++) {
                                            replacedPricesJson[l] = (JsonObject) replacedPricesObj[l];
                                        }
                                        method.secondaryBuffer.loadProducts(replacedPricesJson);
                                    }
                                }
                                // Every array element is appended, even one with no prices, so for
                                // an array the check below fails only when billing_methods had no
                                // elements.
                                out.items.addElement(method);
                            }
                        }
                        if (this.billing.items.size() <= 0) {
                            return -2147483646;
                        }
                        return result;
                    }
                }
            }
        }
        return result;
    }
}
