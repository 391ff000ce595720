package unnamed;

/**
 * Menu screen with three tabs listing the hero's skills and items.
 */
final class MenuScreen2 extends GameScreen {

    /** offsets of each tab */
    private final byte[] offsets = {2, 4, 2};
    private byte stride, visibleRows, margin;

    /**
     * Initializes the menu layout.
     * Computes the row stride from the slots of the current game mode.
     *
     * @param game current game instance
     */
    public MenuScreen2(Draw game) {
        super(game, GameScreen.rowSpan, (byte) 4, GameScreen.columns);
        stride = 0;
        byte count = GameState.heroClass;
        for (byte i = 0; i < count; i++) {
            stride += Hero2.isBaseClass(i) ? 4 : 2;
        }
        stride /= 4;
    }

    /**
     * Handles a pointer or key input on this screen.
     */
    final boolean handleKey(int px, int py) {
        // --- Navigation Tabs ---
        if (handleChild(px, py)) {
            return true;
        }

        // --- Back/Exit Handler ---
        if (Draw.isCancelKey(px, py)) {
            if (needsRefresh) {
                hero.updateQueueLength();
                hero.recalculateStats();
                needsRefresh = false;
            }
            parent.selectedIndex = 3;
            parent.closeChild();
            return true;
        }

        // --- Active State: Target Selection ---
        if (showCursor) {
            if (px == 1 || py == 50) {
                if (tab == 1) {
                    showCursor = false;
                    confirming = true;
                    return true;
                }
            }
            if (moveVertical(px, py, (byte) 3)) {
                return true;
            }
            return true;
        }

        // --- Active State: Action Confirmation ---
        if (confirming) {
            if (px == 1 || px == 8 || py == 50 || py == 53) {
                // back
                cursor = (byte)(GameScreen.rowCounts[tab] -2);
                confirming = false;
            } else {
                moveHorizontal(px, py, (byte) 5);
            }
            return true;
        }

        // --- Main Inventory Grid Navigation ---
        if (Draw.isConfirmKey(px, py)) {
            byte itemIdx;
            byte skillLvl;
            if (tab == 2) {
                itemIdx = computeIndex(cursor, false);
                skillLvl = GameState.player.getSkillLevel(itemIdx);
                
                if (hasItems && skillLvl < style) {
                    setGrid(Strings.textTable.getFrames(24, 25));
                } else {
                    setPager(itemIdx, skillLvl, true, true);
                }
                return true;
            }

            if (tab == 0) {
                return selectCurrent(false, offsets[tab]);
            }

            // Item Map Logic: check if cursor is in Active or Unlocked range
            boolean isActiveRange = cursor < offsets[tab];
            byte logicalPos = isActiveRange ? cursor : (byte)(cursor - offsets[tab]);
            
            itemIdx = computeIndex(logicalPos, isActiveRange);
            
            if (itemIdx >= 0) {
                byte itemLvl = hero.getSkillRank(itemIdx);
                if (itemLvl < 0) {
                    return true;
                }
                
                if (cursor < offsets[tab]) {
                    if (hasItems && itemLvl < style) {
                        setGrid(Strings.textTable.getFrames(24, 28, 25)); 
                    } else {
                        setGrid(Strings.textTable.getFrames(28, 25)); 
                    }
                } else {
                    if (hasItems && itemLvl < style) {
                        if (itemLvl == 0) {
                            setGrid(Strings.textTable.getFrames(24, 25)); 
                        } else {
                            setGrid(Strings.textTable.getFrames(new int[]{24, 33, 34, 35, 36, 25})); 
                        }
                    } else {
                        if (itemLvl == 0) {
                            setPager(itemIdx, itemLvl, false, true);
                        } else {
                            setGrid(Strings.textTable.getFrames(new int[]{33, 34, 35, 36, 25}));
                        }
                    }
                }
            }
            return true;
        }

        // --- Grid Scroll / Selection ---
        if (moveCursor(px, py, GameScreen.rowCounts[tab], tab == 1)) {
            return true;
        }
        if (hitFooter(px, py)) {
            return true;
        }
        
        return true;
    }

    /**
     * Applies the chosen action to the entry under the cursor.
     */
    final void onChoice(byte activeSlot, byte amount) {
        closeChild();

        byte idx;
        byte check;
        if (activeSlot == 6) {
            if (tab == 2) {
                idx = computeIndex(cursor, false);
                if(amount == 0){
                    pick(idx);
                    return;
                } else {
                    check = hero.getSkillLevel(idx);
                    setPager(idx, check, true, true);
                    return;
                }
            }

            boolean isActiveRange = cursor < offsets[tab];
            byte logicalPos = isActiveRange ? cursor : (byte)(cursor - offsets[tab]);
            idx = computeIndex(logicalPos, isActiveRange);

            if (tab == 0) {
                handleSelect(amount, idx, GameState.player.getSkillLevel(idx), offsets[tab], true);
                return;
            }

            handleAction(amount, idx, hero.getSkillRank(idx), offsets[tab], true);
        }
    }

    /**
     * Commits the selected entry to the player.
     */
    protected final void pick(byte itemIdx) {
        consumeItem();
        if(tab != 1){
            GameState.player.upgradeSkill(GameState.heroClass, itemIdx);
        } else {
            GameState.player.raiseSkillRank(itemIdx);
        }
    }

    /**
     * Renders the menu interface for the current tab.
     */
    protected final void paint(Canvas2 canvas) {

        int gridY;
        int topY;
        int baseY;
        gridY = originY + 13;
        baseY = gridY + 16;

        drawPanel(canvas, gridY, baseY, offsets[tab]);

        if(tab == 0){
            for (int i = 0; i < 2; i++) {
                topY = i << 1;
                if(GameState.slotContents[i] > 0){
                    Draw.drawNumber(canvas, 1+topY, originX + 1 + i * (rpg.Layout.panelWidth >> 1), baseY + 10, 4, 0);
                }
            }
        }

        if(tab == 2){
            for (int i = 1; i < 4; i++) {
                for (int j = 0; j < GameScreen.columns; j++) {
                    drawFrame (canvas, originX + 2 + j * (rpg.Layout.panelWidth >> 1), baseY + 10 + i * 29,cellWidth, (byte) 14, barWidth, (byte) 3, 0xEFEAD0);
                }
            }

        }

        if(tab == 1){
           drawPageBar(canvas, (byte) 5);
        }
    }

    /**
     * Checks whether the given position may be selected on the current tab.
     */
    final boolean isMarked(byte newPos) {
        if (tab == 0) {
            return GameState.hasSlot(newPos, true);
        }
        return hero.isSkillEquipped(newPos);
    }

    /**
     * Retrieves the level of an entry for the current tab.
     * @param inputItem the index
     * @return item level on the middle tab, skill level otherwise
     */
    final byte countOf(byte inputItem) {
        if (tab == 1) {
            return hero.getSkillRank(inputItem);
            }
        return hero.getSkillLevel(inputItem);
    }

    /**
     * Maps the logical cursor position to a physical item index.
     * @param base the cursor
     * @param flag if it is slot
     * @return index
     */
    final byte computeIndex(byte base, boolean flag) {
        if (flag && tab != 2) {
            return items[base];
        }

        // logical cursor index to physical item index
        byte idx = base;
        switch (tab) {
            case 0:
                idx += 4;
                break;
            case 1:
                int invisible = GameScreen.rowCounts[tab] - offsets[tab];
                idx = (byte) (base + (stride * invisible));
                break;
            case 2:
                idx += 10;
                break;
        }
        return idx;
    }

    protected final byte mapSlot(byte rowId) {
        if(tab != 1){
            return (byte)(rowId-4);
        } else {
            return rowId;
        }
    }

    protected final void rebuild() {
        count = GameScreen.rowCounts[tab];
        visibleRows = count;
        margin = 4;
        items = (tab == 0) ? GameState.slotContents : hero.skillSlots;
        font = (tab == 1) ? Strings.aboutText : Strings.helpText;
        needsRedraw = false;
    }

    /**
     * Loads the text resources of the tabs.
     */
    final void setup() {
        Strings.helpText = new Bitmap(new StringBuffer().append("/t/s").append(GameState.heroClass).toString());
        Strings.aboutText = new Bitmap("/t/ps");
    }

    /**
     * Stores a new level for an item and marks the hero for refresh.
     */
    protected final void activate(byte itemIdx, byte onCooldown) {
        hero.equipSkill(itemIdx, onCooldown);
        needsRefresh = true;
    }

    protected final void cancel() {
        hero.unequipSkill(cursor);
        needsRefresh = true;
    }

    protected final void drawCells(Canvas2 canvas, byte index, int px, int py) {
        GameScreen2.drawSlot(index+4, px, py);
    }
}
