package unnamed;

import rpg.Layout;

/**
 * Base of the equipment screens (CellCheck: the seven body slots; SlotScreen: the
 * items that fit one slot). Body slots: 0, 4, 6 armour (item kinds 8/12/14), 1 and 2
 * accessories (10, 11), 3 weapon, 5 off-hand; laid out 3x3, slot 6 under the middle column.
 * Keeps, for all equipment screens, the main-bank index of what each slot wears,
 * the bank indexes that fit each slot and the hero's values before a change.
 */
abstract class GameScreen4 extends ItemPanel {
    /** Main-bank index of the item each body slot wears, -1 none (Inventory.getEquippedSlots). */
    static byte[] slotMap;
    /** Per body slot: main-bank indexes of the items the class can wear there, null none. */
    static byte[][] fittingItems;
    /** The lists above must be built again (equipment changed). */
    static boolean needsReload;
    /** The hero's sprite part each body slot shows (Assets.setSlot), -1 none; the parts are data of the hero sheets */
    static final byte[] spriteParts = { 1, -1, -1, 3, 2, 4, 5 };
    /** The hero's compared values before a change: getStat 0..3, defense, max HP, attack, off-hand attack. */
    static int[] savedValues;
    /** Colour of each compared value: higher, lower or the same as before. */
    static int[] colorTable;

    // page of the slot's item list (12 items a page), and the cursor on its left or right page arrow
    int page;
    boolean onLeftArrow;
    boolean onRightArrow;
    // blink colour index into Draw.palette
    byte phase;

    // the selected cell (body slot or item of the page) and the cells of a grid row
    byte cursor;
    byte rowLength;

    /** columns: the doll's columns (CellCheck) or the pages of the item list (SlotScreen). */
    GameScreen4(Draw parent, byte count, byte columns, byte rowLength) {
        super(parent, count, (byte) 1, columns);
        this.rowLength = rowLength;
    }

    /** UP/DOWN in the item grid: a row up or down, staying on the page. */
    final boolean moveRow(int action, int raw) {
        int step;
        if (action == 1 || raw == 50) {
            step = -rowLength;
        } else if (action == 6 || raw == 56) {
            step = rowLength;
        } else {
            return false;
        }
        // A move that would leave 0..count-1 is dropped, but the key still counts as used.
        if (cursor + step >= 0 && cursor + step < count) {
            cursor += step;
        }
        return true;
    }

    protected void tick() {
        // Cycles 0..7, one step for each of the eight palette colours.
        phase = (byte) ((phase + 1) & 7);
    }

    /** The arrow to the previous page, pointing left from x. */
    static void drawArrowLeft(Canvas2 g, int color, int x, int y) {
        g.setColor(color);
        g.fillTriangle(x, y + 5, x + 5, y, x + 5, y + 10);
    }

    /** The arrow to the next page, pointing right. */
    static void drawArrowRight(Canvas2 g, int color, int x, int y) {
        g.setColor(color);
        g.fillTriangle(x + 5, y + 5, x, y, x, y + 10);
    }

    /** The item body slot slot wears. */
    final Item itemFor(byte slot) {
        return GameState.player.getEquipped(slot);
    }

    private static int[] values() {
        Hero2 hero = GameState.player;
        // The order is fixed: buildColors and the value rows of drawEquipment index by it. 6 is
        // the main attack and 7 the off-hand attack.
        return new int[] { hero.getStat((byte) 0), hero.getStat((byte) 1), hero.getStat((byte) 2), hero.getStat((byte) 3),
                hero.defense, hero.getMaxStat((byte) 0), hero.getMaxAttack(false), hero.getMaxAttack(true) };
    }

    /** Keeps the hero's values as they are with the current equipment. */
    static void saveValues() {
        savedValues = values();
        // Old colours would compare against the previous baseline, so they are dropped.
        colorTable = null;
    }

    /** Colours of the hero's values now against those kept by saveValues. */
    static int[] buildColors() {
        int[] now = values();
        int[] colors = new int[now.length];
        for (int i = 0; i < now.length; i++) {
            // Without saved values every value compares equal and shows white.
            int before = savedValues == null ? now[i] : savedValues[i];
            colors[i] = now[i] > before ? 0x00ff00 : now[i] < before ? 0xff3030 : 0xffffff;
        }
        return colors;
    }

    /** Left/right inside the item grid: 3 left, 4 right. */
    final void moveCursor(byte dir) {
        // Any dir other than 3 moves right.
        cursor += dir == 3 ? -1 : 1;
    }

    /**
     * Paints the equipment panel: the body slots with what they wear (item on slot
     * when trying it on), the items that fit slot, the name of item and the
     * hero's values, coloured against those before the change when compare;
     * offhand shows the off-hand attack in place of the main one.
     */
    final void drawEquipment(Canvas2 g, byte slot, Item item, boolean compare, boolean offhand) {
        drawPanel(g, false, true, true, false);
        // Centres the 122-px grid. - binds tighter than >>, so a panelWidth of 170 gives (170 -
        // 122) >> 1 = 24.
        int gridX = originX + (Layout.panelWidth - 122 >> 1);
        for (byte s = 0; s < 7; s++) {
            int col = s % 3;
            int x = gridX + col * 15;
            // The middle column sits 7 px higher than the others.
            int y = originY + 24 + (s / 3) * 15 + (col == 1 ? -7 : 0);
            // Without this, slot 6 would land in the left column of row 2. It is placed under the
            // middle column and raised like it.
            if (s == 6) {
                x = gridX + 15;
                y = originY + 24 + 30 - 7;
            }
            g.setColor(s == slot ? 0x810000 : 0x615648);
            g.fillRect(x, y, 13, 13);
            // When comparing, the selected slot shows the item being tried and the others show
            // what they wear.
            Item worn = compare && s == slot ? item : itemFor(s);
            if (worn != null) {
                worn.drawIcon(g, x + 1, y + 1);
            }
        }
        // Without the lists, the item grid shows empty cells.
        byte[] fits = fittingItems == null ? null : fittingItems[slot];
        for (int i = 0; i < 12; i++) {
            int x = gridX + 56 + (i % 4) * 15;
            int y = originY + 17 + (i / 4) * 15;
            g.setColor(0x362e23);
            g.fillRect(x, y, 13, 13);
            // 12 items a page: page 1, cell 0 reads fits[12].
            int index = page * 12 + i;
            if (fits != null && index < fits.length) {
                Item fit = GameState.getMainBank().getSlot(fits[index]);
                if (fit != null) {
                    fit.drawIcon(g, x + 1, y + 1);
                }
            }
        }
        // Just under the three item rows: 17 + 45 + 4 = 66 px below originY.
        int y = originY + 17 + 3 * 15 + 4;
        drawItemDetails(g, originX, y, item, true, false);
        y += 20;
        int[] now = values();
        for (int i = 0; i < 7; i++) {
            // Seven rows show eight values: row 6 shows the main attack, or the off-hand attack
            // (value 7) with offhand. Labels are text frames 49 + value.
            int value = i == 6 && offhand ? 7 : i;
            // Even rows go in the left half and odd rows in the right, 14 px apart, so i = 5 is
            // the right column of the third row.
            int x = originX + 4 + (i & 1) * (Layout.panelWidth >> 1);
            int rowY = y + (i >> 1) * 14;
            g.setColor(0xdebe7b);
            TextRenderer.drawText(g, x, rowY, Strings.textTable.getFrame(49 + value), 0);
            // The colour follows the value shown, so the swapped row takes the off-hand colour.
            g.setColor(compare && colorTable != null ? colorTable[value] : 0xffffff);
            TextRenderer.drawTextAligned(g, x + (Layout.panelWidth >> 1) - 10, rowY,
                    Integer.toString(now[value]).getBytes(), 0, 8);
        }
    }
}
