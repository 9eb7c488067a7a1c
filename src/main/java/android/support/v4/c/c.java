/*
 * From SDK 11 up, installs an f wrapper with setFactory2 and then hands a Factory2 on to
 * android.support.v4.a.i.a.
 */
package android.support.v4.c;

import android.view.LayoutInflater;

class c extends b {
    @Override
    public void a(LayoutInflater inflater, g hub) {
        f factory = hub != null ? new f(hub) : null;
        inflater.setFactory2(factory);
        // Reads back what the inflater now holds: when that is a Factory2 it is passed on, else
        // the new wrapper itself is passed, which is null when hub is null.
        LayoutInflater.Factory current = inflater.getFactory();
        if ((current instanceof LayoutInflater.Factory2)) {
            android.support.v4.a.i.a(inflater, (LayoutInflater.Factory2) current);
        } else {
            android.support.v4.a.i.a(inflater, factory);
        }
    }
}
