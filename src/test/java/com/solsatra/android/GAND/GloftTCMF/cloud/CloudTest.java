package com.solsatra.android.GAND.GloftTCMF.cloud;

import static com.solsatra.android.GAND.GloftTCMF.cloud.GameBench.frames;
import static com.solsatra.android.GAND.GloftTCMF.cloud.GameBench.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import javax.microedition.MidpTestRunner;

import portal.PortalServer;

/** The cloud save and the offline catalog from the game's start, against the online services' stand-in. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "land")
public class CloudTest {
    @Before
    public void newPlayer() throws Exception {
        PortalServer.start();
        PortalServer.reset();
        Profile.reset();
        CloudBench.start();
        newProcess();
    }

    /**
     * The login's answer is in (the stand-in answers at once, on its thread), and a refresh it
     * started ends: one still running would go on over the shared statics and the next test's records.
     */
    @After
    public void refreshEnded() throws Exception {
        frames(5);
        Thread.sleep(500);
        until(() -> !ErrorReporter.getInstance().busy);
    }

    /** The game started anew (the records stay), up to its base; the statics the start keys on go with the process. */
    private static void newProcess() throws Exception {
        TournamentManager.free();
        TournamentManager.banCode = 0;
        TournamentManager.setBanFlag(false);
        TournamentManager.setLoadMode(-1);
        set(OfflineConfigStore.class, "instance", null);
        set(OfflineConfigStore.class, "localLoaded", false);
        set(OfflineConfigStore.class, "ready", false);
        set(OfflineConfigStore.class, "usable", true);
        set(OfflineStore.class, "instance", null);
        set(ErrorReporter.class, "instance", null);
        set(ProfileClient.class, "instance", null);
        ProfileClient.busy = false;
        GameEngine.closeMenu();
        GameEngine.onlineServices = null;
        GameBench.launch();
        GameBench.toBase();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The catalog's items, each with its first price. */
    private static String items() {
        StringBuilder s = new StringBuilder();
        for (Object item : OfflineStore.getInstance().items.items) {
            s.append(((CatalogItem) item).itemName).append(' ').append(((SlotPair) ((CatalogItem) item).billing.items.elementAt(0)).primaryBuffer.getPrice(0)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void aCloudSaveIsUploadedAndReadBackIntoTheRecords() throws Exception {
        until(() -> Profile.isLoggedIn());
        GameEngine.coins = 1234;
        CloudBench.press("cloud");
        frames(1);
        until(() -> RmsStore.getOperation() == 1 && RmsStore.getStatus() == 0);
        byte[][] saved = new byte[4][];
        for (int i = 0; i < 4; i++) {
            saved[i] = GLLib.loadRecord(CloudBench.RECORDS[i]);
        }
        // This device's game loses its coins; customer care restores the saved game (mandatory):
        // it replaces the records, and the base shows it.
        CloudBench.press("restore");
        until(() -> GameEngine.coins == 1234);
        assertEquals(0, RmsStore.openPackage("TOC_CC_RMS"));
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(CloudBench.RECORDS[i], saved[i], RmsStore.readNextData());
        }
        RmsStore.closePackage();
        // The records hold it (the base, shown again, goes on and is saved anew).
        assertEquals(1234, GLLib.readInt(GLLib.loadRecord("TC"), 11));
        assertTrue(GameEngine.isLevelLoaded() && GameEngine.isOwnMap());
        // The message is taken: the next read of the inbox restores nothing.
        GameEngine.coins = 7;
        TournamentManager.fetchRecords(Profile.getUserCredential());
        frames(5);
        Thread.sleep(300);
        frames(5);
        assertEquals(7, GameEngine.coins);
    }

    @Test
    public void theOfflineCatalogIsLoadedStoredAndRefreshed() throws Exception {
        // Once signed in, the config service's config in force, and the next one.
        until(() -> ErrorReporter.getInstance().done);
        assertTrue(ErrorReporter.getInstance().enabled);
        assertEquals("cash_pack 1.99", items());
        assertEquals("2030-01-01 00:00:00Z", OfflineStore.getInstance().promotion.endDate);
        String first = "config" + (new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'").parse("2030-01-01 00:00:00Z").getTime() + java.util.TimeZone.getDefault().getRawOffset()) / 1000;
        assertNotNull(GLLib.loadRecord("filesConfig"));
        assertNotNull(GLLib.loadRecord(first));
        assertNotNull(GLLib.loadRecord("config2145938400"));
        // Unchanged (304): the stored config stays as it was written.
        java.io.File stored = new java.io.File(com.solsatra.android.wrapper.AppContext.getContext().getDir("rms", 0), first);
        long written = stored.lastModified();
        GameEngine.refreshOfflineItems();
        until(() -> ErrorReporter.getInstance().done);
        assertEquals(written, stored.lastModified());
        assertEquals("cash_pack 1.99", items());
        // Changed: the new config replaces it.
        Profile.putConfig(CloudBench.config("2030-01-01 00:00:00Z", "coin_pack", "2.99"));
        GameEngine.refreshOfflineItems();
        until(() -> ErrorReporter.getInstance().done);
        assertEquals("coin_pack 2.99", items());
        // The next start, with nothing on the config service: the stored config.
        Profile.reset();
        newProcess();
        assertEquals("coin_pack 2.99", items());
    }

    @Test
    public void aFailedLoginLeavesTheDefaultCatalog() throws Exception {
        until(() -> ErrorReporter.getInstance().done);
        // The account's password is not the one the services know: the login is refused.
        GLLib.deleteRecord("filesConfig");
        TournamentManager.password = "wrongpassword000";
        TournamentManager.saveUserName();
        newProcess();
        frames(30);
        Thread.sleep(300);
        frames(30);
        assertFalse(Profile.isLoggedIn());
        assertFalse(ErrorReporter.getInstance().busy || ErrorReporter.getInstance().enabled);
        assertEquals("cash_pack 0.99", items());
    }

}
