/*
 * Base variant: wraps the hub in an e and installs it with setFactory, and a null hub passes null.
 */
package android.support.v4.c;

import android.view.LayoutInflater;

class b {
    public void a(LayoutInflater inflater, g hub) {
        LayoutInflater.Factory factoryWrapper = hub != null ? new e(hub) : null;
        inflater.setFactory(factoryWrapper);
    }
}
