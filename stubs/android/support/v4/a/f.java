// Stand-in for an absent class of the support library (its fragment transitions), with only the
// members these fragments call: it finds no shared views and moves none.
package android.support.v4.a;

import android.support.v4.b.a_2;

public class f
{
    static a_2 access$1900(f transition, j state, boolean allowOverlap, o fragment) { return new a_2(); }

    static void access$2000(f transition, j state, int index, Object transitionObject) { }

    static void access$2100(f transition, j state, o inFragment, o outFragment, boolean allowOverlap, a_2 nameMap) { }

    static void access$2200(f transition, a_2 nameMap, j state) { }
}
