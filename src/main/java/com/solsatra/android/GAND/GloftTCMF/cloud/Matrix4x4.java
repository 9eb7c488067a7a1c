/*
 * A 4x4 float matrix stored as rows of elements. It can be multiplied, set to identity on its
 * diagonal, or transposed in place.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.lang.reflect.Array;

public final class Matrix4x4 {
    public float[][] elements;

    public Matrix4x4() {
        this.elements = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
    }

    public Matrix4x4(float[][] elements) {
        this.elements = elements;
    }

    /**
     * Returns a new matrix equal to this times other, taking row i of this against column j of
     * other; neither operand is changed.
     */
    public final Matrix4x4 multiply(Matrix4x4 other) {
        Matrix4x4 product = new Matrix4x4();
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                float f = 0.0f;
                for (int k = 0; k < 4; k++) {
                    f += this.elements[i][k] * other.elements[k][j];
                }
                product.elements[i][j] = f;
            }
        }
        return product;
    }

    /**
     * Writes only 1s on the diagonal and leaves the other cells alone. A new matrix is
     * zero-filled, so it becomes a true identity; a matrix that already has values does not.
     */
    public final void setIdentity() {
        for (int i = 0; i < this.elements.length; i++) {
            this.elements[i][i] = 1.0f;
        }
    }

    /**
     * Builds a new array and swaps it in, so an array passed to the constructor keeps its old
     * layout.
     */
    public final void transpose() {
        float[][] transposed = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                transposed[j][i] = this.elements[i][j];
            }
        }
        this.elements = transposed;
    }
}
