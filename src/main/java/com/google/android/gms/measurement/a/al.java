/*
 * Central source of measurement configuration values. Some are fixed constants, others read flags
 * from ax, and some of those clamp the flag into a range with Math.max or Math.min. a and b look
 * up a per-app string for a flag's key through wJ().ac and pass the parsed number to that flag's
 * get, falling back to the plain get when the string is missing or unparsable. xo decides once
 * whether the current process carries the application's process name and caches the answer in amW.
 */
package com.google.android.gms.measurement.a;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

public final class al extends ck
{
    /**
     * Null until the first xo call; from then on holds the cached process check.
     */
    private Boolean amW;

    static 
    {
        String.valueOf(com.google.android.gms.b.e.aiJ / 1000).replaceAll("(\\d+)(\\d)(\\d\\d)", "$1.$2.$3");
    }

    al(bx appContext)
    {
        super(appContext);
    }

    static String wU()
    {
        return ax.ans.get();
    }

    public static int wV()
    {
        return 25;
    }

    static int wW()
    {
        return 32;
    }

    public static int wX()
    {
        return 24;
    }

    static int wY()
    {
        return 36;
    }

    static int wZ()
    {
        return 256;
    }

    /**
     * Integer division drops the last three digits, so 9877000 becomes 9877.
     */
    public static long wr()
    {
        return com.google.android.gms.b.e.aiJ / 1000;
    }

    public static boolean x()
    {
        return com.google.android.gms.b.b.e.agP;
    }

    public static long xA()
    {
        return Math.max(0L, ax.anL.get().longValue());
    }

    public static long xB()
    {
        return Math.max(0L, ax.anM.get().longValue());
    }

    /**
     * Clamps the flag into [0, 20]: a flag of 35 gives 20, and -3 gives 0.
     */
    public static int xC()
    {
        return Math.min(20, Math.max(0, ax.anN.get().intValue()));
    }

    public static int xa()
    {
        return 36;
    }

    public static int xb()
    {
        return 2048;
    }

    static int xc()
    {
        return 500;
    }

    /**
     * Reads an int flag and widens it to long; xe and xf do the same with their own flags.
     */
    public static long xd()
    {
        return ax.anC.get().intValue();
    }

    public static long xe()
    {
        return ax.anD.get().intValue();
    }

    public static long xf()
    {
        return ax.anE.get().intValue();
    }

    static int xg()
    {
        return 25;
    }

    static int xh()
    {
        return 50;
    }

    static long xi()
    {
        return 3600000L;
    }

    static long xj()
    {
        return 60000L;
    }

    static long xk()
    {
        return 61000L;
    }

    static long xl()
    {
        return ax.anQ.get().longValue();
    }

    public static String xm()
    {
        return "google_app_measurement.db";
    }

    public static String xn()
    {
        return "google_app_measurement2.db";
    }

    public static long xp()
    {
        return ax.anO.get().longValue();
    }

    public static long xq()
    {
        return ax.anK.get().longValue();
    }

    public static long xr()
    {
        return 1000L;
    }

    public static long xs()
    {
        return Math.max(0L, ax.anu.get().longValue());
    }

    public static int xt()
    {
        return Math.max(0, ax.anA.get().intValue());
    }

    /**
     * Floors at 1 rather than 0, so callers never see zero or a negative count.
     */
    public static int xu()
    {
        return Math.max(1, ax.anB.get().intValue());
    }

    public static String xv()
    {
        return ax.anG.get();
    }

    public static long xw()
    {
        return ax.anv.get().longValue();
    }

    public static long xx()
    {
        return Math.max(0L, ax.anH.get().longValue());
    }

    public static long xy()
    {
        return Math.max(0L, ax.anJ.get().longValue());
    }

    public static long xz()
    {
        return ax.anI.get().longValue();
    }

    /**
     * With no appId, or with an empty or non-numeric per-app string, the result is
     * configvalue.get(); for example "42" calls get(42L), while "4x" throws NumberFormatException
     * and falls back to get().
     */
    public final long a(String appId, ay<Long> configvalue)
    {
        long l;
        if(appId == null)
        {
            l = configvalue.get().longValue();
        } else
        {
            String s = super.wJ().ac(appId, configvalue.aja);
            if(TextUtils.isEmpty(s))
            {
                l = configvalue.get().longValue();
            } else
            {
                try
                {
                    l = configvalue.get(Long.valueOf(Long.valueOf(s).longValue())).longValue();
                }
                catch(NumberFormatException numberformatexception)
                {
                    l = configvalue.get().longValue();
                }
            }
        }
        return l;
    }

    /**
     * Same lookup as a, parsing an int; a string beyond int range such as "3000000000" throws
     * NumberFormatException and also falls back to get().
     */
    public final int b(String appId, ay<Integer> configvalue)
    {
        int i;
        if(appId == null)
        {
            i = configvalue.get().intValue();
        } else
        {
            String s = super.wJ().ac(appId, configvalue.aja);
            if(TextUtils.isEmpty(s))
            {
                i = configvalue.get().intValue();
            } else
            {
                try
                {
                    i = configvalue.get(Integer.valueOf(Integer.valueOf(s).intValue())).intValue();
                }
                catch(NumberFormatException numberformatexception)
                {
                    i = configvalue.get().intValue();
                }
            }
        }
        return i;
    }

    // Compares the current process name with the application's process name; defaults to true.
    public final boolean xo()
    {
        // The unsynchronized first check skips the lock once amW is set; the second check inside
        // the lock stops two threads from both computing it.
        if(amW == null)
        {
            synchronized(this)
            {
                if(amW == null)
                {
                    ApplicationInfo applicationinfo = super.getContext().getApplicationInfo();
                    String s = android.support.v4.a.d.b(super.getContext(), android.os.Process.myPid());
                    if(applicationinfo != null)
                    {
                        String s1 = applicationinfo.processName;
                        boolean flag;
                        if(s1 != null && s1.equals(s))
                            flag = true;
                        else
                            flag = false;
                        amW = Boolean.valueOf(flag);
                    }
                    // Only reached when getApplicationInfo returned null, because any non-null
                    // info assigns amW above.
                    if(amW == null)
                    {
                        amW = Boolean.TRUE;
                        super.wM().anX.eh("My process not in the list of running processes");
                    }
                }
            }
        }
        return amW.booleanValue();
    }
}
