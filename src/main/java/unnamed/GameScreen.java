package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;

abstract class GameScreen extends Draw {
    protected static final byte[] rowCounts = { 8, 8, 2 };
    protected static byte columns;
    protected static byte rowSpan;
    protected final byte cellWidth = (byte) ((Layout.panelWidth >> 1) - 4);
    protected byte barWidth = 25;
    protected int tab = 0;
    protected boolean showCursor = true;
    protected boolean confirming = false;
    protected boolean needsRedraw;
    protected byte page;
    protected Bitmap font;
    protected boolean needsRefresh;
    protected boolean hasItems;
    protected byte[] items;
    protected byte style;
    protected Hero2 hero;
    protected boolean visible;
    protected byte cursor; // the grid cell
    protected byte phase; // blink colour index into Draw.palette
    
    public GameScreen(Draw p, byte idx, byte anim, byte mode) {
        super(p, idx, (byte)4, mode);
        tab = 0;
        hero = GameState.player;
        hasItems = hero.skillPoints > 0;
        needsRedraw = true;
        visible = true;
        needsRefresh = false;
        style = 3;
        setup();
    }
    
    protected void tick() {
        phase = (byte) ((phase + 1) & 7);
    }

    abstract void setup();
    
    abstract void rebuild();
    
    abstract byte computeIndex(byte index, boolean upper);
    
    abstract byte countOf(final byte slot);
    
    abstract boolean isMarked(final byte slot);
    
    protected abstract void pick(final byte slot);
    
    protected abstract void activate(final byte option, final byte slot);
    
    protected abstract void cancel();
    
    protected abstract void drawCells(final Canvas2 g, final byte label, final int x, final int y);
    
    protected final boolean moveVertical(final int key, final int keyCode, final byte lim) {
        if (Draw.isPrev(key, keyCode)) {
            this.tab = (this.tab + lim - 1) % lim;
            this.needsRedraw = true;
        }
        else if (Draw.isNext(key, keyCode)) {
            this.tab = (this.tab + 1) % lim;
            this.needsRedraw = true;
        }
        else {
            if (key != 6 && key != 8 && keyCode != 56 && keyCode != 53) {
                return false;
            }
            this.cursor = 0;
            this.showCursor = false;
        }
        return true;
    }
    
    // LEFT/RIGHT in the grid: the cell beside in the other column
    protected final boolean hitFooter(final int key, final int keyCode) {
        if (!Draw.isPrev(key, keyCode) && !Draw.isNext(key, keyCode)) {
            return false;
        }
        this.cursor ^= 1;
        return true;
    }
    
    protected final boolean moveHorizontal(final int key, final int keyCode, final byte lim) {
        if (Draw.isPrev(key, keyCode)) {
            this.page = (byte)((this.page + lim - 1) % lim);
        }
        else if (Draw.isNext(key, keyCode)) {
            this.page = (byte)((this.page + 1) % lim);
        }
        else {
            if (key != 6 && keyCode != 56) {
                return false;
            }
            this.confirming = false;
            this.showCursor = true;
        }
        return true;
    }
    
    protected final void drawPanel(final Canvas2 g, final int panelY, final int y, final byte reserved) {
        if (this.needsRedraw) {
            this.rebuild();
        }
        final int half = reserved >> 1;
        this.drawPanel(g, false, true, true, false);
        final int headerX = Flags.centerX - 70;
        g.setColor(0);
        g.fillRect(headerX, panelY, 140, 16);
        if (!this.showCursor) {
            Draw.drawArrows(g, headerX - 4, panelY + 7, 148, 0, false);
        }
        g.setColor(14597755);
        TextRenderer.drawTextAligned(g, Flags.centerX, panelY + 1, Strings.textTable.getFrame(20 + this.tab), 0, 1);
        g.setColor(15723216);
        g.drawLine(this.originX, y + 1, this.originX + Layout.panelWidth - 1, y + 1);
        g.drawLine(this.originX, y + 120, this.originX + Layout.panelWidth - 1, y + 120);
        for (int r = 0; r < half; ++r) {
            for (int col = 0; col < GameScreen.columns; ++col) {
                final byte slot = this.computeIndex((byte)(col + r * GameScreen.columns), true);
                this.drawSlot(g, this.originX + 2 + col * (Layout.panelWidth >> 1), y + 10 + r * 29, slot, true);
            }
        }
        if (this.tab != 2) {
            final int splitY = y + 1 + half * 30;
            g.setColor(3550755);
            g.fillRect(this.originX, splitY, Layout.panelWidth, 30 * (4 - half) - 1);
            for (int r2 = 4 - half, r3 = 0; r3 < r2; ++r3) {
                for (int col2 = 0; col2 < GameScreen.columns; ++col2) {
                    final byte slot2 = this.computeIndex((byte)(col2 + r3 * GameScreen.columns), false);
                    this.drawSlot(g, this.originX + 2 + col2 * (Layout.panelWidth >> 1), y + 10 + (r3 + half) * 29, slot2, this.isMarked(slot2));
                }
            }
        }
        if (this.hasItems) {
            final int goldX = this.originX + Layout.panelWidth - 30 - 1;
            final int goldY = this.originY + 174 - 10 - 1;
            g.setColor(3550755);
            g.fillRect(goldX, goldY, 30, 10);
            g.drawImage(Assets.images[1], goldX + 4, goldY + 1, 20);
            Draw.drawNumber(g, this.hero.skillPoints, goldX + 30 - 4, goldY + 1, 8, 0);
        }
    }
    
    protected final void paintCursor(final Canvas2 g) {
        final int row = this.originY + 13;
        if (this.showCursor) {
            // highlight the header
            final int headerX = Flags.centerX - 70;
            Draw.drawArrows(g, headerX - 4, row + 5, 148, this.showCursor ? Draw.palette[this.phase] : 0, false);
            g.drawRect(headerX + 1, row + 1, 137, 13);
        }
        else if (this.confirming) {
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
            drawFrame(g, this.originX + 2 + (col * this.cellWidth + inset), row + 16 + 10 + rowIndex * 29, this.cellWidth, (byte)14, (byte)(this.barWidth + 2), (byte)4, Draw.palette[this.phase]);
        }
    }
    
    protected static void drawFrame(final Canvas2 g, final int x, final int y, final byte width, final byte height, final byte barWidth, final byte barHeight, final int color) {
        final int barX = x + (width - barWidth >> 1);
        final int bottom = y + 14 - 1;
        final int w2 = width - 1;
        final int b2 = barWidth - 1;
        g.setColor(color);
        g.drawLine(x, y, x + w2, y);
        g.drawLine(barX, bottom + barHeight, barX + b2, bottom + barHeight);
        for (int i = 0; i < 2; ++i) {
            g.drawLine(x + i * w2, y, x + i * w2, bottom);
            g.drawLine(barX + i * b2, bottom, barX + i * b2, bottom + barHeight - 1);
        }
        g.drawLine(x, bottom, barX, bottom);
        g.drawLine(barX + barWidth, bottom, x + w2, bottom);
    }
    
    private void drawSlot(final Canvas2 g, final int x, final int y, final byte slot, final boolean active) {
        final int barX = x + (this.cellWidth - this.barWidth >> 1);
        final int barY = y + 14;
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
            final byte qty = this.countOf(slot);
            if (qty > 0) {
                final int seg = (this.style == 3) ? 7 : 4;
                g.setColor(active ? 16755968 : 9531436);
                for (int i = 0; i < qty; ++i) {
                    g.fillRect(barX + 1 + i * (seg + 1), barY, seg, 2);
                }
            }
            else if (qty == -1) {
                g.drawImage(Assets.noneIcon, x + (this.cellWidth >> 1), y + 1, 17);
                return;
            }
            if (qty < -1) {
                return;
            }
            g.setColor((qty > 0) ? 16777215 : 8355711);
            final int textAnchor = this.tab;
            final byte labelIndex = this.mapSlot(slot);
            int textX = x + (this.cellWidth >> 1);
            if (textAnchor == 0) {
                this.drawCells(g, labelIndex, x + 1, y + 1);
                Flags.resetClip(g);
                textX += 7;
            }
            TextRenderer.drawTextAligned(g, textX, y, this.font.getFrame(labelIndex << 1), 1, 1);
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
    
    protected final void setGrid(final byte[][] options) {
        final int mustMatch = (this.tab == 2) ? ((this.cursor % 2 != 1) ? 4 : 8) : ((this.cursor % 2 == 0) ? 8 : 4);
        this.child = new OptionPicker(this, options, mustMatch);
    }
    
    protected final void setPager(final byte slot, final byte count, final boolean shifted, final boolean shortForm) {
        this.child = new StatusPanel(this, (byte)(shifted ? (slot - 4) : slot), (byte)this.tab, count, shortForm ? ((byte)3) : 5);
    }
    
    protected byte mapSlot(final byte slot) {
        return slot;
    }
    
    protected final boolean moveCursor(final int key, final int keyCode, final int limit, final boolean pageMode) {
        if (keyCode != 50 && key != 1) {
            if (keyCode == 56 || key == 6) {
                if (this.cursor >= limit - 2) {
                    if (pageMode) {
                        this.confirming = true;
                    }
                    else {
                        this.showCursor = true;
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
                this.showCursor = true;
            }
            return true;
        }
    }
    
    protected final boolean selectCurrent(final boolean paged, final byte total) {
        byte slot;
        boolean upper;
        if ((slot = this.computeIndex((byte)((upper = this.cursor < total) ? this.cursor : (this.cursor - total)), upper)) < 0) {
            return true;
        }
        byte qty;
        if ((qty = this.countOf(slot)) < 0) {
            return true;
        }
        final byte shift = (byte)(paged ? 2 : 0);
        if (this.cursor < total) {
            if (this.hasItems && qty < this.style) {
                this.setGrid(Strings.textTable.getFrames(24, 28, 25));
            }
            else {
                this.setGrid(Strings.textTable.getFrames(28, 25));
            }
        }
        else if (this.hasItems && qty < this.style) {
            if (qty == 0) {
                this.setGrid(Strings.textTable.getFrames(24, 25));
            }
            else {
                this.setGrid(Strings.textTable.getFrames(24, 29 + shift, 30 + shift, 25));
            }
        }
        else if (qty == 0) {
            this.setPager(slot, qty, !paged, !paged);
        }
        else {
            this.setGrid(Strings.textTable.getFrames(29 + shift, 30 + shift, 25));
        }
        return true;
    }
    
    protected final void handleSelect(final byte option, final byte slot, final byte count, final byte total, final boolean paged) {
        if (this.cursor < total) {
            if (this.hasItems && count < this.style) {
                if (option == 0) {
                    this.pick(slot);
                }
                else if (count > 0 && option == 1) {
                    GameState.clearSlot(this.cursor, paged);
                }
                else {
                    this.setPager(slot, count, paged, paged);
                }
            }
            else if (option == 0) {
                GameState.clearSlot(this.cursor, paged);
            }
            else {
                this.setPager(slot, count, paged, paged);
            }
        }
        else if (this.hasItems && count < this.style) {
            if (option == 0) {
                this.pick(slot);
            }
            else if (count > 0 && (option == 1 || option == 2)) {
                final int choice = option - 1 + (paged ? 0 : 2);
                GameState.assignSlot(choice, slot);
            }
            else {
                this.setPager(slot, count, paged, paged);
            }
        }
        else if (option == 0 || option == 1) {
            final int choice2 = option + (paged ? 0 : 2);
            GameState.assignSlot(choice2, slot);
        }
        else {
            this.setPager(slot, count, paged, paged);
        }
    }
    
    protected final void handleAction(final byte option, final byte slot, final byte count, final byte total, final boolean paged) {
        if (this.cursor < total) {
            if (this.hasItems && count < this.style) {
                if (option == 0) {
                    this.pick(slot);
                }
                else if (option == 1) {
                    this.cancel();
                }
                else {
                    this.setPager(slot, count, false, paged);
                }
            }
            else if (option == 0) {
                this.cancel();
            }
            else {
                this.setPager(slot, count, false, paged);
            }
        }
        else if (this.hasItems && count < this.style) {
            if (option == 0) {
                this.pick(slot);
            }
            else if (count > 0 && option > 0 && option <= total) {
                this.activate((byte)(option - 1), slot);
            }
            else {
                this.setPager(slot, count, false, paged);
            }
        }
        else if (option >= 0 && option <= total - 1) {
            this.activate(option, slot);
        }
        else {
            this.setPager(slot, count, false, paged);
        }
    }
    
    protected final void consumeItem() {
        final Hero2 player = this.hero;
        --player.skillPoints;
        this.hasItems = (this.hero.skillPoints > 0);
        this.needsRefresh = true;
    }
    
    static {
        GameScreen.columns = 2;
        GameScreen.rowSpan = (byte)(4 * GameScreen.columns);
    }
}
