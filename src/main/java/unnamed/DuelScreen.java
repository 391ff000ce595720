/*
 * Runs a two-mode item screen: a picker first chooses mode 1, which fills the empty sockets of an
 * equipment item with kind-17 items, or mode 2, which makes a recipe's result item from up to
 * three ingredient items. onChoice moves from the picker (stage 0) to the mode screen (stage 1).
 * handleKey then moves subMenuIndex among the item slot, the sockets and the action button, or,
 * while pickingItem is set, picks from sourceInventory through the inherited list. Feedback goes
 * through iconData plus alertTimer or messageTimer, which paint counts down by one per call while
 * keys are swallowed; in mode 2 the crafting itself runs in paint when messageTimer reaches zero.
 */
package unnamed;

public final class DuelScreen extends ItemListScreen {

    /** Width left beside the 90-pixel name box, minus spacing. */
    private static final int PANEL_WIDTH_BASE = rpg.Layout.panelWidth - 90 - 6 - 2;

    private byte       stage               = 0;      // 0=mode picker, 1=mode screen
    /**
     * 0 until a mode is chosen, then 1 for the socket screen or 2 for the recipe screen; it is
     * derived as picker value + 1 and also selects label frames.
     */
    private byte       modeSelection       = 0;
    private boolean    pickingItem            = false;   // true while choosing from the item list
    /**
     * Cursor on the mode screen: in mode 1, 0 is the item slot, 1 to 6 are the sockets (socket k
     * maps to gems[k-1] and chosenGems[k-1]) and 7 is the apply button; in mode 2 only 0 (recipe
     * slot) and 1 (button) occur.
     */
    private byte       subMenuIndex        = 0;
    /**
     * Inventory the list shows and reads selections from; handleKey swaps in the kind-17 bank when
     * a socket is being filled.
     */
    private Inventory  sourceInventory   = null;
    /**
     * Last item confirmed from the list; mode 2 checks it for null before crafting.
     */
    private Item selectedItem        = null;
    /**
     * Equipment item whose gems array mode 1 edits; entries of -1 are empty sockets and entries of
     * -2 or less are not drawn.
     */
    private ItemData   itemInSlot          = null;
    /**
     * Recipe chosen in mode 2; its ingredients array holds three (kind, variant) pairs with -1
     * kind for an unused row, and result holds the product's pair.
     */
    private ExtendedRecord saveItemInSlot       = null;
    /**
     * Frames left before the mode-2 craft in paint runs; keys are ignored while it is nonzero.
     */
    private byte       messageTimer        = 0;
    /**
     * Frames left for the alert in iconData; keys are ignored while it is nonzero.
     */
    private byte       alertTimer          = 0;
    /**
     * Stock per ingredient row, -1 for a row the recipe leaves empty; a 0 marks a missing
     * ingredient and turns its name red.
     */
    private int[]      saveTransNum        = new int[3];
    /**
     * Display items built from the recipe's ingredient pairs, null for unused rows.
     */
    private Item[]     ingredients         = new Item[3];
    /**
     * Pending pick per socket; written into gems only by a successful apply and cleared when a new
     * equipment item is chosen.
     */
    private Item[]     chosenGems       = new Item[6];
    /**
     * Label frame used as the panel title, frame 0 + modeSelection.
     */
    private byte[]     titleText      = null;
    private Bitmap labels;

    private boolean    tutorialMode        = false;
    /**
     * Pixels moved from the stock box to the name box in mode-2 rows; both widths use it, so the
     * row keeps its total width.
     */
    private int        extraNameWidth      = 10;

    // --- Constructor for tutorial mode ---
    public DuelScreen(Draw parent, boolean tutorial) {
        // Opens straight onto the mode-2 screen with tutorialMode set, keeping parent so a cancel
        // can ask it to close its child; the setup below mirrors the stage-0 branch of onChoice.
        super(parent);
        tutorialMode = true;

        try {
            labels = new Bitmap("/t/ne");
        } catch (Exception e) {}

        // Skip the picker and open mode 2 directly
        stage = 1;
        refresh();

        modeSelection = 2;
        subMenuIndex = 0;
        itemInSlot = null;
        saveItemInSlot = null;

        for (int i = 0; i < 6; i++) chosenGems[i] = null;
        for (int i = 0; i < 3; i++) ingredients[i] = null;

        // modeSelection is 2 here, so this picks bank B.
        sourceInventory = modeSelection == 1 ? GameState.getMainBank() : GameState.getBankB();
        titleText = labels.getFrame(0 +
                (modeSelection));
        pickingItem = false;

        refresh();
    }

    public DuelScreen(Draw parent) {
        // Normal entry: starts at stage 0 with an OptionPicker child offering label frames 1 and
        // 2; onChoice maps the picked value to modeSelection.
        super(null);
        try {
            labels = new Bitmap("/t/ne");
        } catch (Exception e) {}

        stage = 0;
        // Mode picker
        child = new OptionPicker(this,
                labels.getFrame(0),
                labels.getFrames(1, 2));
        refresh();
    }

    /**
     * Marks the whole display for redraw on top of the inherited refresh; handleKey and paint call
     * it after state changes so the next frame shows them.
     */
    public final void refresh() {
        super.refresh();
        rpg.Flags.redrawAll = true;
    }

    /**
     * Filters list entries: in mode 1 the item slot (cursor 0) takes equipment and a socket takes
     * kind 17; mode 2 takes kind 18; null, and anything in mode 0, is refused.
     */
    protected final boolean isEnabled(Item slot) {
        if (modeSelection == 1) {
            if (slot != null) {
                if (subMenuIndex == 0) {
                    return slot.isEquipment();
                } else if (slot.kind == 17) {
                    return true;
                }
            }
        } else if (modeSelection == 2 && slot != null) {
            if (slot.kind == 18) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the next mode-1 cursor position, skipping filled sockets; forward walks toward lower
     * indices and wraps from 0 to 7, backward walks toward higher ones. With no item loaded only 0
     * and 7 are reachable. Example with gems {4, -1, -1, 7, 2, -1}: backward from 0 scans gems[0]
     * then gems[1] and returns 2; forward from 7 finds gems[5] empty and returns 6.
     */
    private byte computeCursorStep(boolean forward) {
        if (forward) {
            if (subMenuIndex <= 0) {
                return 7;
            } else if (itemInSlot == null) {
                if (subMenuIndex >= 7) return 0;
                return 7;
            } else if (subMenuIndex == 1) {
                return 0;
            } else {
                // Socket k maps to gems[k-1], so starting at subMenuIndex - 2 checks the socket
                // just before the cursor; with none empty the cursor goes to the item slot.
                for (byte i = (byte) (subMenuIndex - 2); i >= 0; i--)
                    if (itemInSlot.gems[i] == -1)
                        return (byte) (i + 1);
                return 0;
            }
        } else {
            if (subMenuIndex >= 7) {
                return 0;
            } else if (itemInSlot == null) {
                if (subMenuIndex == 0)
                    return 7;
                return 0;
            } else {
                // Starting at gems[subMenuIndex] checks the socket just after the cursor; with
                // none empty the cursor lands on the apply button (7).
                for (byte i = subMenuIndex; i < 6; i++)
                    if (itemInSlot.gems[i] == -1)
                        return (byte) (i + 1);
                return 7;
            }
        }
    }

    /**
     * Called by child screens: at stage 0 with the picker's value, otherwise to dismiss the child;
     * (-1, -1) from a MenuScreen only closes it, any other result also clears ScriptRunner state.
     */
    final void onChoice(byte tag, byte value) {
        if (stage == 0) {
            // Mode chosen: set up the mode screen
            closeChild();
            stage = 1;
            refresh();

            // Picker value 0 gives mode 1 and value 1 gives mode 2.
            modeSelection = (byte) (value + 1);
            // Clears every per-mode selection so nothing from an earlier visit carries over.
            subMenuIndex = 0;
            itemInSlot = null;
            saveItemInSlot = null;

            for (int i = 0; i < 6; i++)
                chosenGems[i] = null;
            for (int i = 0; i < 3; i++)
                ingredients[i] = null;

            sourceInventory = modeSelection == 1 ? GameState.getMainBank() : GameState.getBankB();
            titleText = labels.getFrame(0 + modeSelection);
            pickingItem = false;
        } else {
            if (tag == -1 && value == -1 && child instanceof MenuScreen) {
                closeChild();
                refresh();
            } else {
                closeChild();
                ScriptRunner.clearState();
                refresh();
            }
        }
    }

    /**
     * Returns true when the key is consumed. The order matters: running timers swallow keys,
     * cancel is checked before the child so a MenuScreen child can take it first, then other keys
     * go to the child, then list picking, then cursor moves and confirm actions.
     */
    final boolean handleKey(int action, int raw) {
        refresh();
        // While a timed message shows, every key is dropped so nothing behind it changes until
        // paint clears the timer.
        if (messageTimer > 0) {
            return true;
        }

        if (alertTimer > 0) {
            return true;
        }

        // At stage 1, cancel first leaves the item list, otherwise lets a MenuScreen child consume
        // it, and failing that returns to the mode picker, also asking the parent to close its
        // child in tutorial mode.
        if (Draw.isCancelKey(action, raw)) {
            if (stage == 0) {
                // Cancel at the picker clears ScriptRunner state and consumes the key.
                ScriptRunner.clearState();
                refresh();
                return true;
            } else if (stage == 1) {
                if (pickingItem) {
                    pickingItem = false;
                    refresh();
                } else {
                    if (child != null) {
                        if (child instanceof MenuScreen) {
                            if (handleChild(action, raw)) return true;
                        }
                    }
                    if (tutorialMode) {
                        parent.closeChild();
                    }
                    stage = 0;
                    child = new OptionPicker(this,
                            labels.getFrame(0),
                            labels.getFrames(1, 2));
                    refresh();
                    selectedItem = null;

                }
                GameScreen2.needsRedraw = true;
                return true;
            }
        }

        // Other keys reach a child first; only keys it leaves unconsumed drive this screen.
        if (handleChild(action, raw)) {
            return true;
        }

        // List picking: confirm validates with isEnabled and stores the choice by mode; other keys
        // move the inherited list cursor through navigate.
        if (pickingItem) {
            if (Draw.isCancelKey(action, raw)) {
                pickingItem = false;
                return true;
            } else if (Draw.isConfirmKey(action, raw)) {
                // selectedIndex is the inherited list cursor; a refused entry leaves the list
                // open.
                selectedItem = sourceInventory.getSlot(selectedIndex);
                if (!isEnabled(selectedItem)) {
                    selectedItem = null;
                    return true;
                } else {
                    pickingItem = false;

                    if (modeSelection == 2) {
                        if (selectedItem instanceof ExtendedRecord) {
                            saveItemInSlot = (ExtendedRecord) selectedItem;

                            ingredients[0] = null;
                            ingredients[1] = null;
                            ingredients[2] = null;
                            // -1: the recipe needs no ingredient there
                            saveTransNum[0] = saveTransNum[1] = saveTransNum[2] = -1;

                            // Pairs 0-1, 2-3 and 4-5 of the recipe's ingredients fill rows 0, 1
                            // and 2, each count coming from the bank for that kind.
                            if (saveItemInSlot.ingredients[0] != -1) {
                                ingredients[0] = Item.create(saveItemInSlot.ingredients[0], saveItemInSlot.ingredients[1]);
                                saveTransNum[0] = GameState.getBank(saveItemInSlot.ingredients[0]).countItems(
                                        saveItemInSlot.ingredients[0], saveItemInSlot.ingredients[1]);
                            }
                            if (saveItemInSlot.ingredients[2] != -1) {
                                ingredients[1] = Item.create(saveItemInSlot.ingredients[2], saveItemInSlot.ingredients[3]);
                                saveTransNum[1] = GameState.getBank(saveItemInSlot.ingredients[2]).countItems(
                                        saveItemInSlot.ingredients[2], saveItemInSlot.ingredients[3]);
                            }
                            if (saveItemInSlot.ingredients[4] != -1) {
                                ingredients[2] = Item.create(saveItemInSlot.ingredients[4], saveItemInSlot.ingredients[5]);
                                saveTransNum[2] = GameState.getBank(saveItemInSlot.ingredients[4]).countItems(
                                        saveItemInSlot.ingredients[4], saveItemInSlot.ingredients[5]);
                            }
                        } else {
                            // A kind-18 entry that is not an ExtendedRecord cannot be used and
                            // raises alert frame 8.
                            selectedItem = null;
                            alertTimer = 15;
                            iconData = labels.getFrame(8);
                        }
                    } else if (modeSelection == 1) {
                        if (selectedItem instanceof ItemData) {
                            // A new equipment item drops every socket pick made for the previous
                            // one.
                            itemInSlot = (ItemData) selectedItem;
                            for (int i = 0; i < 6; i++)
                                chosenGems[i] = null;
                        } else if (selectedItem.kind == 17) {
                            // Places the pick at index subMenuIndex - 1, then counts picks of the
                            // same variant over all sockets; if the bank holds fewer, the pick is
                            // undone with frame 11. Example: stock 1 and one socket already
                            // holding variant 3; picking variant 3 again gives chosen 2 > 1.
                            int chosen = 0;
                            int stock = GameState.getBank((byte) 17)
                                    .countItems((byte) 17, selectedItem.variant);
                            chosenGems[subMenuIndex - 1] = selectedItem;
                            for (int i = 0; i < 6; i++) {
                                if (chosenGems[i] != null)
                                    if (chosenGems[i].kind == 17)
                                        if (chosenGems[i].variant == selectedItem.variant)
                                            chosen++;
                            }
                            if (stock < chosen) {
                                chosenGems[subMenuIndex - 1] = null;
                                alertTimer = 15;
                                iconData = labels.getFrame(11);
                            }
                        } else {
                            // Anything else isEnabled let through in mode 1 raises frame 9.
                            alertTimer = 15;
                            iconData = labels.getFrame(9);
                        }
                    }
                    return true;
                }
            } else {
                navigate(action, raw);
            }
        } else {
            // Key code 50 or action 1 steps forward, 56 or action 6 steps backward; mode 2 has
            // only two positions, so both directions toggle 0 and 1.
            if (modeSelection == 1) {
                if (raw == 50 || action == 1) {
                    subMenuIndex = computeCursorStep(true);
                } else if (raw == 56 || action == 6) {
                    subMenuIndex = computeCursorStep(false);
                }
            } else {
                if (raw == 50 || action == 1) {
                    subMenuIndex = (byte) (++subMenuIndex % 2);
                } else if (raw == 56 || action == 6) {
                    subMenuIndex = (byte) ((subMenuIndex + 1) % 2);
                }
            }

            if (Draw.isConfirmKey(action, raw)) {
                // Cursor 0 opens the list on the main bank (mode 1) or bank B (mode 2).
                if (subMenuIndex == 0) {
                    pickingItem = true;
                    sourceInventory = modeSelection == 1 ? GameState.getMainBank() : GameState.getBankB();
                } else {
                    if (modeSelection == 2) {
                        // Crafting needs a recipe chosen first; otherwise the shared select-item
                        // text is shown.
                        if (selectedItem == null) {
                            alertTimer = 15;
                            iconData = rpg.Layout.selectItemText;
                            return true;
                        }

                        // Tutorial mode only reports on its parent MenuScreen whether the result
                        // would fit (frame 3) or not (frame 6); no items move.
                        if (tutorialMode) {
                            Item illusion = Item.create(saveItemInSlot.result[0], saveItemInSlot.result[1]);
                            if (!GameState.getBank(illusion.kind).canAdd(illusion.kind, illusion.variant, 1)) {
                                ((MenuScreen) parent).showMessage(titleLabel.getFrame(6), 0, illusion);
                                return true;
                            }
                            ((MenuScreen) parent).showMessage(titleLabel.getFrame(3), 1, illusion);
                            return true;
                        }

                        // Rows holding -1 pass as present, so only a 0 count blocks; with
                        // everything present the craft is deferred to paint through messageTimer,
                        // showing labels frame 5 + (mode - 1), here frame 6.
                        if (saveTransNum[0] != 0 && saveTransNum[1] != 0 && saveTransNum[2] != 0) {
                            messageTimer = 15;
                            iconData = labels.getFrame(5 + (modeSelection - 1));
                            return true;
                        } else {
                            // Without BorderedPanel.active a missing ingredient is only reported
                            // with frame 7.
                            if (!BorderedPanel.active) {
                                alertTimer = 15;
                                iconData = labels.getFrame(7);
                                return true;
                            }
                            // an ingredient is missing: the store offers the recipe's item
                            child = MenuScreen.offer(this, (byte) 8);
                            ((MenuScreen) child).showMessage(titleLabel.getFrame(3), 1, Item.create(saveItemInSlot.result[0], saveItemInSlot.result[1]));
                            return true;
                        }
                    } else if (modeSelection == 1) {
                        // Cursor 1 to 6 opens the list on the kind-17 bank to fill that socket.
                        if (subMenuIndex > 0 && subMenuIndex < 7) {
                            pickingItem = true;
                            sourceInventory = GameState.getBank((byte) 17);
                            return true;
                        } else if (subMenuIndex == 7) {
                            // Returning false leaves the key unconsumed when there is nothing to
                            // apply.
                            if (itemInSlot == null) {
                                return false;
                            } else if (itemInSlot.gems == null) {
                                return false;
                            } else {
                                // Apply needs at least one empty socket, at least one pick, no
                                // variant picked twice, no pick matching a variant already set,
                                // and stock for each pick.
                                int emptySockets = 0;
                                for (int i = 0; i < 6; i++) {
                                    if (itemInSlot.gems[i] == -1) {
                                        emptySockets++;
                                    }
                                }
                                if (emptySockets == 0) {
                                    alertTimer = 15;
                                    iconData = labels.getFrame(10);
                                    return true;
                                } else {
                                    // Tallies indexed by variant, so variants must lie in 0 to 15;
                                    // usedGems counts set sockets, newGems counts picks on empty
                                    // sockets only. Example: gems {3, -1, ...} with variant 3
                                    // picked for socket 2 gives used[3] = 1 and new[3] = 1, a
                                    // conflict shown with frame 14.
                                    byte[] usedGems = new byte[16];
                                    byte[] newGems = new byte[16];
                                    boolean conflict = false;
                                    boolean anyNew = false;
                                    for (int i = 0; i < 16; i++) {
                                        usedGems[i] = 0;
                                        newGems[i] = 0;
                                    }
                                    for (int i = 0; i < 6; i++) {
                                        if (itemInSlot.gems[i] >= 0) {
                                            usedGems[itemInSlot.gems[i]]++;
                                        } else if (chosenGems[i] != null) {
                                            newGems[chosenGems[i].variant]++;
                                            anyNew = true;
                                        }
                                    }
                                    for (int i = 0; i < 16; i++)
                                        if (newGems[i] > 1) {
                                            conflict = true;
                                        }
                                    for (int i = 0; i < 16; i++) {
                                        if (newGems[i] > 0 && usedGems[i] > 0) {
                                            conflict = true;
                                        }
                                    }
                                    if (!anyNew) {
                                        return false;
                                    } else if (conflict) {
                                        alertTimer = 15;
                                        iconData = labels.getFrame(14);
                                        return true;
                                    } else {
                                        // Each pick needs a stock of at least 1; repeated variants
                                        // were already refused, so one unit per pick suffices.
                                        boolean allInStock = true;
                                        for (int i = 0; i < 6; i++) {
                                            if (chosenGems[i] != null) {
                                                if (GameState.getBank(chosenGems[i].kind).countItems(
                                                        chosenGems[i].kind, chosenGems[i].variant) <= 0) {
                                                    allInStock = false;
                                                }
                                            }
                                        }
                                        if (allInStock) {
                                            // Writes each pick into gems, removes one unit from
                                            // its bank, clears every pick, then has the player
                                            // recompute stats.
                                            for (int i = 0; i < 6; i++) {
                                                if (chosenGems[i] != null) {
                                                    itemInSlot.gems[i] = chosenGems[i].variant;
                                                    GameState.getBank(chosenGems[i].kind).removeItem(
                                                            chosenGems[i].kind, chosenGems[i].variant, 1);
                                                }
                                                chosenGems[i] = null;
                                            }
                                            GameState.player.recalculateStats();
                                            alertTimer = 15;
                                            iconData = titleLabel.getFrame(3);
                                            return true;
                                        }
                                    }
                                }
                            }
                        } else {
                            return true;
                        }
                    } else {
                        return true;
                    }
                    // Reached only when a picked item has run out of stock, reported with frame 7.
                    alertTimer = 15;
                    iconData = labels.getFrame(7);
                }
            }
        }
        return true;
    }

    /**
     * Draws the world view and soft keys, then, at stage 1, either the item list with the
     * highlighted entry's details and the player's money, or the mode screen; it also runs the
     * timed overlays, so each call lowers alertTimer and messageTimer by one.
     */
    protected final void paint(Canvas2 g) {
        int panelX = originX, panelY = originY;
        GameState.worldView.drawView();

        Draw.drawSoftKeys(g, 3);

        // At stage 0 only the background is drawn here.
        if (stage == 0) {
            return;
        }

        if (modeSelection != 0) {
            drawPanel(g, false, true, titleText, false);

            if (pickingItem) {
                drawBagTabs(g, (byte) 0, false, 1, true);

                int y = panelY + 80;

                Draw.drawDivider(g, panelX, y, 15);

                paintItems(g, sourceInventory);

                int footerY = panelY + 174 - 11;
                drawListCursor(g);
                Item slot = sourceInventory.getSlot(selectedIndex);
                drawItemInfo(g, panelX, y + 2, slot);
                g.setClip(panelX, panelY, rpg.Layout.panelWidth, 174);
                g.setColor(0x362E23);
                drawCounter(g, panelX + 111, footerY + 2, GameState.money);
            } else {
                Item currentItem = (modeSelection == 1) ? itemInSlot : saveItemInSlot;

                if (pickingItem)
                    currentItem = selectedItem;

                // Centres a 14x14 icon box: subtraction binds tighter than shift, so x = panelX +
                // (panelWidth - 14) / 2.
                Draw.fillFrame(g, panelX +
                        (rpg.Layout.panelWidth - 14 >> 1), panelY + 15, 14, 14, 0);

                if (currentItem != null) {
                    (currentItem).drawIcon(g, panelX +
                            (rpg.Layout.panelWidth - 14 >> 1), panelY + 15);
                }

                if (subMenuIndex == 0) {
                    drawSelectionBox(g, panelX +
                            (rpg.Layout.panelWidth - 14 >> 1), panelY + 15);
                }

                int dividerY = panelY + 31;
                Draw.drawDivider(g, panelX, dividerY, 15);

                drawItemSlotSelected(g, panelX, dividerY + 2, currentItem, (modeSelection != 1));

                if (modeSelection == 1) {
                    // Six socket boxes in two columns of half the panel width, rows 16 px apart
                    // from panelY + 108; socket index 3, for example, sits in column 1 at panelY +
                    // 124. A pick overrides the stored value, and values of -2 or less, including
                    // the -3 used when no item is loaded, are skipped.
                    for (int i = 0; i < 6; i++) {
                        byte gem = -3;
                        if (itemInSlot != null)
                            gem = itemInSlot.gems[i];
                        if (chosenGems[i] != null)
                            gem = ((SaveRecord) chosenGems[i]).variant;

                        int boxX = panelX + i % 2 * (rpg.Layout.panelWidth >> 1);
                        int boxY = panelY + 31 + 2 + 75 + (i / 2 << 4);
                        boolean select = (subMenuIndex == (byte) (i + 1));
                        if (gem <= -2) {
                            continue;
                        }
                        // The box under the cursor gets the highlight fill and a red outline; the
                        // others use the plain colours.
                        Draw.fillFrame(g, boxX + 1, boxY, (rpg.Layout.panelWidth >> 1) - 2, 15, select == true ? 0x006666 : 0x6B3B00);
                        g.setColor(select == true ? 0xFF0000 : 0x362E23);
                        g.drawLine(boxX + 2, boxY, boxX + (rpg.Layout.panelWidth >> 1) - 3, boxY);
                        g.drawLine(boxX + 2, boxY + 14, boxX + (rpg.Layout.panelWidth >> 1) - 3, boxY + 14);
                        g.drawLine(boxX + 1, boxY + 1, boxX + 1, boxY + 14);
                        g.drawLine(boxX + (rpg.Layout.panelWidth >> 1) - 2, boxY + 1, boxX +
                                (rpg.Layout.panelWidth >> 1) - 2, boxY + 14);

                        byte[] gemText = ItemPanel.getGemText(gem);

                        Draw.fillFrame(g, boxX + 4, boxY + 4, 5, 5, 0x362E23);
                        g.setColor(0x000000);
                        g.fillRect(boxX + 4 + 1, boxY + 4 + 1, 3, 3);
                        g.setColor(0xEFEAD0);
                        TextRenderer.drawTextAligned(g, boxX + (rpg.Layout.panelWidth >> 2) +
                                5, boxY + 1, gemText, 0, 1);
                    }

                    // Apply button at the bottom, highlighted when the cursor is 7.
                    drawButton(g, panelX + 3, panelY + 174 - 16, rpg.Layout.panelWidth -
                            6, labels.getFrame(3), (subMenuIndex == 7));
                } else {
                    // Three ingredient rows 15 px apart from panelY + 63: a name box 90 +
                    // extraNameWidth wide and a stock box filling the rest; extraNameWidth cancels
                    // out of the number's x, which lands at panelX + 95 + PANEL_WIDTH_BASE - 3.
                    for (int i = 0; i < 3; i++) {
                        Item ingredient = ingredients[i];
                        int stock = saveTransNum[i];
                        int y = panelY + 31 + 5 + 27 + i * 15;

                        Draw.fillFrame(g, panelX + 3, y, 90 +
                                extraNameWidth, 14, 0x362E23);
                        g.setColor((stock == 0) ? 0xFF0000 : 0xEFEAD0);
                        if (ingredient != null) {
                            TextRenderer.drawText(g, panelX + 3 + 2, y + 1, ingredient.name, 0);
                        }

                        Draw.fillFrame(g, panelX + 3 + 90 +
                                2 + extraNameWidth, y, PANEL_WIDTH_BASE - extraNameWidth, 14, 0x362E23);
                        g.setColor(0xEFEAD0);
                        Draw.drawNumber(g, stock, panelX + 3 + 90 + 2 +
                                extraNameWidth + PANEL_WIDTH_BASE - 3 - extraNameWidth, y + 3, 8, 0);
                    }
                    drawButton(g, panelX + 3, panelY + 174 - 16, rpg.Layout.panelWidth - 6, labels.getFrame(4), (subMenuIndex == 1));

                    // The hint is drawn eight times at one-pixel offsets in the dark colour, then
                    // once in red on top, which outlines the text.
                    if (tutorialMode) {
                        int x = rpg.Flags.centerX;
                        int y = panelY + 174 - 46;

                        g.setColor(0x362E23);
                        TextRenderer.drawTextAligned(g, x - 1, y - 1, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(g, x - 1, y, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(g, x - 1, y + 1, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(g, x + 1, y - 1, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(g, x + 1, y, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(g, x + 1, y + 1, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(g, x, y - 1, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(g, x, y + 1, rpg.Layout.hintText, 0, 1);

                        g.setColor(0xFF0000);
                        TextRenderer.drawTextAligned(g, x, y, rpg.Layout.hintText, 0, 1);
                    }
                }
            }
            // The overlay shows iconData while a timer runs; alertTimer ending clears both timers
            // and the icon.
            if (messageTimer > 0 || alertTimer > 0) {
                drawPanel(g, panelX, panelY, iconData, 1);

                if (alertTimer > 0) {
                    --alertTimer;
                    if (alertTimer == 0) {
                        messageTimer = 0;
                        alertTimer = 0;
                        iconData = null;
                    }
                }

                // When messageTimer runs out the deferred craft runs: it rechecks room for the
                // result and availability of each used ingredient, adds the result, then removes
                // one of each ingredient and lowers the shown counts; the outcome frame then stays
                // for 15 more frames through alertTimer.
                if (messageTimer > 0) {
                    --messageTimer;
                    if (messageTimer == 0) {
                        Item result = Item.create((saveItemInSlot.result[0]), (saveItemInSlot.result[1]));
                        if (!GameState.getBank(result.kind).canAdd(result.kind, result.variant, 1)) {
                            iconData = titleLabel.getFrame(6);
                        } else {
                            boolean lacksFirst = saveItemInSlot.ingredients[0] != -1 && GameState.getBank((saveItemInSlot.ingredients[0]))
                                    .countAvailable((saveItemInSlot.ingredients[0]), (saveItemInSlot.ingredients[1]), true) == 0;
                            boolean lacksSecond = saveItemInSlot.ingredients[2] != -1 && GameState.getBank((saveItemInSlot.ingredients[2]))
                                    .countAvailable((saveItemInSlot.ingredients[2]), (saveItemInSlot.ingredients[3]), true) == 0;
                            boolean lacksThird = saveItemInSlot.ingredients[4] != -1 && GameState.getBank((saveItemInSlot.ingredients[4]))
                                    .countAvailable((saveItemInSlot.ingredients[4]), (saveItemInSlot.ingredients[5]), true) == 0;

                            if ((lacksFirst || lacksSecond || lacksThird)) {
                                iconData = labels.getFrame(7);
                            } else if (GameState.getBank(result.kind).addItem(result, 1) == 0) {
                                iconData = titleLabel.getFrame(6);
                            } else {
                                GameState.getBank((saveItemInSlot.ingredients[0])).removeItem((saveItemInSlot.ingredients[0]), (saveItemInSlot.ingredients[1]), 1);
                                GameState.getBank((saveItemInSlot.ingredients[2])).removeItem((saveItemInSlot.ingredients[2]), (saveItemInSlot.ingredients[3]), 1);
                                GameState.getBank((saveItemInSlot.ingredients[4])).removeItem((saveItemInSlot.ingredients[4]), (saveItemInSlot.ingredients[5]), 1);
                                --saveTransNum[0];
                                --saveTransNum[1];
                                --saveTransNum[2];
                                iconData = titleLabel.getFrame(3);
                            }
                        }
                        messageTimer = 0;
                        alertTimer = 15;
                    }
                }

                // Requests another frame so the countdown keeps going without key input.
                refresh();
            }
        }
    }
}
