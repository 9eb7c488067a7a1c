/*
 * Launch activity whose onCreate first assigns fixed values to static settings on GameConfig,
 * LaunchConfig, GameCanvas and f. Only then does it call the superclass onCreate, so those values
 * are already set when it runs. If LaunchConfig.check(this, "") returns false, it loads the app
 * and builds an Engine for an 800 by 480 screen. It then initializes the Engine with the package
 * manager and default display and finishes this activity. If the check returns true, only the
 * superclass onCreate runs. The other lifecycle methods mostly delegate to the superclass, but
 * onResume also holds the calling thread for one second.
 */
package com.solsatra.android.GAND.GloftTCMF;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import com.solsatra.android.wrapper.AppLoader;
import com.solsatra.android.wrapper.Engine;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.LaunchConfig;
import javax.microedition.c.a_2;
import javax.microedition.c.f;
import javax.microedition.lcdui.GameCanvas;

public class Start extends a_2 {

    public void onActivityResult(int i, int j, Intent intent)
    {
        boolean flag = f.atA;
        boolean flag1 = f.atq;
        super.onActivityResult(i, j, intent);
    }

    public void onCreate(Bundle bundle)
    {
        // This activity is stored in a static field before any other setup.
        f.asK = this;
        GameConfig.screenOrientation = "sensorLandscape";
        // Diagnostic messages are built but never logged
        (new StringBuilder("Phone Model: ")).append(Build.MODEL);
        int i = android.os.Build.VERSION.SDK_INT;
        (new StringBuilder("Phone SDK: ")).append(i);
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        // i is reused here, going from SDK level to display width.
        i = display.getWidth();
        int j = display.getHeight();
        (new StringBuilder("Phone Width: ")).append(i);
        (new StringBuilder("Phone Height: ")).append(j);
        GameCanvas.setScale(1.0F, 1.0F);
        // An empty string compares equal only to another empty string:
        // "".compareTo("Single_axis_auto_align") returns 0 minus the length 22, giving -22, so
        // this flag and the next are false.
        GameConfig.singleAxisAutoAlign = "".compareTo("Single_axis_auto_align") == 0;
        GameConfig.multipleAxisAutoAlign = "".compareTo("Multiple_axis_auto_align") == 0;
        GameCanvas.setBitmapFilter(false);
        GameCanvas.enableRawKeys(true);
        GameCanvas.resetBackKey(-7);
        GameCanvas.resetMenuKey(-8);
        f.asN = false;
        f.atz = false;
        f.asP = false;
        f.asQ = false;
        f.asT = false;
        f.aty = true;
        f.asR = true;
        f.asS = false;
        f.ata = false;
        f.atP = 5;
        GameConfig.vibrationEnabled = false;
        GameConfig.loggingEnabled = false;
        GameConfig.cloudSaveEnabled = false;
        GameConfig.browserEnabled = false;
        GameConfig.trackingEnabled = false;
        GameConfig.customKeyboard = false;
        "sensorLandscape".compareTo("sensorLandscape");
        LaunchConfig.storeType = 0;
        LaunchConfig.billingType = 0;
        LaunchConfig.launchMode = 1;
        LaunchConfig.debugLevel = 0;
        LaunchConfig.serverIndex = 0;
        f.atb = true;
        f.atg = false;
        f.ath = "USE_IAP_GL_SHOP";
        f.atc = false;
        f.atd = false;
        f.ate = false;
        f.atp = "";
        f.ati = false;
        f.atj = false;
        f.atk = true;
        f.atl = true;
        f.atm = true;
        f.atn = false;
        GameConfig.loading = false;
        GameConfig.networkReady = false;
        f.ato = false;
        f.asX = false;
        f.asY = true;
        GameConfig.lastMessage = "GAND";
        f.att = false;
        f.atu = false;
        f.asU = true;
        GameConfig.lastMessage = GameConfig.lastMessage;
        f.VERSION = "10700";
        f.asW = "1.0.7";
        GameConfig.saveSlot = 1;
        GameConfig.cheatsEnabled = false;
        GameConfig.tutorialDone = false;
        GameConfig.adsEnabled = false;
        GameConfig.debugMode = false;
        GameConfig.soundEnabled = true;
        GameConfig.levelIndex = 0;
        f.atN = false;
        // All the static settings above are assigned before either branch, so both paths see the
        // same values.
        if(LaunchConfig.check(this, ""))
        {
            super.onCreate(bundle);
        } else
        {
            super.onCreate(bundle);
            (new StringBuilder(" Phone model ")).append(Build.MODEL);
            (new StringBuilder(" Phone sdk ")).append(android.os.Build.VERSION.SDK_INT);
            // gameOver is set only on API level 19 and above.
            if(android.os.Build.VERSION.SDK_INT >= 19)
                GameConfig.gameOver = true;
            AppLoader.load(this);
            f.atA = true;
            boolean flag = f.atq;
            Engine.screenWidth = 800;
            Engine.screenHeight = 480;
            Engine.appName = "GloftTCMF";
            Engine.enableLog = true;
            // "".split(",") returns a one-element array holding "", so both array arguments
            // contain a single empty string.
            new Engine(this, 0.01F, "".split(","), "".split(","), "com.solsatra.android.GAND.GloftTCMF");
            // init runs after the Engine constructor, on the same default display queried earlier.
            Engine.init(getPackageManager(), ((WindowManager)getSystemService("window")).getDefaultDisplay());
            // finish() only requests that the activity close, so the assignments after it still
            // run in this call.
            finish();
            GameConfig.paused = false;
            GameConfig.errorMessage = "";
            GameConfig.serverUrl = "";
            GameConfig.exitRequested = false;
        }
    }

    protected void onDestroy()
    {
        boolean flag = f.atA;
        boolean flag1 = f.atq;
        super.onDestroy();
    }

    protected void onPause()
    {
        super.onPause();
    }

    protected void onResume()
    {
        super.onResume();
        try
        {
            // The one-second sleep runs on whatever thread calls onResume; any exception,
            // including an interruption, is ignored.
            Thread.sleep(1000L);
        }
        catch(Exception exception) { }
        boolean flag = f.atA;
        boolean flag1 = f.atq;
    }

    public Start()
    {
    }
}
