// Stand-in for an absent class of Play services measurement (a part bound to the shared context),
// with only the members these fragments call.
package com.google.android.gms.measurement.a;

import android.content.Context;

public abstract class ck
{
    private final bx context;

    ck(bx context) { this.context = context; }

    Context getContext() { return context.mContext; }

    bx.Logs wM() { return context.wM(); }

    Overrides wJ() { return new Overrides(); }

    /** Per-app flag values; this stand-in has none. */
    static final class Overrides { String ac(String appId, String key) { return null; } }
}
