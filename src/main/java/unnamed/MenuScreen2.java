package unnamed;

/**
 * Menu screen with three tabs listing the hero's skills and items.
 */
final class MenuScreen2 extends GameScreen {

    /** cells of the upper (slot) area of each tab */
    private final byte[] upperCounts = {2, 4, 2};
    private byte stride, visibleRows, margin;

    /**
     * Initializes the menu layout.
     * Computes the row stride from the slots of the current game mode.
     *
     * @param parent the in-game menu
     */
    public MenuScreen2(Draw parent) {
        super(parent, GameScreen.cellCount, (byte) 4, GameScreen.columns);
        stride = 0;
        byte count = GameState.heroClass;
        for (byte i = 0; i < count; i++) {
            // Base classes add 4 and the others add 2, and the sum is divided by 4 with
            // truncation: one base and two other classes give 8 / 4 = 2, while one base and one
            // other give 6 / 4 = 1.
            stride += Hero2.isBaseClass(i) ? 4 : 2;
        }
        stride /= 4;
    }

    /**
     * Handles a key on this screen.
     */
    final boolean handleKey(int action, int raw) {
        // --- Navigation Tabs ---
        if (handleChild(action, raw)) {
            return true;
        }

        // --- Back/Exit Handler ---
        if (Draw.isCancelKey(action, raw)) {
            // Stats are recomputed once on leave, not after every change on this screen.
            if (statsChanged) {
                hero.updateQueueLength();
                hero.recalculateStats();
                statsChanged = false;
            }
            // Returns the parent menu's cursor to the skills row before this screen closes.
            parent.selectedIndex = Strings.ROW_SKILLS;
            parent.closeChild();
            return true;
        }

        // --- on the tab title ---
        if (onTitle) {
            // Only tab 1 has a page bar, so on other tabs this key falls through to tab movement.
            if (action == 1 || raw == 50) {
                if (tab == 1) {
                    onTitle = false;
                    onPageBar = true;
                    return true;
                }
            }
            if (moveTab(action, raw, (byte) 3)) {
                return true;
            }
            // Every key is consumed while the title has focus.
            return true;
        }

        // --- on the page bar ---
        if (onPageBar) {
            if (action == 1 || action == 8 || raw == 50 || raw == 53) {
                // back
                cursor = (byte)(GameScreen.rowCounts[tab] -2);
                onPageBar = false;
            } else {
                movePage(action, raw, (byte) 5);
            }
            return true;
        }

        // --- Main Inventory Grid Navigation ---
        if (Draw.isConfirmKey(action, raw)) {
            byte skill;
            byte level;
            if (tab == 2) {
                skill = computeIndex(cursor, false);
                level = GameState.player.getSkillLevel(skill);
                
                // The raise option (24) is offered only while points remain and the level is below
                // maxLevel.
                if (hasPoints && level < maxLevel) {
                    showOptions(Strings.textTable.getFrames(24, 25));
                } else {
                    showInfo(skill, level, true, true);
                }
                return true;
            }

            if (tab == 0) {
                return selectCurrent(false, upperCounts[tab]);
            }

            // Item Map Logic: check if cursor is in Active or Unlocked range
            boolean isActiveRange = cursor < upperCounts[tab];
            // Cells past the upper area are counted from 0 again, so they map to item indices and
            // not slots.
            byte logicalPos = isActiveRange ? cursor : (byte)(cursor - upperCounts[tab]);
            
            skill = computeIndex(logicalPos, isActiveRange);
            
            if (skill >= 0) {
                byte rank = hero.getSkillRank(skill);
                // A negative rank makes confirm do nothing.
                if (rank < 0) {
                    return true;
                }
                
                if (cursor < upperCounts[tab]) {
                    if (hasPoints && rank < maxLevel) {
                        showOptions(Strings.textTable.getFrames(24, 28, 25)); 
                    } else {
                        showOptions(Strings.textTable.getFrames(28, 25)); 
                    }
                } else {
                    if (hasPoints && rank < maxLevel) {
                        if (rank == 0) {
                            showOptions(Strings.textTable.getFrames(24, 25)); 
                        } else {
                            showOptions(Strings.textTable.getFrames(new int[]{24, 33, 34, 35, 36, 25})); 
                        }
                    } else {
                        if (rank == 0) {
                            // With nothing to offer, rank 0 opens the info view directly instead
                            // of a menu.
                            showInfo(skill, rank, false, true);
                        } else {
                            showOptions(Strings.textTable.getFrames(new int[]{33, 34, 35, 36, 25}));
                        }
                    }
                }
            }
            return true;
        }

        // --- Grid Scroll / Selection ---
        if (moveCursor(action, raw, GameScreen.rowCounts[tab], tab == 1)) {
            return true;
        }
        if (switchColumn(action, raw)) {
            return true;
        }
        
        return true;
    }

    /**
     * Applies the chosen action to the entry under the cursor.
     */
    final void onChoice(byte tag, byte option) {
        closeChild();

        byte idx;
        byte level;
        if (tag == 6) {
            if (tab == 2) {
                idx = computeIndex(cursor, false);
                // Option numbers follow the lists in handleKey: on tab 2 option 0 is entry 24, the
                // raise.
                if(option == 0){
                    raise(idx);
                    return;
                } else {
                    level = hero.getSkillLevel(idx);
                    showInfo(idx, level, true, true);
                    return;
                }
            }

            boolean isActiveRange = cursor < upperCounts[tab];
            byte logicalPos = isActiveRange ? cursor : (byte)(cursor - upperCounts[tab]);
            idx = computeIndex(logicalPos, isActiveRange);

            if (tab == 0) {
                handleSelect(option, idx, GameState.player.getSkillLevel(idx), upperCounts[tab], true);
                return;
            }

            handleAction(option, idx, hero.getSkillRank(idx), upperCounts[tab], true);
        }
    }

    /**
     * Commits the selected entry to the player.
     */
    protected final void raise(byte skill) {
        // The point is spent before the upgrade, whichever tab is open.
        spendPoint();
        if(tab != 1){
            GameState.player.upgradeSkill(GameState.heroClass, skill);
        } else {
            GameState.player.raiseSkillRank(skill);
        }
    }

    /**
     * Renders the menu interface for the current tab.
     */
    protected final void paint(Canvas2 canvas) {

        int gridY;
        int keyOffset;
        int baseY;
        gridY = originY + 13;
        baseY = gridY + 16;

        drawSkills(canvas, gridY, baseY, upperCounts[tab]);

        if(tab == 0){
            for (int i = 0; i < 2; i++) {
                // Slot labels are 1 and 3, and each is drawn only when that slot holds something.
                keyOffset = i << 1;
                if(GameState.slotContents[i] > 0){
                    Draw.drawNumber(canvas, 1+keyOffset, originX + 1 + i * (rpg.Layout.panelWidth >> 1), baseY + 10, 4, 0);
                }
            }
        }

        if(tab == 2){
            // Rows 1 to 3 are 29 pixels apart, and each column is half a panel wide.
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
    final boolean isMarked(byte slot) {
        if (tab == 0) {
            return GameState.hasSlot(slot, true);
        }
        return hero.isSkillEquipped(slot);
    }

    /**
     * Retrieves the level of an entry for the current tab.
     * @param skill the index
     * @return item level on the middle tab, skill level otherwise
     */
    final byte levelOf(byte skill) {
        if (tab == 1) {
            return hero.getSkillRank(skill);
            }
        return hero.getSkillLevel(skill);
    }

    /**
     * Maps the logical cursor position to a physical item index.
     * @param base the cursor
     * @param upper if it is slot
     * @return index
     */
    final byte computeIndex(byte base, boolean upper) {
        // On tabs 0 and 1 the upper area reads the slot array; tab 2 always uses the offset
        // mapping.
        if (upper && tab != 2) {
            return slots[base];
        }

        // logical cursor index to physical item index
        byte idx = base;
        switch (tab) {
            case 0:
                idx += 4;
                break;
            case 1:
                // Tab 1 skips stride entries for each lower cell. If, for example, rowCounts[1]
                // were 6 and stride 2, then index = base + 2 * 4.
                int invisible = GameScreen.rowCounts[tab] - upperCounts[tab];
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
            // Subtracts 4 on every tab except tab 1, which keeps the row id as is.
            return (byte)(rowId-4);
        } else {
            return rowId;
        }
    }

    protected final void rebuild() {
        count = GameScreen.rowCounts[tab];
        visibleRows = count;
        margin = 4;
        // Tab 0 reads slots from GameState, and the other tabs read the hero's skill slots.
        slots = (tab == 0) ? GameState.slotContents : hero.skillSlots;
        texts = (tab == 1) ? Strings.passiveTexts : Strings.skillTexts;
        needsRebuild = false;
    }

    /**
     * Loads the text resources of the tabs.
     */
    final void setup() {
        // The skill text file depends on heroClass, so heroClass has to be set before this runs.
        Strings.skillTexts = new Bitmap(new StringBuffer().append("/t/s").append(GameState.heroClass).toString());
        Strings.passiveTexts = new Bitmap("/t/ps");
    }

    /**
     * Stores a new level for an item and marks the hero for refresh.
     */
    protected final void activate(byte option, byte skill) {
        hero.equipSkill(option, skill);
        // Makes the cancel key recompute the hero's stats when the screen is left.
        statsChanged = true;
    }

    protected final void unassign() {
        hero.unequipSkill(cursor);
        statsChanged = true;
    }

    protected final void drawIcon(Canvas2 canvas, byte index, int x, int y) {
        GameScreen2.drawSlot(index+4, x, y);
    }
}
