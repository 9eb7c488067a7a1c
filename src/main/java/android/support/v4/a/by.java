package android.support.v4.a;

import android.os.Bundle;

public final class by extends cd
{
    @Override
    public final boolean getAllowFreeFormInput()
    {
        return bR;
    }

    @Override
    public final CharSequence[] getChoices()
    {
        return bQ;
    }

    @Override
    public final Bundle getExtras()
    {
        return bs;
    }

    @Override
    public final CharSequence getLabel()
    {
        return bP;
    }

    @Override
    public final String getResultKey()
    {
        return bO;
    }

    /**
     * Nothing here assigns these fields, so each getter returns null or false.
     */
    private String bO;
    private CharSequence bP;
    private CharSequence bQ[];
    private boolean bR;
    private Bundle bs;

    // Picks the implementation for the running platform version.
    static 
    {
        // Exactly one of these is built: ca at SDK 20 and above, cc at 16 to 19, cb below 16.
        if (android.os.Build.VERSION.SDK_INT >= 20)
            new ca();
        else
        if (android.os.Build.VERSION.SDK_INT >= 16)
            new cc();
        else
            new cb();
        // Built on every version, after the version branch.
        new ce();
    }
}
