/*
 * Overrides only e, answering from View.hasOverlappingRendering.
 */
package android.support.v4.c;

import android.view.View;

class o
        extends m
{
    @Override
    public final boolean e(View view)
    {
        return view.hasOverlappingRendering();
    }
}
