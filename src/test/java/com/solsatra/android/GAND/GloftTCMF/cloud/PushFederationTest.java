package com.solsatra.android.GAND.GloftTCMF.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.solsatra.android.GAND.GloftTCMF.PushNotification.Effect;
import com.solsatra.android.GAND.GloftTCMF.PushNotification.PnDatabaseHelper;
import com.solsatra.android.GAND.GloftTCMF.Start;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.federation.Federation;
import com.solsatra.federation.FederationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.MidpTestRunner;

import federation.FederationServer;

/** The federation's config and authorisation and the push registration from the game's start; push messages. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "land")
public class PushFederationTest {
    /**
     * The Robolectric application, used for broadcasts, preferences, notifications and the message
     * database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        FederationServer.start();
        FederationServer.reset();
        for (String name : new String[] {"initialized", "accessToken", "pandoraUrl"}) {
            java.lang.reflect.Field field = Federation.class.getDeclaredField(name);
            field.setAccessible(true);
            // initialized goes back to false and the token and URL to null.
            field.set(null, name.equals("initialized") ? false : null);
        }
        // The push part's message store ends with the process.
        java.lang.reflect.Field store = Effect.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, null);
        // 1 marks a slot no answer has reached yet.
        java.util.Arrays.fill(Effect.results, 1);
        // These are the statics GameBench.launch clears, so the first test's launch starts like a
        // new process.
        GloftTCMF.mainScreen = null;
        GLLib.initState = -1;
        javax.microedition.c.f.asJ = null;
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 300 times 50 ms, 15 s, without drawing frames.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void deliver(Intent intent) {
        // Setting the package makes the broadcast explicit to this app.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent message(String pushId, String group, String body) {
        // A push message: action named after the package plus ".PN_MESSAGE", with the push id in
        // jphid, a group and a body.
        return new Intent(app.getPackageName() + ".PN_MESSAGE").putExtra("jphid", pushId).putExtra("group", group).putExtra("body", body);
    }

    private long stored(String group) {
        // Counts the rows of the Message table in the given group.
        return DatabaseUtils.queryNumEntries(new PnDatabaseHelper(app).getReadableDatabase(), "Message", "message_group=?", new String[]{group});
    }

    @Test
    public void startReadsTheConfigAuthorisesAndRegistersForPush() throws Exception {
        // Launches Start, then the game activity from the intent Start sent, as the launcher
        // would.
        Robolectric.buildActivity(GloftTCMF.class, shadowOf(Robolectric.buildActivity(Start.class).setup().get()).getNextStartedActivity()).setup();
        // Both the token and the push registration's answer in slot 0 must arrive.
        until(() -> Federation.getAccessToken() != null && Effect.results[0] != 1);
        assertTrue(FederationServer.calls.get(0).startsWith("/config/TCMF:android:"));
        assertEquals("http://127.0.0.1:8951/marketing_site/", AppContext.marketingSiteUrl);
        assertEquals("10700:TCMF", FederationServer.tokens.get(Federation.getAccessToken()));
        String user = app.getSharedPreferences("PushNotification", Context.MODE_PRIVATE).getString("RandomUserID", null);
        assertEquals(0, Effect.results[0]);
        assertTrue(FederationServer.registered.contains(user));

        // An asset, and one the asset service does not have.
        LinkedBlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
        Federation.setListener(new FederationListener() {
            @Override
            public void onRequestCompleted(int requestCode, String result, int responseCode, String responseMessage, Exception exception) {
                replies.add(new Object[]{requestCode, result, responseCode});
            }
        });
        FederationServer.assets.put("news.json", "{\"news\":1}");
        Federation.startAssetRequest("http://127.0.0.1:8951/iris/assets/news.json");
        // Asset requests report request code 5; a missing asset gives a null result and 404.
        assertArrayEquals(new Object[]{5, "{\"news\":1}", 200}, replies.poll(10, TimeUnit.SECONDS));
        Federation.startAssetRequest("http://127.0.0.1:8951/iris/assets/none.json");
        assertArrayEquals(new Object[]{5, null, 404}, replies.poll(10, TimeUnit.SECONDS));

        // A message the push service sent: its notification, tapped, opens the game and checks its push id.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(message(FederationServer.send(user), "gift", "A gift waits"));
        // Clearing earlier launches leaves only the one the notification starts.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Start.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        until(() -> Effect.results[3] != 1);
        assertEquals(0, Effect.results[3]);
        assertEquals("1", Effect.resultData[3].getString("pn_result"));
        // Slot 3 answered 0 with pn_result "1", and the opened message is no longer stored.
        assertEquals(0, stored("gift"));
        // Slot 3 goes back to 1 so the next answer can be told apart.
        Effect.results[3] = 1;
        deliver(message("forged", "gift", "A gift waits"));
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> Effect.results[3] != 1);
        assertEquals(-1, Effect.results[3]);
    }

    @Test
    public void authorisationFailsWhenTheServiceCannotBeLocated() throws Exception {
        Federation.setAuthConfig("anonymous", false);
        boolean[] authorised = {true};
        // authorize runs on a daemon thread joined for 5 s, so a hang fails the test instead of
        // blocking it.
        Thread thread = new Thread(() -> authorised[0] = Federation.authorize());
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertFalse(authorised[0]);
        assertNull(Federation.getAccessToken());
    }

    @Test
    public void aConfigThatLacksAServiceIsReportedAsAFailure() throws Exception {
        FederationServer.configLacks = "crm_iap";
        AppContext.setContext(app);
        LinkedBlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
        Federation.setListener(new FederationListener() {
            @Override
            public void onRequestCompleted(int requestCode, String result, int responseCode, String responseMessage, Exception exception) {
                replies.add(new Object[]{requestCode, result});
            }
        });
        Federation.initialize();
        // Initialisation reports request code 1 with a null result.
        assertArrayEquals(new Object[]{1, null}, replies.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void messagesAreStoredAndShownTogetherUntilDismissed() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(message("1", "news", "Your troops are ready"));
        Notification first = shadowOf(manager).getAllNotifications().get(0);
        // A single message gets the big text style.
        assertEquals("android.app.Notification$BigTextStyle", first.extras.getString(Notification.EXTRA_TEMPLATE));
        deliver(message("2", "news", "Your walls are built"));
        assertEquals(2, stored("news"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification both = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("android.app.Notification$InboxStyle", both.extras.getString(Notification.EXTRA_TEMPLATE));
        // A second message of the same group replaces the notification with an inbox style, newest
        // line first and a count of 2.
        assertArrayEquals(new CharSequence[]{"Your walls are built", "Your troops are ready"}, both.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals(2, both.number);
        // Dismissing the notification deletes the group's stored messages.
        both.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, stored("news"));
    }
}
