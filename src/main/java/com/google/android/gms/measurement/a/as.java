/*
 * Captures the device's UTC offset and language tag once in wv and serves them, along with the
 * device model and OS release, through getters that each call yd() first.
 */
package com.google.android.gms.measurement.a;

import android.os.Build;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class as extends cl
{

    private long anj;

    private String ank;

    as(bx appcontext)
    {
        super(appcontext);
    }

    @Override
    protected final void wv()
    {
        Calendar calendar = Calendar.getInstance();
        TimeUnit timeunit = TimeUnit.MINUTES;
        int i = calendar.get(15);
        // Fields 15 and 16 are Calendar's zone and daylight offsets in milliseconds, so their sum
        // converted to minutes gives, for example, 19800000 ms to 330.
        anj = timeunit.convert(i + calendar.get(16), TimeUnit.MILLISECONDS);
        Locale locale = Locale.getDefault();
        // Builds a lower-cased language-country tag, en_US giving "en-us"; a locale with no
        // country gives "en-".
        ank = (new StringBuilder()).append(locale.getLanguage().toLowerCase(Locale.ENGLISH)).append("-").append(locale.getCountry().toLowerCase(Locale.ENGLISH)).toString();
    }

    public final String xI()
    {
        yd();
        return Build.MODEL;
    }

    public final String xJ()
    {
        yd();
        return Build.VERSION.RELEASE;
    }


    public final long xK()
    {
        yd();
        return anj;
    }


    public final String xL()
    {
        yd();
        return ank;
    }
}
