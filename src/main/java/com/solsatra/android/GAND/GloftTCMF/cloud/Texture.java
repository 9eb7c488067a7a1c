/*
 * Uploads ARGB pixels as an OpenGL ES 1.0 texture, converting them on the CPU into the layout
 * chosen by GLLib.getTextureFormat(): dithered 5551, plain 5551, 4444, or full bytes in RGBA
 * order. Texture(Image) and fromBitmap first copy a bitmap into the buffer from
 * BitmapFont.getPixelBuffer, and the pixel constructor does all GL work between GLLib.lockGL and
 * unlockGL. release deletes the GL texture, whose name getTextureId returns.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import android.graphics.Bitmap;
import android.opengl.GLES10;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public final class Texture {
    private int[] textureIds;
    public final int width;
    public final int height;
    /**
     * These start equal to width and height but, unlike them, are not final.
     */
    public int imageWidth;
    public int imageHeight;
    javax.microedition.lcdui.Graphics sourceImage;

    public Texture(javax.microedition.lcdui.Image img) {
        // Builds a temporary texture and copies its fields, so this object takes over that
        // texture's GL name.
        Texture texture = fromBitmap(img.getBitmap());
        this.textureIds = texture.textureIds;
        this.imageWidth = texture.imageWidth;
        this.imageHeight = texture.imageHeight;
        this.width = texture.width;
        this.height = texture.height;
    }

    public static Texture create(int[] pixels, int width, int height) {
        return new Texture(pixels, width, height);
    }

    public Texture(int[] pixels, int width, int height) {
        this.textureIds = new int[1];
        this.imageWidth = width;
        this.imageHeight = height;
        GLLib.lockGL();
        GLES10.glGenTextures(1, this.textureIds, 0);
        GLES10.glBindTexture(3553, this.textureIds[0]);
        GLES10.glTexParameterf(3553, 10242, 33071.0f);
        GLES10.glTexParameterf(3553, 10243, 33071.0f);
        // The minification and magnification filters both follow GLLib.isLinearFiltering(), read
        // here at creation.
        GLES10.glTexParameterf(3553, 10241, GLLib.isLinearFiltering() ? 9729.0f : 9728.0f);
        GLES10.glTexParameterf(3553, 10240, GLLib.isLinearFiltering() ? 9729.0f : 9728.0f);
        this.width = width;
        this.height = height;
        int pixelCount = this.width * this.height;
        if (GLLib.getTextureFormat() == 2) {
            // RGBA5551 with error-diffusion dithering on a 12-bit work buffer padded by one pixel on each side.
            int[] work = new int[(this.width + 2) * 4 * (this.height + 2)];
            // This buffer must hold at least width * height shorts, and its earlier contents are
            // overwritten.
            short[] scratchShorts = BitmapFont.getShortBuffer(null);
            for (int y = 0; y < this.height; y++) {
                int srcRow = this.width * y;
                int row = ((y + 1) * (this.width + 2)) + 1;
                for (int x = 0; x < this.width; x++) {
                    int p = (row + x) << 2;
                    int pixel = pixels[srcRow + x];
                    // Colour channels are scaled to 12 bits (0 to 4080) so rounding error can be
                    // carried with more precision than 5 bits; alpha stays at 0 to 255 and is not
                    // dithered.
                    work[p] = ((pixel >> 16) & 255) << 4;
                    work[p + 1] = ((pixel >> 8) & 255) << 4;
                    work[p + 2] = (pixel & 255) << 4;
                    work[p + 3] = pixel >>> 24;
                }
            }
            int below = (this.width + 2) << 2;
            int belowLeft = below - 4;
            int belowRight = below + 4;
            for (int y = 0; y < this.height; y++) {
                int row = ((y + 1) * (this.width + 2)) + 1;
                for (int x = 0; x < this.width; x++) {
                    int p = (row + x) << 2;
                    int red = work[p];
                    int green = work[p + 1];
                    int blue = work[p + 2];
                    // Masking with -128 keeps the top 5 of the 12 bits, and the dropped low bits
                    // are the error: red 203 becomes 3248, quantizes to 3200 and leaves an error
                    // of 48.
                    work[p] = red & -128;
                    work[p + 1] = green & -128;
                    work[p + 2] = blue & -128;
                    red -= work[p];
                    green -= work[p + 1];
                    blue -= work[p + 2];
                    // Error is spread with the Floyd-Steinberg weights, 7/16 right, 3/16
                    // below-left, 5/16 below and 1/16 below-right, so an error of 48 sends 21, 9,
                    // 15 and 3; for other errors, integer division can drop a remainder.
                    int share = (red * 7) / 16;
                    int target = p + 4;
                    work[target] = work[target] + share;
                    share = (green * 7) / 16;
                    target++;
                    work[target] = work[target] + share;
                    share = (blue * 7) / 16;
                    target++;
                    work[target] = work[target] + share;
                    share = (red * 3) / 16;
                    target = p + belowLeft;
                    work[target] = work[target] + share;
                    share = (green * 3) / 16;
                    target++;
                    work[target] = work[target] + share;
                    share = (blue * 3) / 16;
                    target++;
                    work[target] = work[target] + share;
                    share = (red * 5) / 16;
                    target = p + below;
                    work[target] = work[target] + share;
                    share = (green * 5) / 16;
                    target++;
                    work[target] = work[target] + share;
                    share = (blue * 5) / 16;
                    target++;
                    work[target] = work[target] + share;
                    target = p + belowRight;
                    work[target] = work[target] + (red / 16);
                    target++;
                    work[target] = work[target] + (green / 16);
                    target++;
                    work[target] = work[target] + (blue / 16);
                    // Carried error can push a quantized value to 4096, for example 4080 plus 127
                    // masks to 4096, whose shift by 7 would give 32 and spill into the next field;
                    // clamping to 4095 gives 31.
                    if (work[p] < 0) {
                        work[p] = 0;
                    } else if (work[p] > 4095) {
                        work[p] = 4095;
                    }
                    if (work[p + 1] < 0) {
                        work[p + 1] = 0;
                    } else if (work[p + 1] > 4095) {
                        work[p + 1] = 4095;
                    }
                    if (work[p + 2] < 0) {
                        work[p + 2] = 0;
                    } else if (work[p + 2] > 4095) {
                        work[p + 2] = 4095;
                    }
                }
            }
            for (int y = 0; y < this.height; y++) {
                int srcRow = this.width * y;
                int row = ((y + 1) * (this.width + 2)) + 1;
                for (int x = 0; x < this.width; x++) {
                    int p = (row + x) << 2;
                    int red = work[p] >> 7;
                    int green = work[p + 1] >> 7;
                    // Packs 5 bits each of red, green and blue into bits 11 to 15, 6 to 10 and 1
                    // to 5, with bit 0 set when alpha is 128 or more.
                    scratchShorts[srcRow + x] = (short) ((((red << 11) | (green << 6)) | ((work[p + 2] >> 7) << 1)) | (work[p + 3] >> 7));
                }
            }
            GLES10.glTexImage2D(3553, 0, 6408, this.width, this.height, 0, 6408, 32820, ShortBuffer.wrap(scratchShorts));
        } else if (GLLib.getTextureFormat() == 1) {
            // RGBA5551 without dithering.
            short[] scratchShorts2 = BitmapFont.getShortBuffer(null);
            for (int index = 0; index < pixelCount; index++) {
                int pixel = pixels[index];
                // Takes the top 5 bits of each colour by truncation, with no rounding, and sets
                // the alpha bit when the top 5 alpha bits exceed 15, that is, alpha 128 or more.
                scratchShorts2[index] = (short) ((short) (((short) ((pixel >> 27) & 31) > 15 ? 1 : 0) | ((((short) ((pixel >> 3) & 31)) << 1) | (((short) ((pixel >> 19) & 31)) << 11) | (((short) ((pixel >> 11) & 31)) << 6))));
            }
            GLES10.glTexImage2D(3553, 0, 6408, this.width, this.height, 0, 6408, 32820, ShortBuffer.wrap(scratchShorts2));
        } else if (GLLib.getTextureFormat() == 0) {
            // RGBA4444.
            short[] scratchShorts3 = BitmapFont.getShortBuffer(null);
            for (int index = 0; index < pixelCount; index++) {
                int pixel = pixels[index];
                // Keeps the top 4 bits of each channel, placing red, green, blue and alpha from
                // the high nibble to the low one.
                scratchShorts3[index] = (short) ((short) (((short) ((pixel >> 4) & 15)) << 4) | ((short) ((pixel >> 28) & 15)) | (((short) ((pixel >> 20) & 15)) << 12) | (((short) ((pixel >> 12) & 15)) << 8));
            }
            GLES10.glTexImage2D(3553, 0, 6408, this.width, this.height, 0, 6408, 32819, ShortBuffer.wrap(scratchShorts3));
        } else {
            // Swap red and blue to get RGBA byte order.
            for (int index = 0; index < pixelCount; index++) {
                int pixel = pixels[index];
                // The mask keeps alpha and green in place while red and blue trade bytes; the
                // caller's pixels array is rewritten in place.
                pixels[index] = ((pixel >> 16) & 255) | ((pixel & -16711936) | ((pixel & 255) << 16));
            }
            GLES10.glTexImage2D(3553, 0, 6408, this.width, this.height, 0, 6408, 5121, IntBuffer.wrap(pixels));
        }
        GLLib.unlockGL();
    }

    static Texture fromBitmap(Bitmap bmap) {
        int bitmapWidth = bmap.getWidth();
        int bitmapHeight = bmap.getHeight();
        int[] scratchPixels = BitmapFont.getPixelBuffer(null);
        // getPixels needs the buffer to hold at least width * height ints.
        bmap.getPixels(scratchPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        return create(scratchPixels, bitmapWidth, bitmapHeight);
    }

    public final void release() {
        deleteTexture(false);
    }

    public final void deleteTexture(boolean isSecondary) {
        // Only a false argument deletes the GL texture; true leaves it in place.
        if (!isSecondary) {
            GLES10.glDeleteTextures(1, this.textureIds, 0);
        }
    }

    public final int getTextureId() {
        return this.textureIds[0];
    }
}
