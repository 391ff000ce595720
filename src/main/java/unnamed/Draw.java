package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;

/**
 * Base of every menu, dialog and panel: a node in a chain of screens where the
 * newest child gets the keys and is drawn over its parent.
 * Key handlers get (action, raw): action is the MIDP game action (1 up, 6 down,
 * 2 left, 5 right, 8 fire) or -6/-7 for the left/right soft key; raw is the key code.
 */
public abstract class Draw
{
    /** Set when the chain must be painted again; the root clears it when it starts a frame. */
    public static boolean needsRedraw;
    /**
     * Whether this frame repaints. Only the root sets it, so the whole chain follows one decision.
     */
    private static boolean painting;

    /** Blinking cursor colours, indexed by a screen's blink phase. */
    static final int[] palette = { 0xff0000, 0xe00000, 0xc00000, 0xa00000, 0x800000, 0xa00000, 0xc00000, 0xe00000 };
    /** Box colour of each hero class. */
    static final int[] classColors = { 0x7a2a10, 0x1f4a7a, 0x2f6a1f, 0x6a1f6a, 0x7a6a10, 0x106a6a };

    Draw parent;
    Draw child;
    byte selectedIndex;
    byte count;
    byte rows;
    byte columns;
    int originX;
    int originY;
    boolean consumed;
    /** Frames drawn since the last refresh() (Engine fades its label in with it). */
    int fadeStep;
    /** Set by a screen whose label is already on screen (Engine). */
    boolean drawn;

    Draw(Draw parent, byte count) {
        this(parent, count, (byte) 1, count);
    }

    Draw(Draw parent, byte count, byte rows, byte columns) {
        this.parent = parent;
        this.count = count;
        this.rows = rows;
        this.columns = columns;
        this.originX = (Flags.screenWidth - Layout.panelWidth) >> 1;
        this.originY = (Flags.screenHeight - 174) >> 1;
        needsRedraw = true;
    }

    /** Key hook: returns true when the key was used. */
    abstract boolean handleKey(int action, int raw);

    /** Paints the screen itself. */
    protected abstract void paint(Canvas2 g);

    /** Per-frame overlay (cursor, blinking marks) painted after paint(). */
    protected void paintCursor(Canvas2 g) { }

    /** Per-frame update. */
    protected void tick() { }

    /** The result of a child: tag says which kind of child, value what was chosen. */
    void onChoice(byte tag, byte value) {
        closeChild();
    }

    /** Paints this screen when the chain is dirty, its overlay, then the open child over it. */
    public void draw(Canvas2 g) {
        // A screen counts as the root unless it is its parent's open child. Only the root takes
        // needsRedraw and clears it, so it is consumed once per frame.
        if (parent == null || parent.child != this) {
            painting = needsRedraw;
            needsRedraw = false;
        }
        // Counts every frame, even ones that repaint nothing, so the fade advances while the
        // screen is idle.
        fadeStep++;
        tick();
        g.setAlpha(255);
        Flags.resetClip(g);
        if (painting) {
            paint(g);
        }
        // The overlay is painted on a full repaint, or when this is the top screen. This lets the
        // top screen's cursor blink every frame without repainting the chain.
        if (painting || child == null) {
            Flags.resetClip(g);
            paintCursor(g);
        }
        if (child != null) {
            child.draw(g);
        }
    }

    /** Gives the key to the open child, if any. */
    boolean handleChild(int action, int raw) {
        if (child != null) {
            // The child's result is ignored: an open child always swallows the key.
            child.handleKey(action, raw);
            return true;
        }
        return false;
    }

    /** Moves the selection over count entries laid out in rows x columns. */
    boolean navigate(int action, int raw) {
        // An empty list has no entry to select, and count 0 would divide by zero in the wrap
        // below.
        if (count <= 0) {
            return false;
        }
        int step;
        if (isPrev(action, raw)) {
            step = -1;
        } else if (isNext(action, raw)) {
            step = 1;
        } else if (action == 1 || raw == 50) {
            // In a grid of more than one row, up and down jump a whole row; in a single row they
            // act like left and right. Raw 50/56/52/54 are the keypad 2/8/4/6.
            step = rows > 1 ? -columns : -1;
        } else if (action == 6 || raw == 56) {
            step = rows > 1 ? columns : 1;
        } else {
            return false;
        }
        // Adding count keeps the sum non-negative before %, so the selection wraps. With count 6
        // and columns 3, up from 1 gives (1 - 3 + 6) % 6 = 4.
        selectedIndex = (byte) ((selectedIndex + step + count) % count);
        refresh();
        return true;
    }

    void closeChild() {
        child = null;
        refresh();
    }

    public void refresh() {
        // Restarts the fade and marks the chain dirty.
        fadeStep = 0;
        needsRedraw = true;
    }

    void showMessage(byte[] text) {
        // Replaces any child that is already open.
        child = new MessageScreen(this, text, '\0');
    }

    static boolean isCancelKey(int action, int raw) {
        return action == -7;
    }

    static boolean isConfirmKey(int action, int raw) {
        // Raw 53 is the keypad 5.
        return action == -6 || action == 8 || raw == 53;
    }

    static boolean isPrev(int action, int raw) {
        return action == 2 || raw == 52;
    }

    static boolean isNext(int action, int raw) {
        return action == 5 || raw == 54;
    }

    // ---- panel frames -------------------------------------------------------------

    /**
     * The 174-px panel at (originX, originY): tiled frame; dim darkens the screen around it,
     * border adds the outer dark line, header the black title bar, arrows the tab arrows in it.
     */
    protected final void drawPanel(Canvas2 g, boolean dim, boolean border, boolean header, boolean arrows) {
        int w = Layout.panelWidth;
        if (dim) {
            Flags.fillBackground(g, 0);
        }
        BorderedPanel.drawFrame(g, originX, originY, w, 174);
        Flags.resetClip(g);
        if (border) {
            g.setColor(0);
            g.drawRect(originX - 2, originY - 2, w + 3, 174 + 3);
        }
        if (header) {
            g.setColor(0);
            g.fillRect(originX, originY, w, 12);
            g.setColor(0xefead0);
            g.drawLine(originX, originY + 12, originX + w - 1, originY + 12);
        }
        if (arrows) {
            drawArrows(g, originX + 3, originY + 3, w - 7, 0xffffff, false);
        }
    }

    /** The panel with a title centred in its title bar. */
    protected final void drawPanel(Canvas2 g, boolean dim, boolean border, byte[] title, boolean arrows) {
        drawPanel(g, dim, border, true, arrows);
        if (title != null) {
            g.setColor(0xffffff);
            TextRenderer.drawTextAligned(g, originX + (Layout.panelWidth >> 1), originY, title, 0, 1);
        }
    }

    /** A dark inset field with a light border (labels, values, text areas inside a panel). */
    static void drawPanel(Canvas2 g, int x, int y, int w, int h) {
        drawBox(g, x, y, w, h, 0x362e23, 0x6b3b00);
    }

    /** The soft-key labels at the bottom corners: mask 1 = left (OK), 2 = right (back), 3 = both. */
    static void drawSoftKeys(Canvas2 g, int mask) {
        Flags.resetClip(g);
        int y = Flags.screenHeight - 13;
        if ((mask & 1) != 0) {
            drawBox(g, 1, y, 36, 12, 0x362e23, 0x6b3b00);
            g.setColor(0xffffff);
            TextRenderer.drawTextAligned(g, 19, y, Layout.okLabel, 0, 1);
        }
        if ((mask & 2) != 0) {
            drawBox(g, Flags.screenWidth - 37, y, 36, 12, 0x362e23, 0x6b3b00);
            g.setColor(0xffffff);
            TextRenderer.drawTextAligned(g, Flags.screenWidth - 19, y, Layout.closeLabel, 0, 1);
        }
    }

    // ---- boxes --------------------------------------------------------------------

    /** Fills a box with cut corners in the current colour. */
    static void fillRect(Canvas2 g, int x, int y, int w, int h) {
        // The two overlapping rects leave the four corner pixels unpainted.
        g.fillRect(x + 1, y, w - 2, h);
        g.fillRect(x, y + 1, w, h - 2);
    }

    /** fillRect in the given colour. */
    static void fillFrame(Canvas2 g, int x, int y, int w, int h, int rgb) {
        g.setColor(rgb);
        fillRect(g, x, y, w, h);
    }

    /** A box with cut corners: border colour outside, fill colour inside. */
    static void drawBox(Canvas2 g, int x, int y, int w, int h, int fill, int border) {
        fillFrame(g, x, y, w, h, border);
        g.setColor(fill);
        // Covers all but the one-pixel outline drawn in the border colour.
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * A pair of 7-px arrows span apart in colour rgb: vertical false = left arrow at x and
     * right arrow at x + span (y = their top); true = up arrow at y and down arrow at y + span
     * (x = their middle).
     */
    static void drawArrows(Canvas2 g, int x, int y, int span, int rgb, boolean vertical) {
        g.setColor(rgb);
        if (vertical) {
            g.fillTriangle(x, y, x - 3, y + 3, x + 3, y + 3);
            g.fillTriangle(x, y + span, x - 3, y + span - 3, x + 3, y + span - 3);
        } else {
            g.fillTriangle(x, y + 3, x + 3, y, x + 3, y + 6);
            g.fillTriangle(x + span, y + 3, x + span - 3, y, x + span - 3, y + 6);
        }
    }

    /** A small right-pointing marker centred at (x, y) in the current colour. */
    static void drawArrow(Canvas2 g, int x, int y) {
        g.fillTriangle(x - 2, y - 3, x - 2, y + 3, x + 2, y);
    }

    /** Vertical colour gradient from top to bottom. */
    static void drawGradient(Canvas2 g, int x, int y, int w, int h, int top, int bottom) {
        for (int i = 0; i < h; i++) {
            // Each channel is blended linearly. Because i stops at h - 1, the last row is one step
            // short of bottom. With top red 255, bottom 0 and h 4, row 2 gets 255 * 2 / 4 = 127. h
            // <= 0 draws nothing.
            int r = ((top >> 16 & 0xff) * (h - i) + (bottom >> 16 & 0xff) * i) / h;
            int gr = ((top >> 8 & 0xff) * (h - i) + (bottom >> 8 & 0xff) * i) / h;
            int b = ((top & 0xff) * (h - i) + (bottom & 0xff) * i) / h;
            g.setColor(r, gr, b);
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    /** A band across the panel at y, h high: light line on top and bottom, black inside. */
    static void drawDivider(Canvas2 g, int x, int y, int h) {
        int w = Layout.panelWidth;
        g.setColor(0);
        g.fillRect(x, y, w, h);
        g.setColor(0xefead0);
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y + h, x + w - 1, y + h);
    }

    /** The cursor frame around a w x h cell at (x, y). */
    static void drawSelection(Canvas2 g, int x, int y, int w, int h) {
        g.setColor(0x660000);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
        g.setColor(0xff0000);
        g.drawRect(x, y, w - 1, h - 1);
    }

    // ---- numbers ------------------------------------------------------------------

    /**
     * A number in a digit-strip font (0 = Assets.baseFont, n = Assets.digitFonts[n - 1]; a strip
     * holds the ten digits side by side); anchor 4 left, 1 centre, 8 right of x.
     */
    static void drawNumber(Canvas2 g, int value, int x, int y, int anchor, int font) {
        Font2 strip = font == 0 ? Assets.baseFont : Assets.digitFonts[font - 1];
        // Negative values are drawn as 0.
        if (value < 0) {
            value = 0;
        }
        // The strip is ten equal cells. Digits are placed one pixel closer than a cell, so
        // neighbours overlap by a pixel.
        int cell = strip.getWidth() / 10;
        int step = cell - 1;
        int digits = 1;
        // Counts the digits, e.g. 305 gives 3; 0 still gives one digit.
        for (int v = value / 10; v != 0; v /= 10) {
            digits++;
        }
        int width = digits * step;
        if (anchor == 8) {
            x -= width;
        } else if (anchor == 1) {
            x -= width >> 1;
        }
        int h = strip.getHeight();
        // Digits are drawn right to left, least significant first. The clip shows one cell, and
        // the strip is shifted left by d cells: with cell 6, digit 3 is drawn 18 px left of dx.
        for (int i = digits - 1; i >= 0; i--) {
            int d = value % 10;
            value /= 10;
            int dx = x + i * step;
            g.setClip(dx, y, cell, h);
            g.drawImage(strip, dx - d * cell, y, 20);
        }
        // Clears the last digit's clip.
        Flags.resetClip(g);
    }

    /** An amount of gold or a price, right-aligned at x. */
    static void drawCounter(Canvas2 g, int x, int y, int value) {
        drawNumber(g, value, x, y, 8, 0);
    }

    /** "cur/total" aligned at x (anchor 4 left, 1 centre, 8 right). */
    static void drawPageCount(Canvas2 g, int x, int y, int cur, int total, int anchor) {
        TextRenderer.drawTextAligned(g, x, y, ("" + cur + "/" + total).getBytes(), 0, anchor);
    }

    /** Arrows at x telling that entries lie before (up, at y) and after (down, below) entry cur. */
    static void drawPageIndicator(Canvas2 g, int x, int y, int cur, int total) {
        g.setColor(0xffffff);
        // The up arrow shows only past the first entry, the down arrow only before the last; total
        // 0 or 1 shows neither.
        if (cur > 0) {
            g.fillTriangle(x + 3, y, x, y + 3, x + 6, y + 3);
        }
        if (cur < total - 1) {
            g.fillTriangle(x + 3, y + 12, x, y + 9, x + 6, y + 9);
        }
    }

    /** A progress rank 0..100 as a percentage drawn from x. */
    static void drawRank(Canvas2 g, int value, int x, int y) {
        TextRenderer.drawTextAligned(g, x, y, ("" + value + "%").getBytes(), 0, 4);
    }
}
