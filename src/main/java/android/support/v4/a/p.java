package android.support.v4.a;

import android.view.View;

final class p extends x
{
    private o P;

    p(o fragment)
    {
        P = fragment;
    }

    @Override
    public final View onFindViewById(int i)
    {
        // Throws rather than returning null when the fragment has no view.
        if(P.mView == null)
            throw new IllegalStateException("Fragment does not have a view");
        else
            return P.mView.findViewById(i);
    }

    @Override
    public final boolean onHasView()
    {
        // True exactly when the fragment's view exists.
        boolean hasView;
        if(P.mView != null)
            hasView = true;
        else
            hasView = false;
        return hasView;
    }
}
