/*
 * From SDK 21, only installs the Factory2 wrapper, without the extra step that c performs after
 * setFactory2.
 */
package android.support.v4.c;

import android.view.LayoutInflater;

final class d extends c {
    @Override
    public final void a(LayoutInflater inflater, g hub) {
        inflater.setFactory2(hub != null ? new f(hub) : null);
    }
}
