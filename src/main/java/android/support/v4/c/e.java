/*
 * Adapts a g hub to LayoutInflater.Factory, whose callback has no parent view, by calling the
 * hub's four-argument onCreateView.
 */
package android.support.v4.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class e implements LayoutInflater.Factory {
    /**
     * Hub that every call is forwarded to; the subclass f reads it as well.
     */
    final g cF;

    public e(g hub) {
        this.cF = hub;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Factory callbacks carry no parent, so null is passed in its place.
        return this.cF.onCreateView(null, name, context, attrs);
    }

    @Override
    public String toString() {
        // The text includes the hub's own toString.
        return getClass().getName() + "{" + this.cF + "}";
    }
}
