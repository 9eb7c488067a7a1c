/*
 * Builds a CatalogData from one SAX pass over the shop feed. Between callbacks it keeps the open
 * item, the open billing, and the table that text elements write into. That table is the catalog's
 * own at shop level and the billing's inside a billing, and it is put back at the billing's end
 * tag. Billings are added to their item and to the pending list at their end tag. An item is added
 * to the catalog at its own end tag, so it already holds all its billings.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billing.BillingBase;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the shop feed into a CatalogData. The feed is
 * <pre>
 * &lt;shop version status billing_type partner validation info note cash_order coin_order&gt;
 *   &lt;text name="tnc_title"&gt;...&lt;/text&gt;
 *   &lt;item id category index name sku amount detail direct_iap pref ids (other attributes)&gt;
 *     &lt;billing method="(a k_*Billing name)" url price currency formattedPrice ...&gt;
 *       &lt;text name="purchase_confirm"&gt;...&lt;/text&gt;
 *     &lt;/billing&gt;
 *   &lt;/item&gt;
 * &lt;/shop&gt;
 * </pre>
 * A billing attribute fills the billing's public field of that name, or else is one of its texts.
 * A billing of an unknown method is left out.
 */
public final class XmlFeedHandler extends DefaultHandler {
    /**
     * Replaced by startDocument, so it holds the last parsed document only.
     */
    public CatalogData catalog;
    private CatalogItem item;
    private BillingBase billing;
    private Hashtable<String, String> texts;
    private String textName;
    private final StringBuilder text = new StringBuilder();

    @Override
    public void startDocument() {
        catalog = new CatalogData();
        texts = catalog.texts;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // Cleared at every start tag, so a text element's value is only the characters after its
        // own start tag.
        text.setLength(0);
        if (name.equals("shop")) {
            catalog.catalogVersion = attributes.getValue("version");
            catalog.statusCode = AppContext.parseIntSafe(attributes.getValue("status"));
            catalog.billingType = AppContext.parseIntSafe(attributes.getValue("billing_type"));
            catalog.partnerId = attributes.getValue("partner");
            catalog.validationUrl = attributes.getValue("validation");
            catalog.infoText = attributes.getValue("info");
            catalog.noteText = attributes.getValue("note");
            catalog.orderDisplayFirst = attributes.getValue("cash_order");
            catalog.orderDisplaySecond = attributes.getValue("coin_order");
        } else if (name.equals("item")) {
            item = new CatalogItem();
            for (int i = 0; i < attributes.getLength(); i++) {
                // Every attribute is kept by qualified name, so attributes with no field of their
                // own can still be read through getAttribute.
                item.attributes.put(attributes.getQName(i), attributes.getValue(i));
            }
            item.id = item.getAttribute("id");
            item.name = item.getAttribute("name");
            item.sku = item.getAttribute("sku");
            item.packAmount = AppContext.toLong(item.getAttribute("amount"));
            item.detail = item.getAttribute("detail");
            item.directIapType = item.getAttribute("direct_iap");
            item.prefValue = item.getAttribute("pref");
            // idList is set only when an ids attribute is present; otherwise CatalogItem's own
            // value stays.
            if (item.getAttribute("ids") != null) {
                item.idList = item.getAttribute("ids");
            }
        } else if (name.equals("billing")) {
            billing = android.support.v4.a.d.b(attributes.getValue("method"));
            // When billing is null, the attribute loop is skipped and nested texts go to a
            // throwaway table. They therefore never reach the catalog, and the billing is not
            // added at its end tag.
            texts = billing == null ? new Hashtable<String, String>() : billing.texts;
            for (int i = 0; billing != null && i < attributes.getLength(); i++) {
                String key = attributes.getQName(i);
                String value = attributes.getValue(i);
                try {
                    // getField finds only public fields, inherited ones included. A missing field
                    // throws, and the pair is stored as a text instead.
                    Field field = billing.getClass().getField(key);
                    // An int field gets the parsed number, so "5" becomes 5. Any other field gets
                    // the String, so a long or boolean field makes set throw, and the pair lands
                    // in texts.
                    field.set(billing, field.getType() == int.class ? (Object) AppContext.parseIntSafe(value) : value);
                } catch (Exception e) {
                    texts.put(key, value);
                }
            }
        } else if (name.equals("text")) {
            textName = attributes.getValue("name");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        if (name.equals("text")) {
            texts.put(textName, text.toString());
        } else if (name.equals("billing")) {
            if (billing != null) {
                item.billingOptions.add(billing);
                catalog.pendingList.add(billing);
            }
            billing = null;
            // Restores the catalog's table, so shop-level text after this billing goes to the
            // catalog.
            texts = catalog.texts;
        } else if (name.equals("item")) {
            // The category is lowercased before the item is filed, so "Coins" and "coins" share a
            // category.
            catalog.add(item, item.getAttribute("category").toLowerCase(), AppContext.parseIntSafe(item.getAttribute("index")));
            item = null;
        }
    }
}
