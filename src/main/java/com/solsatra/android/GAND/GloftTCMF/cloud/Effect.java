/*
 * Runs three systems on shared static state: a 20-channel sound mixer, a layered tile-map
 * renderer, and per-instance frame animation over a BitmapFont. Sound requests such as startSound
 * and stopTrack only append commands to small per-channel ring queues. A background thread started
 * by init calls updateChannels about every 33 ms; each pass takes at most one command per channel
 * and advances running volume and rate ramps. init must run before any sound call, and
 * initTileSets before loadTileSet or drawing, since they allocate the arrays everything else
 * indexes. Tile layers either draw straight to the target Graphics or, with flag 4, keep an
 * off-screen buffer that is patched only where scrolling reveals new rows and columns, then copied
 * out in up to four pieces.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;

public final class Effect implements Runnable {

    /**
     * Passed unchanged as the flags argument of drawAnimFrame in draw; resetState sets it to 0.
     */
    protected int drawFlags;

    // Static/shared state
    private static int[] queueHead;
    /**
     * Number of tile layers; initTileSets sizes every per-layer array by it, and drawTileMapAt
     * with index -1 loops over it.
     */
    private static int tileSetCount = 4;
    /**
     * Priority value of the sound each mixer channel holds; when no channel is free, startSound
     * may take only a channel whose value is larger than the requested one.
     */
    private static byte priorities[];
    /**
     * Set for the length of an updateChannels pass, so a nested call returns at once.
     */
    private static boolean updating;
    private static boolean[] rateFading;
    /**
     * Set by scheduleChannel when a ramp or stop operation starts and cleared when it completes;
     * while set, updateChannels takes no new command from that channel's queue.
     */
    private static boolean[] busy;
    /**
     * drawTileLayer reads the secondary layer's cells only while drawing this layer; both indexes
     * start at -1.
     */
    private static int activeTileSet = -1;
    /**
     * Layer skipped by drawTileMapAt when it draws all layers with index -1.
     */
    private static int secondaryTileSet = -1;
    /**
     * Size of every per-channel array; each channel owns 7 queue slots of 7 ints, which is why
     * init allocates commandQueue with 20 * 7 * 7 = 980 entries.
     */
    private static final int MAX_CHANNELS = 20;
    private static final int DEFAULT_VOLUME = 50;
    /**
     * Time read from GLLib.getCurrentTime by the ramp steps of the latest updateChannels pass.
     */
    private static long now;
    private static final int MAX_TILES = 20;
    private static boolean debugFlag = false;
    /**
     * Font whose glyphs are the tile images of each layer; drawTileLayer calls drawScaled or
     * drawTransformed on it.
     */
    private static BitmapFont[] tileSets;
    /**
     * Set only by initTileSets; loadTileSet, allocateTileSet and drawTileMapAt do nothing until
     * then.
     */
    private static boolean tilesReady = false;
    private static int tileFlag = 0;
    private static final int TILE_STEP = 6;
    /**
     * Flat ring storage for queued sound commands: slotBase gives the start of a slot, whose seven
     * words are the command code, five arguments and a delay.
     */
    private static int[] commandQueue;
    /**
     * Number of pending commands per channel; findFreeChannel treats a channel with any pending
     * command as taken.
     */
    private static int[] queueCount;
    /**
     * Scratch buffer filled by dequeueSound: words 0 to 6 copy one command, and word 7 holds the
     * queue length seen before removal.
     */
    private static int[] cmdBuffer;
    /**
     * Four ints per channel at index channel << 2: operation code, destination volume or value,
     * duration, and the volume level read when the operation was scheduled.
     */
    private static int[] scheduledOps;
    /**
     * Four ints per channel at channel << 2, written by setFadeOp; codes 0 and 1 count as inactive
     * in updateChannels.
     */
    private static int[] volumeFades;
    /**
     * Four ints per channel with the same layout as scheduledOps, driving RateControl instead of
     * VolumeControl.
     */
    private static int[] rateFades;
    /**
     * Set during a pass when the reported media time falls within the elapsed tick, and cleared
     * again at the end of the same pass.
     */
    private static boolean[] finished;
    /**
     * Time each scheduledOps entry was written, which is the origin of its interpolation.
     */
    private static long[] startTimes;
    private static long[] rateStartTimes;
    /**
     * Track a channel has been reserved for by startSound before its play command has run, or -1;
     * isChannelReady and findChannel count a reserved channel as in use.
     */
    private static int[] playerIds;
    /**
     * Value passed as position to startSound, reused when a command 6 schedules operation 7.
     */
    private static int[] seekPositions;

    // Instance fields
    private int frameIndex;
    /**
     * Time spent on the current frame; advanceFrame adds deltaTime and subtracts a frame's
     * duration when it moves on.
     */
    private int frameTime;
    /**
     * Multiplier applied to each frame's flag value to get its duration; set to frameDelayDefault
     * whenever an animation restarts.
     */
    private int frameDuration;
    /**
     * Palette index forced while drawing, or -1 to keep the font's current palette.
     */
    private int overrideIndex;
    private BitmapFont tileSet;
    /**
     * Animation sequence in tileSet being played, or -1 for none, in which case draw and
     * advanceFrame do nothing.
     */
    private int sequenceIndex;

    // Frame duration multiplier given to a newly started animation
    private static int frameDelayDefault = 55;
    /**
     * Level handed to drawing effect 12, or to effect 18 as its second parameter; -1 disables it.
     */
    private int fadeLevel;
    private int drawX;
    private int drawY;
    /**
     * Scale handed to effect 18 in draw; -1 and 100 both leave that effect off.
     */
    private int maxFade;
    /**
     * True once a non-looping animation has shown its last frame; also true after resetState, so
     * the first setAnimation always takes effect.
     */
    private boolean ended;
    /**
     * Extra passes left after the current one; a negative value means loop forever, since
     * advanceFrame only decrements positive values.
     */
    private int repeatsLeft;
    /**
     * Number of track slots, set to 54 by init; stopAllChannels passes every value below it to
     * stopTrack as a track id.
     */
    private static int channelCount;
    /**
     * Set when a stop command (3 or 4) starts ramping a channel down, and cleared when the stop
     * completes; while set, the queue is not read and pause or seek commands are ignored.
     */
    private static boolean stopRequested[];

    // ==================== Constructors ====================

    public Effect()
    {
        // Leaves no font and no sequence, so draw and advanceFrame return at once until a font and
        // animation are set.
        resetState();
    }

    public Effect(BitmapFont font, int x, int y)
    {
        resetState();
        drawX = x;
        drawY = y;
        tileSet = font;
        // setAnimation(-1, -1) keeps sequenceIndex at -1 but sets frameDuration to the default and
        // clears ended; without a font it would fail its assertion, so sequenceIndex is set
        // directly instead.
        if(font != null)
            setAnimation(-1, -1);
        else
            sequenceIndex = -1;
    }

    // Offset of a command slot within a channel's ring in the command queue
    private static final int slotBase(int index, int slotIndex)
    {
        // Example: channel 2, slot 3 starts at 2 * 49 + 3 * 7 = 119, and its seven words run to
        // index 125.
        return index * 7 * 7 + slotIndex * 7;
    }

    // Stops a sound; channels playing it are faded out
    static final void stopTrack(int channel, int fadeDuration)
    {
        // The channel argument is a track id: it indexes the per-track loaded and players arrays
        // and is compared with channelTrack.
        if(!enabled)
            return;

        // A track with its own player is stopped immediately, ignoring fadeDuration; any exception
        // from stop is dropped.
        if(loaded[channel])
        {
            try
            {
                players[channel].stop();
            }
            catch(Exception e) { }
        } else
        {
            // Otherwise every mixer channel assigned this track gets a ramp-down-and-stop command;
            // clearing busy lets updateChannels read it on the next pass even if another ramp is
            // under way.
            for(int i = 0; i < MAX_CHANNELS; i++)
                if(channelTrack[i] == channel)
                {
                    busy[i] = false;
                    // scheduleOp puts fadeDuration in the delay word, which command 3 uses as the
                    // ramp length; enqueueSound drops it if a command 3 is already pending on the
                    // channel.
                    scheduleOp(i, 3, -1, fadeDuration);
                }

        }
    }

    /**
     * Ends with channelState 1 and channelTrack set only when a player was created; if the track
     * has no stored bytes, the channel stays released with state 0 and track -1.
     */
    private static void loadChannel(int index, int trackId)
    {
        // Releasing first stops and closes any player already on the channel, so while sound is
        // enabled the null check below always builds a fresh player.
        releaseChannel(index);
        if(channels[index] == null)
        {
            if(soundData[trackId] == null)
                return;
            javax.microedition.media.Manager.aA(loaded[trackId]);
            ByteArrayInputStream stream = new ByteArrayInputStream(soundData[trackId]);
            GLLib.getMimeType(soundTypes[trackId]);
            channels[index] = javax.microedition.media.Manager.createPlayer(stream);
        }
        if(channels[index] != null)
        {
            // Prefetching here lets the play command start the player without a further load step.
            channels[index].prefetch();
            channelState[index] = 1;
            channelTrack[index] = trackId;
        }
    }

    /**
     * Maps the track id to the first channel holding it or reserved for it; a track that is not
     * playing is ignored.
     */
    static final void setVolume(int channel, int volume)
    {
        int idleIndex = findChannel(channel);
        if(idleIndex != -1)
            try
            {
                applyVolume(idleIndex, volume);
            }
            catch(Exception exception) { }
    }

    /**
     * The stored level is maxVolume * volume / 100: with maxVolume 100, volume 50 gives 50; with
     * maxVolume 80 it gives 40. channelVolume keeps the unscaled value.
     */
    private static void applyVolume(int index, int volume)
    {
        if(enabled && channels[index] != null)
            try
            {
                if(channels[index] != null)
                {
                    ((javax.microedition.media.control.VolumeControl)((javax.microedition.media.Controllable)channels[index]).getControl("VolumeControl")).setLevel(maxVolume * volume * 100 / 10000);
                    channelVolume[index] = volume;
                }
            }
            catch(Exception e) { }
    }

    private static boolean canSeek(int track, int targetMs)
    {
        if(enabled)
        {
            int channelIndex = findChannel(track);
            if (channelIndex != -1) { }
        }

        return false;
    }

    // Bitmask flag checks on tile layer properties
    private static boolean hasFlag(int index, int flag)
    {
        // Slot 15 of each layer's info holds its flag bits; with a multi-bit mask the result is
        // true if any one of those bits is set.
        return (tileInfo[index][15] & flag) != 0;
    }

    // Flip Y coordinate when vertical inversion is enabled
    private static final int applyOffset(int index, int y)
    {
        // Mirrors the offset within the scroll range: map height 480, view height 320 and y 10
        // give 480 - 320 - 10 = 150.
        if(hasFlag(index, 8))
            y = tileInfo[index][6] - tileSizes[1] - y;
        return y;
    }

    /**
     * Returns the mixer channel chosen, or -1 when sound is off, the track plays on its own
     * player, no channel can be taken, or streamId is negative; the reverse and volume arguments
     * are not read.
     */
    private static int startSound(int streamId, int loop, int position, int priority, boolean reverse, int volume)
    {
        int channelIndex = -1;
        if(!enabled)
            return channelIndex;
        javax.microedition.media.Manager.aA(loaded[streamId]);
        // Tracks with their own player bypass the mixer queue and are driven directly.
        if(loaded[streamId])
        {
            // A loop argument of 0 means play forever, mapped to the MMAPI loop count -1.
            if(loop == 0)
                players[streamId].setLoopCount(-1);
            else
                players[streamId].setLoopCount(loop);
            int fadeTime = 100000;
            // A pending rate fade on this track is cancelled, and its end value is passed on
            // instead of the default 100000.
            if(volumeFading[streamId])
            {
                fadeTime = fadeTo[streamId];
                fadeFrom[streamId] = 0;
                fadeTo[streamId] = 0;
                fadeDuration[streamId] = 0;
                fadeStart[streamId] = 0L;
                volumeFading[streamId] = false;
            }
            try
            {
                players[streamId].ae(position, 15 - priority, fadeTime);
            }
            catch(Exception exception) { }
        } else
        {
            // A free channel is used first; otherwise one holding a more expendable sound is
            // taken.
            channelIndex = findFreeChannel();
            if(channelIndex == -1)
            {
                // No free channel: take the one with the highest priority value, the older on a tie
                channelIndex = -1;
                // Example: a request with priority 2 against channel priorities 1, 3, 5, 5 and
                // start times -, -, 900, 400 picks channel 3; each larger value replaces the
                // choice, and the tie at 5 goes to the earlier start.
                int minPriority = priority;
                for(int i = 0; i < MAX_CHANNELS; i++)
                {
                    int trackPriority = priorities[i];
                    if(minPriority < trackPriority)
                    {
                        channelIndex = i;
                        minPriority = trackPriority;
                    } else
                    if(minPriority == trackPriority && minPriority > priority)
                        if(channelIndex != -1)
                        {
                            if(i != -1)
                                if(channelStart[channelIndex] > channelStart[i])
                                {
                                    channelIndex = i;
                                    minPriority = trackPriority;
                                }
                        } else
                        {
                            channelIndex = i;
                            minPriority = trackPriority;
                        }
                }

                if(channelIndex == -1)
                    return -1;
            }
            // The reservation is recorded before the play command is queued, so findChannel and
            // isChannelReady see the channel as in use straight away.
            playerIds[channelIndex] = streamId;
            if(streamId < 0)
                channelIndex = -1;
            else
            {
                priorities[channelIndex] = (byte)priority;
                busy[channelIndex] = false;
                // 400 is Player.STARTED in MMAPI: a channel still playing its old sound gets a
                // quick command 4 ramp-down with delay 50, queued ahead of the play command.
                if(channels[channelIndex] != null && channels[channelIndex].getState() == 400 && !stopRequested[channelIndex])
                    scheduleOp(channelIndex, 4, -1, 50);
                // A channel already ramping down for a stop has its operation restarted as a 4
                // from its current level, with duration 50.
                if(stopRequested[channelIndex])
                    try
                    {
                        scheduleChannel(4, channelIndex, getVolumeLevel(channelIndex), 50);
                    }
                    catch(Exception exception1) { }
                // When dequeued, word 3 (from position) is applied by command 2 as the start
                // volume, word 4 (from loop) as the loop count, and word 2 (from priority) goes
                // into channelOffsets.
                queueSound(channelIndex, 2, streamId, priority, position, loop, -1, 0);
                // If a command 2 was already pending on this channel, enqueueSound kept the older
                // one and dropped these arguments, but seekPositions is still updated.
                seekPositions[channelIndex] = position;
            }
        }
        return channelIndex;
    }

    private static final void addTileEntry(int tileSetIndex, int animId, int speed, int type, int param)
    {
        // Writes one redrawn region as x, y, width, height into the next of the layer's six
        // entries; queueIndex is shared by all layers and reset by drawTileMapAt for layers with
        // flag 128.
        int entry[] = tileQueue[tileSetIndex][queueIndex];
        entry[0] = animId;
        entry[1] = speed;
        entry[2] = type;
        entry[3] = param;
        queueIndex++;
    }

    /**
     * Sets or clears the given bits in the layer's flag word at info slot 15.
     */
    private static void setTileFlag(int index, int flag, boolean enabled)
    {
        if(enabled)
            tileInfo[index][15] |= flag;
        else
            tileInfo[index][15] &= ~flag;
    }

    /**
     * Sets up layer 0 whatever index is passed: mapHeader supplies the map size in tiles as two
     * shorts, tileMetaData1 holds one tile byte per cell, and tileMetaData2 holds one transform
     * value per cell.
     */
    public static void loadTileSet(int index, byte[] mapHeader, byte[] tileMetaData1, byte[] tileMetaData2, BitmapFont bitmapFont,
                                   int tileMetaData2Size, int tileMetaData3Size, int param8, int param9)
    {
        if(tilesReady)
        {
            // Gives layer 0 fresh info, data slots and no font, but keeps its buffer image and
            // Graphics.
            allocateTileSet(0, false);
            tileInfo[0][18] = 0;
            tileInfo[0][19] = 0;
            // The view size starts as the window size given to initTileSets.
            tileInfo[0][18] = tileSizes[0];
            tileInfo[0][19] = tileSizes[1];
            if(tileMetaData2 != null)
            {
                // Pack four 2-bit values into each byte
                int count = tileMetaData2.length >> 2;
                // Example with 10 bytes: count 2, remainder 2, so 3 packed bytes; bytes 7, 6, 5, 4
                // go into packed[1] at bits 6, 4, 2, 0, matching the (id & 3) << 1 shift
                // getTileValue uses to read them back.
                int remainder = tileMetaData2.length - (count << 2);
                byte packed[] = new byte[count + (remainder != 0 ? 1 : 0)];
                // src starts at the last byte of the whole groups of four and walks down; Java
                // evaluates the four src-- reads left to right, so the highest index takes the top
                // bits.
                int src = tileMetaData2.length - remainder - 1;
                for(int k = count; k-- != 0;)
                {
                    packed[k] = (byte)((tileMetaData2[src--] & 3) << 6 | (tileMetaData2[src--] & 3) << 4 | (tileMetaData2[src--] & 3) << 2 | tileMetaData2[src--] & 3);
                }

                int tail = tileMetaData2.length - 1;
                // The leftover bytes fill the extra last byte: with 10 bytes, byte 9 lands at bits
                // 2-3 and byte 8 at bits 0-1.
                while(remainder != 0)
                {
                    packed[count] |= (tileMetaData2[tail] & 3) << ((remainder - 1) << 1);
                    remainder--;
                    tail--;
                }
                tileMetaData2 = packed;
            }
            tileData[0][0] = tileMetaData1;
            tileData[0][1] = tileMetaData2;
            tileInfo[0][2] = GLLib.readShort(mapHeader, 0);
            tileInfo[0][3] = GLLib.readShort(mapHeader, 2);
            // Map size in pixels is tiles times the fixed cell size from initTileSets; for
            // example, 20 columns of 72 give 1440.
            tileInfo[0][5] = tileInfo[0][2] * tileSizes[2];
            tileInfo[0][6] = tileInfo[0][3] * tileSizes[5];
            tileSets[0] = bitmapFont;
            // -1 in the cached column and row range forces a buffered layer to redraw every
            // visible tile on its next draw.
            tileInfo[0][9] = -1;
            tileInfo[0][10] = -1;
            tileInfo[0][11] = -1;
            tileInfo[0][12] = -1;
            // drawTileMapAt draws a layer only while both of these are 1.
            tileInfo[0][0] = 1;
            tileInfo[0][1] = 1;
            tileInfo[0][13] = 0;
            tileInfo[0][14] = 0;
            tileInfo[0][16] = 0;
            tileInfo[0][17] = 0;
            // Flags 16 and 32 are left on, which make setSpriteOffset clamp the scroll on both
            // axes; repeat (1, 2) and vertical mirroring (8) are off.
            setTileFlag(0, 1, false);
            setTileFlag(0, 16, true);
            setTileFlag(0, 2, false);
            setTileFlag(0, 32, true);
            setTileFlag(0, 8, false);
        }
    }

    /**
     * Callers must test queueBuffer[7] > 0 before using words 0 to 6, because an empty queue
     * leaves those words holding the previous command.
     */
    private static void dequeueSound(int index, int queueBuffer[])
    {
        queueBuffer[7] = queueCount[index];
        if(queueCount[index] > 0)
        {
            int slotIndex = slotBase(index, queueHead[index]);
            System.arraycopy(commandQueue, slotIndex, queueBuffer, 0, 7);
            // The head advances with wrap-around over the channel's seven slots.
            queueHead[index] = wrapSlot(queueHead[index] + 1);
            queueCount[index]--;
        }
    }

    /**
     * Always draws layer 0 at (0, 0); mapId does not select anything.
     */
    public static final void drawTileMap(Graphics graphics, int mapId)
    {
        drawTileMapAt(graphics, 0, 0, 0);
    }

    /**
     * Draws one layer, or with index -1 every layer except secondaryTileSet, placing the layer's
     * scroll position at (targetX, targetY) on the canvas.
     */
    private static void drawTileMapAt(Graphics canvas, int targetX, int targetY, int index)
    {
        if(!tilesReady)
            return;
        if(index == -1)
        {
            for(int i = 0; i < tileSetCount; i++)
                if(i != secondaryTileSet)
                    drawTileMapAt(canvas, targetX, targetY, i);

            return;
        }
        // The visible map area shrinks as tileScale grows: a view 320 wide at scale 200 shows 160
        // map pixels. A zero result falls back to the stored window size.
        int viewWidth = tileInfo[index][18] * 100 / tileScale;
        int viewHeight = tileInfo[index][19] * 100 / tileScale;
        if(viewWidth == 0)
        {
            tileInfo[index][18] = tileSizes[0];
            viewWidth = tileInfo[index][18];
        }
        if(viewHeight == 0)
        {
            tileInfo[index][19] = tileSizes[1];
            viewHeight = tileInfo[index][19];
        }
        int tileData[] = tileInfo[index];
        if(tileData[0] != 1 || tileData[1] != 1)
            return;
        // Slots 16 and 17 are an extra shift added to the scroll that setSpriteOffset stores.
        int scrollX = tileData[13] + tileData[16];
        int scrollY = tileData[14] + tileData[17];
        // Flag 4 selects buffered drawing: tiles go into the layer's off-screen image, sized by
        // info slots 7 and 8, and only rows and columns not yet in it are drawn.
        if(hasFlag(index, 4))
        {
            int clipX = 0;
            int clipY = 0;
            int clipWidth = 0;
            int clipHeight = 0;
            // The canvas clip is saved so it can be put back before each copy and at the end;
            // without a clip, all four values stay 0.
            if(GLLib.hasClip(canvas))
            {
                clipX = GLLib.getClipX(canvas);
                clipY = GLLib.getClipY(canvas);
                clipWidth = GLLib.getClipWidth(canvas);
                clipHeight = GLLib.getClipHeight(canvas);
            }
            if(hasFlag(index, 128))
                queueIndex = 0;
            // Integer division truncates toward zero, so a negative scroll is shifted down by one
            // cell first: -10 gives -82 / 72 = column -1 instead of 0.
            int adjustedX = scrollX < 0 ? scrollX - tileSizes[2] : scrollX;
            int adjustedY = scrollY < 0 ? scrollY - tileSizes[5] : scrollY;
            int firstCol = adjustedX / tileSizes[2];
            int firstRow = adjustedY / tileSizes[5];
            // Ranges are inclusive: a buffer 432 wide with cells 72 wide covers firstCol to
            // firstCol + 5.
            int lastCol = tileData[7] / tileSizes[2] + firstCol - 1;
            int lastRow = tileData[8] / tileSizes[5] + firstRow - 1;
            int rowEnd;
            int rowStart;
            // Rows that became visible since the buffer was last drawn
            if(tileData[10] == firstRow && tileData[12] == lastRow)
            {
                // With an unchanged row range there is nothing new to draw, and the block below
                // that redraws rows is skipped.
                rowEnd = 0;
                rowStart = 0;
            } else
            if(tileData[10] >= firstRow && tileData[12] >= lastRow)
            {
                // Scrolled up: the new rows run from firstRow to just above the old first row, or
                // the whole range when all the old rows are below the new last row.
                if(tileData[10] > lastRow)
                {
                    rowEnd = lastRow;
                    rowStart = firstRow;
                } else
                {
                    rowEnd = tileData[10] - 1;
                    rowStart = firstRow;
                }
            } else
            if(tileData[12] < firstRow)
            {
                // The old range lies wholly above the new one, so every row is new.
                rowEnd = lastRow;
                rowStart = firstRow;
            } else
            {
                // Scrolled down with overlap: only the rows below the old last row are new.
                rowStart = tileData[12] + 1;
                rowEnd = lastRow;
            }
            // New columns are drawn first, but only over rows already in the buffer, since the row
            // step below redraws the new rows across every column.
            if(tileData[9] != firstCol || tileData[11] != lastCol)
            {
                int colEnd;
                int colStart;
                if(tileData[9] >= firstCol && tileData[11] >= lastCol)
                {
                    if(tileData[9] > lastCol)
                    {
                        colEnd = lastCol;
                        colStart = firstCol;
                    } else
                    {
                        colEnd = tileData[9] - 1;
                        colStart = firstCol;
                    }
                } else
                if(tileData[11] < firstCol)
                {
                    colEnd = lastCol;
                    colStart = firstCol;
                } else
                {
                    colStart = tileData[11] + 1;
                    colEnd = lastCol;
                }
                // Example: old rows 3 to 8 and new rows 5 to 10 make rows 9 and 10 new, so columns
                // are filled for rows 5 to 8: rowFrom 5 and rowCount 5 - 2 = 3, which
                // drawTileLayer treats as four rows.
                int rowCount = lastRow - firstRow;
                int rowFrom;
                if(tileData[10] == firstRow && tileData[12] == lastRow)
                {
                    rowFrom = firstRow;
                } else
                if(tileData[10] >= firstRow && tileData[12] >= lastRow)
                {
                    rowCount -= rowEnd - rowStart + 1;
                    rowFrom = firstRow + (rowEnd - rowStart + 1);
                } else
                {
                    rowCount -= rowEnd - rowStart + 1;
                    rowFrom = firstRow;
                }
                // A count of -1 means every row is new, so the column pass is skipped.
                if(rowCount >= 0)
                    drawTileLayer(tileGraphics[index][0], index, colStart, rowFrom, colEnd - colStart, rowCount, 0, 0);
                // The cached range is updated only after drawing, so the next call compares
                // against what the buffer really holds.
                tileData[9] = firstCol;
                tileData[11] = lastCol;
            }
            if(tileData[10] != firstRow || tileData[12] != lastRow)
            {
                drawTileLayer(tileGraphics[index][0], index, firstCol, rowStart, lastCol - firstCol, rowEnd - rowStart, 0, 0);
                tileData[10] = firstRow;
                tileData[12] = lastRow;
            }
            if(canvas != null)
            {
                // Mask 273 tests bits 1, 16 and 256. With none set, the scroll is clamped to the
                // map and the excess moves targetX; for example, scroll -30 draws at targetX + 30.
                // Otherwise a negative scroll is wrapped into the buffer width.
                if(!hasFlag(index, 273))
                {
                    if(scrollX < 0)
                    {
                        targetX -= scrollX;
                        scrollX = 0;
                    } else
                    if(scrollX > tileData[5] - viewWidth)
                    {
                        targetX -= scrollX - (tileData[5] - viewWidth);
                        scrollX = tileData[5] - viewWidth;
                    }
                } else
                {
                    while(scrollX < 0)
                        scrollX += tileData[7];
                }
                // The same rule applies on the vertical axis with mask 290, which tests bits 2, 32
                // and 256.
                if(!hasFlag(index, 290))
                {
                    if(scrollY < 0)
                    {
                        targetY -= scrollY;
                        scrollY = 0;
                    } else
                    if(scrollY > tileData[6] - viewHeight)
                    {
                        targetY -= scrollY - (tileData[6] - viewHeight);
                        scrollY = tileData[6] - viewHeight;
                    }
                } else
                {
                    while(scrollY < 0)
                        scrollY += tileData[8];
                }
                // These are the buffer coordinates of the view's edges; endX not greater than
                // startX means the view crosses the buffer's right edge, so the copy is split.
                // Example: buffer 432, scrollX 400 and view 320 give startX 400 and endX 288, so
                // 32 pixels come from x 400, then 288 pixels from x 0, drawn at targetX + 32.
                int startX = scrollX % tileData[7];
                int startY = scrollY % tileData[8];
                int endX = (scrollX + viewWidth) % tileData[7];
                int endY = (scrollY + viewHeight) % tileData[8];
                // drawTileRect narrows the clip with clipRect, so the saved clip is put back
                // before each copy.
                GLLib.setClip(canvas, clipX, clipY, clipWidth, clipHeight);
                if(endX > startX)
                {
                    if(endY > startY)
                    {
                        drawTileRect(canvas, index, startX, startY, viewWidth, viewHeight, targetX + 0, targetY + 0, clipX, clipY, clipWidth, clipHeight);
                    } else
                    {
                        drawTileRect(canvas, index, startX, startY, viewWidth, viewHeight - endY, targetX + 0, targetY + 0, clipX, clipY, clipWidth, clipHeight);
                        GLLib.setClip(canvas, clipX, clipY, clipWidth, clipHeight);
                        drawTileRect(canvas, index, startX, 0, viewWidth, endY, targetX + 0, viewHeight - endY + targetY, clipX, clipY, clipWidth, clipHeight);
                    }
                } else
                if(endY > startY)
                {
                    drawTileRect(canvas, index, startX, startY, viewWidth - endX, viewHeight, targetX + 0, targetY + 0, clipX, clipY, clipWidth, clipHeight);
                    GLLib.setClip(canvas, clipX, clipY, clipWidth, clipHeight);
                    drawTileRect(canvas, index, 0, startY, endX, viewHeight, viewWidth - endX + targetX, targetY + 0, clipX, clipY, clipWidth, clipHeight);
                } else
                {
                    // When both axes wrap, the view is assembled from the four corners of the
                    // buffer.
                    drawTileRect(canvas, index, startX, startY, viewWidth - endX, viewHeight - endY, targetX + 0, targetY + 0, clipX, clipY, clipWidth, clipHeight);
                    GLLib.setClip(canvas, clipX, clipY, clipWidth, clipHeight);
                    drawTileRect(canvas, index, startX, 0, viewWidth - endX, endY, targetX + 0, viewHeight - endY + targetY, clipX, clipY, clipWidth, clipHeight);
                    GLLib.setClip(canvas, clipX, clipY, clipWidth, clipHeight);
                    drawTileRect(canvas, index, 0, startY, endX, viewHeight - endY, viewWidth - endX + targetX, targetY + 0, clipX, clipY, clipWidth, clipHeight);
                    GLLib.setClip(canvas, clipX, clipY, clipWidth, clipHeight);
                    drawTileRect(canvas, index, 0, 0, endX, endY, viewWidth - endX + targetX, viewHeight - endY + targetY, clipX, clipY, clipWidth, clipHeight);
                }
                GLLib.setClip(canvas, clipX, clipY, clipWidth, clipHeight);
            }
        } else
        if(canvas != null)
        {
            // Unbuffered drawing finds the tile under the top-left of the view and enough columns
            // and rows to cover it.
            int adjustedX = scrollX < 0 ? scrollX - tileSizes[2] : scrollX;
            int adjustedY = scrollY < 0 ? scrollY - tileSizes[5] : scrollY;
            int col = adjustedX / tileSizes[2];
            int row = adjustedY / tileSizes[5];
            // Rounds up, and with drawTileLayer's inclusive counts one extra tile is drawn,
            // covering a partly shown edge tile. Example: view 320, cells 72 and scroll 100 start
            // at column 1, drawn from x -28; cols 5 gives six tiles, reaching x 404.
            int cols = viewWidth / tileSizes[2];
            if(tileSizes[2] * cols < viewWidth)
                cols++;
            int rows = viewHeight / tileSizes[5];
            if(tileSizes[5] * rows < viewHeight)
                rows++;
            // The first tile starts up to one cell left of and above the target, shifted by the
            // tile's map position minus the scroll.
            drawTileLayer(canvas, index, col, row, cols, rows, (tileSizes[2] * col - scrollX) + targetX, (tileSizes[5] * row - scrollY) + targetY);
        }
    }

    /**
     * cols and rows are inclusive counts, since the loops run count + 1 times; startX and startY
     * are tile coordinates, and targetX and targetY are pixel positions on the canvas or, with
     * flag 4, in the layer buffer.
     */
    private static void drawTileLayer(Graphics canvas, int index, int startX, int startY, int cols, int rows, int targetX, int targetY)
    {
        boolean clip = hasFlag(index, 4);
        boolean repeatX = hasFlag(index, 1);
        boolean repeatY = hasFlag(index, 2);
        int areaX = tileInfo[index][2];
        int areaY = tileInfo[index][3];
        int cellWidth = tileSizes[2];
        int cellHeight = tileSizes[5];
        int totalTiles = areaX * areaY;
        // In buffered mode the pixel position wraps into the buffer: (72 * startX) % buffer width
        // is added, and a negative result is lifted by one buffer width.
        if(clip)
        {
            targetX = targetX + tileSizes[2] * startX % tileInfo[index][7];
            targetY = targetY + tileSizes[5] * startY % tileInfo[index][8];
            if(targetX < 0)
                targetX += tileInfo[index][7];
            if(targetY < 0)
                targetY += tileInfo[index][8];
        }
        // A repeating axis brings the start tile into 0 to area - 1; a non-repeating axis without
        // flag 16 drops tiles outside the map and trims the count so the last tile is area - 1.
        if(repeatX)
        {
            for(; startX < 0; startX += areaX) { }
            for(; startX >= areaX; startX -= areaX) { }
        } else
        if(!hasFlag(index, 16))
        {
            // Columns left of the map are dropped, and the target moves right by one cell per
            // dropped column.
            if(startX < 0)
            {
                targetX -= startX * cellWidth;
                cols += startX;
                startX = 0;
                if(clip)
                    if(targetX >= tileInfo[index][7])
                        targetX = 0;
            }
            // Example: 20 columns, startX 17 and cols 5 give cols 2, so columns 17, 18 and 19 are
            // drawn.
            if(startX + cols >= areaX)
                cols = (areaX - startX) - 1;
            // A negative count means nothing of the requested range lies on the map.
            if(cols < 0)
                return;
        }
        if(repeatY)
        {
            for(; startY < 0; startY += areaY) { }
            for(; startY >= areaY; startY -= areaY) { }
        } else
        if(!hasFlag(index, 32))
        {
            if(startY < 0)
            {
                targetY -= startY * cellHeight;
                rows += startY;
                startY = 0;
                if(clip)
                    if(targetY >= tileInfo[index][8])
                        targetY = 0;
            }
            if(startY + rows >= areaY)
                rows = (areaY - startY) - 1;
            if(rows < 0)
                return;
        }
        int y = targetY;
        int x = targetX;
        while(rows-- >= 0)
        {
            int col = startX;
            x = targetX;
            for(int colsLeft = cols; colsLeft-- >= 0;)
            {
                int idx = col + startY * areaX;
                if(idx < totalTiles)
                {
                    // Layer 0 values are tile indexes into the font; 255 marks an empty cell,
                    // which is left undrawn.
                    int status = getTileValue(index, 0, idx, false);
                    if(status != 255)
                    {
                        int tileAlpha;
                        // Without transform data every tile uses value 0; otherwise the cell's
                        // 2-bit value is read.
                        if(getTileData(index, 1, idx) == null)
                            tileAlpha = 0;
                        else
                            tileAlpha = getTileValue(index, 1, idx, false);
                        // A non-default scale turns on effect 18 with that scale for this tile
                        // only, and turns it off again after drawing.
                        if(tileScale != 100)
                        {
                            GLLib.enableEffect(18);
                            GLLib.setEffectParam(18, 1, tileScale);
                            GLLib.setEffectsActive(true);
                        }
                        // A font with no frames draws the tile directly at cell size with the
                        // transform value; otherwise the anchor is moved within the cell before
                        // drawTransformed.
                        if(tileSets[index].getFrameTotal() == 0)
                            tileSets[index].drawScaled(canvas, status, x, y, tileAlpha, tileSizes[2], tileSizes[5]);
                        else
                        {
                            int cx;
                            int cy;
                            // Transform bits pick the anchor corner. Without bit 4, bit 1 adds the
                            // cell width to x and bit 2 adds the cell height to y. With bit 4, the
                            // offsets use the other dimension: bits 1 and 2 give (x, y + w), bit 1
                            // alone gives (x + h, y + w), neither gives (x + h, y), and bit 2
                            // alone gives (x, y).
                            if((tileAlpha & 4) != 0)
                            {
                                if((tileAlpha & 1) != 0 && (tileAlpha & 2) != 0)
                                {
                                    cx = x;
                                    cy = y + cellWidth;
                                } else
                                if((tileAlpha & 1) != 0)
                                {
                                    cx = x + cellHeight;
                                    cy = y + cellWidth;
                                } else
                                if((tileAlpha & 2) == 0)
                                {
                                    cx = x + cellHeight;
                                    cy = y;
                                } else
                                {
                                    cx = x;
                                    cy = y;
                                }
                            } else
                            {
                                cx = x;
                                cy = y;
                                if((tileAlpha & 1) != 0)
                                    cx += cellWidth;
                                if((tileAlpha & 2) != 0)
                                    cy += cellHeight;
                            }
                            tileSets[index].drawTransformed(canvas, status, cx, cy, tileAlpha);
                        }
                        if(tileScale != 100)
                        {
                            GLLib.setEffectsActive(false);
                            GLLib.disableEffect(18);
                        }
                        if(index == activeTileSet && secondaryTileSet > 0)
                        {
                            int status2 = getTileValue(secondaryTileSet, 0, idx, false);
                            if(status2 != 255)
                            {
                                if(getTileData(secondaryTileSet, 1, idx) != null)
                                    getTileValue(secondaryTileSet, 1, idx, false);
                                if(tileSets[secondaryTileSet].getFrameTotal() != 0)
                                    tileSets[secondaryTileSet].getGlyphCodeAt(status2, 0);
                            }
                        }
                    }
                }
                // At the map's last column a repeating layer wraps to column 0 and any other layer
                // ends the row; in buffered mode x also wraps to 0 at the buffer width.
                x += cellWidth;
                col++;
                if(col >= areaX)
                {
                    if(!repeatX)
                        break;
                    col = 0;
                }
                if(clip && x >= tileInfo[index][7])
                    x = 0;
            }

            // Rows step the same way, wrapping or stopping at the map's last row, and in buffered
            // mode at the buffer height.
            y += cellHeight;
            startY++;
            if(startY >= areaY)
            {
                if(!repeatY)
                    break;
                startY = 0;
            }
            if(clip && y >= tileInfo[index][8])
                y = 0;
        }

        // With flag 128, the buffer regions that were written are recorded in tileQueue.
        if(!hasFlag(index, 128))
            return;
        // Record the up to four buffer regions that were redrawn
        int wrapWidth;
        int endX;
        // If x is not past targetX after the loop, drawing wrapped around the buffer: one piece
        // runs from targetX to the buffer's edge and the other from 0 to x.
        if(x > targetX)
        {
            wrapWidth = 0;
            endX = x;
        } else
        {
            wrapWidth = x;
            endX = tileInfo[index][7];
        }
        int wrapHeight;
        int endY;
        if(y > targetY)
        {
            endY = y;
            wrapHeight = 0;
        } else
        {
            endY = tileInfo[index][8];
            wrapHeight = y;
        }
        // Side 0 is the main piece at (targetX, targetY), side 1 the wrapped-column piece at x 0,
        // side 2 the wrapped-row piece at y 0, and side 3 the corner at (0, 0); wrapped pieces are
        // recorded only when non-empty.
        for(int side = 0; side < 4; side++)
        {
            if(((side != 1 && side != 3) || wrapWidth != 0) && ((side != 2 && side != 3) || wrapHeight != 0))
                addTileEntry(index, side != 0 && side != 2 ? 0 : targetX,
                        side != 0 && side != 1 ? 0 : targetY,
                        side != 0 && side != 2 ? wrapWidth : endX - targetX,
                        side != 0 && side != 1 ? wrapHeight : endY - targetY);
        }
    }

    private static void drawTileRect(Graphics canvas, int index, int tx, int ty, int tw, int th, int ox, int oy,
                                     int cx, int cy, int cw, int ch) {
        // Copies wholly outside the saved clip are skipped; rectangles that only touch its edge
        // still pass.
        if(ox > cx + cw || oy > cy + ch || ox + tw < cx || oy + th < cy)
            return;
        // Narrowing the clip to the target rectangle limits the full-buffer draw below to just
        // that piece.
        GLLib.clipRect(canvas, ox, oy, tw, th);
        Texture img = tileImages[index][0];
        // 20 is Graphics.TOP | Graphics.LEFT in MIDP.
        int anchor = 20;
        // The whole buffer is drawn shifted so that buffer point (tx, ty) lands on (ox, oy).
        GLLib.drawImage(canvas, img, ox - tx, oy - ty, anchor);
    }

    /**
     * isWord reads a 16-bit value. Layer 1 unpacks a 2-bit value; for example, id 9 reads byte 2
     * shifted right by 2. Other layers read one unsigned byte.
     */
    private static int getTileValue(int index, int layer, int id, boolean isWord) {
        if(isWord) {
            return GLLib.readShort(tileData[index][layer], id << 1) & 0xFFFF;
        } else {
            return layer == 1 ? (tileData[index][layer][id >> 2] >> ((id & 3) << 1) & 3) : (tileData[index][layer][id] & 255);
        }
    }

    // Enqueue a command into the ring buffer
    private static void enqueueSound(int index, int command, int arg0, int arg1, int arg2, int arg3, int arg4, int delay)
    {
        // Does nothing while sound is disabled.
        if(!enabled)
            return;
        int headAddr = queueHead[index];
        int cnt = queueCount[index];
        // The tail is the free slot just after the last pending command: head 5 with 3 pending
        // gives slot 1.
        int tail = wrapSlot(headAddr + cnt);
        // Scans pending commands from newest to oldest; if one with the same code is already
        // waiting, the new command is dropped along with its arguments.
        for(int i = 0; i < cnt; i++)
        {
            int slot = wrapSlot(tail - i - 1);
            int slotIndex = slotBase(index, slot);
            if(commandQueue[slotIndex] == command)
                return;
        }

        // The seventh word is the delay, read back as cmdBuffer[6] by updateChannels.
        int base = slotBase(index, tail);
        commandQueue[base] = command;
        commandQueue[base + 1] = arg0;
        commandQueue[base + 2] = arg1;
        commandQueue[base + 3] = arg2;
        commandQueue[base + 4] = arg3;
        commandQueue[base + 5] = arg4;
        commandQueue[base + 6] = delay;
        queueCount[index]++;
    }

    /**
     * Takes a track id; a channel reserved by startSound whose play command has not run yet also
     * counts as playing.
     */
    protected static boolean isPlaying(int channel) {
        return enabled && findChannel(channel) != -1;
    }

    /**
     * Stops, deallocates and closes the MMAPI player before dropping it, then marks the channel
     * empty with no track.
     */
    private static void releaseChannel(int index) {
        if(enabled) {
            if(channels[index] != null) {
                channels[index].stop();
                channels[index].deallocate();
                channels[index].close();
                channels[index] = null;
            }
            channelState[index] = 0;
            channelTrack[index] = -1;
        }
    }

    /**
     * ended true and repeatsLeft 1 mean the next setAnimation restarts playback from frame 0.
     */
    private void resetState() {
        drawX = drawY = 0;
        sequenceIndex = -1;
        frameIndex = 0;
        tileSet = null;
        drawFlags = 0;
        frameTime = 0;
        repeatsLeft = 1;
        overrideIndex = -1;
        ended = true;
        maxFade = -1;
        fadeLevel = -1;
    }

    // ==================== Channel Management ====================

    private static void stopAllChannels(int fadeDuration) {
        // Passes each track id below channelCount to stopTrack, so tracks on their own players and
        // tracks on mixer channels are both stopped.
        for(int i = 0; i < channelCount; i++) {
            stopTrack(i, fadeDuration);
        }
        // When GLLib.isInterrupted is set, one updateChannels pass runs at once instead of waiting
        // for the thread.
        if(GLLib.isInterrupted) {
            updateChannels();
        }
    }

    /**
     * Indexed by mixer channel, not by track; returns -1 before init or while sound is off.
     */
    static int getChannelTrack(int channelIndex) {
        return enabled && channelTrack != null ? channelTrack[channelIndex] : -1;
    }

    /**
     * Takes a track id and returns the MMAPI media time of the first channel found for it, or -1
     * when none is found or the query fails.
     */
    private static long getPlaybackPosition(int channel)
    {
        long position = -1L;
        if(enabled)
        {
            int channelIndex = findChannel(channel);
            if(channelIndex != -1)
                try
                {
                    position = channels[channelIndex].getMediaTime();
                }
                catch(Exception exception) { }
        }
        return position;
    }

    private static int getDuration(int track)
    {
        if(enabled)
        {
            int trackIndex = findChannel(track);
            if(trackIndex != -1) { }
        }
        return -1;
    }

    /**
     * Builds the off-screen buffer for a buffered layer, sized from info slots 7 and 8;
     * drawTileMapAt draws tiles into the Graphics stored in tileGraphics. Any failure leaves the
     * old entries in place.
     */
    private static void createTileBitmap(int index)
    {
        try
        {
            Texture glTex = Texture.fromBitmap(Bitmap.createBitmap(tileInfo[index][7],
                    tileInfo[index][8], Bitmap.Config.ARGB_8888));
            tileImages[index][0] = glTex;
            Graphics gfx[] = tileGraphics[index];
            // The Graphics object is created once per texture and kept on it.
            if (glTex.sourceImage == null) glTex.sourceImage = new Graphics();
            gfx[0] = glTex.sourceImage;
        }
        catch(Exception exception) { }
    }

    /**
     * index is ignored: layer 0 gets fresh info, fresh data slots, and new image and Graphics
     * holders.
     */
    public static void resetTileSet(int index)
    {
        allocateTileSet(0, true);
    }

    /**
     * Percentage where 100 draws at cell size; other values shrink the visible map area in
     * drawTileMapAt and scale each tile through effect 18.
     */
    public static final void setTileScale(int scale)
    {
        tileScale = scale;
    }

    /**
     * Returns layer 0's map width in pixels as computed by loadTileSet; spriteId is not read.
     */
    public static final int getTileWidth(int spriteId)
    {
        return tileInfo[0][5];
    }

    public static final int getTileHeight(int spriteId)
    {
        return tileInfo[0][6];
    }

    /**
     * Brings any slot number into 0 to 6 in steps of 7; for example, 9 becomes 2 and -1 becomes 6.
     */
    private static final int wrapSlot(int slotIndex)
    {
        for(; slotIndex >= 7; slotIndex -= 7);
        for(; slotIndex < 0; slotIndex += 7);
        return slotIndex;
    }

    /**
     * Must run before any other sound call: it allocates 20 mixer channels and 54 track slots,
     * marks every channel empty and unreserved, enables sound and starts the thread that runs
     * updateChannels. maxSounds is not read.
     */
    static void init(int maxSounds)
    {
        channels = new javax.microedition.media.Player[MAX_CHANNELS];
        seekPositions = new int[MAX_CHANNELS];
        channelTrack = new int[MAX_CHANNELS];
        channelOffsets = new int[MAX_CHANNELS];
        channelState = new int[MAX_CHANNELS];
        channelVolume = new int[MAX_CHANNELS];
        channelRates = new int[MAX_CHANNELS];
        // channelRates starts at 1 for every channel, the same value a completed stop writes back.
        GLLib.fillArray(channelRates, 1);
        commandQueue = new int[980];
        queueHead = new int[MAX_CHANNELS];
        queueCount = new int[MAX_CHANNELS];
        priorities = new byte[MAX_CHANNELS];
        cmdBuffer = new int[8];
        scheduledOps = new int[MAX_CHANNELS * 4];
        volumeFades = new int[MAX_CHANNELS * 4];
        rateFades = new int[MAX_CHANNELS * 4];
        finished = new boolean[MAX_CHANNELS];
        busy = new boolean[MAX_CHANNELS];
        rateFading = new boolean[MAX_CHANNELS];
        startTimes = new long[MAX_CHANNELS];
        rateStartTimes = new long[MAX_CHANNELS];
        stopRequested = new boolean[MAX_CHANNELS];
        playerIds = new int[MAX_CHANNELS];
        loaded = new boolean[54];
        ratesApplied = new int[54];
        fadeFrom = new int[54];
        fadeTo = new int[54];
        fadeDuration = new int[54];
        fadeStart = new long[54];
        volumeFading = new boolean[54];
        players = new javax.microedition.media.Player[54];
        javax.microedition.media.Manager.hi(10);
        // -1 marks a channel with no reservation, as isChannelReady and findChannel expect.
        GLLib.fillArray(playerIds, -1);
        for(int i = 0; i < MAX_CHANNELS; i++)
        {
            scheduledOps[i << 2] = 0;
            volumeFades[i << 2] = 0;
            finished[i] = false;
        }

        tickAccumulator = 0;
        for(int channel = 0; channel < MAX_CHANNELS; channel++)
        {
            channelTrack[channel] = -1;
            queueHead[channel] = 0;
            queueCount[channel] = 0;
        }

        // The per-track arrays are sized 54, matching channelCount.
        channelCount = 54;
        soundData = new byte[54][];
        soundTypes = new int[channelCount];
        channelStart = new long[MAX_CHANNELS];
        maxVolume = 100;
        enabled = true;
        instance = new Effect();
        thread = new Thread(instance);
        thread.start();
    }

    /**
     * False before init, for an index past the table, and for a track that was never loaded or was
     * cleared.
     */
    static boolean hasSoundData(int soundIndex) {
        return soundData != null && soundIndex < soundData.length && soundData[soundIndex] != null;
    }

    static void clearSoundData(int soundIndex) {
        if(!enabled || soundIndex < 0) {
            return;
        }
        // Only the stored bytes are dropped; a player already created from them keeps playing.
        soundData[soundIndex] = null;
        GLLib.collectGarbage();
    }

    static final void stopChannel(int channelIndex)
    {
        // Ramps the given track down and stops it, using a delay value of 500.
        stopTrack(channelIndex, 500);
    }

    /**
     * Inverse of the scaling in applyVolume: raw level * 100 / maxVolume, so raw 40 with maxVolume
     * 80 reads as 50. Returns 0 when sound is off, the channel has no player or the query fails.
     */
    private static int getVolumeLevel(int channel)
    {
        int level = 0;
        if(enabled)
            try
            {
                if(channels[channel] == null)
                    return 0;
                level = (((javax.microedition.media.control.VolumeControl)((javax.microedition.media.Controllable)channels[channel]).getControl("VolumeControl")).getLevel() * 100 * 100) / (maxVolume * 100);
            }
            catch(Exception exception) { }
        return level;
    }

    // Find the index of an active channel for a given track
    private static int findChannel(int channel)
    {
        // Returns the lowest channel that is reserved for the track, or is playing it and in use;
        // a channel in the middle of a stop ramp still matches because checkLoaded is true.
        for(int i = 0; i < MAX_CHANNELS; i++)
            try
            {
                if(playerIds[i] == channel)
                    return i;
                if(channelTrack[i] == channel && isChannelReady(i, true))
                    return i;
            }
            catch(Exception exception) { }

        return -1;
    }

    private static void queueSound(int index, int command, int arg0, int arg1, int arg2, int arg3, int arg4, int delay)
    {
        enqueueSound(index, command, arg0, arg1, arg2, arg3, arg4, delay);
    }

    private static final int findFreeChannel()
    {
        // A channel is free when nothing is queued on it and isChannelReady with checkLoaded false
        // returns false, which includes a channel whose stop ramp is still running.
        for(int i = 0; i < MAX_CHANNELS; i++)
            try
            {
                if(queueCount[i] == 0 && !isChannelReady(i, false))
                    return i;
            }
            catch(Exception exception) { }

        return -1;
    }

    static void resumeThread()
    {
        if(thread != null && !thread.isAlive())
            thread.start();
    }

    /**
     * run calls this about every 33 ms; synchronized, so the thread and a direct call from
     * stopAllChannels or resetAll never run a pass at the same time.
     */
    private static synchronized void updateChannels()
    {
        // A call made from within a pass returns at once; a call from another thread waits for
        // the pass to finish.
        if(!enabled || updating)
            return;
        updating = true;
        // Per-track rate fades on dedicated players move the rate linearly from fadeFrom to fadeTo
        // over fadeDuration; for example, 100000 to 50000 over 1000 gives 87500 after 250. The
        // rate is held at the end value once passed.
        for(int i = 0; i < channelCount; i++)
        {
            if(volumeFading[i])
            {
                // dir 1 means the rate is falling; the clamp and end test below depend on it.
                int dir = fadeFrom[i] >= fadeTo[i] ? 1 : 0;
                int target = fadeTo[i];
                int from = fadeFrom[i];
                now = GLLib.getCurrentTime();
                int totalFadeTime = fadeDuration[i];
                int nextRate = totalFadeTime != 0 ? (int)(from + ((target - from) * (now - fadeStart[i])) / totalFadeTime)
                        : fadeTo[i];
                if(dir != 0 && nextRate < target || dir == 0 && nextRate > target)
                    nextRate = target;
                javax.microedition.media.control.RateControl rateControl =
                        (javax.microedition.media.control.RateControl)((javax.microedition.media.Controllable)players[i]).getControl("RateControl");
                ratesApplied[i] = rateControl.setRate(nextRate);
                // On reaching the end value the fade fields are zeroed, so the next pass skips
                // this track.
                if(dir != 0 && nextRate <= target || dir == 0 && nextRate >= target)
                {
                    fadeFrom[i] = 0;
                    fadeTo[i] = 0;
                    fadeDuration[i] = 0;
                    fadeStart[i] = 0L;
                    volumeFading[i] = false;
                }
            }
        }

        // Process each channel's command queue and running fades
        for(int i = 0; i < MAX_CHANNELS; i++)
        {
            try
            {
                // A channel whose player exists but is no longer in use, such as one that finished
                // on its own, is released.
                if(channels[i] != null && !isChannelReady(i, true))
                    releaseChannel(i);
            }
            catch(Exception e) { }
            // One command is taken per pass, and only when no ramp is running, no stop is pending
            // and the channel's start time is not in the future.
            if(!busy[i] && !stopRequested[i] && GLLib.getCurrentTime() - channelStart[i] > 0L)
            {
                dequeueSound(i, cmdBuffer);
                if(cmdBuffer[7] > 0)
                {
                    try
                    {
                        switch(cmdBuffer[0])
                        {
                            default:
                                break;

                            case 0:
                                loadChannel(i, cmdBuffer[1]);
                                break;

                            case 1:
                                releaseChannel(i);
                                break;

                            case 2:
                            {
                                // The channel's player reference is cleared before loadChannel
                                // builds a new one for the track.
                                channels[i] = null;
                                // A nonzero delay word makes the sound start silent and ramp up to
                                // word 3 over that delay; otherwise word 3 is applied at once.
                                int volume = cmdBuffer[6] != 0 ? 0 : cmdBuffer[3];
                                int trackId = cmdBuffer[1];
                                int latency = cmdBuffer[2];
                                int rate = cmdBuffer[4];
                                // While GLLib.isInterrupted is set, the play is dropped and the
                                // reservation cleared.
                                if(GLLib.isInterrupted)
                                {
                                    playerIds[i] = -1;
                                } else
                                {
                                    loadChannel(i, trackId);
                                    if(!GLLib.isInterrupted)
                                    {
                                        if(channelState[i] == 1 && channels[i] != null)
                                        {
                                            if(rate == 0)
                                                channels[i].setLoopCount(-1);
                                            else
                                                channels[i].setLoopCount(rate);
                                            ((javax.microedition.media.control.VolumeControl)((javax.microedition.media.Controllable)channels[i]).getControl("VolumeControl")).setLevel(maxVolume * volume * 100 / 10000);
                                            channels[i].setMediaTime(0L);
                                            channels[i].start();
                                            // Once the player starts, the reservation is replaced
                                            // by the real state: 2 for playing, with the track,
                                            // volume, loop count and start time recorded.
                                            playerIds[i] = -1;
                                            channelState[i] = 2;
                                            channelVolume[i] = volume;
                                            channelRates[i] = rate;
                                            channelOffsets[i] = latency;
                                            channelTrack[i] = trackId;
                                            channelStart[i] = GLLib.getCurrentTime();
                                        } else
                                        {
                                            playerIds[i] = -1;
                                        }
                                    }
                                }
                                if(volume == 0 && cmdBuffer[6] != 0)
                                    scheduleChannel(2, i, cmdBuffer[3], cmdBuffer[6]);
                                break;
                            }

                            // Commands 3 and 4 ramp the volume to 0 over the delay and then stop
                            // and release the channel; stopRequested blocks the queue until that
                            // happens.
                            case 3:
                                scheduleChannel(3, i, 0, cmdBuffer[6]);
                                stopRequested[i] = true;
                                break;

                            case 4:
                                scheduleChannel(4, i, 0, cmdBuffer[6]);
                                stopRequested[i] = true;
                                break;

                            // Command 5 ramps to 0 and then pauses the player, leaving it in state
                            // 3.
                            case 5:
                                if(!stopRequested[i])
                                    scheduleChannel(5, i, 0, cmdBuffer[6]);
                                break;

                            // Command 6 schedules operation 7 with the stored seek value, which
                            // restarts a paused player.
                            case 6:
                                if(!stopRequested[i])
                                    scheduleChannel(7, i, seekPositions[i], cmdBuffer[6]);
                                break;

                            case 7:
                                if(!stopRequested[i])
                                {
                                    int wait = cmdBuffer[5];
                                }
                                break;
                        }
                    }
                    catch(Exception exception) { }
                }
            }
            // The tick length comes from GLLib.frameTime, and the accumulator is reset after use.
            int elapsed = tickAccumulator += GLLib.frameTime;
            if(elapsed >= 0)
            {
                tickAccumulator = 0;
                long position = getPlaybackPosition(i);
                if(position >= 0L && position <= (long)(elapsed * 1000))
                    finished[i] = true;
                int slotIndex = i << 2;
                int command = scheduledOps[slotIndex];
                try
                {
                    isChannelReady(i, true);
                }
                catch(Exception exception1)
                {
                    continue;
                }
                // Codes 0 and 1 mean no operation; any other code runs a volume ramp from the
                // level read when it was scheduled (word 3) toward word 1 over word 2.
                if(command != 0 && command != 1)
                {
                    int dir = scheduledOps[slotIndex + 3] >= scheduledOps[slotIndex + 1] ? 1 : 0;
                    int start = scheduledOps[slotIndex + 1];
                    int target = scheduledOps[slotIndex + 3];
                    int volume;
                    try
                    {
                        int currentVolume = getVolumeLevel(i);
                        now = GLLib.getCurrentTime();
                        // Linear ramp: with a start level of 80, destination 0 and duration 500,
                        // 250 after scheduling gives 80 + (0 - 80) * 250 / 500 = 40. A zero
                        // duration jumps straight to the destination.
                        int totalFadeTime = scheduledOps[slotIndex + 2];
                        if(totalFadeTime != 0)
                        {
                            // A stop on a track whose MIME type is audio/x-wav steps the volume
                            // down by 2 per pass instead of following the time-based ramp.
                            if(command == 3 && GLLib.getMimeType(soundTypes[channelTrack[i]]).compareTo("audio/x-wav") == 0)
                                volume = currentVolume - 2;
                            else
                                volume = (int)(target + ((start - target)
                                        * (now - startTimes[i])) / totalFadeTime);
                            // Overshooting the destination is clamped to it; dir 1 means the ramp
                            // goes down.
                            if(dir != 0 && volume < start || dir == 0 && volume > start)
                            {
                                channelVolume[i] = start;
                                volume = start;
                            }
                        } else
                        {
                            volume = start;
                        }
                    }
                    catch(Exception e)
                    {
                        channelVolume[i] = start;
                        volume = start;
                    }
                    applyVolume(i, volume);
                    // Operation 7 resumes a paused player and replaces itself with an operation 2
                    // ramp toward word 1 over word 2, recording word 1 as the seek value.
                    if(command == 7)
                    {
                        if(channelState[i] == 3)
                        {
                            try
                            {
                                if(channelState[i] == 3 && channels[i] != null)
                                {
                                    channels[i].start();
                                    channelState[i] = 2;
                                }
                            }
                            catch(Exception e) { }
                        }
                        int seekPosition = scheduledOps[slotIndex + 1];
                        int waitTime = scheduledOps[slotIndex + 2];
                        if(enabled)
                        {
                            scheduleChannel(2, i, seekPosition, waitTime);
                            seekPositions[i] = seekPosition;
                        }
                    }
                    // When the destination is reached the end action runs: 2 marks the channel
                    // playing, 3 and 4 stop and release it and clear stopRequested, and 5 pauses
                    // it.
                    if(dir != 0 && volume <= start || dir == 0 && volume >= start)
                    {
                        switch(command)
                        {
                            default:
                                break;

                            case 2:
                                channelState[i] = 2;
                                break;

                            case 3:
                            case 4:
                                try
                                {
                                    if(channels[i] != null)
                                    {
                                        channels[i].stop();
                                        channelRates[i] = 1;
                                        channelState[i] = 1;
                                        releaseChannel(i);
                                        // A zero start time lets the next queued command be read
                                        // on the following pass.
                                        channelStart[i] = 0L;
                                    }
                                    stopRequested[i] = false;
                                }
                                catch(Exception exception3) { }
                                break;

                            case 5:
                                try
                                {
                                    if(channels[i] != null)
                                    {
                                        channels[i].stop();
                                        channelState[i] = 3;
                                    }
                                }
                                catch(Exception exception4) { }
                                break;
                        }
                        // The operation must be cleared before busy is cleared, because
                        // scheduleChannel sets busy again.
                        scheduleChannel(0, i, 0, 0);
                        busy[i] = false;
                    }
                }

                int fadeCommand = volumeFades[slotIndex];
                if(fadeCommand != 0 && fadeCommand != 1)
                {
                    int targetPosition = volumeFades[slotIndex + 1];
                    int currentPosition = -1;
                    try
                    {
                        currentPosition = getDuration(i);
                        if(1 > volumeFades[slotIndex + 2] * elapsed / 1000)
                            currentPosition = 1;
                        else
                            currentPosition = volumeFades[slotIndex + 2] * elapsed / 1000;
                        if(targetPosition >= 0)
                        {
                            if(targetPosition < currentPosition - 1)
                                currentPosition = targetPosition;
                            else
                                currentPosition--;
                        } else
                        if(targetPosition > -1 - currentPosition)
                            currentPosition = targetPosition;
                        else
                            currentPosition = -1 - currentPosition;
                        canSeek(i, currentPosition);
                    }
                    catch(Exception e)
                    {
                        setFadeOp(0, i, 0, 0);
                    }
                    if(currentPosition < 0 || Math.abs(currentPosition - targetPosition) < 500)
                        setFadeOp(1, i, 0, 0);
                } else
                if(finished[i] && fadeCommand == 1)
                {
                    try
                    {
                        int fadePosition = volumeFades[slotIndex + 1];
                        getDuration(i);
                        if(Math.abs(-1 - fadePosition) >= 500)
                            canSeek(i, fadePosition);
                    }
                    catch(Exception e) { }
                }
                // Rate ramps on mixer channels use the same interpolation and end test as volume
                // ramps, applied through RateControl when the player offers one.
                int rateCommand = rateFades[slotIndex];
                if(rateCommand != 0 && rateCommand != 1)
                {
                    int dir = rateFades[slotIndex + 3] >= rateFades[slotIndex + 1] ? 1 : 0;
                    int start = rateFades[slotIndex + 1];
                    int target = rateFades[slotIndex + 3];
                    int rate;
                    try
                    {
                        now = GLLib.getCurrentTime();
                        int totalFadeTime = rateFades[slotIndex + 2];
                        rate = totalFadeTime != 0 ? (int)(target + ((start - target)
                                * (now - rateStartTimes[i])) / totalFadeTime) : start;
                        if(dir != 0 && rate < start || dir == 0 && rate > start)
                            rate = start;
                    }
                    catch(Exception e)
                    {
                        rate = start;
                    }
                    if(channels[i] != null)
                    {
                        javax.microedition.media.control.RateControl rateControl =
                                (javax.microedition.media.control.RateControl)((javax.microedition.media.Controllable)channels[i]).getControl("RateControl");
                        if(rateControl != null)
                            rateControl.setRate(rate);
                    }
                    if(dir != 0 && rate <= start || dir == 0 && rate >= start)
                        rateFading[i] = false;
                }
                // The finished mark lasts only for this pass.
                finished[i] = false;
            }
        }

        updating = false;
    }

    /**
     * Ramps every track down and stops it, using a delay value of 500.
     */
    static void stopAllWithFade()
    {
        stopAllChannels(500);
    }

    /**
     * Stops every track with a zero delay; exceptions are dropped.
     */
    static void resetAll()
    {
        try
        {
            stopAllChannels(0);
            if(GLLib.isInterrupted)
                updateChannels();
        }
        catch(Exception exception) { }
    }

    public static void warnVboUnsupported()
    {
        GLLib.debugPrint("WARNING GLLibPlayer.Tileset_PrepareVBOData doesn't have effect on this platform. Works on Android_OGLES2 only.");
    }

    /**
     * direction is not used: the command is queued with all arguments -1 and duration in the delay
     * word, which the dequeued command reads as its ramp length.
     */
    private static final void scheduleOp(int index, int opCode, int direction, int duration)
    {
        queueSound(index, opCode, -1, -1, -1, -1, -1, duration);
    }

    /**
     * A channel is in use when it is reserved by startSound or holds a started (400) player; an
     * unreserved channel with no player, or with a player in another state, is not. With
     * checkLoaded false, a pending stop makes any channel count as not in use.
     */
    private static boolean isChannelReady(int index, boolean checkLoaded)
    {
        if(!enabled || index >= MAX_CHANNELS)
            return false;
        if(channels[index] == null && playerIds[index] == -1)
            return false;
        return (channels[index] == null || channels[index].getState() == 400 || playerIds[index] != -1) && (!stopRequested[index] || checkLoaded);
    }

    /**
     * Arguments go to startSound unchanged: jumpTarget becomes the priority, and position lands in
     * the word the play command uses as the start volume.
     */
    static int playChannel(int channelId, int loop, int position, int jumpTarget)
    {
        return startSound(channelId, loop, position, jumpTarget, false, 0);
    }

    /**
     * Gives the layer zeroed info (no flags, no offsets), empty data slots and no font; full also
     * replaces the buffer image and Graphics holders, dropping any buffer created before.
     */
    private static void allocateTileSet(int index, boolean full)
    {
        if(tilesReady)
        {
            tileInfo[index] = new int[20];
            if(full)
            {
                tileImages[index] = new Texture[1];
                tileGraphics[index] = new Graphics[1];
            }
            tileData[index] = new byte[2][];
            tileSets[index] = null;
        }
    }

    /**
     * Overwrites any operation already running on the channel and marks it busy; the ramp starts
     * from the volume level read here and from the current time.
     */
    private static void scheduleChannel(int command, int index, int position, int freq)
    {
        int slot = index << 2;
        scheduledOps[slot] = command;
        scheduledOps[slot + 1] = position;
        scheduledOps[slot + 2] = freq;
        scheduledOps[slot + 3] = getVolumeLevel(index);
        startTimes[index] = GLLib.getCurrentTime();
        busy[index] = true;
    }

    /**
     * Reads resource soundIndex from the pack file and keeps it with its type; a missing or empty
     * resource leaves the slot unchanged.
     */
    static final void loadSound(String file, int soundIndex)
    {
        if(enabled && soundIndex >= 0)
        {
            GLLib.openPack(file);
            byte[] data = GLLib.getResourceData(soundIndex);
            // lastResourceType is read right after getResourceData, because it is shared state
            // describing the most recent resource read.
            int soundType = GLLib.lastResourceType;
            if(enabled && data != null && data.length > 0)
            {
                soundData[soundIndex] = data;
                soundTypes[soundIndex] = soundType;
            }
        }
    }

    /**
     * Sets layer 0's scroll position; spriteId is not read. When flag 8 is on, the y offset is
     * mirrored first.
     */
    public static final void setSpriteOffset(int spriteId, int offsetX, int offsetY)
    {
        tileInfo[0][13] = offsetX;
        tileInfo[0][14] = applyOffset(0, offsetY);
        // With flag 16 the x offset is held inside the map: a negative value becomes 0, and with a
        // map 1440 wide and a view 320 wide, anything from 1120 up becomes 1119.
        if(hasFlag(0, 16))
            if(tileInfo[0][13] < 0)
                tileInfo[0][13] = 0;
            else
            if(tileInfo[0][13] + tileSizes[0] >= tileInfo[0][5])
                tileInfo[0][13] = tileInfo[0][5] - tileSizes[0] - 1;
        // Flag 32 applies the same clamp to y against the map height.
        if(hasFlag(0, 32))
            if(tileInfo[0][14] < 0)
                tileInfo[0][14] = 0;
            else
            if(tileInfo[0][14] + tileSizes[1] >= tileInfo[0][6])
                tileInfo[0][14] = tileInfo[0][6] - tileSizes[1] - 1;
    }

    /**
     * Code 1 keeps the stored values; any other code clears them. index and duration are not read.
     */
    private static void setFadeOp(int fadeFlag, int channel, int index, int duration)
    {
        int slot;
        volumeFades[slot = channel << 2] = fadeFlag;
        if(fadeFlag != 1)
        {
            volumeFades[slot + 1] = 0;
            volumeFades[slot + 2] = 0;
        }
    }

    /**
     * Cell size is fixed at 72 by 48; tileWidth and tileHeight become the view size, and
     * windowWidth and windowHeight are not read. Must run before loadTileSet.
     */
    public static void initTileSets(int tileWidth, int tileHeight, int windowWidth, int windowHeight)
    {
        tileSizes = new int[8];
        tileInfo = new int[tileSetCount][20];
        tileImages = new Texture[tileSetCount][1];
        tileGraphics = new Graphics[tileSetCount][1];
        tileData = new byte[tileSetCount][2][];
        tileSets = new BitmapFont[tileSetCount];
        tileSizes[2] = 72;
        tileSizes[4] = 0;
        tileSizes[5] = 48;
        tileSizes[7] = 0;
        // Six recorded-region entries per layer, filled by addTileEntry.
        tileQueue = new int[tileSetCount][6][4];
        tileSizes[0] = tileWidth;
        tileSizes[1] = tileHeight;
        tilesReady = true;
    }

    /**
     * Returns the layer's packed transform data regardless of offset and tileId; drawTileLayer
     * treats a null result as all tiles untransformed.
     */
    private static final byte[] getTileData(int index, int offset, int tileId)
    {
        int columns = tileInfo[index][2];
        int column = tileId % columns;
        int row = tileId / columns;
        return tileData[index][1];
    }


    public final void setOffset(int x, int y)
    {
        drawX = x;
        drawY = y;
    }

    /**
     * Restarts only when the last animation ended or a different one is requested, so asking again
     * for the running animation keeps its frame. repeat 1 plays once, n plays n times, and a
     * negative value loops forever; 0 fails an assertion.
     */
    public final void setAnimation(int animation, int repeat)
    {
        if(tileSet == null)
            GLLib.assertFailed();
        if(animation >= (tileSet.frameIdBytes != null
                        ? tileSet.frameIdBytes.length : 0))
            GLLib.assertFailed();
        if(repeat == 0)
            GLLib.assertFailed();
        if(ended || animation != sequenceIndex)
        {
            sequenceIndex = animation;
            frameDuration = frameDelayDefault;
            if(sequenceIndex >= 0)
            {
                frameIndex = 0 % getFrameCount();
                frameTime = 0;
            }
            repeatsLeft = repeat - 1;
            ended = false;
        }
    }

    public final void setOverride(int orientation)
    {
        overrideIndex = orientation;
    }

    /**
     * A frame lasts its flag value times frameDuration, for example 2 * 55 = 110, and a zero
     * duration holds the frame. The check runs before deltaTime is added, so the frame changes on
     * the call after its time has passed, at most one frame per call, and the surplus carries
     * over.
     */
    public final void advanceFrame(int deltaTime)
    {
        if(ended || sequenceIndex < 0)
            return;
        int duration = 0;
        if(sequenceIndex >= 0)
            duration = tileSet.getFrameFlags(sequenceIndex, frameIndex) * frameDuration;
        if(duration == 0)
            return;
        if(frameTime >= duration)
        {
            frameTime -= duration;
            // After the last frame, an animation with no repeats left ends on that frame; with
            // repeats left one is used and playback restarts at 0, and a negative count restarts
            // without using any.
            if(frameIndex < tileSet.getFrameIndex(sequenceIndex) - 1)
                frameIndex++;
            else
            if(repeatsLeft == 0)
                ended = true;
            else
            {
                if(repeatsLeft > 0)
                    repeatsLeft--;
                frameIndex = 0;
            }
        }
        frameTime += deltaTime;
    }

    public final BitmapFont getTileSet()
    {
        return tileSet;
    }

    public final int getSequenceIndex()
    {
        return sequenceIndex;
    }

    public final int getFrameIndex()
    {
        return frameIndex;
    }

    /**
     * Glyph index shown by the current frame, or -1 without a font or sequence.
     */
    public final int getFrameTile()
    {
        if(tileSet == null || sequenceIndex == -1)
            return -1;
        return tileSet.getGlyphIndexFrame(sequenceIndex, frameIndex);
    }

    public final int getFrameCount()
    {
        if(tileSet == null)
            GLLib.assertFailed();
        return sequenceIndex < 0 ? -1 : tileSet.getFrameIndex(sequenceIndex);
    }

    /**
     * No sequence counts as finished, and an endlessly looping animation never does.
     */
    public final boolean isFinished()
    {
        return sequenceIndex < 0 ? true : repeatsLeft < 0 ? false : ended;
    }

    public final void draw()
    {
        if(sequenceIndex < 0)
            return;
        boolean modified = false;
        // Effect 18 (with maxFade, and fadeLevel as parameter 2), or else effect 12 (with
        // fadeLevel), is enabled only if it is not already on, and only then is GLLib.resetEffects
        // called afterwards, so an effect the caller enabled stays on after the draw.
        if(maxFade != -1 && maxFade != 100 && !GLLib.isEffectEnabled(18))
        {
            GLLib.enableEffect(18);
            GLLib.setEffectScale(maxFade);
            modified = true;
            if(fadeLevel != -1)
            {
                GLLib.setEffectParam(18, 2, fadeLevel);
                modified = true;
            }
        } else
        if(fadeLevel != -1 && !GLLib.isEffectEnabled(12))
        {
            GLLib.enableEffect(12);
            GLLib.setEffectParam(12, 1, fadeLevel);
            modified = true;
        }
        // The palette override applies only to this draw; the font's previous palette is restored
        // afterwards.
        if(overrideIndex != -1)
        {
            int palette = tileSet.getCurrentPalette();
            tileSet.setPaletteIndex(overrideIndex);
            tileSet.drawAnimFrame(GLLib.graphics, sequenceIndex, frameIndex, drawX, drawY, drawFlags);
            tileSet.setPaletteIndex(palette);
        } else
        {
            tileSet.drawAnimFrame(GLLib.graphics, sequenceIndex, frameIndex, drawX, drawY, drawFlags);
        }
        if(modified)
            GLLib.resetEffects();
    }

    @Override
    public final void run()
    {
        // Runs a pass about every 33 ms, roughly 30 per second, as long as thread is set; sleep
        // interruptions are ignored.
        while(thread != null)
        {
            updateChannels();
            try
            {
                Thread.sleep(33L);
            }
            catch(Exception e) { }
        }
    }

    /**
     * Runnable handed to the update thread.
     */
    private static Effect instance;
    /**
     * Tick time gathered from GLLib.frameTime.
     */
    private static int tickAccumulator;
    /**
     * Per track: true when the track plays on its own entry in players instead of on a mixer
     * channel.
     */
    private static boolean[] loaded;
    private static javax.microedition.media.Player[] players;
    /**
     * Value returned by RateControl.setRate for each track's latest rate fade step.
     */
    private static int[] ratesApplied;
    /**
     * Per-track rate fade: start rate, end rate, duration and start time, active while
     * volumeFading is set.
     */
    private static int[] fadeFrom;
    private static int[] fadeTo;
    private static int[] fadeDuration;
    /**
     * Percentage scale between stored volumes and player levels, set to 100 by init.
     */
    private static int maxVolume;
    /**
     * Set by init; most sound methods do nothing while it is false.
     */
    private static boolean enabled;
    /**
     * Raw sound bytes per track from loadSound; soundTypes holds the type passed to
     * GLLib.getMimeType.
     */
    private static byte[][] soundData;
    private static int[] soundTypes;
    /**
     * MMAPI players of the 20 mixer channels, null when empty.
     */
    private static javax.microedition.media.Player[] channels;
    /**
     * Time the channel's sound started: the queue is read only once this time has passed, it is 0
     * after a stop, and startSound prefers the earliest when taking a channel.
     */
    private static long[] channelStart;
    /**
     * Track each channel is playing or has loaded, or -1 when empty.
     */
    private static int[] channelTrack;
    /**
     * Receives word 2 of a play command.
     */
    private static int[] channelOffsets;
    /**
     * 0 empty, 1 loaded or stopped, 2 playing, 3 paused.
     */
    private static int[] channelState;
    /**
     * Unscaled volume last applied to each channel.
     */
    private static int[] channelVolume;
    /**
     * Loop count given by the last play command; set back to 1 when a stop completes.
     */
    private static int[] channelRates;
    /**
     * Update thread; run loops while it is non-null.
     */
    private static Thread thread;
    private static long[] fadeStart;
    private static boolean[] volumeFading;
    /**
     * [0] and [1] are the view width and height, and [2] and [5] are the cell width and height in
     * pixels.
     */
    private static int[] tileSizes;
    /**
     * Twenty ints per layer: [0] and [1] must be 1 to draw, [2] and [3] size in tiles, [5] and [6]
     * size in pixels, [7] and [8] buffer size, [9] to [12] cached first column, first row, last
     * column and last row, [13] and [14] scroll, [15] flags, [16] and [17] extra scroll, [18] and
     * [19] view size.
     */
    private static int[][] tileInfo;
    /**
     * Per layer: [0] holds one tile byte per cell, and [1] the packed 2-bit transforms.
     */
    private static byte[][][] tileData;
    /**
     * Per-layer off-screen buffer for flag-4 drawing, with its Graphics in tileGraphics.
     */
    private static Texture[][] tileImages;
    private static Graphics[][] tileGraphics;
    private static int[][][] tileQueue;
    /**
     * Next free entry in tileQueue.
     */
    private static int queueIndex;
    private static int tileScale = 100;
}
