import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
{

	public static GameCanvas instance = null;
	public static int viewTop = 0;
	public static int viewBottom = 0;
	public static int screenWidth;
	public static int screenHeight;
	public static int sceneIndex;
	public static int stageIndex;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// Off-screen buffer that all game drawing is rendered into, then blitted
	// to the real graphics context in paint().
	private Image buffer;
	private Graphics bufferGraphics;
	private static DirectGraphics directGraphics;

	/** Whether to show the "rotate the screen" prompt instead of the game */
	boolean showRotateHint = false;

	/** Width used to center the rotate prompt */
	int hintWidth = 0;

	private static GameCanvas current = null;

	/** Screen shake: remaining frames to shake */
	public static int shakeFrames = 0;

	/** Screen shake: current pixel offset */
	public static int shakeOffset = 0;

	/** Vertical offset of the stage drawing and the HUD bar heights: the stage covers the whole screen */
	public static int hudOffsetY = 0;
	public static int topBarHeight = 0;
	public static int bottomBarHeight = 0;

	/** Saved clip rect (for pushClip/popClip stack) */
	public static int savedClipX, savedClipY, savedClipWidth, savedClipHeight;

	/** Global frame counter */
	private static int tickCount = 0;

	// ---- Key state ----
	/** Current frame's key bitmask */
	public static int keyState = 0;
	/** Keys that were just pressed this frame */
	private static int keysPressed = 0;
	/** Previous frame's key bitmask */
	private static int prevKeyState = 0;
	/** Keys that were released before their press was seen by a frame */
	private static int keysReleased = 0;

	/** Key event queue for buffered input processing */
	private static int[] keyQueue = new int[6];
	private static int queueTail = 0;
	private static int queueHead = 0;

	// ---- Key repeat timer ----
	public static int repeatCounter = 0;

	// Key timing arrays
	public static int[] keyPressTime = new int[14];
	public static boolean[] keyTimerActive = new boolean[14];
	public static int[] keyPrevInterval = new int[14];

	public static boolean trackKeyTiming = false;

	// ---- Soft-key remapping ----
	public static boolean swapSoftKeys = false;
	/** Key repeat delay (frames) */
	public static int repeatDelay = 20;
	/** Vertical offset of what is drawn over the stage: debug boxes, the focus box, messages */
	public static int overlayOffsetY = 0;
	public static int pendingCommand = 0;
	protected void sizeChanged(int w, int h)
    {
    }
    
    public GameCanvas()
    {
        current = this;
        screenWidth = 176;
        screenHeight = 208;
        viewBottom = screenHeight;
        // Draw the whole game into a fixed 176x208 off-screen buffer, which is
        // then blitted to the screen in paint().
        this.buffer = Image.createImage(screenWidth, screenHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        this.directGraphics = DirectUtils.getDirectGraphics(this.bufferGraphics);
        this.bufferGraphics.setFont(GameCanvas.font);
        instance = this;
    }

    /** Returns the off-screen buffer Graphics — use for all drawing instead of the
     *  {@code paint(Graphics)} parameter (which is the real screen, only used to blit). */
    public Graphics getBufferGraphics()
    {
        return bufferGraphics;
    }

    /** Returns DirectGraphics bound to the off-screen buffer — use for all
     *  {@code drawRegion} calls so rendering targets the 176x208 buffer, not the
     *  screen Graphics. */
    public DirectGraphics getDirectGraphics()
    {
        return directGraphics;
    }

    public void paint(Graphics g)
    {
        // The prompt ignores the buffer and paints directly on the screen Graphics.
        if (this.showRotateHint)
        {
            g.setColor(0);
            g.fillRect(0, 0, 580, 360);
            g.setColor(0xFFFFFF);
            g.drawString("请关闭键盘", this.hintWidth / 2, 180, Graphics.HCENTER|Graphics.TOP);
            g.drawString("将屏幕竖置", this.hintWidth / 2, 210, Graphics.HCENTER|Graphics.TOP);
            return;
        }

        // Screen shake: offset the buffer draw horizontally, alternating each frame.
        if (shakeFrames > 0)
        {
            // The offset alternates between +3 and −3 as the counter runs down. The frame where
            // the counter reaches 0 is still drawn shifted.
            shakeFrames--;
            shakeOffset = (shakeFrames & 1) == 0 ? 3 : -3;
            g.drawImage(this.buffer, 0 + shakeOffset, 0, 0);
            return;
        }

        g.drawImage(this.buffer, 0, 0, 0);
    }

    /** Set clip region, saving old clip for later popClip() */
    public static void pushClip(Graphics g, int x, int y, int w, int h)
    {
        // Only one level is saved. A second pushClip before popClip overwrites the first saved
        // clip.
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
        // clipRect after setClip has no further effect here, because it intersects the clip with
        // the same rectangle.
        g.setClip(x, y, w, h);
        g.clipRect(x, y, w, h);
    }

    /** Restore previously saved clip region */
    public static void popClip(Graphics g)
    {
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        g.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    public void requestRepaint()
    {
        this.repaint();
        this.serviceRepaints();
    }
    
    protected void hideNotify()
    {
        GameUtils.stopMusic();
    }
    
    protected void showNotify()
    {
        GameUtils.playMusic(GameUtils.currentMusic, GameUtils.loop);
    }
    
    public void drawTransformed(DirectGraphics directGraphics, Image image, int srcX, int srcY, int w, int h, int transform, int destX, int destY, int anchor)
    {
        int imgW = image.getWidth();
        int imgH = image.getHeight();
        int clipX = this.bufferGraphics.getClipX();
        int clipY = this.bufferGraphics.getClipY();
        int clipW = this.bufferGraphics.getClipWidth();
        int clipH = this.bufferGraphics.getClipHeight();

        // The clip is passed as left, top, width, height and the destination as left, top, right,
        // bottom, as rectsIntersect takes them.
        if (!rectsIntersect(clipX, clipY, clipW, clipH, destX, destY, destX + w, destY + h))
        {
            return;
        }

        // The caller's clip is narrowed to the destination cell so only the w×h region of the
        // whole drawn image shows. The caller's clip is restored afterwards.
        this.bufferGraphics.clipRect(destX, destY, w, h);
        switch (transform)
        {
            case DirectGraphics.ROTATE_180:
                // Source coordinates are mirrored within the whole image so that, after
                // directGraphics flips or rotates the full image, the chosen region lands at
                // destX/destY. Example: imgW 100, srcX 10, w 20 gives srcX 70. Other transforms
                // use srcX and srcY unchanged.
                srcX = imgW - (srcX + w);
                srcY = imgH - (srcY + h);
                break;
            case DirectGraphics.FLIP_HORIZONTAL:
                srcX = imgW - (srcX + w);
                break;
            case DirectGraphics.FLIP_VERTICAL:
                srcY = imgH - (srcY + h);
                break;
            default:
                break;
        }
        directGraphics.drawImage(image, destX - srcX, destY - srcY, anchor, transform);
        this.bufferGraphics.setClip(clipX, clipY, clipW, clipH);
    }
    
    public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int right2, int bottom2)
    {
        // Touching edges count as an intersection because the comparisons are inclusive.
        return x1 <= right2 && x1 + w1 >= x2 && y1 <= bottom2 && y1 + h1 >= y2;
    }
    
    public static int transformFlags(boolean flipX, boolean flipY)
    {
        int flags = 0;
        if (flipX && flipY)
        {
            // When both flips are requested, the result is the rotate-by-180 value instead of the
            // two flip bits ORed together. FLIP_HORIZONTAL and FLIP_VERTICAL are the flip flags for
            // the other cases.
            return DirectGraphics.ROTATE_180;
        }
        flags |= (flipX ? DirectGraphics.FLIP_HORIZONTAL : 0);
        flags |= (flipY ? DirectGraphics.FLIP_VERTICAL : 0);
        return flags;
    }
    
    public void drawTransformedImage(Image image, int srcX, int srcY, int w, int h, int transform, int destX, int destY, int anchor)
    {
        this.drawTransformed(this.directGraphics, image, srcX, srcY, w, h, transform, destX, destY, anchor);
    }
    
    /**
     * Clear the key event queue
     */
    public static final void clearKeyQueue()
    {
        queueHead = 0;
        queueTail = 0;
    }
    
    /**
     * Enqueue a key event for buffered processing
     */
    private final void enqueueKey(int keyCode)
    {
        // This is a ring of 6 slots that overwrites the oldest entry when full. When the tail
        // catches the head, the head moves on, so at most 5 events are ever readable and the
        // oldest is dropped.
        keyQueue[queueTail] = keyCode;
        queueTail++;
        if (queueTail >= 6)
        {
            queueTail = 0;
        }
        if (queueTail == queueHead)
        {
            queueHead++;
            if (queueHead >= 6)
            {
                queueHead = 0;
            }
        }
    }
    
    /**
     * Dequeue a key event from the queue
     */
    public static final int dequeueKey()
    {
        // A return of 0 means the queue is empty. Unmapped keys are queued as 0 too, so they look
        // the same as no event.
        if (queueTail == queueHead)
        {
            return 0;
        }
        int result = keyQueue[queueHead];
        queueHead++;
        if (queueHead == 6)
        {
            queueHead = 0;
        }
        return result;
    }
    
    // ========== Key state management ==========
    
    /**
     * Reset all key states
     */
    public static void resetKeys()
    {
        keysPressed = 0;
        keysReleased = 0;
        prevKeyState = 0;
        keyState = 0;
        repeatCounter = 0;
    }
    
    /**
     * Advance one frame of key state
     */
    public static void advanceFrame()
    {
        // keysPressed = keys that just went from up to down
        keysPressed = ~prevKeyState & keyState;
        
        prevKeyState = keyState;
        tickCount++;
    }
    
    /**
     * Clear recently released keys
     */
    public static void clearReleased()
    {
        keyState &= ~keysReleased;
        keysReleased = 0;
    }
    
    /**
     * Toggle key states
     */
    public static void toggleKeys(int mask)
    {
        // XOR flips the held and just-pressed state for every bit in the mask, so calling it twice
        // restores the original state.
        keyState ^= mask;
        keysPressed ^= mask;
    }
    
    // ========== J2ME key event handlers ==========
    
    protected void keyPressed(int keyCode)
    {
        int mapped = mapKeyCode(keyCode);
        keyState |= mapped;
        enqueueKey(mapped);
        if (trackKeyTiming && (mapped == 0x40 || mapped == 0x01 || mapped == 0x10 || mapped == 0x04))
        {
            int idx = bitIndex(mapped);
            // Timing is recorded only for the four keys mapped to 0x40, 0x01, 0x10 and 0x04, and
            // only while trackKeyTiming is set. The stored time is back-dated by 5 ticks.
            // keyPrevInterval gets the gap since the previous back-dated press of the same key.
            keyPrevInterval[idx] = tickCount - 5 - keyPressTime[idx];
            keyPressTime[idx] = tickCount - 5;
            keyTimerActive[idx] = true;
        }
    }
    
    protected void keyReleased(int keyCode)
    {
        int mapped = mapKeyCode(keyCode);
        // A press that a frame has already seen (its bit is in prevKeyState) is cleared at once. A
        // press that came and went between two frames stays set in keyState, so advanceFrame still
        // reports it as just pressed. clearReleased drops it afterwards.
        if ((prevKeyState & mapped) != 0)
        {
            keyState &= ~mapped;
        }
        else
        {
            keysReleased |= mapped;
        }
        repeatCounter = 0;
    }
    
    /**
     * Key repeat timer: returns true if the key can fire again.
     */
    public static boolean isRepeatFired(int keyMask)
    {
        // The first call while the key is held fires, the next 10 calls return false, and after
        // that every call fires while the key is held. A key release resets the counter to 0,
        // which restarts the delay.
        if (repeatCounter == 0)
        {
            if ((keyState & keyMask) != 0)
            {
                repeatCounter++;
                return true;
            }
            return false;
        }
        else if (repeatCounter > 10)
        {
            return (keyState & keyMask) != 0;
        }
        else
        {
            repeatCounter++;
            return false;
        }
    }
    
    // ========== Key query methods ==========
    
    public static boolean isKeyHeld(int keyMask)
    {
        return (keyState & keyMask) != 0;
    }
    
    public static boolean isKeyJustPressed(int keyMask)
    {
        return (keysPressed & keyMask) != 0;
    }
    
    public static int bitIndex(int mask)
    {
        int result = 0;
        // This returns the index of the highest set bit. Example: 0x40 gives 6, and 0 or 1 give 0.
        // Only single-bit masks map to a unique index into the 14-entry timing arrays.
        for (int bits = mask; bits >> 1 != 0; result++)
        {
            bits >>= 1;
        }
        return result;
    }
    
    public static boolean anyKeyPressed()
    {
        // 0x3FFF covers all 14 bits that mapKeyCode can produce.
        return isKeyJustPressed(0x3FFF);
    }
    
    // ========== Key code mapping ==========
    
    private static int mapKeyCode(int keyCode)
    {
        // Negative codes are folded to positive so that negative game or soft-key codes share the
        // cases 1 to 7 with their digit-key equivalents.
        if (keyCode < 0)
        {
            keyCode = -keyCode;
        }
        switch (keyCode)
        {
            case 1:
            case KEY_NUM2:
                return 1;
            case 2:
            case KEY_NUM8:
                return 0x10;
            case 3:
            case KEY_NUM4:
                return 0x40;
            case 4:
            case KEY_NUM6:
                return 0x04;
            case 5:
            case KEY_NUM5:
                return 0x100;
            case 6:
                return 4096;
            case 7:
                return 8192;
            case KEY_POUND:
                return 0x200;
            case KEY_STAR:
                return 2048;
            case KEY_NUM0:
                return 1024;
            case KEY_NUM1:
                return 128;
            case KEY_NUM3:
                return 2;
            case KEY_NUM7:
                return 0x20;
            case KEY_NUM9:
                return 8;
            default:
                return 0;
        }
    }
    
    // ========== Soft-key action methods ==========
    
    public static boolean isActionKeyPressed()
    {
        // The action key and the fire key are the two soft keys, and swapSoftKeys exchanges them.
        // The select check also accepts 0x100.
        int mask = swapSoftKeys ? 0x1000 : 0x2000;
        return isKeyJustPressed(mask);
    }
    
    public static boolean isSelectPressed()
    {
        int mask = swapSoftKeys ? 0x2000 : 0x1000;
        return isKeyJustPressed(mask | 0x100);
    }
    
    public static boolean isFireKeyPressed()
    {
        int mask = swapSoftKeys ? 0x2000 : 0x1000;
        return isKeyJustPressed(mask);
    }
    
    /**
     * Render an ARGB pixel array into the buffer
     */
    public void drawPixelArray(int[] pixels, int x, int y, int width, int height, boolean transparent)
    {
        // Format 8888 expects ARGB ints. The scan length equals the width, so rows are stored
        // contiguously.
        directGraphics.drawPixels(pixels, transparent, 0, width, x, y, width, height, 0, 8888);
    }
}
