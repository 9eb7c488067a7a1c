/*
 * From SDK 11, maps the layer and save-from-parent calls straight onto View's own methods, while e
 * is inherited from k.
 */
package android.support.v4.c;

import android.graphics.Paint;
import android.view.View;

class l
        extends k
{
    @Override
    public final void a(View view, int status, Paint paint)
    {
        view.setLayerType(status, paint);

    }

    @Override
    public final void a(View view, boolean hud) {
        view.setSaveFromParentEnabled(hud);
    }

    @Override
    public final int d(View view) {
        return view.getLayerType();
    }
}
