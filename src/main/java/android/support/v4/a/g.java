package android.support.v4.a;

import android.view.View;

import java.util.ArrayList;

final class g
    implements android.view.ViewTreeObserver.OnPreDrawListener
{

    // Runs once before the next draw, then unregisters itself.
    @Override
    public final boolean onPreDraw()
    {
        // Removed before anything else so this body runs for one frame only.
        r.getViewTreeObserver().removeOnPreDrawListener(this);
        // With no transition object there is nothing to set up, but the draw still goes ahead.
        if(s != null)
        {
            d.a(s, t);
            // Emptied between the two d.a calls so the second one starts from an empty list.
            t.clear();
            android.support.v4.b.a_2 nameMap = f.access$1900(x, u, v, c);
            d.a(s, u.N, nameMap, t);
            f.access$2200(x, nameMap, u);
            f.access$2100(x, u, c, w, v, nameMap);
        }
        // Returning true lets the pending draw proceed.
        return true;
    }

    private f x;
    private View r;
    private Object s;
    private ArrayList t;
    private j u;
    private boolean v;
    private o c;
    private o w;

    g(f fragmentTransition, View view, Object transitionObject, 
            ArrayList sharedElements, j transitionState, boolean allowOverlap, o inFragment, o outFragment)
    {
        x = fragmentTransition;
        r = view;
        s = transitionObject;
        t = sharedElements;
        u = transitionState;
        v = allowOverlap;
        c = inFragment;
        w = outFragment;
    }
}
