/*
 * Base for a menu screen laid out as a grid of four rows and two columns, with a tab header above
 * it and an optional page bar below. The grid has an upper section and an optional lower section,
 * and every cell shows a levelled slot. Subclasses supply slot mapping, levels, marks and effects
 * through the abstract methods; this class handles key navigation, drawing and option menus. Focus
 * sits on the header (onTitle), the page bar (onPageBar) or a cell (cursor), and key handlers set
 * needsRebuild so that drawSkills calls rebuild before painting. selectCurrent builds an
 * OptionPicker menu, and handleSelect or handleAction must use the same branch conditions to turn
 * the picked option back into an effect.
 */
package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;

abstract class GameScreen extends Draw {
    protected static final byte[] rowCounts = { 8, 8, 2 };
    protected static byte columns;
    protected static byte cellCount;
    /**
     * Half the panel width less 4 px. paintCursor adds the 4 px back for the right column, so its
     * frame lands where drawSlot places that cell, at panelWidth / 2.
     */
    protected final byte cellWidth = (byte) ((Layout.panelWidth >> 1) - 4);
    /**
     * Width of the level bar under each cell. With maxLevel 3, three 7 px segments and their 1 px
     * gaps fill 24 px of it.
     */
    protected byte barWidth = 25;
    protected int tab = 0;
    protected boolean onTitle = true;
    protected boolean onPageBar = false;
    protected boolean needsRebuild;
    protected byte page;
    protected Bitmap texts;
    protected boolean statsChanged;
    protected boolean hasPoints;
    protected byte[] slots;
    protected byte maxLevel;
    protected Hero2 hero;
    protected boolean visible;
    protected byte cursor; // the grid cell
    protected byte phase; // blink colour index into Draw.palette
    
    public GameScreen(Draw parent, byte count, byte rows, byte columns) {
        super(parent, count, (byte)4, columns);
        tab = 0;
        hero = GameState.player;
        hasPoints = hero.skillPoints > 0;
        needsRebuild = true;
        visible = true;
        statsChanged = false;
        maxLevel = 3;
        // setup runs last, after hero, hasPoints and maxLevel are set, so an override can read
        // them.
        setup();
    }
    
    protected void tick() {
        // Masking with 7 keeps the index in 0..7, so 7 wraps to 0 and the highlight cycles through
        // eight palette colours.
        phase = (byte) ((phase + 1) & 7);
    }

    abstract void setup();
    
    abstract void rebuild();
    
    abstract byte computeIndex(byte index, boolean upper);
    
    abstract byte levelOf(final byte slot);
    
    abstract boolean isMarked(final byte slot);
    
    protected abstract void raise(final byte slot);
    
    protected abstract void activate(final byte option, final byte slot);
    
    protected abstract void unassign();
    
    protected abstract void drawIcon(final Canvas2 g, final byte label, final int x, final int y);
    
    protected final boolean moveTab(final int key, final int keyCode, final byte lim) {
        if (Draw.isPrev(key, keyCode)) {
            // Adding lim - 1 instead of subtracting 1 keeps the sum non-negative: with lim 3, tab
            // 0 wraps to 2 rather than -1.
            this.tab = (this.tab + lim - 1) % lim;
            this.needsRebuild = true;
        }
        else if (Draw.isNext(key, keyCode)) {
            this.tab = (this.tab + 1) % lim;
            this.needsRebuild = true;
        }
        else {
            // Other keys return false and are left to the caller. These four codes move focus from
            // the header down to the first cell.
            if (key != 6 && key != 8 && keyCode != 56 && keyCode != 53) {
                return false;
            }
            this.cursor = 0;
            this.onTitle = false;
        }
        return true;
    }
    
    // LEFT/RIGHT in the grid: the cell beside in the other column
    protected final boolean switchColumn(final int key, final int keyCode) {
        if (!Draw.isPrev(key, keyCode) && !Draw.isNext(key, keyCode)) {
            return false;
        }
        // With two columns a left cell is even and a right cell is odd, so flipping bit 0 keeps
        // the row: 5 becomes 4.
        this.cursor ^= 1;
        return true;
    }
    
    protected final boolean movePage(final int key, final int keyCode, final byte lim) {
        if (Draw.isPrev(key, keyCode)) {
            this.page = (byte)((this.page + lim - 1) % lim);
        }
        else if (Draw.isNext(key, keyCode)) {
            this.page = (byte)((this.page + 1) % lim);
        }
        else {
            // Only these two codes leave the page bar, and focus goes to the header, not back into
            // the grid.
            if (key != 6 && keyCode != 56) {
                return false;
            }
            this.onPageBar = false;
            this.onTitle = true;
        }
        return true;
    }
    
    protected final void drawSkills(final Canvas2 g, final int panelY, final int y, final byte upperCount) {
        // Key handlers only set the flag, so the data is refreshed once here, just before drawing.
        if (this.needsRebuild) {
            this.rebuild();
        }
        // There are two cells per row, so an upperCount of 4 gives two upper rows and leaves 4 - 2
        // = 2 rows for the lower section.
        final int upperRows = upperCount >> 1;
        this.drawPanel(g, false, true, true, false);
        final int headerX = Flags.centerX - 70;
        g.setColor(0);
        g.fillRect(headerX, panelY, 140, 16);
        // When the header has focus, paintCursor draws these arrows in the blinking colour
        // instead.
        if (!this.onTitle) {
            Draw.drawArrows(g, headerX - 4, panelY + 7, 148, 0, false);
        }
        g.setColor(14597755);
        TextRenderer.drawTextAligned(g, Flags.centerX, panelY + 1, Strings.textTable.getFrame(20 + this.tab), 0, 1);
        g.setColor(15723216);
        g.drawLine(this.originX, y + 1, this.originX + Layout.panelWidth - 1, y + 1);
        g.drawLine(this.originX, y + 120, this.originX + Layout.panelWidth - 1, y + 120);
        for (int r = 0; r < upperRows; ++r) {
            for (int col = 0; col < GameScreen.columns; ++col) {
                final byte slot = this.computeIndex((byte)(col + r * GameScreen.columns), true);
                this.drawSlot(g, this.originX + 2 + col * (Layout.panelWidth >> 1), y + 10 + r * 29, slot, true);
            }
        }
        // Tab 2 has no lower section. On other tabs the lower background starts 30 px per upper
        // row below the top line, so with two upper rows it starts at y + 61.
        if (this.tab != 2) {
            final int splitY = y + 1 + upperRows * 30;
            g.setColor(3550755);
            g.fillRect(this.originX, splitY, Layout.panelWidth, 30 * (4 - upperRows) - 1);
            for (int lowerRows = 4 - upperRows, r3 = 0; r3 < lowerRows; ++r3) {
                for (int col2 = 0; col2 < GameScreen.columns; ++col2) {
                    final byte slot2 = this.computeIndex((byte)(col2 + r3 * GameScreen.columns), false);
                    // Upper cells are always drawn active, but lower cells are active only when
                    // the subclass marks them. This choice sets the bar colour in drawSlot.
                    this.drawSlot(g, this.originX + 2 + col2 * (Layout.panelWidth >> 1), y + 10 + (r3 + upperRows) * 29, slot2, this.isMarked(slot2));
                }
            }
        }
        // The point count box sits in the bottom-right corner. It disappears once spendPoint
        // brings the count to zero.
        if (this.hasPoints) {
            final int pointsX = this.originX + Layout.panelWidth - 30 - 1;
            final int pointsY = this.originY + 174 - 10 - 1;
            g.setColor(3550755);
            g.fillRect(pointsX, pointsY, 30, 10);
            g.drawImage(Assets.images[1], pointsX + 4, pointsY + 1, 20);
            Draw.drawNumber(g, this.hero.skillPoints, pointsX + 30 - 4, pointsY + 1, 8, 0);
        }
    }
    
    protected final void paintCursor(final Canvas2 g) {
        final int titleY = this.originY + 13;
        if (this.onTitle) {
            // highlight the header
            final int headerX = Flags.centerX - 70;
            Draw.drawArrows(g, headerX - 4, titleY + 5, 148, this.onTitle ? Draw.palette[this.phase] : 0, false);
            g.drawRect(headerX + 1, titleY + 1, 137, 13);
        }
        else if (this.onPageBar) {
            // highlight the page bar
            final int boxX = this.originX + 1;
            final int boxY = this.originY + 174 - 14 - 2;
            g.setColor(Draw.palette[this.phase]);
            g.drawRect(boxX, boxY, 60, 14);
        }
        else {
            // highlight the selected cell
            final int rowIndex = this.cursor / GameScreen.columns;
            final int col = this.cursor % GameScreen.columns;
            final int inset = (col == 0) ? 0 : 4;
            // The bar part is two pixels wider and one pixel taller than a slot's bar, so it
            // surrounds that bar.
            drawFrame(g, this.originX + 2 + (col * this.cellWidth + inset), titleY + 16 + 10 + rowIndex * 29, this.cellWidth, (byte)14, (byte)(this.barWidth + 2), (byte)4, Draw.palette[this.phase]);
        }
    }
    
    protected static void drawFrame(final Canvas2 g, final int x, final int y, final byte width, final byte height, final byte barWidth, final byte barHeight, final int color) {
        // The shift binds after the subtraction, so the bar is centred: width 40 and barWidth 25
        // place it 7 px in.
        final int barX = x + (width - barWidth >> 1);
        final int bottom = y + 14 - 1;
        final int edge = width - 1;
        final int barEdge = barWidth - 1;
        g.setColor(color);
        g.drawLine(x, y, x + edge, y);
        g.drawLine(barX, bottom + barHeight, barX + barEdge, bottom + barHeight);
        for (int i = 0; i < 2; ++i) {
            g.drawLine(x + i * edge, y, x + i * edge, bottom);
            g.drawLine(barX + i * barEdge, bottom, barX + i * barEdge, bottom + barHeight - 1);
        }
        // The cell's bottom edge is drawn in two pieces that stop at the bar's sides, which leaves
        // an opening where the bar hangs below.
        g.drawLine(x, bottom, barX, bottom);
        g.drawLine(barX + barWidth, bottom, x + edge, bottom);
    }
    
    private void drawSlot(final Canvas2 g, final int x, final int y, final byte slot, final boolean active) {
        final int barX = x + (this.cellWidth - this.barWidth >> 1);
        final int barY = y + 14;
        // Slot -2 is drawn only as an outline in colour 0. Any other value first clears the cell
        // and its bar, and other negative slots stay blank.
        if (slot == -2) {
            drawFrame(g, x, y, this.cellWidth, (byte)14, this.barWidth, (byte)3, 0);
        }
        else {
            g.setColor(0);
            g.fillRect(x, y, this.cellWidth, 14);
            g.fillRect(barX, barY, this.barWidth, 3);
            if (slot < 0) {
                return;
            }
            // A positive level fills segments, -1 shows only the none icon, a level below -1
            // leaves just the empty bar, and 0 shows a grey label.
            final byte level = this.levelOf(slot);
            if (level > 0) {
                // With maxLevel 3 each segment is 7 px plus a 1 px gap, so level 2 fills barX+1..7
                // and barX+9..15.
                final int seg = (this.maxLevel == 3) ? 7 : 4;
                g.setColor(active ? 16755968 : 9531436);
                for (int i = 0; i < level; ++i) {
                    g.fillRect(barX + 1 + i * (seg + 1), barY, seg, 2);
                }
            }
            else if (level == -1) {
                g.drawImage(Assets.noneIcon, x + (this.cellWidth >> 1), y + 1, 17);
                return;
            }
            if (level < -1) {
                return;
            }
            g.setColor((level > 0) ? 16777215 : 8355711);
            final byte labelIndex = this.mapSlot(slot);
            int textX = x + (this.cellWidth >> 1);
            // Only tab 0 has icons. The clip is reset after the icon is drawn, and the centred
            // label moves 7 px right to clear it.
            if (this.tab == 0) {
                this.drawIcon(g, labelIndex, x + 1, y + 1);
                Flags.resetClip(g);
                textX += 7;
            }
            TextRenderer.drawTextAligned(g, textX, y, this.texts.getFrame(labelIndex << 1), 1, 1);
        }
    }
    
    protected final void drawPageBar(final Canvas2 g, final byte numPages) {
        final int barX = this.originX + 1;
        final int barY = this.originY + 174 - 14 - 1;
        g.setColor(3550755);
        g.fillRect(barX, barY, 60, 14);
        g.setColor(14597755);
        TextRenderer.drawText(g, barX + 29, barY, Assets.iconSet.getFrame(4), 0);
        drawPageCount(g, barX + 8, barY + 1, this.page + 1, numPages, 4);
        Draw.drawArrows(g, barX + 2, barY + 4, 56, 16777215, false);
    }
    
    protected final void showOptions(final byte[][] options) {
        // The anchor is 8 for the left column and 4 for the right one; tab 2 swaps them.
        final int anchor = (this.tab == 2) ? ((this.cursor % 2 != 1) ? 4 : 8) : ((this.cursor % 2 == 0) ? 8 : 4);
        this.child = new OptionPicker(this, options, anchor);
    }
    
    protected final void showInfo(final byte slot, final byte level, final boolean shifted, final boolean shortForm) {
        this.child = new StatusPanel(this, (byte)(shifted ? (slot - 4) : slot), (byte)this.tab, level, shortForm ? ((byte)3) : 5);
    }
    
    protected byte mapSlot(final byte slot) {
        // By default a slot maps to itself; subclasses can override this to pick a different label
        // and icon index.
        return slot;
    }
    
    protected final boolean moveCursor(final int key, final int keyCode, final int limit, final boolean pageMode) {
        // Cells 0 and 1 form the top row, so moving up from them gives focus to the header. Other
        // cells step up one row of two.
        if (keyCode != 50 && key != 1) {
            if (keyCode == 56 || key == 6) {
                // Cells at limit - 2 or above form the last row. With limit 8, cells 6 and 7 move
                // focus to the page bar in pageMode and to the header otherwise.
                if (this.cursor >= limit - 2) {
                    if (pageMode) {
                        this.onPageBar = true;
                    }
                    else {
                        this.onTitle = true;
                    }
                }
                else {
                    this.cursor += GameScreen.columns;
                }
                return true;
            }
            return false;
        }
        else {
            if (this.cursor != 0 && this.cursor != 1) {
                this.cursor -= 2;
            }
            else {
                this.onTitle = true;
            }
            return true;
        }
    }
    
    protected final boolean selectCurrent(final boolean paged, final byte total) {
        byte slot;
        boolean upper;
        // Cursor values below total address the upper section; the rest are rebased into the lower
        // one, so with total 4, cursor 5 becomes lower index 1.
        if ((slot = this.computeIndex((byte)((upper = this.cursor < total) ? this.cursor : (this.cursor - total)), upper)) < 0) {
            // Empty or unusable cells still consume the key but open no menu.
            return true;
        }
        byte level;
        if ((level = this.levelOf(slot)) < 0) {
            return true;
        }
        final byte shift = (byte)(paged ? 2 : 0);
        if (this.cursor < total) {
            // Menu layouts must match the option numbers that the handlers read. The raise entry,
            // frame 24, comes first only when points remain and the level is below maxLevel.
            if (this.hasPoints && level < this.maxLevel) {
                this.showOptions(Strings.textTable.getFrames(24, 28, 25));
            }
            else {
                this.showOptions(Strings.textTable.getFrames(28, 25));
            }
        }
        else if (this.hasPoints && level < this.maxLevel) {
            if (level == 0) {
                this.showOptions(Strings.textTable.getFrames(24, 25));
            }
            else {
                this.showOptions(Strings.textTable.getFrames(24, 29 + shift, 30 + shift, 25));
            }
        }
        else if (level == 0) {
            this.showInfo(slot, level, !paged, !paged);
        }
        else {
            this.showOptions(Strings.textTable.getFrames(29 + shift, 30 + shift, 25));
        }
        return true;
    }
    
    /**
     * The branch conditions mirror selectCurrent, so option numbers match the menu shown. An
     * unmatched option shows information.
     */
    protected final void handleSelect(final byte option, final byte slot, final byte level, final byte total, final boolean paged) {
        if (this.cursor < total) {
            if (this.hasPoints && level < this.maxLevel) {
                if (option == 0) {
                    this.raise(slot);
                }
                else if (level > 0 && option == 1) {
                    GameState.clearSlot(this.cursor, paged);
                }
                else {
                    this.showInfo(slot, level, paged, paged);
                }
            }
            else if (option == 0) {
                GameState.clearSlot(this.cursor, paged);
            }
            else {
                this.showInfo(slot, level, paged, paged);
            }
        }
        else if (this.hasPoints && level < this.maxLevel) {
            if (option == 0) {
                this.raise(slot);
            }
            else if (level > 0 && (option == 1 || option == 2)) {
                // Options 1 and 2 follow the raise entry, so 1 is subtracted, and unpaged choices
                // are offset by 2: unpaged option 2 gives choice 3.
                final int choice = option - 1 + (paged ? 0 : 2);
                GameState.assignSlot(choice, slot);
            }
            else {
                this.showInfo(slot, level, paged, paged);
            }
        }
        else if (option == 0 || option == 1) {
            // There is no raise entry here, so options 0 and 1 map to choices 0–1 when paged and
            // to 2–3 otherwise.
            final int choice = option + (paged ? 0 : 2);
            GameState.assignSlot(choice, slot);
        }
        else {
            this.showInfo(slot, level, paged, paged);
        }
    }
    
    protected final void handleAction(final byte option, final byte slot, final byte level, final byte total, final boolean paged) {
        if (this.cursor < total) {
            if (this.hasPoints && level < this.maxLevel) {
                if (option == 0) {
                    this.raise(slot);
                }
                else if (option == 1) {
                    this.unassign();
                }
                else {
                    this.showInfo(slot, level, false, paged);
                }
            }
            else if (option == 0) {
                this.unassign();
            }
            else {
                this.showInfo(slot, level, false, paged);
            }
        }
        else if (this.hasPoints && level < this.maxLevel) {
            if (option == 0) {
                this.raise(slot);
            }
            else if (level > 0 && option > 0 && option <= total) {
                // The raise entry takes option 0, so options 1..total become activate indices
                // 0..total-1.
                this.activate((byte)(option - 1), slot);
            }
            else {
                this.showInfo(slot, level, false, paged);
            }
        }
        else if (option >= 0 && option <= total - 1) {
            this.activate(option, slot);
        }
        else {
            this.showInfo(slot, level, false, paged);
        }
    }
    
    protected final void spendPoint() {
        --this.hero.skillPoints;
        // Recomputing hasPoints drops the raise entries from later menus and hides the points box
        // once the count reaches zero.
        this.hasPoints = (this.hero.skillPoints > 0);
        this.statsChanged = true;
    }
    
    static {
        // Four grid rows of two columns, so cellCount is 8.
        GameScreen.columns = 2;
        GameScreen.cellCount = (byte)(4 * GameScreen.columns);
    }
}
