package android.support.v4.a;

import android.view.View;

import java.util.ArrayList;

import com.solsatra.android.GAND.GloftTCMF.cloud.Profile;
import com.solsatra.android.GAND.GloftTCMF.cloud.GameEngine;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android2d.iap.BillingManager;

public class j
{

    public j(f fragmentTransition)
    {
        // A new instance starts with an empty name map, an empty view list and a fresh as.
        K = new android.support.v4.b.a_2<>();
        L = new ArrayList<>();
        as transitionSet = new as();
        M = transitionSet;
    }

    public static String A()
    {
        // The size check result is unused, so this always returns null.
        AppContext.screenSize.indexOf("800x480");
        return null;
    }

    // The lookups below only answer on the 800x480 build.
    public static String B()
    {
        // Stays null on any other screen size; callers must handle null.
        String s = null;
        if(AppContext.screenSize.indexOf("800x480") >= 0)
            s = Profile.getUserCredential();
        return s;
    }

    public static String C()
    {
        String s = null;
        if(AppContext.screenSize.indexOf("800x480") >= 0)
            s = GameEngine.getLocale();
        return s;
    }

    public static String D()
    {
        String s = null;
        if(AppContext.screenSize.indexOf("800x480") >= 0)
            s = Profile.getAccountId();
        return s;
    }

    public static String z()
    {
        // The size check is unused; the value comes from BillingManager on every screen size.
        AppContext.screenSize.indexOf("800x480");
        return BillingManager.getNullValue();
    }

    /**
     * Starts null; nothing in this class assigns it.
     */
    public View N;
    public android.support.v4.b.a_2<String, String> K;
    public ArrayList<View> L;
    public as M;
}
