package com.solsatra.android2d.iap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.MyWebView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import shop.ShopServer;

/**
 * The shop screen, player and carrier, for the tests and the runner: it puts test IAP keys and a
 * catalog in place, buys, and answers the dialogs, payment pages and SMS as they come. The
 * stand-in server still answers every purchase unpaid.
 */
public final class ShopBench {
    /** The tests' keys. */
    private static final String FEED_KEY = "feed-key-of-the-tests";

    /** Waits (up to 10 s, running the UI thread's work) for billing to reach one of the states. */
    public static int awaitState(int... states) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int state : states) {
                if (BillingManager.getState() == state) {
                    return state;
                }
            }
            Thread.sleep(20);
        }
        return BillingManager.getState();
    }

    /** Waits for the billing starts still running (javax.microedition.c.k, the catalog check) to end. */
    public static void awaitStarts() throws InterruptedException {
        for (int pass = 0; pass < 2; pass++) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().equals("javax.microedition.c.k") || frame.getClassName().endsWith(".BillingCheckRunnable")) {
                        thread.getKey().join(10000);
                        break;
                    }
                }
            }
        }
    }

    /** Puts test IAP keys in place; the stand-in signs the feed with the same key. */
    public static void putKeys() throws Exception {
        JSONObject keys = new JSONObject();
        keys.put(AppContext.getString(R.string.k_kdefaultKey), "0123456789abcdef");
        keys.put(AppContext.getString(R.string.k_kSMS), "00112233445566778899AABBCCDDEEFF");
        keys.put(AppContext.getString(R.string.k_glorder), "TC");
        keys.put(AppContext.getString(R.string.k_CRMKey), FEED_KEY);
        Field config = BillingManager.class.getDeclaredField("configJson");
        config.setAccessible(true);
        config.set(null, keys);
        ShopServer.signingKey = FEED_KEY;
    }

    /** Loads the catalog from the stand-in, as the shop screen does; gives the state reached. */
    public static int loadCatalog() throws Exception {
        BillingManager.startTransaction();
        return awaitState(10, 11);
    }

    public static boolean purchaseLocked() throws Exception {
        Field locked = BillingManager.class.getDeclaredField("purchaseLocked");
        locked.setAccessible(true);
        return locked.getBoolean(null);
    }

    /** The player picks the item and confirms the purchase when asked. */
    public static void purchase(String category, int index) {
        ShopServer.requests.clear();
        ShopServer.credentials.clear();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        BillingManager.purchaseItem(index, category, 0L);
        if (BillingManager.instance.displayable != null && BillingManager.instance.displayable.isShowing()) {
            BillingManager.instance.displayable.findViewById(R.id.button2).performClick();
        }
    }

    /** Buys as the player: confirms, and follows the page, card dialog or SMS to the outcome. */
    public static String buy(String category, int index) throws Exception {
        purchase(category, index);
        for (int i = 0; i < 500 && BillingManager.getState() == 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            if (page != null && page.getComponent().getClassName().equals(MyWebView.class.getName())) {
                followPage(Robolectric.buildActivity(MyWebView.class, page).setup().get());
            } else if (dialog != null && dialog.isShowing() && dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (sms != null) {
                // The carrier: the SMS went out, and the billing answers with its error code
                // and the payment key of the order, reversed.
                smsSent();
                smsReply("#E-1-" + new StringBuilder(BillingManager.fetchPaymentKey()).reverse());
            }
            Thread.sleep(20);
        }
        awaitState(2, 3, 7, 10);
        return "state " + BillingManager.getState() + ", error " + BillingManager.getErrorCode();
    }

    /** The browser: loads the payment page with its headers and follows it to where it ends. */
    private static void followPage(Activity activity) throws Exception {
        WebView view = (WebView) activity.findViewById(R.id.webview);
        String url = shadowOf(view).getLastLoadedUrl();
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        for (int hops = 0; url != null && hops < 5; hops++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            String next = connection.getHeaderField("Location");
            connection.getResponseCode();
            if (next == null) {
                shadowOf(view).getWebViewClient().onPageFinished(view, url);
                return;
            }
            view.loadUrl(next);
            url = next;
        }
    }

    /** The carrier reports the SMS sent (waiting up to 10 s for it). */
    public static String smsSent() throws InterruptedException {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        for (int i = 0; i < 500 && sms == null; i++) {
            Thread.sleep(20);
            sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        }
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(AppContext.getString(R.string.k_smsIntendName)), null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return sms.getDestinationAddress() + ": " + sms.getText();
    }

    /** An SMS reaches the phone from the billing's short code. */
    public static void smsReply(String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // SMS-DELIVER from 12345, UCS-2 text: no service centre, first octet, address, protocol,
        // coding, time stamp, length, text.
        pdu.write(new byte[] { 0, 0x04, 5, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0, 0x08, 0x42, 0x10, 0x10, 0, 0, 0, 0 });
        byte[] body = text.getBytes("UTF-16BE");
        pdu.write(body.length);
        pdu.write(body);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
