package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billing.BillingBase;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The parsed shop feed: its items by category (lower case) and position, their game indices, the
 * billing methods offered, and the feed's texts and settings.
 */
public final class CatalogData {
    /** Category to (position to CatalogItem). */
    public final Hashtable<String, Hashtable<Integer, CatalogItem>> itemsByCategory = new Hashtable<>();
    /** "category_position" to the game's index of the item. */
    public final Hashtable<String, Integer> itemIndices = new Hashtable<>();
    public final Vector<CatalogItem> items = new Vector<>();
    /** Every billing method the feed offers this phone. */
    public final Vector<BillingBase> pendingList = new Vector<>();
    final Hashtable<String, String> texts = new Hashtable<>();
    public String catalogVersion;
    public int statusCode;
    public int billingType;
    public String validationUrl;
    public String infoText;
    public String noteText;
    public String partnerId;
    public String orderDisplayFirst;
    public String orderDisplaySecond;
    private String cashKey;
    private String coinKey;

    public Hashtable<Integer, CatalogItem> getItems(String category) {
        return itemsByCategory.get(category);
    }

    public String getText(String name) {
        return texts.get(name);
    }

    public boolean hasCategory(String category) {
        return itemsByCategory.containsKey(category.toLowerCase());
    }

    public int getCashIndex(int position) {
        return itemIndices.get(cashKey + "_" + position);
    }

    public int getCoinIndex(int position) {
        return itemIndices.get(coinKey + "_" + position);
    }

    /** The categories that hold the game's two currencies. */
    public void applyCurrencyNames(String cashCategory, String coinCategory) {
        cashKey = cashCategory;
        coinKey = coinCategory;
    }

    void add(CatalogItem item, String category, int index) {
        Hashtable<Integer, CatalogItem> list = itemsByCategory.get(category);
        if (list == null) {
            list = new Hashtable<>();
            itemsByCategory.put(category, list);
        }
        itemIndices.put(category + "_" + list.size(), index);
        list.put(list.size(), item);
        items.add(item);
    }
}
