package android.support.v4.a;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;

import com.solsatra.android.GAND.GloftTCMF.cloud.GameEngine;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android2d.iap.BillingManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class i
{

    i()
    {
    }

    // Sets the inflater's private mFactory2 field by reflection; the field is looked up only once.
    public static void a(LayoutInflater inflater, android.view.LayoutInflater.Factory2 factory)
    {
        if(!J)
        {
            try
            {
                // Looked up by name because mFactory2 is not public.
                I = LayoutInflater.class.getDeclaredField("mFactory2");
                I.setAccessible(true);
            }
            catch(NoSuchFieldException e)
            {
                Log.e("LayoutInflaterCompatHC", (new StringBuilder("forceSetFactory2 Could not find field 'mFactory2' on class ")).append(LayoutInflater.class.getName()).append("; inflation may have unexpected results.").toString(), e);
            }
            J = true;
        }
        // When the field was not found, nothing happens beyond the earlier log.
        if(I != null)
            try
            {
                // Writing the field directly replaces any existing Factory2, which the public
                // setter refuses to do.
                I.set(inflater, factory);
            }
            catch(IllegalAccessException e)
            {
                Log.e("LayoutInflaterCompatHC", (new StringBuilder("forceSetFactory2 could not set the Factory2 on LayoutInflater ")).append(inflater).append("; inflation may have unexpected results.").toString(), e);
            }
    }

    public static void j(String s)
    {
        // The message is logged only when the screen size contains 800x480 and is dropped
        // otherwise.
        if(AppContext.screenSize.indexOf("800x480") >= 0)
            GameEngine.logMessage(s);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        String s = javax.microedition.c.f.ath;
        // Requires atb set and one of these three billing names, compared ignoring case.
        if(javax.microedition.c.f.atb && s != null && (s.equalsIgnoreCase("USE_IAP_GOOGLE_BILLING") || s.equalsIgnoreCase("USE_IAP_BAZAAR_BILLING") || s.equalsIgnoreCase("USE_IAP_YANDEX_BILLING")))
        {
            (new StringBuilder("onActivityResult(")).append(requestCode).append(",").append(resultCode).append(",").append(intent);
            BillingManager.isDisabled();
        }
    }

    public static void onDestroy()
    {
        String s = javax.microedition.c.f.ath;
        if(javax.microedition.c.f.atb && s != null && (s.equalsIgnoreCase("USE_IAP_GOOGLE_BILLING") || s.equalsIgnoreCase("USE_IAP_BAZAAR_BILLING") || s.equalsIgnoreCase("USE_IAP_YANDEX_BILLING")))
            BillingManager.onDestroy();
        // Runs whether or not the billing check above passed.
        BillingManager.onStartHook();
    }

    public static void onPause()
    {
        BillingManager.unregisterSmsReceiver();
    }

    public static void onRestart()
    {
        BillingManager.onResumeHook();
    }

    public static void onResume()
    {
        // Paired with onPause, which unregisters the same receiver.
        BillingManager.registerSmsReceiver();
    }

    public static void onStop()
    {
        BillingManager.onPauseHook();
    }

    public static void y()
    {
        // When atb is false, no context is set and no thread starts.
        if(javax.microedition.c.f.atb)
        {
            com.solsatra.android2d.iap.utils.AppContext.setContext(AppContext.getActivity());
            // The task runs on its own thread, so this call returns without waiting for it.
            Thread thread = new Thread(new javax.microedition.c.k());
            thread.start();
        }
    }

    /**
     * Cached field and lookup-done flag, shared by every call to a.
     */
    public static Field I;
    public static boolean J;
    i A;
    i B;
    int C;
    int D;
    int E;
    int F;
    int G;
    ArrayList<o> H;
    o fragment;
}
