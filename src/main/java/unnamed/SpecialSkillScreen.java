package unnamed;

import rpg.Assets;

/**
 * The special skills (menu row 5, once the store's "Special Skills" is bought): the trainer's ten summons
 * (ActionScheduler), raised with the skill points. Tab 0 raises a summon and puts it on key 7 or 9, tab 1 raises its
 * bonus and sets it on one of the trainer's two slots, where it counts. Six entries a page, two pages.
 */
final class SpecialSkillScreen extends GameScreen {

    /** entries on a page, under the row of the two slots */
    private static final byte PAGE = 6;
    private ActionScheduler trainer;

    public SpecialSkillScreen(Draw game) {
        super(game, GameScreen.cellCount, (byte) 4, GameScreen.columns);
        // The trainer is fetched once, when the screen opens.
        trainer = hero.getTrainer();
        // five levels an entry
        maxLevel = 5;
    }

    final boolean handleKey(int action, int raw) {
        if (handleChild(action, raw)) {
            return true;
        }

        if (Draw.isCancelKey(action, raw)) {
            // Stats are recalculated only once, on leaving, and only after a bonus slot changed.
            if (statsChanged) {
                hero.recalculateStats();
                statsChanged = false;
            }
            // The menu comes back on the row that opened this screen.
            parent.selectedIndex = Strings.ROW_SPECIAL;
            parent.closeChild();
            return true;
        }

        // on the tab title
        if (onTitle) {
            moveTab(action, raw, (byte) 2);
            return true;
        }

        // on the page bar
        if (onPageBar) {
            // Action 1 or 8, or the keys '2' and '5', put the cursor back into the grid two cells
            // short of the tab's row count. Other keys turn the page.
            if (action == 1 || action == 8 || raw == 50 || raw == 53) {
                cursor = (byte) (GameScreen.rowCounts[tab] - 2);
                onPageBar = false;
            } else {
                movePage(action, raw, (byte) 2);
            }
            return true;
        }

        if (Draw.isConfirmKey(action, raw)) {
            if (tab == 0) {
                return selectCurrent(true, (byte) 2);
            }
            // Cursor 0 and 1 are the two slot cells above the page. Page entries start at cursor
            // 2, hence cursor - 2.
            boolean upper = cursor < 2;
            byte idx = computeIndex(upper ? cursor : (byte) (cursor - 2), upper);
            byte level;
            // FIRE is ignored on an empty slot, on a cell past the tenth entry, or on a negative
            // bonus level.
            if (idx < 0 || (level = trainer.getBonusLevel(idx)) < 0) {
                return true;
            }
            if (upper) {
                // On a slot cell, Raise is offered only with points in hand and a level under 5.
                showOptions(hasPoints && level < maxLevel ? Strings.textTable.getFrames(24, 28, 25) : Strings.textTable.getFrames(28, 25));
            } else if (hasPoints && level < maxLevel) {
                showOptions(level == 0 ? Strings.textTable.getFrames(24, 25) : Strings.textTable.getFrames(24, 33, 34, 25));
            } else if (level == 0) {
                // At level 0 with nothing to raise there are no options, only the entry's info.
                showInfo(idx, level, false, false);
            } else {
                showOptions(Strings.textTable.getFrames(33, 34, 25));
            }
            return true;
        }

        if (moveCursor(action, raw, GameScreen.rowCounts[tab], true)) {
            return true;
        }
        switchColumn(action, raw);
        return true;
    }

    /**
     * Applies the chosen option to the entry under the cursor.
     */
    final void onChoice(byte tag, byte option) {
        closeChild();
        if (tag == 6) {
            boolean upper = cursor < 2;
            byte idx = computeIndex(upper ? cursor : (byte) (cursor - 2), upper);
            if (tab == 0) {
                // The entry is worked out again from the cursor, so the cursor must not move while
                // the option list is open.
                handleSelect(option, idx, trainer.getSkillLevel(idx), (byte) 2, false);
            } else {
                handleAction(option, idx, trainer.getBonusLevel(idx), (byte) 2, false);
            }
        }
    }

    /**
     * Spends a point on the entry: the summon's level on tab 0, its bonus on tab 1.
     */
    protected final void raise(byte idx) {
        spendPoint();
        if (tab == 0) {
            trainer.raiseSkillLevel(idx);
        } else {
            trainer.raiseBonusLevel(idx);
        }
    }

    protected final void paint(Canvas2 canvas) {
        int gridY = originY + 13;
        int baseY = gridY + 16;
        drawSkills(canvas, gridY, baseY, (byte) 2);
        if (tab == 0) {
            // the keys of the two slots
            for (int i = 0; i < 2; i++) {
                // A slot's key digit is drawn only while the slot is filled (a negative content
                // means empty).
                if (GameState.slotContents[i + 2] >= 0) {
                    // 7 + (i << 1) gives 7 for slot 2 and 9 for slot 3. The second digit is drawn
                    // half a panel to the right.
                    Draw.drawNumber(canvas, 7 + (i << 1), originX + 1 + i * (rpg.Layout.panelWidth >> 1), baseY + 10, 4, 0);
                }
            }
        }
        drawPageBar(canvas, (byte) 2);
    }

    final boolean isMarked(byte idx) {
        if (tab == 0) {
            return GameState.hasSlot(idx, false);
        }
        return trainer.isActive(idx);
    }

    final byte levelOf(byte idx) {
        if (tab == 0) {
            return trainer.getSkillLevel(idx);
        }
        return trainer.getBonusLevel(idx);
    }

    /**
     * The entry in a cell: the one on a slot (upper row), or the page's entry (-1 past the tenth).
     */
    final byte computeIndex(byte base, boolean upper) {
        if (upper) {
            // On tab 0 the upper cells show GameState.slotContents[2] and [3], the keys 7 and 9.
            // On tab 1 they show the trainer's slots 0 and 1.
            return slots[tab == 0 ? base + 2 : base];
        }
        // Page 1 starts at entry 6: base 3 gives 9, and base 4 gives 10, which becomes -1. So page
        // 1 holds only four entries.
        byte idx = (byte) (base + page * PAGE);
        return idx < 10 ? idx : -1;
    }

    protected final void rebuild() {
        count = GameScreen.rowCounts[tab];
        // The screen keeps the arrays themselves, so slot changes show at once without a rebuild.
        slots = (tab == 0) ? GameState.slotContents : trainer.slots;
        texts = (tab == 1) ? Strings.passiveTexts : Strings.skillTexts;
        needsRebuild = false;
    }

    /**
     * Loads the names and texts of the summons and of their bonuses.
     */
    final void setup() {
        Strings.skillTexts = new Bitmap("/t/ss");
        Strings.passiveTexts = new Bitmap("/t/sp");
    }

    /** Sets the bonus on the trainer's slot. */
    protected final void activate(byte option, byte idx) {
        trainer.assignSlot(option, idx);
        // Marks the stats for the recalculation done on leaving.
        statsChanged = true;
    }

    protected final void unassign() {
        // The cursor is the slot index here, so only the two upper cells (0 and 1) can be
        // unassigned.
        trainer.releaseSlot(cursor);
        statsChanged = true;
    }

    protected final void drawIcon(Canvas2 canvas, byte index, int px, int py) {
        canvas.drawImage(Assets.slotIcons[index], px, py, 20);
    }
}
