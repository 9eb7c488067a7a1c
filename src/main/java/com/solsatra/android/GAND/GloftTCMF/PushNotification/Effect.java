package com.solsatra.android.GAND.GloftTCMF.PushNotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android2d.iap.utils.BackgroundTask;
import com.solsatra.android2d.iap.utils.TaskRunner;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

/**
 * The push manager. Once the federation's Pandora is known (ClientInfoLoader), it registers the
 * player with the push service as an anonymous user (UserIdTask), and it checks with the push
 * service the push id of a message whose notification was tapped (JphidCheckTask); both run on
 * their own threads through the shop's task runner. The messages that the push transport delivers
 * (to NotificationBase) are kept in PN.db and shown, with the others of their group, as one rich
 * notification. Request types: 0 the registration, 3 the push-id check.
 */
public final class Effect {
    /** A message's extras: its push id, title, text, type, group, and big picture and sound (raw resource names). */
    static final String PUSH_ID = "jphid", TITLE = "title", BODY = "body", TYPE = "type", GROUP = "group", BIG_PICTURE = "big_picture", SOUND = "sound";
    /** The last error of a request that reached no server. */
    static final int NO_CONNECTION = 2020;
    public static String bigPictureName, soundName, pandoraUrl, clientId;
    public static boolean bigPictureEnabled, customSoundEnabled;
    static WeakReference<Context> contextRef;
    /** By request type: the outcome reported (1 while there is none, 0 done, -1 or -2 failed) and its data. */
    public static final int[] results = {1, 1, 1, 1};
    public static final Bundle[] resultData = new Bundle[4];
    static final int[] status = new int[4], lastErrors = new int[4];
    private static final Effect instance = new Effect();
    private static Thread loader;
    private static MessageStore store;
    /** A push id to check once the push service can be located. */
    private static String pendingPushId;

    /** The game starts: the push registration waits for the federation's Pandora. */
    public static void init(Context context) {
        contextRef = new WeakReference<Context>(context.getApplicationContext());
        if (loader == null || !loader.isAlive()) {
            loader = new Thread(new ClientInfoLoader());
            loader.start();
        }
    }

    static synchronized void onClientInfoLoaded() {
        run(new UserIdTask(instance), new Bundle());
        if (pendingPushId != null) {
            checkPushId(pendingPushId);
        }
    }

    private static synchronized void checkPushId(String pushId) {
        pendingPushId = pandoraUrl == null ? pushId : null;
        if (pendingPushId == null) {
            Bundle bundle = new Bundle();
            bundle.putString(PUSH_ID, pushId);
            run(new JphidCheckTask(instance), bundle);
        }
    }

    private static void run(BackgroundTask task, Bundle bundle) {
        new Thread(new TaskRunner(task, bundle)).start();
    }

    /** A message delivered (PN_MESSAGE), or a notification tapped (PN_OPEN) or dismissed (PN_DELETE). */
    static void onReceive(Context context, Intent intent) {
        Bundle message = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String group = message.getString(GROUP, "");
        if (action(context, "PN_MESSAGE").equals(intent.getAction())) {
            show(context, message, group);
            return;
        }
        messages(context).deleteMessage("message_group", group);
        if (action(context, "PN_OPEN").equals(intent.getAction())) {
            checkPushId(message.getString(PUSH_ID));
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static String action(Context context, String name) {
        return context.getPackageName() + "." + name;
    }

    private static synchronized MessageStore messages(Context context) {
        if (store == null) {
            store = new MessageStore(context.getApplicationContext());
            store.open();
        }
        return store;
    }

    /**
     * Stores the message and shows it with the others of its group: the newest on top of an inbox
     * (from Android 4.1, whose notifications have styles).
     */
    private static void show(Context context, Bundle message, String group) {
        String body = message.getString(BODY);
        if (isNullOrEmpty(body)) {
            return;
        }
        long now = System.currentTimeMillis();
        MessageStore store = messages(context);
        ContentValues row = new ContentValues();
        row.put("pn_alarm_id", message.getString(PUSH_ID, ""));
        row.put("creation_time", "" + now);
        row.put("schedule_time", "" + now);
        row.put("message_group", group);
        row.put("type", message.getString(TYPE, "text"));
        row.put("message_content", body);
        store.database.insert("Message", null, row);
        Cursor cursor = store.database.query("Message", store.messageColumns, "message_group=?", new String[]{group}, null, null, "_id");
        String[] lines = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            lines[i] = cursor.getString(6);
        }
        cursor.close();
        bigPictureName = message.getString(BIG_PICTURE);
        bigPictureEnabled = bigPictureName != null;
        soundName = message.getString(SOUND);
        customSoundEnabled = soundName != null;
        if (Build.VERSION.SDK_INT < 16) {
            return;
        }
        BigStyleNotificationBuilder notification = new BigStyleNotificationBuilder(context);
        notification.title = message.getString(TITLE, context.getString(R.string.app_name));
        notification.message = body;
        notification.lines = lines;
        notification.number = lines.length;
        notification.when = now;
        notification.autoCancel = true;
        notification.contentIntent = PendingIntent.getBroadcast(context, group.hashCode(), new Intent(action(context, "PN_OPEN")).setPackage(context.getPackageName()).putExtras(message), PendingIntent.FLAG_UPDATE_CURRENT);
        notification.deleteIntent = PendingIntent.getBroadcast(context, group.hashCode(), new Intent(action(context, "PN_DELETE")).setPackage(context.getPackageName()).putExtras(message), PendingIntent.FLAG_UPDATE_CURRENT);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(group.hashCode(), notification.build());
    }

    /** 1 when the push service knows the push id (it sent that message). */
    static int validatePushId(String pushId) {
        String service = locate("push", 3);
        return service != null && !isNullOrEmpty(pushId) && request(service + "/messages/" + encode(pushId), null, 3) != null ? 1 : 0;
    }

    static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A new anonymous user id, kept for the next starts. */
    static String generateUserId() {
        String userId = UUID.randomUUID().toString();
        android.support.v4.a.d.b(contextRef.get()).edit().putString("RandomUserID", userId).apply();
        return userId;
    }

    /** The push client's access token from the federation's authorisation service, or null (the error in that request type). */
    static String requestAccessToken(String user, String password, String credentialType, int type) {
        String service = locate("auth", type);
        String reply = service == null ? null : request(service + "/authorize", "client_id=" + encode(clientId) + "&username=" + encode(user)
                + "&password=" + encode(password) + "&credential_type=" + encode(credentialType) + "&scope=message", type);
        try {
            return new JSONObject(reply).getString("access_token");
        } catch (Exception e) {
            return null;
        }
    }

    /** Registers the user with the push service: 0, or the error. */
    static int registerUser(String user, String token) {
        String service = locate("push", 0);
        if (service == null || request(service + "/users/" + encode(user) + "/register", "access_token=" + encode(token) + "&transport=android", 0) == null) {
            return lastErrors[0];
        }
        return 0;
    }

    static void setStatus(int type, int value) {
        status[type] = value;
    }

    static int getLastError(int type) {
        return lastErrors[type];
    }

    void reportResult(int type, int result, Bundle bundle) {
        resultData[type] = bundle;
        results[type] = result;
    }

    void completeRequest(int type, int result) {
        reportResult(type, result, null);
    }

    /** A service's URL from Pandora, or null. */
    private static String locate(String service, int type) {
        return request(pandoraUrl + "/locate/" + service, null, type);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The reply's body, or null with the HTTP status (or NO_CONNECTION) as the type's last error. */
    private static String request(String url, String post, int type) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection instanceof HttpsURLConnection) {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[]{new TrustAllManager()}, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
            }
            if (post != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(post.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                lastErrors[type] = connection.getResponseCode();
                return null;
            }
            return new String(AppContext.readBytes(connection.getInputStream()), "UTF-8").trim();
        } catch (Exception e) {
            lastErrors[type] = NO_CONNECTION;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
