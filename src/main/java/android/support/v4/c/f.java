/*
 * Adds the Factory2 callback to e so the parent view reaches the hub unchanged, while the
 * inherited three-argument method still sends null as the parent.
 */
package android.support.v4.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public final class f extends e implements LayoutInflater.Factory2 {

    public f(g hub) {
        super(hub);
    }

    @Override
    public final View onCreateView(View view, String pozitiveviews, Context context, AttributeSet set) {
        return this.cF.onCreateView(view, pozitiveviews, context, set);
    }
}
