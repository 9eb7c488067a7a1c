/*
 * Contract that h delegates to: set a layer type with a paint, toggle save-from-parent, read the
 * layer type, read overlapping rendering.
 */
package android.support.v4.c;

import android.graphics.Paint;
import android.view.View;

interface u {


    void a(View paramView, int layerType, Paint paramPaint);

    void a(View paramView, boolean paramBoolean);

    int d(View paramView);

    boolean e(View paramView);
}
