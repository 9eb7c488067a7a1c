/*
 * Immutable record of an app id, a name and three longs.
 */
package com.google.android.gms.measurement.a;

final class au
{

    final String alM;
    final long anp;
    final long anq;
    final String mName;
    final long anr;

    /**
     * Both ids go through d, and the non-negativity of createdMillis and lastActiveMillis goes
     * through a; timeToLiveMillis is stored without any check.
     */
    au(String appId, String mName, long createdMillis, long lastActiveMillis, long timeToLiveMillis)
    {
        super();
        android.support.v4.a.d.d(appId);
        android.support.v4.a.d.d(mName);
        boolean flag;
        if(createdMillis >= 0L)
            flag = true;
        else
            flag = false;
        android.support.v4.a.d.a(flag);
        if(lastActiveMillis >= 0L)
            flag = true;
        else
            flag = false;
        android.support.v4.a.d.a(flag);
        this.alM = appId;
        this.mName = mName;
        this.anp = createdMillis;
        this.anq = lastActiveMillis;
        this.anr = timeToLiveMillis;
    }
}
