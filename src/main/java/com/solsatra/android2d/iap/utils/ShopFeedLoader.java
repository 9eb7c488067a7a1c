/*
 * Fetches the shop XML feed over HTTP, checks the response, parses it with SAX into a catalog and
 * then post-processes the catalog held by BillingManager. The constructor builds the parser,
 * handler and request once; loadShopFeed sends the request, blocks until it finishes and branches
 * on its result code. In BillingManager's debug mode no parser or request is used and only the
 * existing catalog is post-processed.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.BillingManager;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Loader for the shop feed.
 */
public final class ShopFeedLoader {
    private SAXParserFactory saxParserFactory;
    private SAXParser saxParser;
    private XMLReader xmlReader;
    private XmlFeedHandler contentHandler;
    /**
     * Catalog from the last successful parse; left unchanged when parsing fails.
     */
    public CatalogData parsedOrders = null;
    private DeviceInfo dataStore;
    private IapRequest httpRequest;

    public ShopFeedLoader() {
        // Any exception here ends construction quietly, leaving the later fields null.
        try {
            if (!BillingManager.isDebugEnabled()) {
                saxParserFactory = SAXParserFactory.newInstance();
                // Set on the factory before newSAXParser, as factory features apply only to
                // parsers created afterwards; disableFeature skips features the parser does not
                // support.
                disableFeature("http://xml.org/sax/features/external-general-entities");
                disableFeature("http://xml.org/sax/features/external-parameter-entities");
                disableFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd");
                saxParser = saxParserFactory.newSAXParser();
                xmlReader = saxParser.getXMLReader();
            }

            contentHandler = new XmlFeedHandler();

            if (!BillingManager.isDebugEnabled()) {
                xmlReader.setContentHandler(contentHandler);
            }

            dataStore = new DeviceInfo();
            httpRequest = new IapRequest(dataStore, true,
                    AppContext.getString(R.string.k_GZipType));
        } catch (Exception exp) {
            // Ignore exceptions
            return;
        }

    }

    private void disableFeature(String feature) {
        try {
            saxParserFactory.setFeature(feature, false);
        } catch (Exception exp) {
            // Feature not supported by this parser
        }
    }

    /**
     * @return true, if call was successful
     */
    public final boolean loadShopFeed(String url) {
        long countPending;
        // A null, "0" or empty url falls back to the feed URL resource.
        if (url == null || url.equals("0") || url.equals("")) {
            url = AppContext.getString(R.string.k_FeedURLSHOP);
        }

        if (!BillingManager.isDebugEnabled()) {
            if (BillingManager.enabledFlag) {
                httpRequest.extraB = android.support.v4.a.d.w();
            }

            // Sends the request, then blocks the calling thread, polling checkPending every 50 ms
            // until it reports done.
            httpRequest.sendNetworkInfo(url);
            countPending = 0L;

            // wait for the request to finish
            while (!httpRequest.checkPending()) {
                try {
                    Thread.sleep(50L);
                } catch (Exception localException) {
                }
                if (System.currentTimeMillis() - countPending > 1500L) {
                    countPending = System.currentTimeMillis();
                }
            }
        }

        boolean final_ret_result0 = true;
        if (!BillingManager.isDebugEnabled()) {
            if (httpRequest.resultCode == 0) {
                // With enabledFlag set, a missing CRM key or a false result from the call given
                // the response, extraB, extraA and the key fails the load without parsing.
                if (BillingManager.enabledFlag) {
                    String key = BillingManager.getCrmKeyValue();
                    if (key == null) {
                        final_ret_result0 = false;
                    } else if (!android.support.v4.a.d.a(httpRequest.getResponse(),
                            httpRequest.extraB, httpRequest.extraA, key)) {
                        final_ret_result0 = false;
                    }

                }
                if (final_ret_result0) {
                    InputSource is = new InputSource(new ByteArrayInputStream(
                            httpRequest.getConnection().response.getBytes()));
                    // While a refund is pending the response is accepted without being parsed.
                    if (BillingManager.pendingRefund) {
                        return true;
                    }

                    try {
                        xmlReader.parse(is);
                        parsedOrders = contentHandler.catalog;
                    } catch (Exception exp) {
                        // Ignore
                    }

                    // Post-processing reads BillingManager's catalog rather than parsedOrders; an
                    // empty catalog counts as success.
                    CatalogData fi = BillingManager.getCatalog();
                    if (fi.items.isEmpty()) {
                        return true;
                    }

                    // Stored as "first;second" under a resource prefix plus the device key suffix.
                    String val_SaveOrderDisp = fi.orderDisplayFirst + ";" + fi.orderDisplaySecond;
                    IapPrefs.putSecurePref(
                            AppContext.getString(R.string.k_IAPSaveOrderDisplayPrefix)
                                    + DeviceInfo.getKeySuffix(), val_SaveOrderDisp);

                    fi.applyCurrencyNames(AppContext.getString(R.string.k_ItemCash).toLowerCase(),
                            AppContext.getString(R.string.k_ItemCoin).toLowerCase());
                    // With autoRetry set the result is that of AppContext.retry when a retry is
                    // allowed, otherwise false.
                    if (BillingManager.autoRetry) {
                        if (AppContext.canRetry()) {
                            boolean b = AppContext.retry();
                            return b;
                        }
                        final_ret_result0 = false;
                    }
                }
            } else if (httpRequest.resultCode == 304
                    || (BillingManager.pendingRefund && (httpRequest.resultCode == -2 || httpRequest.resultCode == -100))) {
                // A 304, or a -2 or -100 while a refund is pending, counts as success and clears
                // the pending refund; only the non-304 case also clears statusText.
                BillingManager.pendingRefund = false;
                if (httpRequest.resultCode != 304) {
                    BillingManager.statusText = "";
                }
                final_ret_result0 = true;
            } else {
                // Any other result code fails the load.
                final_ret_result0 = false;
            }
        } else {
            // Debug mode skips the network and only post-processes the current catalog, as in the
            // branch above.
            CatalogData fi = BillingManager.getCatalog();
            if (fi.items.isEmpty()) {
                return true;
            }

            fi.applyCurrencyNames(AppContext.getString(R.string.k_ItemCash).toLowerCase(),
                    AppContext.getString(R.string.k_ItemCoin).toLowerCase());
            if (BillingManager.autoRetry) {
                if (AppContext.canRetry()) {
                    boolean b = AppContext.retry();
                    return b;
                }
                final_ret_result0 = false;
            }
        }
        return final_ret_result0;
    }
}
