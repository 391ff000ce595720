package unnamed;

/**
 * Menu screen with three tabs listing the hero's skills and items.
 */
final class MenuScreen2 extends GameScreen {

    /** offsets of each tab */
    private final byte[] offsets = {2, 4, 2};

    /**
     * Initializes the menu layout.
     * Computes the row stride from the slots of the current game mode.
     *
     * @param game current game instance
     */
    public MenuScreen2(Draw game) {
        super(game, GameScreen.pageSize, (byte) 4, GameScreen.columnCount);
        stride = 0;
        byte count = GameState.gameMode;
        for (byte i = 0; i < count; i++) {
            stride += Hero2.isSmallSlot(i) ? 4 : 2;
        }
        stride /= 4;
    }

    /**
     * Handles a pointer or key input on this screen.
     */
    final boolean handleInput(int px, int py) {
        // --- Navigation Tabs ---
        if (hitNavButton(px, py)) {
            return true;
        }

        // --- Back/Exit Handler ---
        if (Draw.isBackHit(px, py)) {
            if (needsRefresh) {
                hero.refreshItemState();
                hero.recalculateStats();
                needsRefresh = false;
            }
            navigator.nextScreen = 3;
            navigator.popScreen();
            return true;
        }

        // --- Active State: Target Selection ---
        if (editing) {
            if (px == 1 || py == 50) {
                if (tab == 1) {
                    editing = false;
                    confirming = true;
                    return true;
                }
            }
            if (hitRow(px, py, (byte) 3)) {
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
                hitCursor(px, py, (byte) 5);
            }
            return true;
        }

        // --- Main Inventory Grid Navigation ---
        if (Draw.isOkHit(px, py)) {
            byte itemIdx;
            byte skillLvl;
            if (tab == 2) {
                itemIdx = computeIndex(cursor, false);
                skillLvl = GameState.player.getSkillLevel(itemIdx);
                
                if (limitEnabled && skillLvl < minLevel) {
                    setMessage(Strings.textTable.compose(24, 25));
                } else {
                    applyValue(itemIdx, skillLvl, true, true);
                }
                return true;
            }

            if (tab == 0) {
                return activateNext(false, offsets[tab]);
            }

            // Item Map Logic: check if cursor is in Active or Unlocked range
            boolean isActiveRange = cursor < offsets[tab];
            byte logicalPos = isActiveRange ? cursor : (byte)(cursor - offsets[tab]);
            
            itemIdx = computeIndex(logicalPos, isActiveRange);
            
            if (itemIdx >= 0) {
                byte itemLvl = hero.getItemLevel(itemIdx);
                if (itemLvl < 0) {
                    return true;
                }
                
                if (cursor < offsets[tab]) {
                    if (limitEnabled && itemLvl < minLevel) {
                        setMessage(Strings.textTable.compose(24, 28, 25)); 
                    } else {
                        setMessage(Strings.textTable.compose(28, 25)); 
                    }
                } else {
                    if (limitEnabled && itemLvl < minLevel) {
                        if (itemLvl == 0) {
                            setMessage(Strings.textTable.compose(24, 25)); 
                        } else {
                            setMessage(Strings.textTable.compose(new int[]{24, 33, 34, 35, 36, 25})); 
                        }
                    } else {
                        if (itemLvl == 0) {
                            applyValue(itemIdx, itemLvl, false, true);
                        } else {
                            setMessage(Strings.textTable.compose(new int[]{33, 34, 35, 36, 25}));
                        }
                    }
                }
            }
            return true;
        }

        // --- Grid Scroll / Selection ---
        if (hitItem(px, py, GameScreen.rowCounts[tab], tab == 1)) {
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
    final void applyAction(byte activeSlot, byte amount) {
        resetSelection();

        byte idx;
        byte check;
        if (activeSlot == 6) {
            if (tab == 2) {
                idx = computeIndex(cursor, false);
                if(amount == 0){
                    commitValue(idx);
                    return;
                } else {
                    check = hero.getSkillLevel(idx);
                    applyValue(idx, check, true, true);
                    return;
                }
            }

            boolean isActiveRange = cursor < offsets[tab];
            byte logicalPos = isActiveRange ? cursor : (byte)(cursor - offsets[tab]);
            idx = computeIndex(logicalPos, isActiveRange);

            if (tab == 0) {
                applyRange(amount, idx, GameState.player.getSkillLevel(idx), offsets[tab], true);
                return;
            }

            applyScroll(amount, idx, hero.getItemLevel(idx), offsets[tab], true);
        }
    }

    /**
     * Commits the selected entry to the player.
     */
    protected final void commitValue(byte itemIdx) {
        clearPreview();
        if(tab != 1){
            GameState.player.raiseSkill(GameState.gameMode, itemIdx);
        } else {
            GameState.player.tickCooldown(itemIdx);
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

        drawRows(canvas, gridY, baseY, offsets[tab]);

        if(tab == 0){
            for (int i = 0; i < 2; i++) {
                topY = i << 1;
                if(GameState.slotTasks[i] > 0){
                    Draw.drawSprite(canvas, 1+topY, originX + 1 + i * (rpg.Layout.width >> 1), baseY + 10, 4, 0);
                }
            }
        }

        if(tab == 2){
            for (int i = 1; i < 4; i++) {
                for (int j = 0; j < GameScreen.columnCount; j++) {
                    drawCell (canvas, originX + 2 + j * (rpg.Layout.width >> 1), baseY + 10 + i * 29,cellW, (byte) 14, cellH, (byte) 3, 0xEFEAD0);
                }
            }

        }

        if(tab == 1){
           drawHeader(canvas, (byte) 5);
        }
    }

    /**
     * Checks whether the given position may be selected on the current tab.
     */
    final boolean canMove(byte newPos) {
        if (tab == 0) {
            return GameState.hasSlot(newPos, true);
        }
        return hero.isSkillUnlocked(newPos);
    }

    /**
     * Retrieves the level of an entry for the current tab.
     * @param inputItem the index
     * @return item level on the middle tab, skill level otherwise
     */
    final byte lookupValue(byte inputItem) {
        if (tab == 1) {
            return hero.getItemLevel(inputItem);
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

    protected final byte toIndex(byte rowId) {
        if(tab != 1){
            return (byte)(rowId-4);
        } else {
            return rowId;
        }
    }

    protected final void reset() {
        pageSize = GameScreen.rowCounts[tab];
        visibleRows = pageSize;
        margin = 4;
        items = (tab == 0) ? GameState.slotTasks : hero.equipSlots;
        text = (tab == 1) ? Strings.aboutText : Strings.helpText;
        showIcons = false;
    }

    /**
     * Loads the text resources of the tabs.
     */
    final void loadTiles() {
        Strings.helpText = new Bitmap(new StringBuffer().append("/t/s").append(GameState.gameMode).toString());
        Strings.aboutText = new Bitmap("/t/ps");
    }

    /**
     * Stores a new level for an item and marks the hero for refresh.
     */
    protected final void storeValue(byte itemIdx, byte onCooldown) {
        hero.setSkillLevel(itemIdx, onCooldown);
        needsRefresh = true;
    }

    protected final void flushPosition() {
        hero.setInput(cursor);
        needsRefresh = true;
    }

    protected final void drawBlock(Canvas2 canvas, byte index, int px, int py) {
        GameScreen2.drawSlot(index+4, px, py);
    }
}
