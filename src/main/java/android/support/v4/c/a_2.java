/*
 * Installs an inflater factory that forwards view creation to a g hub, using the variant picked
 * once, at class load, by SDK level.
 */
package android.support.v4.c;

import android.os.Build;
import android.view.LayoutInflater;

public final class a_2 {
    private static b cE = new b();

    static {
        if (Build.VERSION.SDK_INT >= 21) {
            cE = new d();
        } else if (Build.VERSION.SDK_INT >= 11) {
            cE = new c();
        }
    }

    public static void a(LayoutInflater inflater, g hub) {
        cE.a(inflater, hub);
    }
}
