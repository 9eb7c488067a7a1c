/*
 * Holds a label, a level and a Matrix4x4 resource; the constructor sets only the label and level.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class NamedRef {
    Matrix4x4 resource;
    String label;
    int level;

    public NamedRef(GLLib lib, String label, int level) {
        this.label = label;
        this.level = level;
    }
}
