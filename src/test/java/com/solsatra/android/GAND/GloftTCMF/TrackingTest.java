/*
 * Tests the tracking engine against a local TrackingServer. Before each test the server is reset
 * and a new GameEngine is created. Each test starts the engine, dispatches events, and then polls
 * the server's recorded events, packages and calls until the expected effect appears. Queued data
 * counts as held while either slot 0 or slot 1 of the MessageStore has something. The tests cover
 * delivery, a refused post that is kept for retry, an admin block with status 993 that erases the
 * queue, a server-imposed delay, and a global id that is assigned once. The last test queries
 * KeyProvider directly through the content resolver.
 */
package com.solsatra.android.GAND.GloftTCMF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.solsatra.android.wrapper.AppContext;

import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.microedition.MidpTestRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import tracking.TrackingServer;

/** The tracking service against the tracking server's stand-in: sending, the server's answers, the global id; and KeyProvider. */
@RunWith(MidpTestRunner.class)
public class TrackingTest {
    private final MessageStore store = MessageStore.getInstance();
    /**
     * Created fresh before every test and stopped after it.
     */
    private GameEngine engine;

    @Before
    public void newProcess() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        TrackingServer.start();
        // Reset so that counts such as posts(993) reflect only what the current test did.
        TrackingServer.reset();
        engine = GameEngine.create("client", "game", "anonymous:device", "");
    }

    @After
    public void stop() throws Exception {
        engine.stop();
        // Cleared because a token set by one test would otherwise remain in the static field for
        // the next test.
        federationToken(null);
    }

    /** The access token that the federation's authorisation gave the game (null: none). */
    private static void federationToken(String token) throws Exception {
        // The field is private to Federation, so reflection is needed to reach it; it is static,
        // which is why it is set on null.
        java.lang.reflect.Field field = com.solsatra.federation.Federation.class.getDeclaredField("accessToken");
        field.setAccessible(true);
        field.set(null, token);
    }

    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms, up to 250 times (about 5 s), then asserts once more so that a failure
        // names what never happened.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static JSONObject sent(int type) {
        // Iterates while holding the list's monitor, so the read shares a lock with any writer
        // that also synchronises on it.
        synchronized (TrackingServer.events) {
            for (JSONObject event : TrackingServer.events) {
                if (event.optInt("type") == type) {
                    return event;
                }
            }
        }
        return null;
    }

    private static int posts(int status) {
        int count = 0;
        synchronized (TrackingServer.calls) {
            for (String call : TrackingServer.calls) {
                // Matches the exact text "POST <status>"; for example, three refused sends give
                // posts(994) == 3.
                count += call.equals("POST " + status) ? 1 : 0;
            }
        }
        return count;
    }

    private boolean stored() {
        return store.has(0) || store.has(1);
    }

    @Test
    public void anEventIsQueuedSentAndRemoved() throws Exception {
        // A token is set so that the package header carries fed_access_token, which is compared in
        // encoded form below.
        federationToken("fed-token");
        engine.start();
        // Typed strings are converted: "INT:7" becomes p0 = 7 and "FLOAT:1.5" becomes p1 = 1.5,
        // while the untyped "name" stays the string p2.
        engine.dispatchStrings(51916, new String[] { "INT:7", "FLOAT:1.5", "name" });
        until("event sent", () -> sent(51916) != null);
        JSONObject data = sent(51916).getJSONObject("data");
        assertEquals(7, data.getInt("p0"));
        assertEquals(1.5, data.getDouble("p1"), 0);
        assertEquals("name", data.getString("p2"));
        assertEquals(GameEngine.currentVersion(), data.getString("ver"));
        until("package removed", () -> !stored());
        JSONObject header = TrackingServer.packages.get(0);
        assertEquals("320", header.getString("glot_rev"));
        assertEquals("client", new String(Base64.getDecoder().decode(header.getString("client_id"))));
        assertEquals(Encoder.encode("fed-token"), header.getString("fed_access_token"));
    }

    @Test
    public void aFailedPackageIsKeptAndSentAgain() throws Exception {
        // While this flag is set, the server refuses posts with status 994.
        TrackingServer.shuttingDown = true;
        engine.start();
        engine.dispatchStrings(51916, new String[] { "INT:1" });
        until("three refused posts", () -> posts(994) >= 3);
        // After at least three refusals, the event must still be queued.
        assertTrue(stored());
        TrackingServer.shuttingDown = false;
        until("event sent", () -> sent(51916) != null);
        until("package removed", () -> !stored());
    }

    @Test
    public void anAdminBlockStopsSendingAndErasesTheEvents() throws Exception {
        // Posts for the current version are now answered with the block status 993.
        TrackingServer.blockedVersions.put(GameEngine.currentVersion(), 993);
        // More than one package holds: what the refused one leaves is erased.
        for (int i = 0; i < EventSender.limit + 10; i++) {
            engine.dispatchStrings(51916, new String[] { "INT:" + i });
        }
        // Starting only after dispatching means every event is already queued when sending begins.
        engine.start();
        until("blocked", () -> engine.blockSending);
        until("events erased", () -> !stored());
        assertEquals(3, posts(993));
        // Exactly one file whose name begins with Refused_993_ records the refusal.
        assertTrue(RuntimeEnvironment.getApplication().getFilesDir().list((dir, name) -> name.startsWith("Refused_993_")).length == 1);
        engine.dispatchStrings(42418, new String[] { "INT:2" });
        Thread.sleep(300);
        assertTrue(stored());
        // The event dispatched after the block stays queued, but no further post is made and the
        // server records no events.
        assertEquals(3, posts(993));
        assertEquals(0, TrackingServer.events.size());
    }

    @Test
    public void theServersDelayHoldsTheNextPackageBack() throws Exception {
        // On a device up for weeks, past the milliseconds an int holds.
        ShadowSystemClock.advanceBy(Duration.ofDays(25));
        // The server tells the engine to wait 30 s before sending the next package.
        TrackingServer.busySeconds = 30;
        engine.start();
        engine.dispatchStrings(51916, new String[] { "INT:1" });
        until("first sent", () -> sent(51916) != null && !stored());
        engine.dispatchStrings(42418, new String[] { "INT:2" });
        Thread.sleep(500);
        assertNull(sent(42418));
        // Advancing the main looper by 31 s passes the 30 s delay, so the held package is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        until("second sent after the delay", () -> sent(42418) != null);
    }

    @Test
    public void theGlobalIdIsAssignedAndKept() throws Exception {
        engine.start();
        until("global id", () -> engine.gdid != null);
        assertEquals(TrackingServer.globalIds.values().iterator().next(), engine.gdid);
        engine.dispatchStrings(51916, new String[] { "INT:1" });
        until("event sent", () -> sent(51916) != null);
        assertEquals(engine.gdid, new String(Base64.getDecoder().decode(TrackingServer.packages.get(0).getString("gdid"))));
        String kept = AppLogger.bytesToString(AppLogger.readFile("glot_gdid"), 0);
        // The saved file does not contain the id as plain text.
        assertFalse(kept.contains(engine.gdid));
        // The next start has it from its file and asks no more.
        GameEngine next = GameEngine.create("client", "game", "anonymous:device", "");
        assertEquals(engine.gdid, next.gdid);
        // Only one GET in total shows that the second engine loaded the id from its file instead
        // of requesting it again.
        assertEquals(1, TrackingServer.calls.stream().filter(call -> call.startsWith("GET")).count());
    }

    @Test
    public void keyProviderInsertsAndQueriesTheSharedKeys() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri keys = Uri.parse("content://com.solsatra.android.GAND.GloftTCMF.KeyProvider/key");
        ContentValues values = new ContentValues();
        values.put("key", "gdid");
        values.put("value", "1000000001");
        Uri row = resolver.insert(keys, values);
        // The first row inserted gets id 1 at the end of its URI; the query by key then returns
        // that row's value.
        assertEquals(1, ContentUris.parseId(row));
        Cursor cursor = resolver.query(keys, new String[] { "value" }, "key=?", new String[] { "gdid" }, null);
        assertNotNull(cursor);
        assertTrue(cursor.moveToFirst());
        assertEquals("1000000001", cursor.getString(0));
        cursor.close();
        assertEquals("vnd.android.cursor.dir/mt-key", resolver.getType(keys));
        try {
            // Any path other than /key is rejected with IllegalArgumentException, which the test
            // catches as the expected outcome.
            resolver.query(Uri.parse("content://com.solsatra.android.GAND.GloftTCMF.KeyProvider/other"), null, null, null, null);
            fail("unknown URI");
        } catch (IllegalArgumentException e) {
            // as the provider says
        }
    }
}
