/*
 * Activity entry point whose startApp builds one GameEngine on its first call, starts the social
 * network session and, while GLLib.initState is negative, sets GLLib's shared globals: screen
 * size, buffers, slot arrays, transforms from AppContext, the random generator and time baselines.
 * Later startApp calls only resume that engine, and pauseApp pauses it.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import android.os.Bundle;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android.GAND.GloftTCMF.SplashScreenActivity;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android2d.socialnetwork.SocialNetwork_Facebook;

import java.util.Random;
import java.util.Vector;

public class GloftTCMF extends javax.microedition.c.f {
    public static GameEngine mainScreen;
    public static GloftTCMF instance;

    public GloftTCMF() {
        // instance points at the most recently constructed object.
        instance = this;
    }

    /** Once the game and its shop have started, the welcome page loads in the game's language. */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SplashScreenActivity.loadWelcome(GameEngine.language);
    }

    @Override
    public final void startApp() {
        // mainScreen is static, so engine creation and global setup happen only while it is still
        // null, not once per activity object.
        if (mainScreen == null) {
            GameEngine gameEngine = new GameEngine(this, javax.microedition.lcdui.CurrentDisplay.getInstance(this));
            mainScreen = gameEngine;
            SocialNetwork_Facebook.initSession(getString(R.string.facebook_app_id), getString(R.string.facebook_app_secret));
            // A negative initState marks GLLib as not yet set up; this block sets it to 0 at its
            // end.
            if (GLLib.initState < 0) {
                GLLib.screenWidth = 800;
                GLLib.screenHeight = 480;
                GLLib.primaryBuffer = new byte[GLLib.bufferSize];
                GLLib.secondaryBuffer = new byte[GLLib.bufferSize];
                GLLib.slotCount = 0;
                // The ten slot arrays of 99 entries each are allocated only when slotActive is
                // null, but slotType is cleared on every setup pass.
                if (GLLib.slotActive == null) {
                    GLLib.slotX = new int[99];
                    GLLib.slotY = new int[99];
                    GLLib.slotWidth = new int[99];
                    GLLib.slotHeight = new int[99];
                    GLLib.slotAnchor = new int[99];
                    GLLib.slotColor = new int[99];
                    GLLib.slotType = new int[99];
                    GLLib.slotActive = new boolean[99];
                    GLLib.slotVisible = new boolean[99];
                    GLLib.slotFlipped = new boolean[99];
                }
                for (int index = 0; index < 99; index++) {
                    GLLib.slotType[index] = 0;
                }
                GLLib.initialize();
                // The config is a vector of strings in one of two layouts: exactly 13 numbers for
                // a single global transform, or repeated 15-element entries.
                Vector config = AppContext.getTransformConfig();
                if (config != null) {
                    int i = 0;
                    int size = config.size();
                    float[] values = new float[13];
                    if (size == 13) {
                        int index = 0;
                        while (index < values.length) {
                            values[index] = Float.parseFloat((String) config.elementAt(index));
                            index++;
                        }
                        // Values 0 to 11 form four Vec3 in order, and value 12 is the final
                        // factor.
                        GLLib.globalTransform = GLLib.createTransform(new Vec3(values[i], values[1], values[2]), new Vec3(values[3], values[4], values[5]), new Vec3(values[6], values[7], values[8]), new Vec3(values[9], values[10], values[11]), values[12]);
                    } else {
                        // Each entry is a name, an id and 13 values.
                        while (i + 15 <= size) {
                            // Entries are read only while 15 elements remain, so leftovers are
                            // skipped: a size of 30 gives two entries, while 29 gives one and
                            // ignores the last 14.
                            if (i + 15 <= size) {
                                int index = 0;
                                int index2 = i + 1;
                                String name = (String) config.elementAt(i);
                                i = index2 + 1;
                                // A non-numeric id or value throws NumberFormatException out of
                                // startApp.
                                int id = Integer.parseInt((String) config.elementAt(index2));
                                while (index < values.length) {
                                    int index3 = i + 1;
                                    values[index] = Float.parseFloat((String) config.elementAt(i));
                                    index++;
                                    i = index3;
                                }
                                Vec3 vec1 = new Vec3(values[0], values[1], values[2]);
                                Vec3 vec2 = new Vec3(values[3], values[4], values[5]);
                                Vec3 vec3 = new Vec3(values[6], values[7], values[8]);
                                Vec3 vec4 = new Vec3(values[9], values[10], values[11]);
                                float factor = values[12];
                                // The name "/all" sets the global transform, so a later "/all"
                                // replaces an earlier one; any other name is appended to
                                // namedTransforms in config order along with its id.
                                if (name.equals("/all")) {
                                    GLLib.globalTransform = GLLib.createTransform(vec1, vec2, vec3, vec4, factor);
                                } else {
                                    if (GLLib.namedTransforms == null) {
                                        GLLib.namedTransforms = new Vector();
                                    }
                                    NamedRef namedRef = new NamedRef(gameEngine, name, id);
                                    namedRef.resource = GLLib.createTransform(vec1, vec2, vec3, vec4, factor);
                                    GLLib.namedTransforms.addElement(namedRef);
                                }
                            }
                        }
                    }
                }
                // An existing Random is reseeded rather than replaced, so either path yields the
                // same sequence for the same seed.
                long seed = GLLib.getRandomSeed();
                if (GLLib.random == null) {
                    GLLib.random = new Random(seed);
                } else {
                    GLLib.random.setSeed(seed);
                }
                GLLib.initState = 0;
                // The time baselines are taken after parsing and setup, so they mark the end of
                // initialization.
                GLLib.startElapsedTime = AppContext.getElapsedTime();
                GLLib.startTimeMillis = System.currentTimeMillis();
                GLLib.startClockMillis = AppContext.getClockMillis();
                GLLib.suspended = false;
            }
            if (GameEngine.isTrackingEnabled()) {
                GameStatsReporter.startTimer();
            }
        }
        // Runs on every call, the first included.
        mainScreen.resume();
    }

    @Override
    public final void pauseApp() {
        // mainScreen is null until startApp runs, so calling this first throws
        // NullPointerException.
        mainScreen.pause();
    }
}
