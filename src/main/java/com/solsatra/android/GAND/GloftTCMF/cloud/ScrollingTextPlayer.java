/*
 * Shows a run of strings, taken from GameEngine.getString at indices start to end, in layout 18:
 * start sets up position and timing, update runs each frame, and draw renders the current string.
 * A panel first slides to offset 0 by offsetStep per frame, then the text advances stepSize at a
 * time and the strings one index at a time, either on key or pointer press (direction 0) or on a
 * timer (other directions). After the last string, stop clears running and update slides the panel
 * back to targetOffset and frees the player. A string starting with '#' carries a direction digit
 * at index 1 and a command character at index 2, with the text from index 3.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

final class ScrollingTextPlayer
{
    private BitmapFont loader;
    private ScrollingTextPlayer next;
    private int initialIndex;
    private int currentIndex;
    private int endIndex;
    private int style;
    private int frameDelay;
    private int frameCounter;
    private int pixelOffset;
    private boolean running;
    private int scrollOffset;
    private int targetOffset;
    private int direction;
    private int offsetStep;
    private short[] glyphWidths;
    /**
     * Shared by all instances and overwritten by each start call.
     */
    private static int stepSize;
    boolean active;
    private boolean looping;
    private boolean finished;

    ScrollingTextPlayer()
    {
        loader = null;
        next = null;
        frameDelay = 0;
        frameCounter = 0;
        pixelOffset = 0;
        running = false;
        scrollOffset = 0;
        glyphWidths = null;
        active = false;
        looping = true;
        direction = -1;
        finished = false;
    }

    /**
     * Only direction 0 uses the command character: '0' to '3' pick specific layout parameter sets
     * and any other character a default set; other directions ignore it and set fixed values.
     */
    private void applyKeyCommand(int i)
    {
        if(direction == 0)
        {
            switch(i)
            {
            case 48: // '0'
                GameEngine.setLayoutParam(18, 6, 5, 32);
                GameEngine.setLayoutParam(18, 6, 7, 0);
                GameEngine.setLayoutParam(18, 7, 11, 132);
                break;

            case 49: // '1'
                GameEngine.setLayoutParam(18, 6, 5, 33);
                GameEngine.setLayoutParam(18, 6, 7, 0);
                GameEngine.setLayoutParam(18, 7, 11, 133);
                break;

            case 50: // '2'
                GameEngine.setLayoutParam(18, 6, 5, 34);
                GameEngine.setLayoutParam(18, 6, 7, 0);
                GameEngine.setLayoutParam(18, 7, 11, 102);
                break;

            case 51: // '3'
                GameEngine.setLayoutParam(18, 6, 5, 44);
                GameEngine.setLayoutParam(18, 6, 7, 0);
                GameEngine.setLayoutParam(18, 7, 11, -1);
                break;

            default:
                GameEngine.setLayoutParam(18, 6, 5, 32);
                GameEngine.setLayoutParam(18, 6, 7, 0);
                break;
            }
        } else
        {
            GameEngine.setLayoutParam(18, 11, 5, 32);
            GameEngine.setLayoutParam(18, 11, 7, 1);
        }
    }

    private void free()
    {
        loader = null;
        glyphWidths = null;
        active = false;
    }

    private String getPlainText()
    {
        String s = GameEngine.getString(currentIndex);
        // Strings must be non-empty, since charAt(0) throws otherwise; the same holds in draw and
        // start.
        if(s.charAt(0) == '#')
            s = s.substring(3, s.length());
        return s;
    }

    private boolean isDetached()
    {
        ScrollingTextPlayer shared = GameEngine.scrollingText;
        // Compared against null, so this is always false
        return this == null;
    }

    private void stop()
    {
        running = false;
        finished = false;
    }

    final boolean isForward()
    {
        return direction == 0;
    }

    final boolean isActive()
    {
        return active;
    }

    final void draw()
    {
        if(active)
        {
            // The header command is reapplied on every draw, so the layout parameters follow the
            // string currently shown.
            String s = GameEngine.getString(currentIndex);
            if(s.charAt(0) == '#')
            {
                applyKeyCommand(s.charAt(2));
                s = s.substring(3, s.length());
            }
            if(direction == 0)
            {
                int i = -1;
                // The frame is looked up only once the panel has fully slid in; while it slides,
                // -1 is passed.
                if(scrollOffset == 0)
                    i = GameEngine.getLayoutFrame(18, 1, 7, 0, scrollOffset);
                GameEngine.drawLayoutElement(GameEngine.graphics, 18, 1, 7, i, true, 0, scrollOffset);
                GameEngine.drawLayoutText(GameEngine.graphics, s, 18, 8, 0, scrollOffset, pixelOffset, stepSize);
            } else
            {
                GameEngine.drawLayoutElement(GameEngine.graphics, 18, 10, 11, -1, false, scrollOffset, 0);
                GameEngine.drawLayoutText(GameEngine.graphics, s, 18, 12, scrollOffset, 0, pixelOffset, stepSize);
            }
        }
    }

    final void update()
    {
        // Does nothing when inactive, or when running with looping off; start always turns looping
        // on.
        if(!active || !looping && running)
            return;
        GameEngine.updateLayout(18);
        if(running)
        {
            // Slide-in: the offset moves toward 0 by offsetStep per frame and clamps there; text
            // timing starts on the frame after it reaches 0.
            if(direction == 0 && scrollOffset > 0)
            {
                scrollOffset -= offsetStep;
                if(scrollOffset <= 0)
                    scrollOffset = 0;
                return;
            }
            if(direction != 0 && scrollOffset < 0)
            {
                scrollOffset += offsetStep;
                if(scrollOffset >= 0)
                    scrollOffset = 0;
                return;
            }
        } else
        if(!running)
        {
            // Slide-out after stop: the offset moves back toward targetOffset. Among non-zero
            // directions only 1 slides here, so any other digit goes straight to free.
            if(direction == 0 && scrollOffset < targetOffset)
            {
                scrollOffset += offsetStep;
                return;
            }
            if(direction == 1 && scrollOffset > targetOffset)
            {
                scrollOffset -= offsetStep;
                return;
            }
            // Frees the player once the slide-out ends, which turns off both draw and update.
            if(!isDetached())
            {
                free();
                next = null;
            }
            return;
        }
        frameCounter++;
        // Clamped so the counter sits at frameDelay until an advance resets it.
        if(frameCounter > frameDelay)
            frameCounter = frameDelay;
        // Advances when a positive delay has elapsed, or, for direction 0 with frameDelay 0, on a
        // key or pointer press.
        if(frameDelay > 0 && frameCounter == frameDelay || frameDelay <= 0 && direction == 0 && (GameEngine.isKeyPressed() || GameEngine.isPointerPressed()))
        {
            if(frameDelay <= 0 && direction == 0 && (GameEngine.isKeyPressed() || GameEngine.isPointerPressed()))
                GameEngine.playSound(25);
            glyphWidths = loader.layoutTextInternal(getPlainText(), style, false);
            // Scrolls within the current string while pixelOffset plus stepSize stays below the
            // first layout value; otherwise moves to the next string or stops.
            if(pixelOffset + stepSize < glyphWidths[0])
            {
                pixelOffset += stepSize;
                frameCounter = 0;
            } else
            if(currentIndex < endIndex && initialIndex < endIndex)
            {
                // initialIndex is raised to currentIndex first, so its endIndex check stays in
                // step with currentIndex.
                if(initialIndex < currentIndex)
                    initialIndex = currentIndex;
                initialIndex++;
                currentIndex++;
                pixelOffset = 0;
                frameCounter = 0;
                glyphWidths = loader.layoutTextInternal(getPlainText(), style, false);
            } else
            if(isDetached())
            {
                stop();
                GameEngine.scrollingText.stop();
            } else
            {
                stop();
            }
        }
    }

    final void start(int i, int j, int k)
    {
        free();
        next = null;
        direction = 0;
        initialIndex = i;
        currentIndex = i;
        endIndex = j;
        String s = GameEngine.getString(currentIndex);
        if(s.charAt(0) == '#')
        {
            // The direction digit is read with Integer.parseInt, so a non-digit at index 1 throws
            // NumberFormatException.
            direction = Integer.parseInt(String.valueOf(s.charAt(1)));
            applyKeyCommand(s.charAt(2));
            s = s.substring(3, s.length());
        }
        frameCounter = 0;
        pixelOffset = 0;
        running = true;
        looping = true;
        short fontIndex;
        short areaHeight;
        if(direction == 0)
        {
            frameDelay = 0;
            fontIndex = GameEngine.getLayoutParam(18, 8, 7);
            style = GameEngine.getLayoutParam(18, 8, 5);
            areaHeight = GameEngine.getLayoutParam(18, 8, 6);
            targetOffset = GameEngine.getLayoutParam(18, 0, 6);
            scrollOffset = targetOffset;
            // The slide runs in 15 steps: a targetOffset of 60 gives offsetStep 4.
            offsetStep = GameEngine.abs(targetOffset) / 15;
        } else
        {
            // Timed directions default to 150 when k is 0 or negative, and the total is split over
            // the strings: i=5, j=7, k=150 gives 150/3 = 50 per string.
            if(k <= 0)
                frameDelay = 150;
            else
                frameDelay = k;
            if(j > i)
                frameDelay = frameDelay / ((j - i) + 1);
            fontIndex = GameEngine.getLayoutParam(18, 12, 7);
            style = GameEngine.getLayoutParam(18, 12, 5);
            areaHeight = GameEngine.getLayoutParam(18, 12, 6);
            targetOffset = -GameEngine.getLayoutParam(18, 9, 5);
            offsetStep = GameEngine.abs(targetOffset) / 15;
            // Starts one step below 0, so the slide-in takes a single update.
            scrollOffset = -offsetStep;
        }
        GameEngine.loadFonts();
        loader = GameEngine.sprites[fontIndex];
        finished = false;
        glyphWidths = loader.layoutTextInternal(s, style, false);
        looping = true;
        // Area height divided by line height: area 40 with spacing 2 and ascent 8 gives 4. The
        // area must hold at least one line, else stepSize is 0 and the division below throws when
        // frameDelay is positive.
        stepSize = areaHeight / (loader.getLineSpacing() + loader.getAscent());
        if(frameDelay > 0)
        {
            int l;
            if(glyphWidths[0] > 0)
                l = glyphWidths[0];
            else
                l = 1;
            // The per-string delay is split over ceil(l / stepSize) steps: l=10 and stepSize 4
            // give 9/4+1 = 3, so 50 becomes 16.
            frameDelay /= (l - 1) / stepSize + 1;
        }
        active = true;
        GameEngine.playSound(36);
    }

    static 
    {
        stepSize = 4;
    }
}
