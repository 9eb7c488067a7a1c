package android.support.v4.a;

import android.view.View;

final class h
    implements android.view.ViewTreeObserver.OnPreDrawListener
{

    // Runs once before the next draw, then unregisters itself.
    @Override
    public final boolean onPreDraw()
    {
        // Unregistered first so this fires only once.
        r.getViewTreeObserver().removeOnPreDrawListener(this);
        f.access$2000(x, u, y, z);
        // True lets the current frame draw.
        return true;
    }

    private f x;
    private int y;
    private View r;
    private j u;
    private Object z;

    /**
     * Holds the state until the pre-draw pass hands it to f.
     */
    h(f fragmentTransition, View view, j transitionState, int index, Object transitionObject)
    {
        x = fragmentTransition;
        r = view;
        u = transitionState;
        y = index;
        z = transitionObject;
    }
}
