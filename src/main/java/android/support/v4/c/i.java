/*
 * Fallback u for the oldest SDK levels: both setters are no-ops, the layer type reads 0 and
 * overlapping rendering reads true.
 */
package android.support.v4.c;

import android.graphics.Paint;
import android.view.View;

class i
        implements u {
    @Override
    public void a(View view, int layerType, Paint paint) {}

    @Override
    public void a(View view, boolean paramBoolean) {}

    @Override
    public int d(View view) {
        return 0;
    }

    @Override
    public boolean e(View view) {
        return true;
    }
}
