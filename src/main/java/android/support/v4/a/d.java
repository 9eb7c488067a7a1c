package android.support.v4.a;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android.GAND.GloftTCMF.cloud.GameEngine;
import com.solsatra.android2d.iap.billing.BillingBase;
import com.solsatra.android2d.iap.billing.card.CardBilling;
import com.solsatra.android2d.iap.billing.paypal.WapPayPalBilling;
import com.solsatra.android2d.iap.ccbilling.CcBilling;
import com.solsatra.android2d.iap.ccwv.CcwvBilling;
import com.solsatra.android2d.iap.httpbilling.HttpBilling;
import com.solsatra.android2d.iap.payment.ccbilling.CcBillingHandler;
import com.solsatra.android2d.iap.sms.SmsPurchase;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.socialnetwork.SelectedFriend;
import com.solsatra.android2d.socialnetwork.SocialNetwork_Facebook;
import com.solsatra.federation.Federation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static entry points that the game, the shop, Facebook and push code call under this name.
 */
public final class d {

    // Used by the support-library and Play-services fragments.

    /** Returns the value; a null one is refused. */
    public static <T> T c(T value)
    {
        if(value == null)
            throw new NullPointerException("null value");
        return value;
    }

    /** Returns the string; a null or empty one is refused. */
    public static String d(String value)
    {
        if(android.text.TextUtils.isEmpty(value))
            throw new IllegalArgumentException("empty string");
        return value;
    }

    /** Refuses a false argument check. */
    public static void a(boolean check)
    {
        if(!check)
            throw new IllegalArgumentException();
    }

    /** The name of the running process with this id, or null when it is not in the list. */
    public static String b(android.content.Context context, int pid)
    {
        java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes = ((android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if(processes != null)
            for(android.app.ActivityManager.RunningAppProcessInfo process : processes)
                if(process.pid == pid)
                    return process.processName;
        return null;
    }

    /** Takes the views off the transition's targets. */
    public static void a(Object transition, java.util.ArrayList views)
    {
        for(Object view : views)
            ((android.transition.Transition) transition).removeTarget((android.view.View) view);
    }

    /** Puts the named views and the given view in the list and makes them the transition's targets. */
    public static void a(Object transition, android.view.View view, android.support.v4.b.a_2 nameMap, java.util.ArrayList views)
    {
        views.addAll(nameMap.values());
        views.add(view);
        for(Object target : views)
            ((android.transition.Transition) transition).addTarget((android.view.View) target);
    }

    // The game (cloud): the J2ME connector and the online part's start.

    /** Opens a connection (J2ME Connector.open): "socket://host:port" is a TCP stream. */
    public static javax.microedition.io.Connection i(String url) throws java.io.IOException
    {
        if(!url.startsWith("socket://"))
            throw new java.io.IOException("no connection for " + url);
        String address = url.substring(9);
        final java.net.Socket socket = new java.net.Socket(address.substring(0, address.lastIndexOf(':')), Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
        return new javax.microedition.io.StreamConnection()
        {
            public InputStream openInputStream() throws java.io.IOException
            {
                return socket.getInputStream();
            }

            public java.io.OutputStream openOutputStream() throws java.io.IOException
            {
                return socket.getOutputStream();
            }

            public void close() throws java.io.IOException
            {
                socket.close();
            }
        };
    }

    /** Sets up the online part: the game portal, the player's profiles and the account (AsyncInitTask). */
    public static void j()
    {
        GameEngine.initOnline();
    }

    /** The notification id the tracking session is given (GameStatsReporter.initTracking): none. */
    public static String i()
    {
        return "";
    }

    /** Logs in to the online services (AsyncStartTask). */
    public static void k()
    {
        GameEngine.startOnline();
    }

    // Facebook (SocialNetwork_Facebook).

    /** The Facebook session's access token: the password of the game's "facebook" login. */
    public static String getPassword()
    {
        return SocialNetwork_Facebook.getPassword();
    }

    /** Whether the Facebook session is open. */
    public static boolean o()
    {
        return SocialNetwork_Facebook.isSessionOpen();
    }

    /** The signed-in Facebook user, or an empty one. */
    public static SelectedFriend q()
    {
        return SocialNetwork_Facebook.getSelectedFriend();
    }

    // In-app shop (iap).

    /** A purchase starts. */
    public static void s()
    {
    }

    /** The player cancelled a purchase. */
    public static void t()
    {
    }

    /** The catalog was loaded again. */
    public static void u()
    {
    }

    /** The server refused a purchase over a limit. */
    public static void v()
    {
    }

    /** A new nonce for a signed request. */
    public static String w()
    {
        return UUID.randomUUID().toString();
    }

    /** A response body, gunzipped when it came compressed. */
    public static String a(byte[] body)
    {
        try
        {
            InputStream in = new ByteArrayInputStream(body);
            if(body.length > 1 && (body[0] & 0xFF) == 0x1F && (body[1] & 0xFF) == 0x8B)
                in = new GZIPInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for(int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
        catch(Exception e)
        {
            return "";
        }
    }

    /** Whether the signature is the HMAC-SHA256 (hex) of the nonce and the body under the key. */
    public static boolean a(String body, String nonce, String signature, String key)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for(byte b : mac.doFinal((nonce + body).getBytes("UTF-8")))
                hex.append(String.format("%02x", b & 0xFF));
            return hex.toString().equalsIgnoreCase(signature);
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /** A billing of the given kind (a k_*Billing name), or null for a kind not known. */
    public static BillingBase b(String billingName)
    {
        if(billingName == null)
            return null;
        else if(billingName.equals(AppContext.getString(R.string.k_SMSBilling)))
            return new SmsPurchase();
        else if(billingName.equals(AppContext.getString(R.string.k_HTTPBilling)))
            return new HttpBilling();
        else if(billingName.equals(AppContext.getString(R.string.k_CCBilling)))
            return new CcBilling();
        else if(billingName.equals(AppContext.getString(R.string.k_WAPCCBilling)))
            return new CcBillingHandler();
        else if(billingName.equals(AppContext.getString(R.string.k_WAPPayPalBilling)))
            return new WapPayPalBilling();
        else if(billingName.equals(AppContext.getString(R.string.k_WAPAmazonBilling)))
            return new CcwvBilling();
        else if(billingName.equals(AppContext.getString(R.string.k_CardBilling)))
            return new CardBilling();
        return null;
    }

    // Push (PushNotification).

    /** The federation's Pandora URL with the push client's id after it, or null until the federation's config is read. */
    public static String a()
    {
        return Federation.getPandoraUrl() == null ? null : Federation.getPandoraUrl() + "/" + b();
    }

    /** The push client's id: the game's federation identity. */
    public static String b()
    {
        return Federation.getIdentity();
    }

    /** The push part's preferences. */
    public static android.content.SharedPreferences b(android.content.Context context)
    {
        return context.getSharedPreferences("PushNotification", android.content.Context.MODE_PRIVATE);
    }

    /** Whether notifications come silent: the ringer is off. */
    public static boolean a(android.content.Context context)
    {
        return ((android.media.AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE)).getRingerMode() == android.media.AudioManager.RINGER_MODE_SILENT;
    }
}
