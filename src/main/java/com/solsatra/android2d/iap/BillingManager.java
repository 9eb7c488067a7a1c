/*
 * Keeps the whole in-app purchase state in one eagerly built static instance and exposes it
 * through static calls. initialize decrypts a bundled key file into configJson, reads locale and
 * identity values, and makes sure a payment key is stored in secure prefs. startTransaction either
 * reuses a loaded catalog or starts a BillingCheckRunnable thread to load one. markComplete later
 * sets state 10. purchaseItem either posts confirmation dialogs or calls beginBilling, which sets
 * purchaseLocked and starts an ItemSelectRunnable thread. The caller polls processState, which
 * ends states 3 and 7 by returning to 0, unlocking and clearing purchase prefs. Most item getters
 * look up catalogData.parsedOrders.getItems(lower-cased category).get(index) and turn any
 * exception into a fixed fallback value.
 */
package com.solsatra.android2d.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.billing.BillingBase;
import com.solsatra.android2d.iap.sms.SmsPurchase;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.BackgroundTask;
import com.solsatra.android2d.iap.utils.CatalogData;
import com.solsatra.android2d.iap.utils.CatalogItem;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.HttpClient;
import com.solsatra.android2d.iap.utils.HttpTask;
import com.solsatra.android2d.iap.utils.IapPrefs;
import com.solsatra.android2d.iap.utils.IapRequest;
import com.solsatra.android2d.iap.utils.ShopFeedLoader;
import com.solsatra.android2d.iap.utils.TaskRunner;
import com.solsatra.android2d.iap.utils.TeaCipher;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public final class BillingManager implements IapConstants {
    private static javax.microedition.c.f callback = null;
    private static String pendingText = null;
    /**
     * Built when the class loads; the private constructor means every static call below reads and
     * writes this one object.
     */
    static final BillingManager instance = new BillingManager();
    private static String version = "IAP.Version: 1.2.0";

    ShopFeedLoader catalogData;
    Activity activity;
    javax.microedition.lcdui.o displayable;
    private boolean enabled = true;
    private String userKey = "";
    /**
     * Numeric purchase state. setResult writes it in most places, but processState also sets it
     * back to 0 directly after 3, 7 or 11. The state returned by processState is the value before
     * that reset.
     */
    int state = 0;
    private String deviceKey = "";
    /**
     * -1 means "not chosen in memory"; getSelectedIndex then reloads it from prefs through
     * IapPrefs.getRetryCount.
     */
    int selectedIndex = -1;
    /**
     * An empty string means "not chosen in memory"; getSelectedItem then reloads it from secure
     * prefs.
     */
    String selectedItem = "";
    private String paymentKey = "";
    private int errorCode = 0;
    private boolean initialized = false;
    String dynamicFeedUrl = "";
    private boolean flagD = false;
    private boolean flagE = false;
    private boolean flagF = false;
    String language = "";
    private String locale = "";
    private boolean smsPending = false;
    private boolean walletPending = false;
    public static String sessionKey = null;
    public static boolean hasLimit = false;
    public static String extraInfo = null;
    public static boolean autoRetry = false;
    public static boolean forceConfirm = false;
    /**
     * True once a catalog load has finished (markComplete). startTransaction, reset and
     * setLanguage branch on it. setLanguage and getRemainingCooldown clear it, so the next
     * startTransaction reloads the catalog.
     */
    private static boolean completed = false;
    /**
     * While true, beginBilling ignores new purchases. It is cleared by setResult(2 or 10), by
     * processState on state 3 or 7, and by resetPayment.
     */
    private static boolean purchaseLocked = false;
    public static boolean receiverPaused = false;
    public static boolean receiverUnregistered = false;
    /**
     * With cooldownStart at 0 this start value makes getRemainingCooldown return -elapsedRealtime,
     * which is never positive, so no cooldown is active until both fields are set.
     */
    static long cooldownBase = -2000L;
    static long cooldownStart = 0L;
    private static long cooldownLeft = 0L;
    public static boolean showConfirm = false;
    public static boolean showLegalLink = false;
    public static boolean showSplash = false;
    private static int sdkLevel = 0;
    private static boolean autoStart = false;
    public static boolean autoStarted = false;
    static boolean debugMode = false;
    public static long transactionTime = 0L;
    public static boolean pendingRefund = false;
    public static String statusText = "";
    private static String lastError = "";
    public static String billingContentType = "application/com.solsatra.ecomm.android.iap-v1.1+plain";
    public static String htmlContentType = "text/html";
    public static boolean enabledFlag = true;
    private static boolean betaMode = false;
    private static int pendingCount = 0;
    private static String unusedString = null;
    /**
     * fetchHkUrl only contacts the server while this list is empty.
     */
    public static ArrayList<String> hkEntries = new ArrayList<>();
    public static String smsMessage = null;
    public static boolean alertShowing = false;
    /**
     * Filled only by initialize. Until then getConfig hits a null here, catches the exception and
     * returns null.
     */
    private static JSONObject configJson;

    private BillingManager() {
    }

    public static String getEmptyString() {
        return "";
    }

    public static String getNullValue() {
        return null;
    }

    public static int getNoneValue() {
        return 0;
    }

    public static boolean isDisabled() {
        return false;
    }

    public static boolean isDebugEnabled() {
        return debugMode;
    }

    /**
     * Blocks the calling thread, polling every 20 ms until parseServiceKeys returns true. The loop
     * has no other exit, so it must run off the UI thread. Every exception is swallowed.
     */
    static void fetchHkUrl() {
        try {
            getConfig(AppContext.getKeyString(R.string.k_SaltKey));
            if (hkEntries.isEmpty()) {
                IapRequest request = new IapRequest(new DeviceInfo(), true);
                request.sendEmptyRequest(AppContext.getKeyString(R.string.k_HKURL));

                while (!request.parseServiceKeys()) {
                    try {
                        Thread.sleep(20L);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns null when no catalog is parsed, on an unknown textType, or on any exception. Type 0
     * is the terms title, where Arabic first tries the shop variant. Type 5 is the legal text.
     * Types 1 to 3 are texts from a billing entry.
     */
    public static String getDialogText(int index, String category, int textType) {
        String text;
        try {
            CatalogData catalog = instance.catalogData.parsedOrders;
            if (catalog == null) {
                text = null;
            } else if (textType == 0) {
                if (!instance.language.equalsIgnoreCase("ar")) {
                    text = catalog.getText("tnc_title");
                } else {
                    text = catalog.getText("tnc_title_shop");
                    if (text == null || text.equals("")) {
                        text = catalog.getText("tnc_title");
                    }
                }
            } else if (textType == 5) {
                text = catalog.getText("legal");
            } else {
                // Types 1 to 3 read the billing of the category's first item (get(0)). An empty
                // category throws here, and the catch returns null.
                BillingBase billing = ((CatalogItem) catalog.getItems(category.toLowerCase()).get(0)).getBilling();
                if (billing == null) {
                    text = null;
                } else if (textType == 1) {
                    text = billing.getText("purchase_confirm");
                } else if (textType == 2) {
                    text = billing.getText("ok");
                } else if (textType == 3) {
                    text = billing.getText("later");
                } else {
                    text = null;
                }
            }
        } catch (Exception e) {
            text = null;
        }

        return text;
    }

    public static void initialize(Activity context, boolean optionD, String session, boolean optionE, boolean optionF, int spareValue, boolean limit, String extra, boolean retry, boolean confirm, boolean confirmDialog, boolean spareFlag, int level, boolean debug, boolean legalLink,
                                  boolean splash, boolean extraFlag, boolean autoStartSession, javax.microedition.c.f midlet, boolean lastFlag) {
        // Above API 22 the level is forced to 2, whatever the caller passed.
        sdkLevel = level;
        if (Build.VERSION.SDK_INT > 22) {
            sdkLevel = 2;
        }

        // Stores the context first so that AppContext.getContext, the key reads and the prefs
        // calls below have a context to work with.
        AppContext.setContext(context);
        instance.activity = (Activity) AppContext.getContext();
        instance.flagD = optionD;
        instance.flagE = optionE;
        instance.flagF = optionF;
        callback = midlet;

        // Decrypt the bundled key file, then each of its values, into configJson
        try {
            configJson = new JSONObject();
            String keysData = new String(AppContext.readFile(AppContext.getKeyString(R.string.k_IAPKeysFile), true));
            // The outer JSON is decrypted with key part 2 derived from the product id, and each
            // value below with part 1. If any step throws, configJson keeps only the entries
            // decrypted so far.
            JSONObject keys = new JSONObject(TeaCipher.decryptHex(keysData, AppContext.getKeyPart(AppContext.getJadValue(AppContext.getKeyString(R.string.k_getJADGameProductId)), 2)));
            Iterator iterator = keys.keys();

            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String value = TeaCipher.decryptHex(keys.getString(key), AppContext.getKeyPart(AppContext.getJadValue(AppContext.getKeyString(R.string.k_getJADGameProductId)), 1));
                configJson.put(key, value);
            }
        } catch (Exception e) {
        }

        // Loads the persisted pending flags before anything else reads smsPending or
        // walletPending.
        refreshStatus();
        Locale defaultLocale = Locale.getDefault();
        instance.language = defaultLocale.getLanguage().toLowerCase(Locale.US);
        instance.locale = defaultLocale.toString().toLowerCase(Locale.US);
        instance.dynamicFeedUrl = AppContext.getJadValue(AppContext.getKeyString(R.string.k_getJADDynamicFeedURL));
        instance.deviceKey = AppContext.getDeviceId();
        instance.userKey = AppContext.getUserId();
        // Reuses the stored payment key when one exists. Otherwise it generates one and persists
        // it, so the key survives restarts.
        instance.paymentKey = fetchPaymentKey();
        if (instance.paymentKey.equals("")) {
            instance.paymentKey = AppContext.generatePaymentKey();
            IapPrefs.putSecurePref(encodedStrings[1], instance.paymentKey);
        }

        sessionKey = session;
        autoStart = autoStartSession;
        autoStarted = false;
        hasLimit = limit;
        extraInfo = extra;
        autoRetry = retry;
        forceConfirm = confirm;
        showConfirm = confirmDialog;
        showLegalLink = legalLink;
        showSplash = splash;
        // Without the credit-card flag set to "1", confirmation is always forced and the confirm,
        // legal-link and splash screens are switched off, overriding the caller's values.
        if (!isCreditCardEnabled()) {
            forceConfirm = true;
            showConfirm = false;
            showLegalLink = false;
            showSplash = false;
        }

        String betaFlag = AppContext.getJadValue(AppContext.getKeyString(R.string.k_Legacy_Beta_Flag));
        betaMode = betaFlag != null && betaFlag.equals("1");
        // debug can only switch debugMode on; nothing in this class switches it off again.
        if (debug) {
            debugMode = true;
        }

        instance.initialized = true;
        completed = false;
        if (version != null) {
            version = "" + version;
        }

        // Every initialize call replaces the catalog loader, dropping any parsed catalog.
        // Accessors without their own try, such as getCatalog, throw if called before initialize.
        instance.catalogData = new ShopFeedLoader();
        DeviceInfo.initialize();
        receiverPaused = false;

    }

    /**
     * Runs one fire-and-forget report on a new thread. The params map becomes JSON text, or an
     * empty string if serializing fails. The result goes to a PurchaseResultCallback, and nothing
     * is returned to the caller.
     */
    public static void reportEvent(String eventName, HashMap<String, String> params) {
        HttpClient client = HttpClient.getInstance();
        String paramsJson = "";
        try {
            paramsJson = new JSONObject(params).toString();
        } catch (Exception e) {
        }

        PurchaseResultCallback reportCallback = new PurchaseResultCallback();
        // Sets a 10000 ms connect timeout on the object returned by HttpClient.getInstance before
        // the task uses it.
        client.connectTimeout = 10000;
        Bundle bundle = new Bundle();
        bundle.putString("a1", eventName);
        bundle.putString("a2", "");
        bundle.putString("a7", paramsJson);
        bundle.putInt("a3", 0);
        HttpTask task = new HttpTask(client, reportCallback);
        task.mContext = null;
        new Thread(new TaskRunner(task, bundle)).start();
    }

    /**
     * Sets state 1 and records the selection before looking anything up, so a failed lookup ends
     * in state 3 with the selection already stored.
     */
    public static void purchaseItem(int index, String category, long timestamp) {
        try {
            setResult(1);
            instance.selectedIndex = index;
            instance.selectedItem = category;
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(instance.selectedItem.toLowerCase()).get(instance.selectedIndex);
            int billingType = item.getBilling().billingType;
            String billingMethod = getItemCode(index, category);
            // The dialog path needs all of these: HTTP, SMS or WAP billing; a billing type other
            // than 255 (WAP is exempt); no sandbox mode; and for WAP, a count of billing options
            // other than exactly one. For example, WAP billing with a single option skips the
            // dialogs and calls beginBilling directly.
            if ((AppContext.getKeyString(R.string.k_HTTPBilling).equals(billingMethod) || AppContext.getKeyString(R.string.k_SMSBilling).equals(billingMethod) || isWapBilling(billingMethod)) && (billingType != 255 || isWapBilling(billingMethod)) && !IapPrefs.isSandboxMode() && (!isWapBilling(billingMethod) || (item.billingOptions.isEmpty() ? 0 : item.billingOptions.size()) != 1)) {
                // The two posts run in order on the UI thread, so the confirmation dialog is built
                // before DialogShowThread shows it.
                instance.activity.runOnUiThread(new ConfirmDialogThread(index, category, timestamp));
                instance.activity.runOnUiThread(new DialogShowThread());
            } else {
                beginBilling(instance.selectedIndex, instance.selectedItem, timestamp);
            }
        } catch (Exception e) {
            setResult(3);
        }

    }

    // Picks the confirmation layout matching the item's billing type
    static int getConfirmationLayout(CatalogItem item) {
        // Later checks may override the direct-IAP layout. For example, billing type 5 with a
        // direct IAP id of "3" ends with the Germany layout.
        int layout = R.layout.iap_layout_osconfirmation;
        if (item != null) {
            BillingBase billing = item.getBilling();
            int billingType = billing.billingType;
            String directIapId = item.getDirectIapType();
            if (directIapId != null && !directIapId.equals("0")) {
                layout = R.layout.iap_layout_osconfirmation_directiap;
            }

            if (billingType != 2 && billingType != 5) {
                // Type 17 uses the special layout only when its below-buttons text is not empty;
                // otherwise the earlier choice stands.
                if (billingType == 17 && AppContext.isNotEmpty(billing.getText("purchase_confirm_below_buttons"))) {
                    layout = R.layout.iap_layout_osconfirmation_sp;
                }
            } else {
                layout = R.layout.iap_osconfirmation_germany;
            }
        }

        return layout;
    }

    public static void setReservedFlag(boolean value) {
    }

    public static void setReservedOption(boolean value) {
    }

    /**
     * Changes only the in-memory flag; the next refreshStatus overwrites it from prefs.
     */
    public static void setWaiting(boolean b) {
        instance.smsPending = b;
    }

    public static void beginBilling(int index, String category, long timestamp) {
        try {
            // A call made while a purchase is in flight does nothing at all, not even a state
            // change.
            if (!purchaseLocked) {
                if (!IapPrefs.isSandboxMode()) {
                    android.support.v4.a.d.s();
                }

                // The lock, the reset of pref 44 and state 1 are all set before the worker thread
                // starts, so the thread starts from a locked, busy state.
                purchaseLocked = true;
                IapPrefs.savePref("0", 44);
                setResult(1);
                new Thread(new ItemSelectRunnable(category, index, timestamp)).start();
            }

        } catch (Exception e) {
            setResult(3);
        }
    }

    public static void clearPurchaseData() {
        // Blanks the stored order data. processState calls this after a terminal state unless that
        // state was 3 with errorCode -1.
        IapPrefs.putSecurePref(IapPrefs.encodedStrings[10], "");
        IapPrefs.putSecurePref(IapPrefs.encodedStrings[57], "");
        IapPrefs.saveOrderId("");
        IapPrefs.putSecurePref(IapPrefs.encodedStrings[15], "");
        IapPrefs.putSecurePref(IapPrefs.encodedStrings[14], "");
        IapPrefs.putSecurePref(IapPrefs.encodedStrings[45], "");
        IapPrefs.putSecurePref(IapPrefs.encodedStrings[16], "");
        IapPrefs.saveOrderToken("");
    }

    public static void checkAnonymousUser(String userName) {
        if (userName != null) {
            userName.indexOf("anonymous");
        }

    }

    /**
     * The method string must not be null, because equals is called on it; purchaseItem's catch
     * covers that case.
     */
    public static boolean isWapBilling(String billingMethod) {
        return billingMethod.equals(AppContext.getKeyString(R.string.k_WAPCCBilling)) || billingMethod.equals(AppContext.getKeyString(R.string.k_WAPPayPalBilling)) || billingMethod.equals(AppContext.getKeyString(R.string.k_WAPAmazonBilling));
    }

    /**
     * The key is re-read from prefs before matching, so a key replaced on disk takes effect here.
     */
    public static boolean verifyCode(String code) {
        boolean verified = false;
        instance.paymentKey = fetchPaymentKey();
        if (instance.paymentKey != null && instance.paymentKey.length() > 0) {
            verified = AppContext.matchesCode(code, instance.paymentKey);
        }

        if (verified) {
            // Saves the encoded code to pref 39 only for SMS billing in state 2. setResult clears
            // pref 39 again on the first state change after state 7.
            if (instance.state == 2 && AppContext.getKeyString(R.string.k_SMSBilling).equals(IapPrefs.getPrefByIndex(20))) {
                IapPrefs.savePref(AppContext.encodeValue("" + code), 39);
            }

            setResult(7);
            // After a match, a fresh payment key is generated and stored and both pending flags
            // are cleared.
            resetPayment();
        }

        return verified;
    }

    /**
     * Returns 0 for an unknown category, a missing catalog or any other exception.
     */
    public static int countItems(String category) {
        int count = 0;

        try {
            count = instance.catalogData.parsedOrders.getItems(category.toLowerCase()).size();
        } catch (Exception e) {
        }

        return count;
    }

    public static void setLanguage(String newLanguage) {
        // A real change (ignoring case) marks the catalog as not loaded and sets state 0, so the
        // next startTransaction loads it again in the new language.
        if (instance.language != null && !instance.language.equalsIgnoreCase(newLanguage)) {
            completed = false;
            setResult(0);
        }

        instance.language = newLanguage;
    }

    /**
     * Returns null for a null or empty URL. If the stored total is missing, the URL is returned
     * unchanged. If encryption throws, the URL keeps only the parameters added so far.
     */
    public static String appendKccParams(String url) {
        if (url != null && !url.equals("")) {
            try {
                String totalMoney = IapPrefs.getBundlePrefix();
                if (totalMoney != null) {
                    byte[] encryptedMoney = TeaCipher.encryptBytes(totalMoney.getBytes(), getConfig(AppContext.getKeyString(R.string.k_kcc)));
                    String encodedMoney = TeaCipher.bytesToHex(encryptedMoney);
                    url = url + "&" + AppContext.getKeyString(R.string.k_kCCTotalMoneyParamName) + encodedMoney;
                    String storedTotal = IapPrefs.getSecurePref(IapPrefs.encodedStrings[7]);
                    String profileId = null;
                    if (storedTotal != null) {
                        // Splits the stored "total_suffix" value at the first underscore (char
                        // 95), the format processState writes. For example, "12.5_abc" gives
                        // profile id "abc". An underscore at position 0 is ignored.
                        int separator = storedTotal.indexOf(95);
                        if (separator > 0) {
                            profileId = storedTotal.substring(separator + 1);
                        }
                    }

                    // With no profile id, for example "12.5_", the encrypted stored currency (or
                    // an empty string) is sent instead.
                    if (profileId == null || profileId.equals("")) {
                        String currency = IapPrefs.getSecurePref(IapPrefs.encodedStrings[13]);
                        if (currency == null) {
                            currency = "";
                        }

                        byte[] encryptedCurrency = TeaCipher.encryptBytes(currency.getBytes(), getConfig(AppContext.getKeyString(R.string.k_kcc)));
                        url = url + "&" + AppContext.getKeyString(R.string.k_kCCCurrencyParamName) + TeaCipher.bytesToHex(encryptedCurrency);
                    } else {
                        url = url + "&" + AppContext.getKeyString(R.string.k_kCCProfileIdParamName) + profileId;
                    }
                }
            } catch (Exception e) {
            }

            return url;
        } else {
            return null;
        }
    }

    public static String getLanguage() {
        return instance.language;
    }

    public static String getLocale() {
        return instance.locale;
    }

    /**
     * Returns -1 when the lookup fails or the item is null.
     */
    public static float getItemPriceValue(int index, String category) {
        float price = -1.0F;

        try {
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(category.toLowerCase()).get(index);
            price = item == null ? -1.0F : AppContext.toFloat(((BillingBase) item.getBilling()).price);
        } catch (Exception e) {
        }

        return price;
    }

    public static void showAlert(String title, String message, String buttonText) {
        // A null message draws nothing; it only clears alertShowing.
        if (message == null) {
            alertShowing = false;
        } else {
            title = title.replace("|", "");
            buttonText = buttonText.replace("|", "");
            // Pipe characters are removed from all three texts, and a literal backslash-n pair
            // becomes the platform line separator.
            message = message.replace("|", "").replace("\\n", System.getProperty("line.separator"));
            AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getContext());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(buttonText, new DismissClickListener());
            builder.setOnKeyListener(new BackKeyListener());
            AlertDialog dialog = builder.create();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            // -1 is MATCH_PARENT in both directions. The attributes are applied after show(), when
            // the dialog has a live window.
            params.width = -1;
            params.height = -1;
            dialog.show();
            javax.microedition.c.f.atI = 1;
            dialog.getWindow().setAttributes(params);
            // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, set as both the value and the
            // mask.
            dialog.getWindow().setFlags(1024, 1024);
        }

    }

    /**
     * Returns the catalog billing type only when it is 16 or 17; any other type, or a failed
     * lookup, gives 0.
     */
    public static int getBillingType() {
        int result = 0;

        try {
            int billingType = instance.catalogData.parsedOrders.billingType;
            if (billingType == 17 || billingType == 16) {
                result = billingType;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Like the other item getters, this returns null both for a null item and for a lookup that
     * throws (bad index, unknown category, no catalog).
     */
    public static String getItemIdentifier(int index, String category) {
        String value = null;

        try {
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(category.toLowerCase()).get(index);
            value = item == null ? null : item.id;
        } catch (Exception e) {
        }

        return value;
    }

    public static String getItemCode(int index, String category) {
        String value = null;

        try {
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(category.toLowerCase()).get(index);
            value = item == null ? null : item.getBilling().billingName;
        } catch (Exception e) {
        }

        return value;
    }

    public static String getItemSku(int index, String category) {
        String value = null;

        try {
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(category.toLowerCase()).get(index);
            value = item == null ? null : item.getSku();
        } catch (Exception e) {
        }

        return value;
    }

    public static String getItemName(int index, String category) {
        String value = null;

        try {
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(category.toLowerCase()).get(index);
            value = item == null ? null : item.getName();
        } catch (Exception e) {
        }

        return value;
    }

    public static String getItemCurrency(int index, String category) {
        String value = null;

        try {
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(category.toLowerCase()).get(index);
            value = item == null ? null : item.getBilling().currency;
        } catch (Exception e) {
        }

        return value;
    }

    public static void onStartHook() {
    }

    public static void onStopHook() {
    }

    public static void onPauseHook() {
    }

    public static void onResumeHook() {
    }

    public static void onDestroy() {
    }

    /**
     * Tells the two failures apart: -1 when the lookup throws, 0 when the item exists in the list
     * but is null.
     */
    public static long getItemPackAmount(int index, String category) {
        long amount = -1L;

        try {
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(category.toLowerCase()).get(index);
            amount = item != null ? item.getPackAmount() : 0L;
        } catch (Exception e) {
        }

        return amount;
    }

    /**
     * Turns a caller index into a catalog index. Cash and coin use the catalog's own mapping.
     * Bundles use the key "<bundle>_<index>". Any other present category always uses its "_0" key.
     */
    public static int getItemIndex(int index, String category) {
        int result = -1;

        try {
            if (category.equalsIgnoreCase(AppContext.getKeyString(R.string.k_ItemCash))) {
                result = instance.catalogData.parsedOrders.getCashIndex(index);
            } else if (category.equalsIgnoreCase(AppContext.getKeyString(R.string.k_ItemCoin))) {
                result = instance.catalogData.parsedOrders.getCoinIndex(index);
            } else {
                CatalogData catalog;
                if (category.equalsIgnoreCase(AppContext.getKeyString(R.string.k_ItemBundle))) {
                    catalog = instance.catalogData.parsedOrders;
                    if (catalog.hasCategory(AppContext.getKeyString(R.string.k_ItemBundle))) {
                        // A missing key returns null, and unboxing it throws; the catch then
                        // leaves the result at -1.
                        result = catalog.itemIndices.get(AppContext.getKeyString(R.string.k_ItemBundle).toLowerCase() + "_" + index);
                    }
                } else if (instance.catalogData.parsedOrders.hasCategory(category)) {
                    catalog = instance.catalogData.parsedOrders;
                    if (catalog.hasCategory(category)) {
                        result = catalog.itemIndices.get(category.toLowerCase() + "_" + 0);
                    }
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns the state as it was on entry, so the caller sees 3, 7 or 11 once before it is reset.
     */
    public static int processState() {
        int currentState = instance.state;
        if (instance.initialized) {
            refreshStatus();
            if (currentState != 3 && currentState != 7) {
                // State 11 is reported once and then falls back to 0.
                if (currentState == 11) {
                    instance.state = 0;
                } else if (currentState == 0) {
                    IapPrefs.putSecurePref(encodedStrings[5], "0");
                }
            } else {
                // States 3 and 7 are terminal: state goes back to 0, the pref flag is reset and
                // the purchase lock is released.
                instance.state = 0;
                IapPrefs.putSecurePref(encodedStrings[5], "0");
                purchaseLocked = false;

                if (currentState == 7) {
                    try {
                        String amount = IapPrefs.getDescription();
                        // For a success not paid by CC billing, the purchase amount is added to
                        // the running total. For example, a total of "10.0", an amount of "2.5"
                        // and a suffix of "x" are stored as "12.5_x".
                        if (amount != null && !amount.equals("") && !IapPrefs.getPrefByIndex(20).equals(AppContext.getKeyString(R.string.k_CCBilling))) {
                            float amountValue = AppContext.toFloat(amount);
                            String total = IapPrefs.getBundlePrefix();
                            String newTotal = String.valueOf((total != null ? AppContext.toFloat(total) : 0.0F) + amountValue);
                            String suffix = IapPrefs.getSecurePref(IapPrefs.encodedStrings[9]);
                            if (suffix == null) {
                                suffix = "";
                            }

                            IapPrefs.putSecurePref(IapPrefs.encodedStrings[7], newTotal + "_" + suffix);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        String paymentId = IapPrefs.getPrefByIndex(20);
                        if (!TextUtils.isEmpty(paymentId)) {
                            android.support.v4.a.d.b(paymentId);
                        }
                    } catch (Exception e) {
                    }
                }

                // Purchase data is kept only when the state was 3 and errorCode is -1; every other
                // terminal case clears it.
                if (currentState != 3 || instance.errorCode != -1) {
                    clearPurchaseData();
                }
            }
        }

        return currentState;
    }

    public static void completeSmsBilling() {
        // Marks a wallet purchase as pending, both in memory and in prefs, before resuming.
        instance.walletPending = true;
        IapPrefs.putSecurePref(encodedStrings[4], "1");
        BillingBase billing = android.support.v4.a.d.b(IapPrefs.getPrefByIndex(20));
        String step = IapPrefs.getPrefByIndex(40);
        // An empty step counts as 0. Any other text must parse as an integer, or this method
        // throws.
        int stepValue = step != "" ? Integer.parseInt(step) : 0;
        // Step 7 shows the resend dialog in state 1. Any other step restarts the purchase from the
        // billing handler's saved state.
        if (stepValue != 7) {
            billing.startPurchase(billing.loadState());
        } else {
            setResult(1);
            instance.activity.runOnUiThread(new ResendDialogThread(billing));
            instance.activity.runOnUiThread(new DialogShowWaitThread());
        }

    }

    public static String getOldFormattedPrice(int index, String category) {
        String value = null;

        try {
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(category.toLowerCase()).get(index);
            value = item == null ? null : item.getAttribute("old_formatted_price");
        } catch (Exception e) {
        }

        return value;
    }

    public static long getOldAmount(int index, String category) {
        long amount = -1L;

        try {
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(category.toLowerCase()).get(index);
            if (item != null) {
                String oldAmount = item.getAttribute("old_amount");
                // Gives -1 when the lookup throws, 0 when the item or its old_amount attribute is
                // missing, otherwise the parsed value.
                amount = oldAmount != null ? AppContext.toLong(oldAmount) : 0L;
            } else {
                amount = 0L;
            }
        } catch (Exception e) {
        }

        return amount;
    }

    public static int getEffectiveDiscount(int index, String category) {
        int discount = 0;

        try {
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(category.toLowerCase()).get(index);
            // The float is cut down to an int, so "12.9" gives 12. A missing attribute throws, and
            // the catch returns 0.
            discount = item == null ? 0 : (int) Float.parseFloat(item.getAttribute("effective_discount"));
        } catch (Exception e) {
        }

        return discount;
    }

    /**
     * Clears the stored selection prefs. State becomes 10 if the catalog is loaded, 0 otherwise.
     */
    public static void reset() {
        IapPrefs.putSecurePref(encodedStrings[2], "");
        IapPrefs.putSecurePref(encodedStrings[6], "");
        IapPrefs.putSecurePref(encodedStrings[3], "");
        if (completed) {
            setResult(10);
        } else {
            setResult(0);
        }

        resetPayment();
        // errorCode is set after resetPayment, so callers read -19 after a reset.
        instance.errorCode = -19;
    }

    public static String getDefaultValue(int index, String category) {
        return "0";
    }

    /**
     * Reloads both pending flags from prefs. A true result is what makes startTransaction and
     * markComplete switch to state 2.
     */
    public static boolean refreshStatus() {
        instance.smsPending = IapPrefs.isFirstFlagSet();
        instance.walletPending = IapPrefs.isSandboxMode();
        return instance.smsPending || instance.walletPending;
    }

    public static int getErrorCode() {
        return instance.errorCode;
    }

    /**
     * A consumed payment in prefs is treated like a verified code: state 7 and a fresh payment
     * key.
     */
    public static boolean checkPaymentDone() {
        boolean consumed = IapPrefs.isConsumed();
        if (consumed) {
            setResult(7);
            resetPayment();
        }

        return consumed;
    }

    public static String getCrmKeyValue() {
        return getConfig(AppContext.getKeyString(R.string.k_CRMKey));
    }

    // The source object is always null, so this always falls back to ""
    public static String getJsonValue(String section, String key) {
        String value = "";
        try {
            value = ((JSONObject) null).getJSONObject(section).getString(key);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Returns null when the key is absent, when decryption failed, or before initialize.
     */
    public static String getConfig(String key) {
        try {
            if (configJson.has(key)) {
                return configJson.getString(key);
            }
        } catch (Exception e) {
        }

        return null;
    }

    public static String getGameCodeIgp() {
        return AppContext.getJadValue(AppContext.getKeyString(R.string.k_getJADGameCodeIGP));
    }

    public static void setErrorCode(int code) {
        instance.errorCode = code;
    }

    public static Activity getActivity() {
        return instance.activity;
    }

    public static javax.microedition.c.f getCallback() {
        return callback;
    }

    /**
     * Same as verifyCode, with the number compared as decimal text; for example, 42 is matched as
     * "42".
     */
    public static boolean verifyCodeNumber(int code) {
        boolean verified = false;
        instance.paymentKey = fetchPaymentKey();
        if (instance.paymentKey != null && instance.paymentKey.length() > 0) {
            verified = AppContext.matchesCode(String.valueOf(code), instance.paymentKey);
        }

        if (verified) {
            if (instance.state == 2 && AppContext.getKeyString(R.string.k_SMSBilling).equals(IapPrefs.getPrefByIndex(20))) {
                IapPrefs.savePref(AppContext.encodeValue("" + code), 39);
            }

            setResult(7);
            resetPayment();
        }

        return verified;
    }

    /**
     * Each of these three feature checks is true only when the JAD value is exactly "1".
     */
    public static boolean isCreditCardEnabled() {
        return AppContext.getJadValue(AppContext.getKeyString(R.string.k_getJADEnableCreditCard)) != null && AppContext.getJadValue(AppContext.getKeyString(R.string.k_getJADEnableCreditCard)).equals("1");
    }

    public static boolean isShenzhoufuEnabled() {
        return AppContext.getJadValue(AppContext.getKeyString(R.string.k_getJADEnableShenzhoufu)) != null && AppContext.getJadValue(AppContext.getKeyString(R.string.k_getJADEnableShenzhoufu)).equals("1");
    }

    public static boolean isUmpBillingEnabled() {
        return AppContext.getJadValue(AppContext.getKeyString(R.string.k_getJADEnableUmpBilling)) != null && AppContext.getJadValue(AppContext.getKeyString(R.string.k_getJADEnableUmpBilling)).equals("1");
    }

    public static String getSmsPaymentId() {
        return IapPrefs.getPrefByIndex(20);
    }

    public static String getSmsServiceId() {
        return IapPrefs.getPrefByIndex(23);
    }

    public static String getSmsOperatorId() {
        String operatorId = IapPrefs.getPrefByIndex(39);
        return operatorId == "" ? "11111" : operatorId;
    }

    /**
     * Runs only when a selection exists, in memory or restored from prefs, and a payment id is
     * stored. It verifies the purchase when the handler has a purchase id and consumeErrorCode
     * returns false.
     */
    public static void checkPendingTransaction() {
        try {
            int index = getSelectedIndex();
            String category = getSelectedItem();
            if (index >= 0 && category != null) {
                String paymentId = IapPrefs.getPrefByIndex(20);
                if (AppContext.isNotEmpty(paymentId)) {
                    BillingBase billing = android.support.v4.a.d.b(paymentId);
                    if (!billing.consumeErrorCode() && billing.hasPurchaseId()) {
                        billing.verifyPurchase();
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    public static boolean getFlagD() {
        return instance.flagD;
    }

    public static boolean getFlagE() {
        return instance.flagE;
    }

    public static boolean getFlagF() {
        return instance.flagF;
    }

    public static int getSdkLevel() {
        return sdkLevel;
    }

    public static CatalogData getCatalog() {
        return instance.catalogData.parsedOrders;
    }

    /**
     * Remaining time is cooldownBase minus the time since cooldownStart, plus 2000 ms. For
     * example, a base of 5000 started 1000 ms ago leaves 6000.
     */
    public static long getRemainingCooldown() {
        long now = SystemClock.elapsedRealtime();
        long remaining = cooldownBase - (now - cooldownStart) + 2000L;
        // When the value first drops from positive to zero or below, the catalog is marked as not
        // loaded and statusText is cleared.
        if (cooldownLeft > 0L && remaining <= 0L) {
            completed = false;
            statusText = "";
        }

        cooldownLeft = remaining;
        return remaining;
    }

    /**
     * Returns the billing description of the first item in the first category with a non-empty
     * key. Hashtable enumeration order is not defined, so which item counts as first can vary.
     */
    public static String getFirstDescription() {
        String description = null;

        try {
            Hashtable categories = instance.catalogData.parsedOrders.itemsByCategory;
            Enumeration keys = categories.keys();
            if (keys != null) {
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    if (key != null && !key.equals("")) {
                        Hashtable items = (Hashtable) categories.get(key);
                        Enumeration elements = items.elements();
                        if (elements.hasMoreElements()) {
                            CatalogItem item = (CatalogItem) elements.nextElement();
                            if (item != null) {
                                description = item.getBilling().description;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return description;
    }

    /**
     * Reads the same stored amount that processState adds to the running total on success.
     */
    public static float getTotalMoney() {
        String amount = IapPrefs.getDescription();
        return AppContext.toFloat(amount);
    }

    /**
     * Without initialize, this sets state 11 with error -8; without an IGP game code, state 11
     * with error -15.
     */
    public static void startTransaction() {
        if (!instance.initialized) {
            setResult(11);
            instance.errorCode = -8;
        } else if (getGameCodeIgp() != null && !getGameCodeIgp().equals("")) {
            // A loaded catalog is reused: state 10, or 2 when a payment is pending, and then
            // BackgroundLooper runs on its own thread.
            if (completed) {
                setResult(10);
                instance.errorCode = 0;
                if (refreshStatus()) {
                    setResult(2);
                }

                BackgroundLooper looper = new BackgroundLooper();
                Thread looperThread = new Thread(looper);
                looperThread.start();
            } else {
                statusText = "";
                transactionTime = System.currentTimeMillis();
                Runnable checker = new BillingCheckRunnable(instance, (byte) 0);
                Thread checkerThread = new Thread(checker);
                checkerThread.start();
                // The watchdog starts only when auto start was requested in initialize and
                // autoStarted is still false.
                if (autoStart && !autoStarted) {
                    SessionWatchdog watchdog = new SessionWatchdog();
                    watchdog.start();
                }

                // State 9 is set after the checker thread has started.
                setResult(9);
            }

        } else {
            setResult(11);
            instance.errorCode = -15;
        }
    }

    public static int getSelectedIndex() {
        if (instance.selectedIndex == -1) {
            instance.selectedIndex = IapPrefs.getRetryCount();
        }

        return instance.selectedIndex;
    }

    public static String getSelectedItem() {
        if (instance.selectedItem.equals("")) {
            BillingManager manager = instance;
            String stored = IapPrefs.getSecurePref(IapPrefs.encodedStrings[6]);
            manager.selectedItem = stored == null ? "" : stored;
        }

        return instance.selectedItem;
    }

    /**
     * Maps the stored selection back to a position in its list. For cash, if getCashIndex(2)
     * returns 7 and the selection is 7, the result is 2. A present non-cash, non-coin category
     * returns the index as is, and anything else gives -1.
     */
    public static int findItemIndex() {
        int result = -1;
        int index = getSelectedIndex();
        String category = getSelectedItem();
        if (index != -1) {
            int count = countItems(category);
            int position;
            if (category.equalsIgnoreCase(AppContext.getKeyString(R.string.k_ItemCash))) {
                for (position = 0; position < count; ++position) {
                    if (instance.catalogData.parsedOrders.getCashIndex(position) == index) {
                        result = position;
                        break;
                    }

                    result = -1;
                }
            } else if (category.equalsIgnoreCase(AppContext.getKeyString(R.string.k_ItemCoin))) {
                for (position = 0; position < count; ++position) {
                    if (instance.catalogData.parsedOrders.getCoinIndex(position) == index) {
                        result = position;
                        break;
                    }

                    result = -1;
                }
            } else if (instance.catalogData.parsedOrders.hasCategory(category)) {
                result = index;
            } else {
                result = -1;
            }
        }

        return result;
    }

    public static long getTimeStamp() {
        return IapPrefs.getLastTimeMillis();
    }

    public static String getLastError() {
        return lastError;
    }

    /**
     * Sets receiverPaused in every case, but unregisters only while in state 12 with a receiver
     * present. receiverUnregistered records that it was removed.
     */
    public static void unregisterSmsReceiver() {
        try {
            receiverPaused = true;
            if (instance.state == 12 && SmsPurchase.replyReceiver != null) {
                receiverUnregistered = true;
                AppContext.getContext().unregisterReceiver(SmsPurchase.replyReceiver);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Re-registers the receiver for the SMS_RECEIVED broadcast, again only in state 12.
     */
    public static void registerSmsReceiver() {
        try {
            receiverPaused = false;
            if (instance.state == 12 && SmsPurchase.replyReceiver != null) {
                AppContext.getContext().registerReceiver(SmsPurchase.replyReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            }
        } catch (Exception e) {
        }

    }

    public static void showPermissionDialog(String perm) {
        String msg = "";
        // Only SEND_SMS gets message text; any other permission shows the dialog with an empty
        // message.
        if (perm.equals("android.permission.SEND_SMS")) {
            msg = msg + AppContext.getLocalizedString(R.string.GP_DENY_SMS);
            msg = msg + "\n" + AppContext.getLocalizedString(R.string.GP_DESCRIPTION_CONTINUE);
        }

        AlertDialog dialog = (new AlertDialog.Builder(AppContext.getContext())).setNegativeButton(AppContext.getLocalizedString(R.string.GP_SETTING), new SettingsClickListener()).setPositiveButton(AppContext.getLocalizedString(R.string.GP_CONTINUE), new CancelClickListener()).setTitle(AppContext.getLocalizedString(R.string.GP_DENIED)).setMessage(msg).create();
        // The dialog cannot be cancelled or dismissed with back or an outside touch, so the user
        // must choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new BlockBackKeyListener());
        dialog.show();
    }

    /**
     * Called when the catalog load finishes: state 10 with errorCode 0, or state 2 if a payment is
     * pending. It then re-checks any stored purchase.
     */
    public static void markComplete() {
        completed = true;
        setResult(10);
        instance.errorCode = 0;
        if (pendingRefund) {
            android.support.v4.a.d.u();
            pendingRefund = false;
        }

        if (refreshStatus()) {
            setResult(2);
        }

        checkPendingTransaction();
    }

    public static void setResult(int newState) {
        int previousState = instance.state;
        instance.state = newState;
        // Reaching state 2 or 10 releases the purchase lock.
        if (instance.state == 2 || instance.state == 10) {
            purchaseLocked = false;
        }

        // State 11 also clears the status text and any pending refund.
        if (instance.state == 11) {
            statusText = "";
            pendingRefund = false;
        }

        // Leaving state 7 clears pref 39, where verifyCode stored the SMS code.
        if (previousState == 7) {
            IapPrefs.savePref("", 39);
        }

    }

    public static int getState() {
        return instance.state;
    }

    public static String getPriceString(int index, String category) {
        String price = null;

        try {
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(category.toLowerCase()).get(index);
            if (item == null) {
                price = null;
            } else {
                BillingBase billing = item.getBilling();
                // Appends the optional postfix after a space; for example, "$0.99" with postfix
                // "USD" becomes "$0.99 USD".
                String postfix = billing.getText("build_price_postfix") != null ? " " + billing.getText("build_price_postfix") : "";
                price = billing.formattedPrice + postfix;
            }
        } catch (Exception e) {
        }

        return price;
    }

    public static String getDeviceKey() {
        return instance.deviceKey;
    }

    public static String getUserKey() {
        return instance.userKey;
    }

    /**
     * Always overwrites the in-memory key with the stored account id.
     */
    public static String fetchPaymentKey() {
        instance.paymentKey = IapPrefs.getAccountId();
        return instance.paymentKey;
    }

    /**
     * Gives the next purchase a new stored payment key, clears both pending flags in memory and in
     * prefs, and releases the purchase lock.
     */
    private static void resetPayment() {
        instance.paymentKey = AppContext.generatePaymentKey();
        IapPrefs.putSecurePref(encodedStrings[1], instance.paymentKey);
        instance.smsPending = false;
        IapPrefs.putSecurePref(encodedStrings[0], "0");
        instance.walletPending = false;
        IapPrefs.putSecurePref(encodedStrings[4], "0");
        IapPrefs.putSecurePref(encodedStrings[5], "0");
        purchaseLocked = false;
    }

    public static String getCatalogInfo() {
        // Unlike the item getters there is no try here, so a missing loader or catalog throws to
        // the caller.
        String info = instance.catalogData.parsedOrders.infoText;
        return info;
    }

    public static String getCatalogNote() {
        String note = instance.catalogData.parsedOrders.noteText;
        return note;
    }

    public static String getItemDescription(int index, String category) {
        String description = null;

        try {
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(category.toLowerCase()).get(index);
            if (item == null) {
                description = null;
            } else {
                BillingBase billing = item.getBilling();
                description = billing.description;
            }
        } catch (Exception e) {
        }

        return description;
    }

    public static String getItemDetail(int index, String category) {
        String detail = null;

        try {
            CatalogItem item = (CatalogItem) instance.catalogData.parsedOrders.getItems(category.toLowerCase()).get(index);
            if (item == null) {
                detail = null;
            } else {
                detail = item.getDetail();
            }
        } catch (Exception e) {
        }

        return detail;
    }

    public static void showMessage(String message) {
        instance.activity.runOnUiThread(new AlertDialogThread(message));
    }

    public static String fillPlaceholders(String text, CatalogItem item) {
        // Null or empty text gives "".
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            try {
                // Tokens are replaced in this order. If a value is missing, replace throws and the
                // text keeps only the replacements made so far.
                text = text.replace("<formatted_price>", item.getBilling().formattedPrice);
                text = text.replace("<shortcode>", item.getBilling().shortCode);
                text = text.replace("<iap_pack_amount>", "" + item.getPackAmount());
                text = text.replace("<virtual_currency_name>", item.getName());
            } catch (Exception e) {
            }

            return text;
        }
    }

    public static int sendValidation(CatalogItem item) {
        int result = 0;
        String url = instance.catalogData.parsedOrders.validationUrl;
        // In beta mode the beta URL, with the URL-encoded device key, replaces the catalog's
        // validation URL.
        if (betaMode) {
            url = AppContext.getKeyString(R.string.k_limitValidation_betaurl) + AppContext.getBetaParams() + "&" + AppContext.getKeyString(R.string.k_getParamD) + "=" + urlEncode(instance.deviceKey);
        }

        BillingBase billing = item.getBilling();
        String lang = instance.language.toLowerCase(Locale.US);
        // Arabic is sent as "EN"; other languages are sent in lower case.
        if (lang.equalsIgnoreCase("AR")) {
            lang = "EN";
        }

        // The payload starts with a pipe; for example, "|id7|0.99|USD|en|" followed by the payment
        // key.
        String payload = "|" + item.id + "|" + billing.price + "|" + billing.currency + "|" + lang + "|" + fetchPaymentKey();
        DeviceInfo deviceInfo = new DeviceInfo(billing.authUser, billing.authKey);
        IapRequest request = new IapRequest(deviceInfo, true);
        request.sendValidateLimits(url, payload);

        // Blocks the calling thread, polling every 50 ms until the response is ready.
        while (!request.checkResponseOk()) {
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }

        // A limit response (403 or 429) returns that code and stores the server message, with
        // pipes removed, in lastError. Any other non-zero result becomes -1000, and 0 means the
        // purchase may proceed.
        if (request.resultCode == 403 || request.resultCode == 429) {
            request.getJsonString("code");
            android.support.v4.a.d.v();
            lastError = request.getJsonString("message").replace("|", "");
            request.getJsonString("next_transaction_time");
            request.getJsonString("seconds_before_next_transaction");
            result = request.resultCode;
        } else if (request.resultCode != 0) {
            result = -1000;
        }

        return result;
    }

    /**
     * Returns the input unchanged if UTF-8 encoding fails.
     */
    private static String urlEncode(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
        }

        return value;
    }
}
