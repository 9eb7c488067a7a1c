/*
 * Wraps a Vector of items that the constructor creates empty.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.util.Vector;

public final class ObjectList {

    Vector items = null;

    public ObjectList() {
        items = new Vector();
    }
}
