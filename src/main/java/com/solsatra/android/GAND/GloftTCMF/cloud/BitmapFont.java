package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.lang.reflect.Array;

public final class BitmapFont
{
    private static int[]                             scratchPixels;
    public static int[]                              sharedInts;
    private static short[]                           scratchShorts;
    private static final int[]                       anchorMap = {0, 2, 1, 3, 5, 7, 4, 6};

    static final int[] flipXMap = {1, 0, 3, 2, 6, 7, 4, 5};
    static final int[] flipYMap = {2, 3, 0, 1, 5, 4, 7, 6};
    static final int[] flipDiagMap = {4, 5, 6, 7, 3, 2, 1, 0};

    private static boolean                           drawDisabled;
    private static int                               textWidth;
    private static int                               textHeight;
    private static boolean                           textBuffered;
    private static char[]                            charBuffer;
    private static int                               savedColor;
    private static short[]                           pageBuffer;
    public static int                                screenWidth   = 800;
    public static int                                screenHeight  = 480;
    static int minX, minY, maxX, maxY;
    private short[]                                  glyphBoxShorts;
    private short[]                                  glyphBase;
    private byte[]                                   boxBytes;
    private short[]                                  boxShorts;
    private byte[]                                   spareBytes;
    private short[]                                  spareShorts;
    byte[]                                   embeddedData;
    short[]                                  embeddedShorts;
    short[]                                  embeddedOffsets;
    private byte[]                                   spareBytesB;
    private byte[]                                   glyphCodes8;
    private short[]                                  glyphCodes16;
    private byte[]                                   glyphAttrs;
    private short[]                                  glyphOffsetXShort;
    private short[]                                  glyphOffsetYShort;
    private byte[]                                   glyphOffsetXByte;
    private byte[]                                   glyphOffsetYByte;
    private byte[]                                   glyphExtraBytes;
    byte[]                                   frameIdBytes;
    short[]                                  frameBase;
    private byte[]                                   frameAux;
    byte[]                                   frameByteIds;
    short[]                                  frameShortIds;
    private byte[]                                   frameFlags;
    private short[]                                  advanceXShort;
    private short[]                                  advanceYShort;
    private static int                               baseOffset    = 0;


    private static float[]                           tmpFloats     = new float[8];
    private static int[]                             boundsTmp     = new int[4];
    private static boolean                           initialized   = true;
    public static boolean                            clipEnabled   = false;
    private static char                              markupChar    = '|';
    private static boolean                           wrapEnabled   = false;
    private static int                               lastIndexA    = -1;
    private static int                               lastIndexB    = -1;
    private static int                               rangeStart    = -1;
    private static int                               rangeEnd      = -1;
    private static int                               rangeLimit    = -1;
    private static int                               rangeLeft     = -1;
    private static int                               rangeTop      = -1;
    static int                               measureMode   = 0;
    int                               glyphCount;
    private short[]                                  glyphClipX;
    private short[]                                  glyphClipY;
    private short[]                                  glyphWidth;
    private short[]                                  glyphHeight;
    private short[]                                  spanData;
    private short[]                                  spanIndex;
    private byte[]                                   glyphBoxBytes;
    private int[]                                    bitShifts;
    Texture[][]                              textures;
    private byte[]                                   glyphModes;
    private byte[]                                   glyphPalette;
    private int[]                                    glyphColors;
    private byte[][]                                 frameBlobs;
    private byte[]                                   advanceXByte;
    private byte[]                                   advanceYByte;
    byte[]                                   frameExtra;
    short[][]                                paletteTable;
    private short[][]                                paletteAlpha16;
    private byte[][]                                 paletteAlphaBytes;
    int                               activePalette;
    private byte[]                                   pixelData;
    private int[]                                    pixelOffsets;
    private byte[][]                                 frameData;
    int                               flags;
    int                               flags2;
    private short[]                                  frameRects;
    int[][][]                              frameCache;
    private byte[]                                   blendData;
    int                               maxBits;
    private int[]                                    frameCounts;
    private int[]                                    frameSizes;
    private int[]                                    currentFrames;
    boolean                           hasAlpha;
    boolean                           hasPartialAlpha;
    private int                                      mode;
    private short                                    codec;
    private int[]                                    decodeMask;
    int                               ascent;
    int                               lineSpacing;
    int                               charSpacing;
    int                               spaceWidth;
    private int                                      baseline;
    private short[][]                                charMapShort;
    private short                                    charMapShortLen;
    int[][]                                charMapInt;
    private int                                      charMapIntLen;
    private int                                      renderDepth   = 0;
    private int                                      unusedDepth   = 0;
    byte                                      frameTotal    = 1;
    private int                                      pixelCursor   = 0;
    private boolean                                  dirty         = false;
    private int                                      lineCursor    = 0;
    private boolean                                  boldOn        = false;
    private boolean                                  italicOn      = false;
    int                               scalePercent  = -1;
    boolean                           autoRelease   = true;
    int                               loadPhase     = 0;

    private void ensureBuffers(int count)
    {
        if (glyphModes == null)
        {
            glyphModes = new byte[count];
            for (int i = 0; i < count; i++)
            {
                glyphModes[i] = 0;
            }
        }
        if (glyphColors == null)
        {
            glyphColors = new int[count];
        }
    }

    private int getGlyphMode(int idx)
    {
        return glyphModes != null ? (int)glyphModes[idx] : 0;
    }

    private int getGlyphX(int idx)
    {
        return glyphWidth[idx] & 0xFFFF;
    }

    private int getGlyphY(int idx)
    {
        return glyphHeight[idx] & 0xFFFF;
    }

    private int getGlyphOffsetX(int idx)
    {
        return (flags & 0x400) != 0 ? (int)glyphOffsetXShort[idx] : (int)glyphOffsetXByte[idx];
    }

    private int getGlyphOffsetY(int idx)
    {
        return (flags & 0x400) != 0 ? (int)glyphOffsetYShort[idx] : (int)glyphOffsetYByte[idx];
    }

    private int getGlyphCode(int idx)
    {
        int attr = getGlyphAttr(idx);
        int code;
        if ((flags & 0x100000) != 0)
        {
            code = glyphCodes16[idx] & 0xFFFF;
        }
        else
        {
            code = glyphCodes8[idx] & 0xFF;
        }
        return (flags & 0x100000) != 0 ? code : code | (attr & 0xC0) << 2;
    }

    private int getGlyphAttr(int idx)
    {
        return glyphAttrs[idx] & 0xFF;
    }

    private int decodePixels(int offset, byte[] blob, int bpp, int count, int frameIdx)
    {
        int pos = offset;
        for (int s = 0; s < getFrameCountOf(frameIdx); s++)
        {
            frameCache[frameIdx][s] = new int[count];
            int[] arr = frameCache[frameIdx][s];
            if (bpp == -30584)
            {
                for (int p = 0; p < count; p++)
                {
                    int v = (blob[pos++] & 0xFF) + ((blob[pos++] & 0xFF) << 8) + ((blob[pos++] & 0xFF) << 16) + ((blob[pos++] & 0xFF) << 24);
                    if ((~0xFFFFFF & v) != 0xFF000000)
                    {
                        hasAlpha = true;
                        if ((~0xFFFFFF & v) != 0)
                        {
                            hasPartialAlpha = true;
                        }
                    }
                    arr[p] = v;
                }
            }
            else if (bpp == 17476)
            {
                for (int p = 0; p < count; p++)
                {
                    short hw = (short)((blob[pos++] & 0xFF) + ((blob[pos++] & 0xFF) << 8));
                    if ((0xF000 & hw) != 61440)
                    {
                        hasAlpha = true;
                        if ((0xF000 & hw) != 0)
                        {
                            hasPartialAlpha = true;
                        }
                    }
                    arr[p] = hw & 0xF | (0xF000 & hw) << 16 | (0xF000 & hw) << 12 | (hw & 0xF00) << 12 | (hw & 0xF00) << 8 | (hw & 0xF0) << 8 | (hw & 0xF0) << 4 | (hw & 0xF) << 4;
                }
            }
            else if (bpp == 21781)
            {
                for (int p = 0; p < count; p++)
                {
                    short hw = (short)((blob[pos++] & 0xFF) + ((blob[pos++] & 0xFF) << 8));
                    int alpha = (0x8000 & hw) != 32768 ? 0 : 0xFF000000;
                    if (alpha != 0xFF000000)
                    {
                        hasAlpha = true;
                    }
                    int c = alpha | (hw & 0x7C00) << 9 | (hw & 0x3E0) << 6 | (hw & 0x1F) << 3;
                    if (c == 16253176)
                    {
                        c = 16711935;
                    }
                    arr[p] = c;
                }
            }
            else if (bpp == 25861)
            {
                for (int p = 0; p < count; p++)
                {
                    short hw = (short)((blob[pos++] & 0xFF) + ((blob[pos++] & 0xFF) << 8));
                    int alpha = (0xFFFF & hw) != 63519 ? 0xFF000000 : 0;
                    if (alpha == 0)
                    {
                        hasAlpha = true;
                    }
                    int c = alpha | (0xF800 & hw) << 8 | (hw & 0x7E0) << 5 | (hw & 0x1F) << 3;
                    if (c == 16253176)
                    {
                        c = 16711935;
                    }
                    arr[p] = c;
                }
            }
            else if (bpp == 12803)
            {
                for (int p = 0; p < count; p++)
                {
                    int v = blob[pos++] & 0xFF;
                    int alpha = v == 192 ? 0 : 0xFF000000;
                    if (alpha == 0)
                    {
                        hasAlpha = true;
                    }
                    arr[p] = alpha | (v & 0xE0) << 16 | (v & 0x1C) << 11 | (v & 0x3) << 6;
                }
            }
            else if (bpp == -30712)
            {
                hasPartialAlpha = false;
                for (int p = 0; p < count; p++)
                {
                    int v = (blob[pos++] & 0xFF) + ((blob[pos++] & 0xFF) << 8) + ((blob[pos++] & 0xFF) << 16);
                    if (v == 16711935)
                    {
                        hasAlpha = true;
                    }
                    else
                    {
                        v |= 0xFF000000;
                    }
                    arr[p] = v;
                }
            }
            if (GLLib.isColorMatrixEnabled())
            {
                Matrix4x4 m = GLLib.getColorMatrix();
                int[] fd = (int[])getFrameData(frameIdx, s);
                for (int p = 0; p < fd.length; p++)
                {
                    if ((fd[p] & 0xFFFFFF) != 16711935 && fd[p] >> 24 != 0)
                    {
                        fd[p] = GLLib.applyColorMatrix(fd[p], m);
                    }
                }
            }
        }
        return pos;
    }

    public static final int getSpanWidth(short[] tbl, int idx)
    {
        return tbl[idx * 5 + 3];
    }

    static void setMarkupChar(char c)
    {
        BitmapFont.markupChar = c;
    }

    private void drawGlyph(javax.microedition.lcdui.Graphics g, int module, float x, float y, int transform, int[] size)
    {
        if (activePalette >= 0)
        {
            module = paletteTable[activePalette][module] & 0xFFFF;
        }
        float h = size[0];
        float w = size[1];
        if ((transform & 4) == 0)
        {
            float tmp = h;
            h = w;
            w = tmp;
        }
        if (measureMode == 1)
        {
            if (GLLib.isEffectEnabled(18) && GLLib.isScalePosition())
            {
                int sx = GLLib.getEffectScaleX();
                int sy = GLLib.getEffectScaleY();
                x = sx * x / 100.0F;
                y = sy * y / 100.0F;
                w = w * sx / 100.0F;
                h = sy * h / 100.0F;
            }
            // centered marker
            if (getGlyphMode(module) == 5)
            {
                x -= w / 2.0F;
                y -= h / 2.0F;
            }
            if (x < minX)
            {
                minX = (int)x;
            }
            if (y < minY)
            {
                minY = (int)y;
            }
            if (x + w > maxX)
            {
                maxX = (int)(w + x);
            }
            if (y + h > maxY)
            {
                maxY = (int)(y + h);
            }
        }
        else if (getGlyphMode(module) != 0 && g != null)
        {
            if (GLLib.isEffectEnabled(18))
            {
                int sx = GLLib.getEffectScaleX();
                int sy = GLLib.getEffectScaleY();
                w = w * sx / 100.0F;
                h = sy * h / 100.0F;
                if (GLLib.isScalePosition())
                {
                    y = sy * y / 100.0F;
                    x = sx * x / 100.0F;
                }
            }
            int color = glyphColors[module];
            GLLib.setColor(color);
            switch (glyphModes[module])
            {
                case 1:
                    {
                        float rw = w - 1.0F;
                        float rh = h - 1.0F;
                        if (GLLib.isEffectEnabled(12))
                        {
                            GLLib.drawRectAlpha(g, x, y, rw, rh, GLLib.getEffectParam(12, 1) << 24 | color & 0xFFFFFF);
                            break;
                        }
                        GLLib.drawRect(g, x, y, rw, rh);
                        break;
                    }
                case 2:
                    if ((~0xFFFFFF & color) != 0xFF000000 && (~0xFFFFFF & color) != 0)
                    {
                        GLLib.setArgbColor(color);
                        GLLib.fillRectAlpha(g, x, y, w, h);
                        break;
                    }
                    if (GLLib.isEffectEnabled(12))
                    {
                        GLLib.setArgbColor(color | GLLib.getEffectParam(12, 1) << 24);
                        GLLib.fillRectAlpha(g, x, y, w, h);
                        break;
                    }
                    GLLib.fillRect(g, x, y, w, h);
                    break;
                case 3:
                case 4:
                    {
                        int extra = findExtraIndex(module);
                        if (extra != -1)
                        {
                            int start = spanData[extra];
                            int arc = spanData[extra + 1];
                            if ((transform & 1) != 0)
                            {
                                start = 90 - start;
                            }
                            if ((transform & 2) != 0)
                            {
                                start = -start;
                                arc = -arc;
                            }
                            if ((transform & 4) != 0)
                            {
                                start -= 90;
                            }
                            if (glyphModes[module] == 3)
                            {
                                GLLib.fillArc(g, x, y, w, h, start, arc);
                                break;
                            }
                            GLLib.drawArc(g, x, y, w, h, start, arc);
                        }
                        break;
                    }
                case 6:
                case 7:
                    {
                        int extra = findExtraIndex(module);
                        if (extra != -1)
                        {
                            float ax = spanData[extra];
                            float ay = spanData[extra + 1];
                            float bx = spanData[extra + 2];
                            float by = spanData[extra + 3];
                            if (GLLib.isEffectEnabled(18))
                            {
                                int sx = GLLib.getEffectScaleX();
                                int sy = GLLib.getEffectScaleY();
                                ax = sx * ax / 100.0F;
                                ay = sy * ay / 100.0F;
                                bx = sx * bx / 100.0F;
                                by = sy * by / 100.0F;
                            }
                            float px;
                            if ((transform & 1) != 0)
                            {
                                ax = -ax;
                                bx = -bx;
                                px = x + (GLLib.abs(ax) > GLLib.abs(bx) ? GLLib.abs(ax) : GLLib.abs(bx));
                            }
                            else
                            {
                                px = x;
                            }
                            float py;
                            if ((transform & 2) != 0)
                            {
                                ay = -ay;
                                by = -by;
                                py = y + (GLLib.abs(ay) > GLLib.abs(by) ? GLLib.abs(ay) : GLLib.abs(by));
                            }
                            else
                            {
                                py = y;
                            }
                            float startY;
                            float secondY;
                            float firstY;
                            if ((transform & 4) != 0)
                            {
                                float spanY = GLLib.abs(ay) > GLLib.abs(by) ? GLLib.abs(ay) : GLLib.abs(by);
                                startY = y + (px - x);
                                px = x - (py - y) + spanY;
                                secondY = bx;
                                bx = -by;
                                firstY = ax;
                                ax = -ay;
                            }
                            else
                            {
                                startY = py;
                                firstY = ay;
                                secondY = by;
                            }
                            // triangle outline
                            if (glyphModes[module] == 6)
                            {
                                GLLib.drawLine(g, px, startY, px + ax, startY + firstY);
                                GLLib.drawLine(g, px + ax, firstY + startY, px + bx, startY + secondY);
                                GLLib.drawLine(g, px, startY, px + bx, startY + secondY);
                                break;
                            }
                            GLLib.fillTriangle(g, px, startY, px + ax, startY + firstY, px + bx, secondY + startY);
                        }
                        break;
                    }
                case 8:
                    {
                        float x2 = x + w;
                        float y2 = y + h;
                        if ((transform & 1) == 0)
                        {
                            float tmp = x2;
                            x2 = x;
                            x = tmp;
                        }
                        if ((transform & 2) != 0)
                        {
                            float tmp = y2;
                            y2 = y;
                            y = tmp;
                        }
                        if ((transform & 4) == 0)
                        {
                            float tmp = x;
                            x = x2;
                            x2 = tmp;
                        }
                        GLLib.drawLine(g, x, y, x2, y2);
                        break;
                    }
                case 9:
                    {
                        int extra = findExtraIndex(module);
                        if (extra != -1)
                        {
                            int colorB = spanData[extra] & 0xFFFF | spanData[extra + 1] << 16 & ~0xFFFF;
                            short direction = spanData[extra + 2];
                            int first;
                            if ((transform & 1) != 0 && direction < 2)
                            {
                                first = colorB;
                            }
                            else
                            {
                                first = color;
                                color = colorB;
                            }
                            int second;
                            if ((transform & 2) != 0 && direction > 1)
                            {
                                second = color;
                            }
                            else
                            {
                                second = first;
                                first = color;
                            }
                            int gradient;
                            if (direction == 0)
                            {
                                gradient = 4;
                            }
                            else if (direction == 1)
                            {
                                gradient = 8;
                            }
                            else if (direction == 2)
                            {
                                gradient = 16;
                            }
                            else
                            {
                                gradient = 32;
                            }
                            if ((transform & 4) != 0)
                            {
                                if (gradient == 4)
                                {
                                    gradient = 16;
                                }
                                else if (gradient == 8)
                                {
                                    gradient = 32;
                                }
                                else if (gradient == 16)
                                {
                                    gradient = 8;
                                }
                                else if (gradient == 32)
                                {
                                    gradient = 4;
                                }
                            }
                            if (second >>> 24 == 255 && first >>> 24 == 255)
                            {
                                GLLib.fillGradientRect(g, x + 0.0F, y + 0.0F, w, h, second, first, gradient);
                                break;
                            }
                            GLLib.fillGradientRectAlpha(g, x + 0.0F, y + 0.0F, w, h, second, first, gradient);
                        }
                        break;
                    }
                default:
                    break;
            }
        }
        else if ((flags & 0x20000000) != 0)
        {
            float regionH;
            if ((transform & 4) != 0)
            {
                regionH = w;
                w = h;
            }
            else
            {
                regionH = h;
            }
            int clipX = GLLib.getClipX(g);
            int clipY = GLLib.getClipY(g);
            int clipW = GLLib.getClipWidth(g);
            int clipH = GLLib.getClipHeight(g);
            float py;
            float sh;
            float px;
            float sw;
            if (GLLib.isEffectEnabled(18))
            {
                int sx = GLLib.getEffectScaleX();
                int sy = GLLib.getEffectScaleY();
                sw = sx * w / 100.0F;
                sh = sy * regionH / 100.0F;
                if (GLLib.isScalePosition())
                {
                    px = sx * x / 100.0F;
                    py = sy * y / 100.0F;
                }
                else
                {
                    py = y;
                    px = x;
                }
                int rot = GLLib.getRotation();
                if (rot % GLLib.rotationStep != 0)
                {
                    GLLib.getRotatedSize(rot, (int)sw, (int)sh, boundsTmp);
                    sw = boundsTmp[0];
                    sh = boundsTmp[1];
                }
            }
            else
            {
                sh = regionH;
                sw = w;
                py = y;
                px = x;
            }
            // skip images fully outside the clip
            if (!(sw + px < clipX) && !(sh + py < clipY) && !(px >= clipX + clipW) && !(py >= clipY + clipH))
            {
                int srcX = (flags & 0x20) != 0 ? 0xFFFF & glyphClipX[module] : 0;
                int srcY = (flags & 0x20) != 0 ? 0xFFFF & glyphClipY[module] : 0;
                byte slot;
                if (glyphPalette == null)
                {
                    slot = 0;
                }
                else
                {
                    slot = glyphPalette[module];
                }
                int palette = currentFrames[slot];
                Texture tex = textures[palette][slot];
                int drawX = (int)x;
                int drawY = (int)y;
                int drawW = (int)w;
                int drawH = (int)regionH;
                int drawTransform = anchorMap[transform & 7];
                if (tex != null)
                {
                    boolean scaled = false;
                    boolean tinted = false;
                    if (GLLib.isEffectEnabled(18))
                    {
                        GLLib.setImageScale(GLLib.getEffectScaleX(), GLLib.getEffectScaleY(), GLLib.isScalePosition());
                        scaled = true;
                        int alpha = GLLib.getEffectParam(18, 2) & 0xFF;
                        if (alpha != 255)
                        {
                            GLLib.setImageTint(255, 255, 255, alpha);
                            tinted = true;
                            scaled = true;
                        }
                    }
                    if (GLLib.isEffectEnabled(18) && GLLib.getEffectAlpha() != 255)
                    {
                        GLLib.setBlendMode(2);
                    }
                    else if (GLLib.isEffectEnabled(12))
                    {
                        int alpha = GLLib.getEffectParam(12, 1);
                        if (alpha != 255)
                        {
                            GLLib.setImageTint(255, 255, 255, alpha);
                            tinted = true;
                        }
                    }
                    GLLib.drawRegion(g, tex, srcX, srcY, (int)w, (int)regionH, anchorMap[transform & 7], x, y, 20);
                    if (scaled)
                    {
                        GLLib.setImageScale(100.0F, 100.0F, false);
                    }
                    if (tinted)
                    {
                        GLLib.setImageTint(255, 255, 255, 255);
                    }
                    GLLib.setBlendMode(0);
                }
            }
        }
    }

    private void drawTextLine(javax.microedition.lcdui.Graphics g, String str, int x, int y, int anchor, boolean restoreColor)
    {
        drawChars(g, str, null, x, y, anchor, -1, restoreColor, true, false);
    }

    private void drawChars(javax.microedition.lcdui.Graphics g, String str, char[] chars, int x, int y, int anchor, int outlineColor,
            boolean restoreColor, boolean measure, boolean nested)
    {
        boolean useString = str != null;
        if (str != null || chars != null)
        {
            if (!nested)
            {
                if (scalePercent >= 0)
                {
                    y += baseline * scalePercent >> 8;
                }
                else
                {
                    y += baseline;
                }
                if (measure)
                {
                    computeTextSize(str, chars);
                }
                if ((anchor & 0x2B) != 0)
                {
                    if (!measure)
                    {
                        computeTextSize(str, chars);
                    }
                    if ((anchor & 8) != 0)
                    {
                        x -= textWidth;
                    }
                    else if ((anchor & 1) != 0)
                    {
                        x -= textWidth >> 1;
                    }
                    if ((anchor & 0x20) != 0)
                    {
                        y -= textHeight;
                    }
                    else if ((anchor & 2) != 0)
                    {
                        y -= textHeight >> 1;
                    }
                }
            }
            if (restoreColor)
            {
                savedColor = currentFrames[0];
            }
            int start;
            if (rangeStart >= 0)
            {
                start = rangeStart;
            }
            else
            {
                start = 0;
            }
            int end;
            if (useString)
            {
                if (rangeEnd >= 0)
                {
                    end = rangeEnd;
                }
                else
                {
                    end = str.length();
                }
            }
            else if (rangeEnd >= 0)
            {
                end = rangeEnd;
            }
            else
            {
                end = chars.length;
            }
            if (rangeLimit >= 0 && end > rangeLimit)
            {
                end = rangeLimit;
            }
            if (end > start)
            {
                int len;
                char[] buf;
                String text;
                if (textBuffered)
                {
                    // wrap the text with color codes restoring the current palette
                    len = end - start + 4;
                    if (charBuffer == null)
                    {
                        charBuffer = new char[GLLib.max(1024, len)];
                    }
                    if (charBuffer.length < len)
                    {
                        charBuffer = new char[len];
                    }
                    if (chars == null)
                    {
                        str.getChars(start, end, charBuffer, 2);
                        useString = false;
                        str = null;
                        buf = charBuffer;
                    }
                    else
                    {
                        GLLib.arrayCopy(chars, start, charBuffer, 2, end - start);
                        buf = charBuffer;
                    }
                    charBuffer[0] = '\u0001';
                    charBuffer[1] = (char)currentFrames[0];
                    charBuffer[len - 2] = '\u0001';
                    charBuffer[len - 1] = (char)currentFrames[0];
                    start = 0;
                    GLLib.processChars(buf, len, true, true);
                    text = str;
                }
                else
                {
                    len = end;
                    buf = chars;
                    text = str;
                }
                if (outlineColor != -1)
                {
                    boolean saveBuffered = textBuffered;
                    boolean saveDisabled = drawDisabled;
                    drawDisabled = false;
                    int saveColor = currentFrames[0];
                    setPaletteIndex(outlineColor);
                    textBuffered = false;
                    setDrawEnabled(false);
                    int saveStart = rangeStart;
                    int saveEnd = rangeEnd;
                    rangeStart = start;
                    rangeEnd = len;
                    drawChars(g, text, buf, x - 1, y - 1, 0, -1, false, false, true);
                    drawChars(g, text, buf, x - 1, y + 1, 0, -1, false, false, true);
                    drawChars(g, text, buf, x + 1, y + 1, 0, -1, false, false, true);
                    drawChars(g, text, buf, x + 1, y - 1, 0, -1, false, false, true);
                    rangeStart = saveStart;
                    rangeEnd = saveEnd;
                    setDrawEnabled(!saveDisabled);
                    textBuffered = saveBuffered;
                    setPaletteIndex(saveColor);
                }
                int cx = x;
                for (; start < len; start++)
                {
                    char ch;
                    if (useString)
                    {
                        ch = text.charAt(start);
                    }
                    else
                    {
                        ch = buf[start];
                    }
                    if (ch == '\\')
                    {
                        start++;
                        char next;
                        if (useString)
                        {
                            next = text.charAt(start);
                        }
                        else
                        {
                            next = buf[start];
                        }
                        if (next == '_')
                        {
                            boldOn = !boldOn;
                        }
                        else if (next == '^')
                        {
                            italicOn = !italicOn;
                        }
                        else
                        {
                            int idx = next & 0xFF;
                            if (!drawDisabled)
                            {
                                idx -= 48;
                                setPaletteIndex(idx);
                            }
                        }
                    }
                    else if (ch != markupChar)
                    {
                        int glyph;
                        if (ch > ' ')
                        {
                            glyph = getCharIndex(ch);
                        }
                        else
                        {
                            if (ch == ' ')
                            {
                                if (boldOn)
                                {
                                    int underscore = getCharIndex(95);
                                    drawTransformed(g, underscore, (getSpaceWidth() - getCharWidth(underscore) >> 1) + cx, y, 0);
                                }
                                cx += getSpaceWidth();
                                continue;
                            }
                            if (ch == '\n')
                            {
                                y = getLineSpacing() + getAscent() + y;
                                cx = x;
                                continue;
                            }
                            if (ch == '\u0001')
                            {
                                start++;
                                char next;
                                if (useString)
                                {
                                    next = text.charAt(start);
                                }
                                else
                                {
                                    next = buf[start];
                                }
                                if (next < maxBits && !drawDisabled)
                                {
                                    setPaletteIndex(next);
                                }
                                if (next == '\u00ff' && !drawDisabled)
                                {
                                    currentFrames[0] = savedColor;
                                }
                                continue;
                            }
                            if (ch != '\u0002')
                            {
                                continue;
                            }
                            start++;
                            if (useString)
                            {
                                glyph = text.charAt(start);
                            }
                            else
                            {
                                glyph = buf[start];
                            }
                        }
                        drawTransformed(g, glyph, cx, y, 0);
                        if (boldOn)
                        {
                            int underscore = getCharIndex(95);
                            drawTransformed(g, underscore, (getCharWidth(glyph) - getCharWidth(underscore) >> 1) + cx, y, 0);
                        }
                        if (italicOn)
                        {
                            cx++;
                            drawTransformed(g, glyph, cx, y, 0);
                        }
                        cx += getCharWidth(glyph) + getCharSpacing();
                    }
                }
                if (restoreColor)
                {
                    currentFrames[0] = savedColor;
                }
            }
        }
    }

    public static int[] getPixelBuffer(int[] unused)
    {
        if (scratchPixels == null)
        {
            scratchPixels = new int[1048576];
        }
        return scratchPixels;
    }

    public static short[] getShortBuffer(short[] unused)
    {
        if (scratchShorts == null)
        {
            scratchShorts = new short[1048576];
        }
        return scratchShorts;
    }

    static void clearStatics()
    {
    }

    private static void setDrawEnabled(boolean v)
    {
        BitmapFont.drawDisabled = !v;
    }

    public static void setTextBuffered(boolean v)
    {
        BitmapFont.textBuffered = v;
    }

    private int getGlyphIndex(int glyph, int param)
    {
        return glyphBase[glyph] + param & 0xFFFF;
    }

    private int getAdvance(int glyph, int param)
    {
        return getGlyphOffsetX(glyphBase[glyph]);
    }

    private void setFrame(int slot, int value)
    {
        if (value < frameCounts[slot] && value >= 0)
        {
            currentFrames[slot] = value;
        }
    }

    public final int getFrameIndex(int glyph)
    {
        return frameIdBytes[glyph] & 0xFF;
    }

    public final void setFrameData(int i, int s, int[] pixels)
    {
        if ((flags & 0x20000000) == 0 || hasAlphaFlag())
        {
            frameCache[i][s] = pixels;
        }
    }

    public final int getSubCount(int glyph)
    {
        return (flags & 0x800) != 0 ? (int)glyphBoxShorts[glyph] : glyphBoxBytes[glyph] & 0xFF;
    }

    public final int getAdvanceX(int idx)
    {
        return (flags & 0x40000) != 0 ? (int)advanceXShort[idx] : (int)advanceXByte[idx];
    }

    public final int getAdvanceY(int idx)
    {
        return (flags & 0x40000) != 0 ? (int)advanceYShort[idx] : (int)advanceYByte[idx];
    }

    public final int getBoxWidth(int idx)
    {
        return (flags & 0x400) == 0 && (mode & 4) == 0 ? boxBytes[(idx << 2) + 2] & 0xFF : boxShorts[(idx << 2) + 2] & 0xFFFF;
    }

    public final int getBoxHeight(int idx)
    {
        return (flags & 0x400) == 0 && (mode & 4) == 0 ? boxBytes[(idx << 2) + 3] & 0xFF : boxShorts[(idx << 2) + 3] & 0xFFFF;
    }

    public final int getBearingX(int idx)
    {
        return (flags & 0x400) == 0 && (mode & 4) == 0 ? (int)boxBytes[idx << 2] : (int)boxShorts[idx << 2];
    }

    public final void measureString(String s)
    {
        computeTextSize(s, null);
    }

    public final int getBearingY(int idx)
    {
        return (flags & 0x400) == 0 && (mode & 4) == 0 ? (int)boxBytes[(idx << 2) + 1] : (int)boxShorts[(idx << 2) + 1];
    }

    public final int countChildren(int idx)
    {
        int count = getSubCount(idx);
        int total = count;
        for (int i = 0; i < count; i++)
        {
            int c = getGlyphCodeAt(idx, i);
            if ((getGlyphAttr(getGlyphIndex(idx, i)) & 0x10) != 0)
            {
                total--;
                total += countChildren(c);
            }
        }
        return total;
    }

    public final int getFrameCountOf(int idx)
    {
        return (flags & 0x40000000) != 0 ? frameCounts[idx] : maxBits;
    }

    public final void computeTextSize(String s, char[] cs)
    {
        if (s != null || cs != null)
        {
            textWidth = 0;
            textHeight = getAscent();
            boolean useString = s != null;
            int pos;
            if (rangeStart >= 0)
            {
                pos = rangeStart;
            }
            else
            {
                pos = 0;
            }
            int end = useString ? rangeEnd >= 0 ? rangeEnd : s.length() : rangeEnd >= 0 ? rangeEnd : cs.length;
            boolean bold = italicOn;
            int lineW = 0;
            for (; pos < end; pos++)
            {
                char ch;
                if (useString)
                {
                    ch = s.charAt(pos);
                }
                else
                {
                    ch = cs[pos];
                }
                if (ch == '\\')
                {
                    pos++;
                    if ((useString ? s.charAt(pos) : cs[pos]) == '^')
                    {
                        bold = !bold;
                    }
                }
                else
                {
                    int glyph;
                    if (ch > ' ' && ch != markupChar)
                    {
                        glyph = getCharIndex(ch);
                    }
                    else
                    {
                        if (ch == markupChar)
                        {
                            continue;
                        }
                        if (ch == ' ')
                        {
                            lineW = getSpaceWidth() + lineW;
                            continue;
                        }
                        if (ch == '\n')
                        {
                            if (lineW > textWidth)
                            {
                                textWidth = lineW;
                            }
                            textHeight += getLineSpacing() + getAscent();
                            lineW = 0;
                            continue;
                        }
                        if (ch == '\u0001')
                        {
                            pos++;
                            continue;
                        }
                        if (ch != '\u0002')
                        {
                            continue;
                        }
                        pos++;
                        glyph = useString ? (int)s.charAt(pos) : (int)cs[pos];
                    }
                    lineW = getCharWidth(glyph) + getCharSpacing() + lineW;
                    Math.abs(0);
                    if (bold)
                    {
                        lineW++;
                    }
                }
            }
            if (lineW > textWidth)
            {
                textWidth = lineW;
            }
            if (textWidth > 0)
            {
                textWidth -= getCharSpacing();
            }
        }
    }

    public final void drawTransformed(javax.microedition.lcdui.Graphics g, int glyph, float x, float y, int t)
    {
        drawAllFrames(g, glyph, x, y, t);
    }

    public final void drawScaled(javax.microedition.lcdui.Graphics g, int glyph, float x, float y, int t, int w, int h)
    {
        boundsTmp[0] = w;
        boundsTmp[1] = h;
        drawGlyph(g, glyph, x, y, t, boundsTmp);
    }

    public final void drawPositioned(javax.microedition.lcdui.Graphics g, int glyph, int i, float x, float y, int t)
    {
        int gi = getGlyphIndex(glyph, i);
        int attr = getGlyphAttr(gi);
        int code = getGlyphCode(gi);
        if ((flags & 0x4000) != 0 && (mode & 0x10) == 0)
        {
            currentFrames[0] = glyphExtraBytes[gi] & 0xFF;
        }
        float pdx = 0.0F;
        float pdy = 0.0F;
        int dw = 0;
        int dh = 0;
        int target;
        if ((attr & 0x10) == 0 && activePalette >= 0)
        {
            if ((flags2 & 0x40000) != 0)
            {
                if ((flags2 & 0x80000) != 0)
                {
                    pdx = paletteAlpha16[activePalette][code << 1];
                    pdy = paletteAlpha16[activePalette][(code << 1) + 1];
                }
                else
                {
                    pdx = paletteAlphaBytes[activePalette][code << 1];
                    pdy = paletteAlphaBytes[activePalette][(code << 1) + 1];
                }
            }
            target = paletteTable[activePalette][code] & 0xFFFF;
        }
        else
        {
            target = code;
        }
        if ((attr & 0x10) == 0)
        {
            dw = getGlyphX(target);
            dh = getGlyphY(target);
        }
        float ox = pdx + getGlyphOffsetX(gi);
        float oy = pdy + getGlyphOffsetY(gi);
        int bw;
        int bh;
        if ((attr & 4) != 0)
        {
            bw = dw;
            bh = dh;
        }
        else
        {
            bw = dh;
            bh = dw;
        }
        if ((t & 1) != 0)
        {
            attr = attr & ~7 | BitmapFont.flipXMap[attr & 7];
            ox = -ox - bh;
        }
        if ((t & 2) != 0)
        {
            attr = attr & ~7 | BitmapFont.flipYMap[attr & 7];
            oy = -oy - bw;
        }
        if ((t & 4) != 0)
        {
            attr = attr & ~7 | BitmapFont.flipDiagMap[attr & 7];
            if (!GLLib.isEffectEnabled(18) || GLLib.getRotation() % GLLib.rotationStep == 0)
            {
                float tmp = -oy - bw;
                oy = ox;
                ox = tmp;
            }
        }
        if (GLLib.isEffectEnabled(18) && measureMode != 1)
        {
            if (GLLib.getRotation() % GLLib.rotationStep != 0)
            {
                GLLib.setPivotX((int)-ox);
                GLLib.setPivotY((int)-oy);
            }
            if (!GLLib.isScalePosition())
            {
                int sx = GLLib.getEffectScaleX();
                int sy = GLLib.getEffectScaleY();
                ox = ox * sx / 100.0F;
                oy = oy * sy / 100.0F;
            }
        }
        float dx = x + ox;
        float dy = y + oy;
        if ((attr & 0x10) != 0)
        {
            drawTransformed(g, target, dx, dy, attr & 0xF);
        }
        else
        {
            drawScaled(g, code, dx, dy, attr & 0xF, dw, dh);
        }
    }

    public final void drawAnimFrame(javax.microedition.lcdui.Graphics g, int anim, int frame, int x, int y, int t)
    {
        int idx = frameBase[anim] + frame;
        int code;
        if ((flags & 0x200000) != 0)
        {
            code = frameShortIds[idx];
        }
        else
        {
            code = frameByteIds[idx] & 0xFF;
        }
        int glyph = (flags & 0x200000) == 0 ? code | (frameExtra[idx] & 0xC0) << 2 : code;
        int ox = getAdvanceX(idx);
        int oy = getAdvanceY(idx);
        int attr = frameExtra[idx] & 0xF;
        if ((t & 1) != 0)
        {
            attr = flipXMap[attr & 7] | attr & ~7;
            ox = -ox;
        }
        if ((t & 2) != 0)
        {
            attr = flipYMap[attr & 7] | attr & ~7;
            oy = -oy;
        }
        if ((t & 4) != 0)
        {
            attr = flipDiagMap[attr & 7] | attr & ~7;
            if (!GLLib.isEffectEnabled(18) || GLLib.getRotation() % GLLib.rotationStep == 0)
            {
                int tmp = ox;
                ox = -oy;
                oy = tmp;
            }
        }
        if (GLLib.isEffectEnabled(18) && !GLLib.isScalePosition())
        {
            int sx = GLLib.getEffectScaleX();
            int sy = GLLib.getEffectScaleY();
            ox = ox * sx / 100;
            oy = oy * sy / 100;
        }
        drawTransformed(g, glyph, ox + x, oy + y, attr);
    }

    public final void drawText(javax.microedition.lcdui.Graphics g, String str, int tx, int ty, int align)
    {
        drawTextLine(g, str, tx, ty, align, true);
    }

    public final void drawTextScaled(javax.microedition.lcdui.Graphics g, String str, int tx, int ty, int align, int pct)
    {
        GLLib.enableEffect(18);
        GLLib.setEffectScale(pct);
        scalePercent = pct * 256 / 100;
        drawTextLine(g, str, tx, ty, align, true);
        GLLib.disableEffect(18);
        scalePercent = -1;
    }

    public final void drawWrapped(javax.microedition.lcdui.Graphics g, String str, short[] spans, int x, int y, int from, int to, int align)
    {
        short total = spans[0];
        if (to == -1)
        {
            to = total;
        }
        if (from + to > total)
        {
            to = total - from;
        }
        int sh = BitmapFont.getSpanHeight(spans, 0);
        for (int i = 1; i < to; i++)
        {
            sh += BitmapFont.getSpanHeight(spans, i) + getLineSpacing();
        }
        if ((align & 0x20) != 0)
        {
            y -= sh;
        }
        else if ((align & 2) != 0)
        {
            y -= sh >> 1;
        }
        savedColor = currentFrames[0];
        boolean saveItalic = italicOn;
        boolean saveBold = boldOn;
        int clipY = GLLib.getClipY(g);
        int clipH = GLLib.getClipHeight(g) + clipY;
        int fy = clipY - sh;
        int lastY = clipH + sh;
        for (int i = from; i < from + to; i++)
        {
            rangeEnd = (rangeStart = spans[i * 5 + 1]) + spans[i * 5 + 2];
            if (rangeStart < str.length() && str.charAt(rangeStart) == '\n')
            {
                rangeStart++;
            }
            y += i == from ? BitmapFont.getSpanHeight(spans, i) - ascent : getLineSpacing()
                                                                           + BitmapFont.getSpanHeight(spans, i);
            if (y >= fy)
            {
                if (y > lastY)
                {
                    break;
                }
                int drawX;
                if ((align & 0x2B) != 0)
                {
                    if (scalePercent >= 0)
                    {
                        if ((align & 8) != 0)
                        {
                            drawX = x - (BitmapFont.getSpanWidth(spans, i) * scalePercent >> 8);
                        }
                        else if ((align & 1) != 0)
                        {
                            drawX = x - (BitmapFont.getSpanWidth(spans, i) * scalePercent >> 9);
                        }
                        else
                        {
                            drawX = x;
                        }
                    }
                    else if ((align & 8) != 0)
                    {
                        drawX = x - BitmapFont.getSpanWidth(spans, i);
                    }
                    else if ((align & 1) != 0)
                    {
                        drawX = x - (BitmapFont.getSpanWidth(spans, i) >> 1);
                    }
                    else
                    {
                        drawX = x;
                    }
                }
                else
                {
                    drawX = x;
                }
                short lineFlags = spans[i * 5 + 5];
                italicOn = (lineFlags & 0x1000) != 0;
                boldOn = (lineFlags & 0x2000) != 0;
                setPaletteIndex(lineFlags & 0xFFF);
                drawTextLine(g, str, drawX, y, 0, false);
            }
        }
        rangeStart = -1;
        rangeEnd = -1;
        rangeLimit = -1;
        currentFrames[0] = savedColor;
        italicOn = saveItalic;
        boldOn = saveBold;
    }

    public final void measureBox(int[] out, int idx, int px, int py, int t)
    {
        measureFrame(out, idx, px, py, 0, false, true);
    }

    public final void measureScaled(int[] out, int anim, int frame, int x, int y, int unused)
    {
        BitmapFont.minX = Integer.MAX_VALUE;
        BitmapFont.minY = Integer.MAX_VALUE;
        BitmapFont.maxX = Integer.MIN_VALUE;
        BitmapFont.maxY = Integer.MIN_VALUE;
        BitmapFont.measureMode = 1;
        drawAnimFrame(null, anim, frame, x, y, 0);
        BitmapFont.measureMode = 0;
        out[0] = BitmapFont.minX;
        out[1] = BitmapFont.minY;
        out[2] = BitmapFont.maxX;
        out[3] = BitmapFont.maxY;
    }

    public final void measureFrame(int[] out, int idx, int px, int py, int t, boolean rawMode, boolean calc)
    {
        if (!calc)
        {
            int bx = getBearingX(idx);
            int by = getBearingY(idx);
            int bw = getBoxWidth(idx);
            int bh = getBoxHeight(idx);
            if ((t & 1) != 0)
            {
                bx = -bx - bw;
            }
            if ((t & 2) != 0)
            {
                by = -by - bh;
            }
            if ((t & 4) != 0)
            {
                int tmp = bx;
                bx = -by - bh;
                by = tmp;
                tmp = bw;
                bw = bh;
                bh = tmp;
            }
            if (GLLib.isEffectEnabled(18))
            {
                if (GLLib.isScalePosition())
                {
                    px = GLLib.getEffectScaleX() * px / 100;
                    py = GLLib.getEffectScaleY() * py / 100;
                }
                bx = bx * GLLib.getEffectScaleX() / 100;
                by = by * GLLib.getEffectScaleY() / 100;
                bw = bw * GLLib.getEffectScaleX() / 100;
                bh = bh * GLLib.getEffectScaleY() / 100;
            }
            BitmapFont.minX = bx + px;
            BitmapFont.minY = by + py;
            BitmapFont.maxX = bw + BitmapFont.minX;
            BitmapFont.maxY = BitmapFont.minY + bh;
        }
        else
        {
            BitmapFont.minX = (BitmapFont.minY = Integer.MAX_VALUE);
            BitmapFont.maxX = (BitmapFont.maxY = Integer.MIN_VALUE);
            BitmapFont.measureMode = 1;
            drawTransformed(null, idx, (float)px, (float)py, t);
            BitmapFont.measureMode = 0;
        }
        out[0] = BitmapFont.minX;
        out[1] = BitmapFont.minY;
        out[2] = BitmapFont.maxX;
        out[3] = BitmapFont.maxY;
    }

    public final short[] layoutText(String s, int maxW, int maxH)
    {
        return layoutTextInternal(s, maxW, false);
    }

    /**
     * Splits the text into lines no wider than maxW. Entry 0 of the result is
     * the line count, followed per line by start, length, width, height and
     * style flags (palette, 0x1000 and 0x2000 toggles).
     */
    public final short[] layoutTextInternal(String text, int maxW, boolean force)
    {
        if (BitmapFont.pageBuffer == null)
        {
            BitmapFont.pageBuffer = new short[1500];
        }
        int len = text.length();
        short lineW = 0;
        short lineStart = 0;
        short out = 1;
        int lineHeight = this.ascent;
        int lastBreak = 0;
        boolean wrapItalic = this.italicOn;
        boolean wrapBold = this.boldOn;
        int wrapPalette = currentFrames[0];
        int hasSpace = 0;
        short wordW = 0;
        boolean ita = this.italicOn;
        boolean bld = this.boldOn;
        int palette = currentFrames[0];
        int meta = palette & 0xFFF | (ita ? 4096 : 0) | (bld ? 8192 : 0);
        int pos = 0;
        while (pos < len)
        {
            char ch = text.charAt(pos);
            int adv = getCharWidth(getCharIndex(ch));
            getCharIndex(ch);
            int h = getAscent();
            if (lineHeight >= h)
            {
                h = lineHeight;
            }
            int keptBreak;
            scan:
            {
                if (ch != ' ' && ch != markupChar)
                {
                    if (ch == '\\')
                    {
                        int escPos = pos + 1;
                        char esc = text.charAt(escPos);
                        if (esc == '^')
                        {
                            ita = !ita;
                            lineHeight = h;
                            keptBreak = lastBreak;
                            lastBreak = escPos;
                        }
                        else if (esc == '_')
                        {
                            bld = !bld;
                            lineHeight = h;
                            keptBreak = lastBreak;
                            lastBreak = escPos;
                        }
                        else
                        {
                            int idx = (esc & 0xFF) - 48;
                            if (idx >= maxBits)
                            {
                                idx = palette;
                            }
                            palette = idx;
                            lineHeight = h;
                            keptBreak = lastBreak;
                            lastBreak = escPos;
                        }
                    }
                    else if (ch == '\n')
                    {
                        BitmapFont.pageBuffer[out++] = lineStart;
                        BitmapFont.pageBuffer[out++] = (short)(pos - lineStart);
                        BitmapFont.pageBuffer[out++] = lineW;
                        BitmapFont.pageBuffer[out++] = (short)h;
                        lineHeight = this.ascent;
                        BitmapFont.pageBuffer[out++] = (short)meta;
                        meta = (bld ? 8192 : 0) | (palette & 0xFFF | (ita ? 4096 : 0));
                        lineStart = (short)(pos + 1);
                        lineW = 0;
                        keptBreak = lastBreak;
                        lastBreak = pos;
                        hasSpace = 0;
                    }
                    else
                    {
                        if (ch < ' ')
                        {
                            if (ch == '\u0001' || ch != '\u0002')
                            {
                                keptBreak = lastBreak;
                                lastBreak = pos;
                                lineHeight = h;
                                break scan;
                            }
                            adv = getCharWidth(text.charAt(pos + 1));
                        }
                        int cw;
                        if (ch == ' ')
                        {
                            cw = getSpaceWidth();
                        }
                        else
                        {
                            cw = getCharSpacing() + adv;
                        }
                        if (ita)
                        {
                            cw++;
                        }
                        wordW = (short)((short)cw + wordW);
                        lineW = (short)((short)cw + lineW);
                        if (lineW > maxW)
                        {
                            // break inside the word when there is no earlier space
                            boolean breakWord = force || hasSpace == 0;
                            int extra = 0;
                            short endW;
                            if (breakWord)
                            {
                                endW = (short)(lineW - (short)cw);
                                keptBreak = 0;
                                lastBreak = pos - 1;
                                wordW = 0;
                                extra = 1;
                            }
                            else
                            {
                                endW = (short)(lineW - (short)getSpaceWidth());
                                keptBreak = lastBreak;
                            }
                            BitmapFont.pageBuffer[out++] = lineStart;
                            BitmapFont.pageBuffer[out++] = (short)(extra + (lastBreak - lineStart));
                            BitmapFont.pageBuffer[out++] = (short)(endW - wordW);
                            BitmapFont.pageBuffer[out++] = (short)h;
                            if (breakWord)
                            {
                                wordW = 0;
                                wrapPalette = palette;
                            }
                            else
                            {
                                bld = wrapBold;
                                ita = wrapItalic;
                            }
                            BitmapFont.pageBuffer[out++] = (short)meta;
                            if (palette >= 4095)
                            {
                                GLLib.reportError();
                            }
                            meta = (bld ? 8192 : 0) | (wrapPalette & 0xFFF | (ita ? 4096 : 0));
                            lineStart = (short)(lastBreak + 1);
                            lineHeight = this.ascent;
                            lineW = 0;
                            wrapBold = bld;
                            wrapItalic = ita;
                            hasSpace = 0;
                            palette = wrapPalette;
                        }
                        else
                        {
                            keptBreak = lastBreak;
                            lastBreak = ch == '\u0002' ? pos + 1 : pos;
                            lineHeight = h;
                        }
                    }
                }
                else
                {
                    if (ch == ' ')
                    {
                        lineW = (short)((short)getSpaceWidth() + lineW);
                    }
                    short spacePos = (short)pos;
                    wordW = 0;
                    if (lineW > maxW && !force)
                    {
                        if (text.charAt(spacePos) == ' ')
                        {
                            lineW -= (short)getSpaceWidth();
                        }
                        BitmapFont.pageBuffer[out++] = lineStart;
                        BitmapFont.pageBuffer[out++] = (short)(spacePos - lineStart);
                        BitmapFont.pageBuffer[out++] = lineW;
                        BitmapFont.pageBuffer[out++] = (short)h;
                        BitmapFont.pageBuffer[out++] = (short)meta;
                        meta = (bld ? 8192 : 0) | (palette & 0xFFF | (ita ? 4096 : 0));
                        lineStart = (short)((short)(spacePos - lineStart + 1) + lineStart);
                        lineHeight = this.ascent;
                        lineW = 0;
                        wrapBold = bld;
                        wrapItalic = ita;
                        wrapPalette = palette;
                        keptBreak = spacePos;
                        hasSpace = 0;
                        lastBreak = pos;
                    }
                    else
                    {
                        wrapPalette = palette;
                        wrapBold = bld;
                        wrapItalic = ita;
                        keptBreak = spacePos;
                        hasSpace = 1;
                        lastBreak = pos;
                        lineHeight = h;
                    }
                }
            }
            lastBreak++;
            pos = lastBreak;
            lastBreak = keptBreak;
        }
        BitmapFont.pageBuffer[out++] = lineStart;
        BitmapFont.pageBuffer[out++] = (short)(text.length() - lineStart);
        BitmapFont.pageBuffer[out++] = lineW;
        BitmapFont.pageBuffer[out++] = (short)lineHeight;
        BitmapFont.pageBuffer[out++] = (short)meta;
        BitmapFont.pageBuffer[0] = (short)(out / 5);
        return BitmapFont.pageBuffer;
    }

    public final int getCharIndex(int ch)
    {
        int result;
        if (charMapInt == null && charMapShort == null)
        {
            GLLib.debugPrint("ERROR: _pMapCharInt and _pMapCharShort are null!!! Did you set the Char Map?");
            result = 0;
        }
        else if (charMapInt != null)
        {
            int bucket = ch % charMapIntLen;
            if (charMapInt[bucket][0] == ch)
            {
                result = charMapInt[bucket][1];
            }
            else
            {
                int j = 2;
                int len = charMapInt[bucket].length;
                while (j < len && charMapInt[bucket][j] != ch)
                {
                    j += 2;
                }
                result = j >= len ? 1 : charMapInt[bucket][j + 1];
            }
        }
        else
        {
            int bucket = ch % charMapShortLen;
            if (charMapShort[bucket][0] == ch)
            {
                result = charMapShort[bucket][1];
            }
            else
            {
                int j = 2;
                int len = charMapShort[bucket].length;
                while (j < len && charMapShort[bucket][j] != ch)
                {
                    j += 2;
                }
                if (j >= len)
                {
                    result = 1;
                }
                else
                {
                    result = charMapShort[bucket][j + 1];
                }
            }
        }
        return result;
    }

    public final int getFrameTotal()
    {
        int result = 0;
        if ((flags & 0x800) != 0)
        {
            if (glyphBoxShorts != null)
            {
                result = glyphBoxShorts.length;
            }
        }
        else if (glyphBoxBytes != null)
        {
            result = glyphBoxBytes.length;
        }
        return result;
    }

    public final void setPaletteIndex(int index)
    {
        byte n = frameTotal;
        for (int i = 0; i < n; i++)
        {
            setFrame(i, index);
        }
    }

    final int getCharAdvance(char c)
    {
        return c == ' ' ? getSpaceWidth() : getAdvance(getCharIndex(c), 0);
    }

    public final void drawAllFrames(javax.microedition.lcdui.Graphics g, int c, float x, float y, int t)
    {
        renderDepth++;
        int count = getSubCount(c);
        if (count > 0)
        {
            for (int i = 0; i < count; i++)
            {
                drawPositioned(g, c, i, x, y, t);
            }
        }
        renderDepth--;
    }

    public final void setCharMap(int[] data)
    {
        charMapIntLen = data[0];
        charMapInt = new int[charMapIntLen][];
        int i = 1;
        for (int c = 0; c < charMapIntLen; c++)
        {
            charMapInt[c] = new int[2];
            charMapInt[c][0] = data[i++];
            charMapInt[c][1] = data[i++];
        }
        while (i < data.length)
        {
            int c = data[i++];
            int len = data[i++];
            int[] arr = new int[(len << 1) + 2];
            arr[0] = charMapInt[c][0];
            arr[1] = charMapInt[c][1];
            for (int j = 0; j < len; j++)
            {
                arr[(j << 1) + 2] = data[i++];
                arr[(j << 1) + 3] = data[i++];
            }
            charMapInt[c] = arr;
        }
        computeMetrics();
    }

    public final void releaseImages()
    {
        int r = 0;
        if (textures != null)
        {
            for (int t = 0; t < textures.length; t++)
            {
                if (textures[t] != null)
                {
                    for (int cf = 0; cf < textures[t].length; cf++)
                    {
                        if (textures[t][cf] != null)
                        {
                            textures[t][cf].release();
                            textures[t][cf] = null;
                        }
                    }
                }
            }
        }
        glyphClipY = null;
        glyphClipX = null;
        glyphWidth = null;
        glyphHeight = null;
        glyphCodes16 = null;
        glyphCodes8 = null;
        glyphBoxShorts = null;
        glyphBoxBytes = null;
        frameShortIds = null;
        frameByteIds = null;
        frameIdBytes = null;
        glyphBase = null;
        boxBytes = null;
        boxShorts = null;
        spareBytes = null;
        spareShorts = null;
        embeddedData = null;
        embeddedShorts = null;
        embeddedOffsets = null;
        spareBytesB = null;
        frameBase = null;
        frameAux = null;
        if (paletteTable != null)
        {
            for (int i = 0; i < paletteTable.length; i++)
            {
                paletteTable[i] = null;
            }
            paletteTable = null;
        }
        if (paletteAlphaBytes != null)
        {
            for (int i = 0; i < paletteAlphaBytes.length; i++)
            {
                paletteAlphaBytes[i] = null;
            }
            paletteAlphaBytes = null;
        }
        if (paletteAlpha16 != null)
        {
            for (int i = 0; i < paletteAlpha16.length; i++)
            {
                paletteAlpha16[i] = null;
            }
            paletteAlpha16 = null;
        }
        if (frameCache != null)
        {
            for (int i = 0; i < frameCache.length; i++)
            {
                frameCache[i] = null;
            }
            frameCache = null;
        }
        if (textures != null)
        {
            for (; r < textures.length; r++)
            {
                textures[r] = null;
            }
            textures = null;
        }
    }

    public final void releaseFrames()
    {
        if ((flags & 0x20000000) != 0)
        {
            blendData = null;
        }
        blendData = null;
        frameCache = null;
        decodeMask = null;
        bitShifts = null;
        pixelData = null;
        pixelOffsets = null;
    }

    private static boolean isTransparent(int c)
    {
        return c >>> 24 == 0;
    }

    private final boolean hasAlphaFlag()
    {
        return (flags2 & 0x100000) != 0;
    }

    private final int getCharWidth(int glyph)
    {
        return scalePercent >= 0 ? getAdvance(glyph, 0) * scalePercent >> 8 : getAdvance(glyph, 0);
    }

    private void ensureFrames(int count)
    {
        if (frameCache == null)
        {
            int[] dims = {count, 16};
            frameCache = (int[][][])Array.newInstance(int[].class, dims);
        }
    }

    private int findExtraIndex(int glyph)
    {
        if (spanIndex != null)
        {
            for (int i = 0; i < spanIndex.length; i += 2)
            {
                if (spanIndex[i] == glyph)
                {
                    return spanIndex[i + 1];
                }
            }
        }
        return -1;
    }

    public static final int getSpanHeight(short[] tbl, int idx)
    {
        return tbl[idx * 5 + 4];
    }

    public static int[] getBoundsTemp()
    {
        return boundsTmp;
    }

    public static final int getTextWidth()
    {
        return BitmapFont.textWidth;
    }

    public static final int getTextHeight()
    {
        return BitmapFont.textHeight;
    }

    public final void computeMetrics()
    {
        baseline = -getBaseYAt(0, 0);
        ascent = getBaseYAt(0, 1) + baseline;
        updateLineSpacing();
        spaceWidth = getAdvance(getCharIndex(32), 0);
    }

    public final int getLineSpacing()
    {
        return scalePercent >= 0 ? lineSpacing * scalePercent >> 8 : lineSpacing;
    }

    public final void updateLineSpacing()
    {
        lineSpacing = getBaseYAt(0, 2) - getBaseYAt(0, 1);
    }

    public final int getSpaceWidth()
    {
        return scalePercent >= 0 ? spaceWidth * scalePercent >> 8 : spaceWidth;
    }

    public final int getCharSpacing()
    {
        return scalePercent >= 0 ? charSpacing * scalePercent >> 8 : charSpacing;
    }

    public final int getAscent()
    {
        return scalePercent >= 0 ? ascent * scalePercent >> 8 : ascent;
    }

    public final int getCurrentPalette()
    {
        return currentFrames[0];
    }

    /**
     * Reads the sprite definition (modules, frame modules, frames, animations,
     * palettes and image data) from the given bytes. Malformed data is ignored.
     *
     * @param data   the definition bytes
     * @param offset not used
     */
    public final void load(byte[] data, int offset)
    {
        if (data != null)
        {
            try
            {
                flags = (data[2] & 0xFF) + ((data[3] & 0xFF) << 8) + ((data[4] & 0xFF) << 16) + ((data[5] & 0xFF) << 24);
                int pos = 6;
                if ((flags & 0x400000) != 0)
                {
                    flags2 = (data[6] & 0xFF) + ((data[7] & 0xFF) << 8) + ((data[8] & 0xFF) << 16) + ((data[9] & 0xFF) << 24);
                    pos = 10;
                }
                glyphCount = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
                if (glyphCount > 0)
                {
                    if ((flags & 0x20) != 0)
                    {
                        glyphClipX = new short[glyphCount];
                        glyphClipY = new short[glyphCount];
                    }
                    glyphWidth = new short[glyphCount];
                    glyphHeight = new short[glyphCount];
                    if ((flags & 4) != 0)
                    {
                        glyphPalette = new byte[glyphCount];
                    }
                    // these three carry over to entries of unknown type
                    boolean hasColor = false;
                    boolean hasImageRect = false;
                    boolean hasSize = false;
                    short[][] extras = null;
                    int extraTotal = 0;
                    int extraCount = 0;
                    for (int i = 0; i < glyphCount; i++)
                    {
                        boolean hasArc;
                        boolean hasGradient;
                        boolean hasTriangle;
                        int type = data[pos] & 0xFF;
                        if (type == 0)
                        {
                            // image module
                            pos++;
                            if ((flags & 4) != 0)
                            {
                                glyphPalette[i] = data[pos];
                                pos++;
                            }
                            hasColor = false;
                            hasSize = true;
                            hasImageRect = true;
                            hasArc = false;
                            hasGradient = false;
                            hasTriangle = false;
                        }
                        else if (type == 255)
                        {
                            // rectangle outline
                            ensureBuffers(glyphCount);
                            glyphModes[i] = 1;
                            hasColor = true;
                            hasSize = true;
                            hasArc = false;
                            hasGradient = false;
                            pos++;
                            hasImageRect = false;
                            hasTriangle = false;
                        }
                        else if (type == 254)
                        {
                            // filled rectangle
                            ensureBuffers(glyphCount);
                            glyphModes[i] = 2;
                            hasColor = true;
                            hasSize = true;
                            hasArc = false;
                            hasGradient = false;
                            pos++;
                            hasImageRect = false;
                            hasTriangle = false;
                        }
                        else if (type == 253)
                        {
                            // centered marker
                            ensureBuffers(glyphCount);
                            glyphModes[i] = 5;
                            hasColor = false;
                            hasSize = true;
                            hasArc = false;
                            hasGradient = false;
                            pos++;
                            hasImageRect = false;
                            hasTriangle = false;
                        }
                        else if (type == 252)
                        {
                            // arc
                            ensureBuffers(glyphCount);
                            glyphModes[i] = 3;
                            hasArc = true;
                            hasColor = true;
                            hasSize = true;
                            hasGradient = false;
                            pos++;
                            hasImageRect = false;
                            hasTriangle = false;
                        }
                        else if (type == 251)
                        {
                            // arc
                            ensureBuffers(glyphCount);
                            glyphModes[i] = 4;
                            hasArc = true;
                            hasColor = true;
                            hasSize = true;
                            hasGradient = false;
                            pos++;
                            hasImageRect = false;
                            hasTriangle = false;
                        }
                        else if (type == 250)
                        {
                            // triangle outline
                            ensureBuffers(glyphCount);
                            glyphModes[i] = 6;
                            hasColor = true;
                            hasSize = false;
                            hasArc = false;
                            hasGradient = false;
                            pos++;
                            hasImageRect = false;
                            hasTriangle = true;
                        }
                        else if (type == 249)
                        {
                            // filled triangle
                            ensureBuffers(glyphCount);
                            glyphModes[i] = 7;
                            hasColor = true;
                            hasSize = false;
                            hasArc = false;
                            hasGradient = false;
                            pos++;
                            hasImageRect = false;
                            hasTriangle = true;
                        }
                        else if (type == 248)
                        {
                            // line
                            ensureBuffers(glyphCount);
                            glyphModes[i] = 8;
                            hasColor = true;
                            hasSize = true;
                            hasArc = false;
                            hasGradient = false;
                            pos++;
                            hasImageRect = false;
                            hasTriangle = false;
                        }
                        else if (type == 247)
                        {
                            // gradient rectangle
                            ensureBuffers(glyphCount);
                            glyphModes[i] = 9;
                            hasColor = true;
                            hasSize = true;
                            hasArc = false;
                            hasGradient = true;
                            pos++;
                            hasImageRect = false;
                            hasTriangle = false;
                        }
                        else
                        {
                            hasTriangle = false;
                            hasGradient = false;
                            hasArc = false;
                        }
                        if (hasColor)
                        {
                            glyphColors[i] = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8)
                                             + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
                        }
                        if (hasGradient)
                        {
                            if (extras == null)
                            {
                                extras = new short[glyphCount][];
                            }
                            short[] entry = new short[3];
                            int packed = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8)
                                         + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
                            entry[0] = (short)packed;
                            entry[1] = (short)(packed >> 16);
                            entry[2] = (short)data[pos++];
                            extras[i] = entry;
                            extraCount++;
                            extraTotal += 3;
                        }
                        if (hasImageRect && (flags & 0x20) != 0)
                        {
                            glyphClipX[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                            glyphClipY[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                        }
                        if (hasSize)
                        {
                            if ((flags & 0x10) == 0)
                            {
                                glyphWidth[i] = (short)(data[pos++] & 0xFF);
                                glyphHeight[i] = (short)(data[pos++] & 0xFF);
                            }
                            else
                            {
                                glyphWidth[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                                glyphHeight[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                            }
                        }
                        if (hasArc)
                        {
                            if (extras == null)
                            {
                                extras = new short[glyphCount][];
                            }
                            short[] entry = new short[2];
                            entry[0] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                            entry[1] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                            extras[i] = entry;
                            extraCount++;
                            extraTotal += 2;
                        }
                        if (hasTriangle)
                        {
                            if (extras == null)
                            {
                                extras = new short[glyphCount][];
                            }
                            short[] entry = new short[4];
                            entry[0] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                            entry[1] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                            entry[2] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                            entry[3] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                            extras[i] = entry;
                            extraCount++;
                            extraTotal += 4;
                        }
                    }
                    if (extraCount > 0)
                    {
                        spanData = new short[extraTotal];
                        spanIndex = new short[extraCount << 1];
                        int entryIdx = 0;
                        int dataPos = 0;
                        for (short s = 0; s < glyphCount; s++)
                        {
                            int count;
                            if (glyphModes[s] != 3 && glyphModes[s] != 4)
                            {
                                if (glyphModes[s] != 6 && glyphModes[s] != 7)
                                {
                                    if (glyphModes[s] == 9)
                                    {
                                        count = 3;
                                    }
                                    else
                                    {
                                        count = -1;
                                    }
                                }
                                else
                                {
                                    count = 4;
                                }
                            }
                            else
                            {
                                count = 2;
                            }
                            if (count > 0)
                            {
                                spanIndex[entryIdx << 1] = s;
                                spanIndex[(entryIdx << 1) + 1] = (short)dataPos;
                                for (int j = 0; j < count; j++)
                                {
                                    spanData[dataPos] = extras[s][j];
                                    dataPos++;
                                    dataPos = (short)dataPos;
                                }
                                extras[s] = null;
                                entryIdx++;
                            }
                        }
                    }
                }

                // frame modules
                int moduleCount = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
                if (moduleCount > 0)
                {
                    if ((flags & 0x100000) != 0)
                    {
                        glyphCodes16 = new short[moduleCount];
                    }
                    else
                    {
                        glyphCodes8 = new byte[moduleCount];
                    }
                    if ((flags & 0x400) != 0)
                    {
                        glyphOffsetXShort = new short[moduleCount];
                        glyphOffsetYShort = new short[moduleCount];
                    }
                    else
                    {
                        glyphOffsetXByte = new byte[moduleCount];
                        glyphOffsetYByte = new byte[moduleCount];
                    }
                    glyphAttrs = new byte[moduleCount];
                    if ((flags & 0x4000) != 0)
                    {
                        glyphExtraBytes = new byte[moduleCount];
                    }
                    for (int i = 0; i < moduleCount; i++)
                    {
                        if ((flags & 0x100000) != 0)
                        {
                            glyphCodes16[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                        }
                        else
                        {
                            glyphCodes8[i] = data[pos++];
                        }
                        if ((flags & 0x400) != 0)
                        {
                            if ((flags & 0x400) != 0)
                            {
                                glyphOffsetXShort[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                                glyphOffsetYShort[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                            }
                            else
                            {
                                glyphOffsetXShort[i] = (short)data[pos++];
                                glyphOffsetYShort[i] = (short)data[pos++];
                            }
                        }
                        else
                        {
                            glyphOffsetXByte[i] = data[pos++];
                            glyphOffsetYByte[i] = data[pos++];
                        }
                        if ((flags & 0x4000) != 0)
                        {
                            glyphExtraBytes[i] = data[pos++];
                        }
                        glyphAttrs[i] = data[pos++];
                    }
                }

                if ((flags & 0x8000) != 0)
                {
                    int count = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
                    if ((flags & 0x400) == 0)
                    {
                        embeddedData = new byte[count << 2];
                        System.arraycopy(data, pos, embeddedData, 0, count << 2);
                        pos += count << 2;
                    }
                    else
                    {
                        embeddedShorts = new short[count << 2];
                        int total = count << 2;
                        for (int i = 0; i < total; i++)
                        {
                            embeddedShorts[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                        }
                    }
                }

                // frames
                int frameCount = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
                if (frameCount > 0)
                {
                    if ((flags & 0x800) != 0)
                    {
                        glyphBoxShorts = new short[frameCount];
                    }
                    else
                    {
                        glyphBoxBytes = new byte[frameCount];
                    }
                    glyphBase = new short[frameCount];
                    if ((flags & 0x8000) != 0)
                    {
                        embeddedOffsets = new short[frameCount + 1];
                    }
                    short embeddedOffset = 0;
                    for (int i = 0; i < frameCount; i++)
                    {
                        if ((flags & 0x800) != 0)
                        {
                            glyphBoxShorts[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                        }
                        else
                        {
                            glyphBoxBytes[i] = data[pos++];
                        }
                        glyphBase[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                        if ((flags & 0x8000) != 0 && (flags & 0x8000) != 0)
                        {
                            embeddedOffsets[i] = embeddedOffset;
                            embeddedOffset += data[pos++];
                        }
                    }
                    if ((flags & 0x8000) != 0)
                    {
                        embeddedOffsets[embeddedOffsets.length - 1] = embeddedOffset;
                    }
                    if ((flags & 0x1000) == 0)
                    {
                        int total = frameCount << 2;
                        if ((flags & 0x400) == 0)
                        {
                            boxBytes = new byte[total];
                            for (int i = 0; i < total; i++)
                            {
                                boxBytes[i] = data[pos++];
                            }
                        }
                        else
                        {
                            boxShorts = new short[total];
                            for (int i = 0; i < total; i++)
                            {
                                boxShorts[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                            }
                        }
                    }
                }

                // animation frames
                int animFrameCount = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
                if (animFrameCount > 0)
                {
                    if ((flags & 0x200000) != 0)
                    {
                        frameShortIds = new short[animFrameCount];
                    }
                    else
                    {
                        frameByteIds = new byte[animFrameCount];
                    }
                    frameFlags = new byte[animFrameCount];
                    if ((flags & 0x40000) != 0)
                    {
                        advanceXShort = new short[animFrameCount];
                        advanceYShort = new short[animFrameCount];
                    }
                    else
                    {
                        advanceXByte = new byte[animFrameCount];
                        advanceYByte = new byte[animFrameCount];
                    }
                    frameExtra = new byte[animFrameCount];
                    for (int i = 0; i < animFrameCount; i++)
                    {
                        if ((flags & 0x200000) != 0)
                        {
                            frameShortIds[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                        }
                        else
                        {
                            frameByteIds[i] = data[pos++];
                        }
                        frameFlags[i] = data[pos++];
                        if ((flags & 0x40000) != 0)
                        {
                            advanceXShort[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                            advanceYShort[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                        }
                        else
                        {
                            advanceXByte[i] = data[pos++];
                            advanceYByte[i] = data[pos++];
                        }
                        frameExtra[i] = data[pos++];
                    }
                }

                // animations
                int animCount = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
                if (animCount > 0)
                {
                    frameIdBytes = new byte[animCount];
                    frameBase = new short[animCount];
                    for (int i = 0; i < animCount; i++)
                    {
                        frameIdBytes[i] = data[pos++];
                        frameBase[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                    }
                }

                if (glyphCount > 0)
                {
                    // palettes and indexed pixel data
                    if ((flags & 0x1000000) != 0 && (flags & 0x1000000) != 0 && pos < data.length)
                    {
                        short format = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                        byte palettes;
                        if ((flags & 0x40000000) != 0)
                        {
                            palettes = data[pos];
                            pos++;
                        }
                        else
                        {
                            palettes = 1;
                        }
                        frameCounts = new int[palettes];
                        if (frameSizes == null)
                        {
                            frameSizes = new int[palettes];
                        }
                        for (int i = 0; i < palettes; i++)
                        {
                            int count = data[pos++] & 0xFF;
                            frameCounts[i] = count;
                            if (maxBits < count)
                            {
                                maxBits = count;
                            }
                            int colors = data[pos++] & 0xFF;
                            if (colors == 0)
                            {
                                colors = 256;
                            }
                            frameSizes[i] = colors;
                            ensureFrames(palettes);
                            pos = decodePixels(pos, data, format, colors, i);
                        }
                        codec = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                        if (codec == -23978 || codec == -23198)
                        {
                            hasAlpha = true;
                            hasPartialAlpha = true;
                        }
                        if (codec == 25840 || codec == -22976)
                        {
                            if (decodeMask == null)
                            {
                                decodeMask = new int[palettes];
                                bitShifts = new int[palettes];
                            }
                            for (int i = 0; i < palettes; i++)
                            {
                                int tmp = frameSizes[i] - 1;
                                decodeMask[i] = 1;
                                bitShifts[i] = 0;
                                while (tmp != 0)
                                {
                                    tmp >>= 1;
                                    decodeMask[i] <<= 1;
                                    bitShifts[i]++;
                                }
                                decodeMask[i]--;
                            }
                        }
                        if (glyphCount > 0)
                        {
                            pixelOffsets = new int[glyphCount];
                            int total = 0;
                            int p = pos;
                            for (int i = 0; i < glyphCount; i++)
                            {
                                int len;
                                if ((flags & 0x80) != 0)
                                {
                                    len = (data[p++] & 0xFF) + ((data[p++] & 0xFF) << 8)
                                          + ((data[p++] & 0xFF) << 16) + ((data[p++] & 0xFF) << 24);
                                }
                                else
                                {
                                    len = (data[p++] & 0xFF) + ((data[p++] & 0xFF) << 8);
                                }
                                pixelOffsets[i] = total;
                                total += len;
                                p += len;
                            }
                            pixelData = new byte[total];
                            for (int i = 0; i < glyphCount; i++)
                            {
                                int len;
                                if ((flags & 0x80) != 0)
                                {
                                    len = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8)
                                          + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
                                }
                                else
                                {
                                    len = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
                                }
                                System.arraycopy(data, pos, pixelData, pixelOffsets != null ? pixelOffsets[i] : -1, len);
                                pos += len;
                            }
                        }
                    }

                    // embedded PNG images with palettes
                    if ((flags & 0x20000000) != 0 && (flags & 0x20000000) != 0)
                    {
                        if ((flags & 0x40000000) != 0)
                        {
                            frameTotal = data[pos++];
                            frameBlobs = new byte[frameTotal][];
                        }
                        else
                        {
                            frameTotal = 1;
                        }
                        frameCounts = new int[frameTotal];
                        frameSizes = new int[frameTotal];
                        frameData = new byte[frameTotal][];
                        for (int i = 0; i < frameTotal; i++)
                        {
                            if ((flags & 0x40000000) != 0)
                            {
                                pos++;
                                pos++;
                                pos++;
                                pos++;
                            }
                            int length;
                            if ((flags & 0x80) != 0)
                            {
                                length = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8)
                                         + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
                            }
                            else
                            {
                                length = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
                            }
                            if ((flags & 0x40000000) != 0)
                            {
                                frameData[i] = new byte[length];
                                System.arraycopy(data, pos, frameData[i], 0, length);
                            }
                            else
                            {
                                pixelData = new byte[length];
                                System.arraycopy(data, pos, pixelData, 0, length);
                            }
                            pos += length;
                            int count = data[pos++] & 0xFF;
                            frameCounts[i] = count;
                            if (maxBits < count)
                            {
                                maxBits = count;
                            }
                            int colors = data[pos++] & 0xFF;
                            if (colors == 0)
                            {
                                colors = 256;
                            }
                            int rgbSize = colors * 3 + 4;
                            int alphaSize = colors + 4;
                            int entrySize = rgbSize + alphaSize;
                            if ((flags & 0x40000000) != 0)
                            {
                                frameBlobs[i] = new byte[count * entrySize];
                                System.arraycopy(frameData[i], 41, frameBlobs[i], 0, rgbSize);
                                System.arraycopy(frameData[i], rgbSize + 41 + 8, frameBlobs[i], rgbSize, alphaSize);
                                System.arraycopy(data, pos, frameBlobs[i], entrySize, (count - 1) * entrySize);
                                pos = (count - 1) * entrySize + pos;
                            }
                            else
                            {
                                blendData = new byte[count * entrySize];
                                System.arraycopy(pixelData, 41, blendData, 0, rgbSize);
                                System.arraycopy(pixelData, rgbSize + 41 + 8, blendData, rgbSize, alphaSize);
                                System.arraycopy(data, pos, blendData, entrySize, (count - 1) * entrySize);
                                pos = (count - 1) * entrySize + pos;
                                int a = rgbSize;
                                for (int row = 0; row < count; row++)
                                {
                                    for (int c = 0; c < colors; c++)
                                    {
                                        int alpha = blendData[a] & 0xFF;
                                        if (alpha != 255)
                                        {
                                            hasAlpha = true;
                                            if (alpha != 0)
                                            {
                                                hasPartialAlpha = true;
                                                break;
                                            }
                                        }
                                        a++;
                                    }
                                    a += rgbSize + 4;
                                }
                            }
                            frameSizes[i] = colors;
                        }
                    }

                    // image data decoded into textures
                    if ((flags & 0x400000) != 0 && (flags2 & 0x100000) != 0)
                    {
                        short format = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                        codec = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                        frameTotal = data[pos++];
                        frameCounts = new int[frameTotal];
                        if (frameSizes == null)
                        {
                            frameSizes = new int[frameTotal];
                        }
                        if (frameRects == null)
                        {
                            frameRects = new short[frameTotal << 1];
                        }
                        currentFrames = new int[frameTotal];
                        for (int i = 0; i < frameTotal; i++)
                        {
                            int count = data[pos++] & 0xFF;
                            frameCounts[i] = count;
                            if (maxBits < count)
                            {
                                maxBits = count;
                            }
                            if (maxBits > 16)
                            {
                                GLLib.reportError();
                            }
                            int colors = data[pos++] & 0xFF;
                            if (colors == 0)
                            {
                                colors = 256;
                            }
                            frameSizes[i] = colors;
                            ensureFrames(frameTotal);
                            pos = decodePixels(pos, data, format, colors, i);
                        }
                        if (codec == 25840 || codec == -22976)
                        {
                            if (decodeMask == null)
                            {
                                decodeMask = new int[frameTotal];
                                bitShifts = new int[frameTotal];
                            }
                            for (int i = 0; i < frameTotal; i++)
                            {
                                int tmp = frameSizes[i] - 1;
                                decodeMask[i] = 1;
                                bitShifts[i] = 0;
                                while (tmp != 0)
                                {
                                    tmp >>= 1;
                                    decodeMask[i] <<= 1;
                                    bitShifts[i]++;
                                }
                                decodeMask[i]--;
                            }
                        }
                        for (int i = 0; i < frameTotal; i++)
                        {
                            short rx = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                            short ry = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                            frameRects[i << 1] = rx;
                            frameRects[(i << 1) + 1] = ry;
                            int length = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8)
                                         + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
                            int nframes = getFrameCountOf(i);
                            if (textures == null)
                            {
                                textures = new Texture[maxBits][];
                            }
                            if ((flags & 0x40000000) != 0)
                            {
                                if (frameData == null)
                                {
                                    frameData = new byte[frameTotal][];
                                }
                                frameData[i] = new byte[length];
                                System.arraycopy(data, pos, frameData[i], 0, length);
                                pos = length + pos;
                            }
                            else
                            {
                                pixelData = new byte[length];
                                System.arraycopy(data, pos, pixelData, 0, length);
                                pos = length + pos;
                            }
                            for (int sub = 0; sub < nframes; sub++)
                            {
                                setPaletteIndex(sub);
                                if (textures[sub] == null)
                                {
                                    textures[sub] = new Texture[glyphCount];
                                }
                                if (loadPhase != 2)
                                {
                                    decodeGlyph(sub, i);
                                }
                                pixelCursor += rx * ry;
                            }
                        }
                        if (autoRelease)
                        {
                            releaseFrames();
                        }
                        setPaletteIndex(0);
                        flags |= 0x20000000;
                    }

                    if (currentFrames == null)
                    {
                        currentFrames = new int[frameCounts.length];
                    }
                    activePalette = -1;

                    // module remapping tables
                    if ((flags2 & 0x20000) != 0)
                    {
                        short paletteCount = GLLib.readShort(data, pos);
                        pos += 2;
                        paletteTable = new short[paletteCount][];
                        if ((flags2 & 0x40000) != 0)
                        {
                            if ((flags2 & 0x80000) != 0)
                            {
                                paletteAlpha16 = new short[paletteCount][];
                            }
                            else
                            {
                                paletteAlphaBytes = new byte[paletteCount][];
                            }
                        }
                        for (int i = 0; i < paletteCount; i++)
                        {
                            if (paletteTable[i] == null)
                            {
                                paletteTable[i] = new short[glyphCount];
                                for (int j = 0; j < glyphCount; j++)
                                {
                                    paletteTable[i][0xFFFF & j] = (short)j;
                                }
                            }
                            if ((flags2 & 0x40000) != 0)
                            {
                                if ((flags2 & 0x80000) != 0)
                                {
                                    paletteAlpha16[i] = new short[glyphCount << 1];
                                }
                                else
                                {
                                    paletteAlphaBytes[i] = new byte[glyphCount << 1];
                                }
                            }
                            short mapCount = GLLib.readShort(data, pos);
                            pos += 2;
                            for (int j = 0; j < mapCount; j++)
                            {
                                short from = GLLib.readShort(data, pos);
                                pos += 2;
                                short to = GLLib.readShort(data, pos);
                                pos += 2;
                                paletteTable[i][0xFFFF & from] = to;
                                if ((flags2 & 0x40000) != 0)
                                {
                                    if ((flags2 & 0x80000) != 0)
                                    {
                                        short dx = GLLib.readShort(data, pos);
                                        pos += 2;
                                        short dy = GLLib.readShort(data, pos);
                                        pos += 2;
                                        paletteAlpha16[i][from << 1] = dx;
                                        paletteAlpha16[i][(from << 1) + 1] = dy;
                                    }
                                    else
                                    {
                                        paletteAlphaBytes[i][from << 1] = data[pos++];
                                        paletteAlphaBytes[i][(from << 1) + 1] = data[pos++];
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        paletteTable = new short[16][];
                    }

                    // compute frame bounding boxes when not stored
                    if ((flags & 0x1000) != 0)
                    {
                        int total = getFrameTotal();
                        if (total > 0)
                        {
                            if ((flags & 0x400) == 0 && (mode & 4) == 0)
                            {
                                boxBytes = new byte[total << 2];
                                for (int i = 0, o = 0; i < total; i++)
                                {
                                    measureBox(boundsTmp, i, 0, 0, 0);
                                    boxBytes[o++] = (byte)boundsTmp[0];
                                    boxBytes[o++] = (byte)boundsTmp[1];
                                    boxBytes[o++] = (byte)(boundsTmp[2] - boundsTmp[0]);
                                    boxBytes[o++] = (byte)(boundsTmp[3] - boundsTmp[1]);
                                }
                            }
                            else
                            {
                                boxShorts = new short[total << 2];
                                for (int i = 0, o = 0; i < total; i++)
                                {
                                    measureBox(boundsTmp, i, 0, 0, 0);
                                    boxShorts[o++] = (short)boundsTmp[0];
                                    boxShorts[o++] = (short)boundsTmp[1];
                                    boxShorts[o++] = (short)(boundsTmp[2] - boundsTmp[0]);
                                    boxShorts[o++] = (short)(boundsTmp[3] - boundsTmp[1]);
                                }
                            }
                        }
                    }
                    else if ((mode & 4) != 0)
                    {
                        mode &= ~4;
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    public final int getFrameFlags(int anim, int frame)
    {
        return frameFlags[frameBase[anim] + frame] & 0xFF;
    }

    public final int getGlyphCodeAt(int glyph, int param)
    {
        return getGlyphCode(getGlyphIndex(glyph, param));
    }

    public final int getBaseYAt(int glyph, int param)
    {
        return getGlyphOffsetY(glyphBase[glyph] + param);
    }

    public final int getGlyphIndexFrame(int glyph, int param)
    {
        int upper = frameBase[glyph] + param;
        int result = (flags & 0x200000) != 0 ? frameShortIds[upper] : frameByteIds[upper] & 0xFF;
        return (flags & 0x200000) != 0 ? result : result | (frameExtra[upper] & 0xC0) << 2;
    }

    public final Object getFrameData(int i, int s)
    {
        int[] arr = null;
        int j = 0;
        if (s >= 0 && s < frameCounts[i])
        {
            if ((flags & 0x20000000) != 0 && !hasAlphaFlag())
            {
                if (blendData != null)
                {
                    int fl = frameSizes[0];
                    arr = new int[fl];
                    int pos = s * (fl * 3 + 4 + (fl + 4));
                    for (int c = 0; c < fl; c++)
                    {
                        arr[c] = (blendData[pos] & 0xFF) << 16 | (blendData[pos + 1] & 0xFF) << 8 | blendData[pos + 2] & 0xFF;
                        pos += 3;
                    }
                    int a = pos + 4;
                    while (j < fl)
                    {
                        arr[j] = (blendData[a] & 0xFF) << 24 | arr[j];
                        j++;
                        a++;
                    }
                }
            }
            else if (frameCache != null && s < frameCache[i].length)
            {
                arr = frameCache[i][s];
            }
        }
        return arr;
    }

    public final void blendFrames(int i, int s)
    {
        hasAlpha = true;
        hasPartialAlpha = true;
        int[] d1 = (int[])getFrameData(0, i);
        int[] d2 = (int[])getFrameData(0, s);
        for (int j = 0; j < d1.length; j++)
        {
            if ((d1[j] & 0xFFFFFF) != 16711935 && d1[j] >> 24 != 0)
            {
                d1[j] &= 0xFFFFFF;
                d1[j] |= (d2[j] & 0xFF0000) << 8;
            }
        }
        if ((flags & 0x20000000) != 0)
        {
            setFrameData(0, i, d1);
        }
    }

    public final void decodeGlyph(int i, int p)
    {
        if (hasAlphaFlag())
        {
            int save = currentFrames[p];
            Texture old = textures[i][p];
            if (old != null)
            {
                old.deleteTexture(false);
                textures[i][p] = null;
            }
            short dw;
            if (frameRects == null)
            {
                dw = 0;
            }
            else
            {
                dw = frameRects[p << 1];
            }
            short dh;
            if (frameRects == null)
            {
                dh = 0;
            }
            else
            {
                dh = frameRects[(p << 1) + 1];
            }
            setFrame(p, i);
            byte[] blob;
            if (frameData != null)
            {
                blob = frameData[p];
            }
            else
            {
                blob = pixelData;
            }
            if (blob != null)
            {
                int src = 0;
                int dst = 0;
                int total = dw * dh;
                if (scratchPixels == null)
                {
                    scratchPixels = new int[1048576];
                }
                int[] pal = (int[])getFrameData(p, currentFrames[p]);
                boolean ok;
                if (pal == null)
                {
                    ok = false;
                }
                else
                {
                    if (codec == 25840)
                    {
                        // run length packed into the index byte
                        int b = 0;
                        int d = 0;
                        while (d < total)
                        {
                            int v = blob[b++] & 0xFF;
                            int c = pal[decodeMask[p] & v];
                            int reps = v >> bitShifts[p];
                            while (reps-- >= 0)
                            {
                                scratchPixels[d++] = c;
                            }
                        }
                    }
                    else if (codec == 10225)
                    {
                        int b = 0;
                        int d = 0;
                        while (d < total)
                        {
                            int v = blob[b++] & 0xFF;
                            if (v > 127)
                            {
                                int c = pal[blob[b++] & 0xFF];
                                v -= 128;
                                while (v-- > 0)
                                {
                                    scratchPixels[d++] = c;
                                }
                                continue;
                            }
                            scratchPixels[d++] = pal[v];
                        }
                    }
                    else if (codec == 22258)
                    {
                        int b = -1;
                        int d = -1;
                        int lim = total - 1;
                        if (lim >= 0)
                        {
                            do
                            {
                                int v = blob[++b];
                                if (v < 0)
                                {
                                    v += 128;
                                    do
                                    {
                                        scratchPixels[++d] = pal[blob[++b] & 0xFF];
                                    }
                                    while (--v > 0);
                                }
                                else
                                {
                                    int c = pal[blob[++b] & 0xFF];
                                    do
                                    {
                                        scratchPixels[++d] = c;
                                    }
                                    while (--v > 0);
                                }
                            }
                            while (d < lim);
                        }
                    }
                    else if (codec == 5632)
                    {
                        int n = ((total & 1) == 0 ? 0 : 2) + total >> 1;
                        while (--n >= 0)
                        {
                            byte v = blob[src];
                            scratchPixels[dst++] = pal[v >> 4 & 0xF];
                            scratchPixels[dst++] = pal[v & 0xF];
                            src++;
                        }
                    }
                    else if (codec == 1024)
                    {
                        int n = ((total & 3) == 0 ? 0 : 4) + total >> 2;
                        while (--n >= 0)
                        {
                            byte v = blob[src++];
                            scratchPixels[dst++] = pal[v >> 6 & 3];
                            scratchPixels[dst++] = pal[v >> 4 & 3];
                            scratchPixels[dst++] = pal[v >> 2 & 3];
                            scratchPixels[dst++] = pal[v & 3];
                        }
                    }
                    else if (codec == 512)
                    {
                        int n = ((total & 7) == 0 ? 0 : 8) + total >> 3;
                        while (--n >= 0)
                        {
                            byte v = blob[src++];
                            scratchPixels[dst++] = pal[v >> 7 & 1];
                            scratchPixels[dst++] = pal[v >> 6 & 1];
                            scratchPixels[dst++] = pal[v >> 5 & 1];
                            scratchPixels[dst++] = pal[v >> 4 & 1];
                            scratchPixels[dst++] = pal[v >> 3 & 1];
                            scratchPixels[dst++] = pal[v >> 2 & 1];
                            scratchPixels[dst++] = pal[v >> 1 & 1];
                            scratchPixels[dst++] = pal[v & 1];
                        }
                    }
                    else if (codec == 22018)
                    {
                        while (--total >= 0)
                        {
                            scratchPixels[dst] = pal[blob[src] & 0xFF];
                            dst++;
                            src++;
                        }
                    }
                    else if (codec == -23198)
                    {
                        // alpha byte followed by palette index
                        int n = total;
                        int b = 0;
                        while (--n >= 0)
                        {
                            int alpha = (blob[b++] & 0xFF) << 24;
                            scratchPixels[dst] = pal[blob[b++] & 0xFF] & 0xFFFFFF | alpha;
                            dst++;
                        }
                    }
                    else if (codec == -23978)
                    {
                        // run-length colors, then run-length alpha
                        int b = 0;
                        while (dst < total)
                        {
                            int v = blob[b++] & 0xFF;
                            if (v > 127)
                            {
                                v -= 128;
                                while (v-- > 0)
                                {
                                    scratchPixels[dst++] = pal[blob[b++] & 0xFF];
                                }
                            }
                            else
                            {
                                int c = pal[blob[b++] & 0xFF];
                                while (v-- > 0)
                                {
                                    scratchPixels[dst++] = c;
                                }
                            }
                        }
                        int d = 0;
                        while (d < total)
                        {
                            int v = blob[b++] & 0xFF;
                            if (v == 254)
                            {
                                int cnt = blob[b++] & 0xFF;
                                int alpha = blob[b++] & 0xFF;
                                while (cnt-- > 0)
                                {
                                    scratchPixels[d] = alpha << 24 | scratchPixels[d] & 0xFFFFFF;
                                    d++;
                                }
                                continue;
                            }
                            scratchPixels[d] = v << 24 | scratchPixels[d] & 0xFFFFFF;
                            d++;
                        }
                    }
                    ok = true;
                }
                if (ok)
                {
                    if (GLLib.isEdgeBleedEnabled())
                    {
                        // give transparent pixels the color of an opaque neighbour
                        int[] ar = scratchPixels;
                        int area = dw * dh;
                        for (int r = 1; r < area - 1; r++)
                        {
                            if (BitmapFont.isTransparent(ar[r]))
                            {
                                for (int nn = 1; nn <= 1; nn++)
                                {
                                    if (!BitmapFont.isTransparent(ar[r + 1]))
                                    {
                                        ar[r] = ar[r + 1] & 0xFFFFFF;
                                    }
                                    else if (!BitmapFont.isTransparent(ar[r - 1]))
                                    {
                                        ar[r] = ar[r - 1] & 0xFFFFFF;
                                    }
                                    else if (r - dw * 1 > 0 && !BitmapFont.isTransparent(ar[r - dw * 1]))
                                    {
                                        ar[r] = ar[r - dw * 1] & 0xFFFFFF;
                                    }
                                    else if (dw * 1 + r < area && !BitmapFont.isTransparent(ar[dw * 1 + r]))
                                    {
                                        ar[r] = ar[dw * 1 + r] & 0xFFFFFF;
                                    }
                                }
                            }
                        }
                    }
                    textures[i][p] = Texture.create(scratchPixels, dw, dh);
                }
            }
            setFrame(p, save);
        }
    }

}
