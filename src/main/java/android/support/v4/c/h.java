/*
 * Static facade over View calls that differ by SDK level: the static block picks one u
 * implementation when the class loads, and every public method delegates to it. Below SDK 7 the
 * default i stays, so the layer and save calls do nothing, d reports 0 and e reports true.
 */
package android.support.v4.c;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

public final class h {
    private static u cG = new i();

    static {
        // Levels are tested from highest to lowest, so the first match wins; note that 15 maps to
        // m and 14 to n.
        if (Build.VERSION.SDK_INT >= 23) {
            cG = new t();
        } else if (Build.VERSION.SDK_INT >= 21) {
            cG = new s();
        } else if (Build.VERSION.SDK_INT >= 19) {
            cG = new r();
        } else if (Build.VERSION.SDK_INT >= 17) {
            cG = new p();
        } else if (Build.VERSION.SDK_INT >= 16) {
            cG = new o();
        } else if (Build.VERSION.SDK_INT >= 15) {
            cG = new m();
        } else if (Build.VERSION.SDK_INT >= 14) {
            cG = new n();
        } else if (Build.VERSION.SDK_INT >= 11) {
            cG = new l();
        } else if (Build.VERSION.SDK_INT >= 9) {
            cG = new k();
        } else if (Build.VERSION.SDK_INT >= 7) {
            cG = new j();
        }
    }

    public static void a(View view, int layerType, Paint paint) {
        // The layer is set with the supplied paint.
        cG.a(view, layerType, paint);
    }

    public static void a(View view, boolean enabled) {
        // Saving from the parent is enabled or disabled as the argument asks.
        cG.a(view, enabled);
    }

    /**
     * Layer type as the selected implementation reports it, which is 0 under the default.
     */
    public static int d(View view) {
        return cG.d(view);
    }

    /**
     * Overlapping-rendering flag from the selected implementation, which is true under the
     * default.
     */
    public static boolean e(View view) {
        return cG.e(view);
    }
}
