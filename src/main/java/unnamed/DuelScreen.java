package unnamed;

public final class DuelScreen extends ItemListScreen {

    /** Width left beside the 90-pixel name box, minus spacing. */
    private static final int PANEL_WIDTH_BASE = rpg.Layout.panelWidth - 90 - 6 - 2;

    private byte       stage               = 0;      // 0=mode picker, 1=mode screen
    private byte       modeSelection       = 0;
    private boolean    isInDeck            = false;   // true while choosing from the item list
    private byte       subMenuIndex        = 0;
    private Inventory  selectionSrcArray   = null;
    private Item selectedItem        = null;
    private ItemData   itemInSlot          = null;
    private ExtendedRecord saveItemInSlot       = null;
    private byte       messageTimer        = 0;
    private byte       alertTimer          = 0;
    private int[]      saveTransNum        = new int[3];
    private Item[]     saveItemTmp         = new Item[3];
    private Item[]     tempItemArray       = new Item[6];
    private byte[]     logoImageArray      = null;
    private Bitmap labels;

    private boolean    tutorialMode        = false;
    private int        messageYOffset      = 10;

    // --- Constructor for tutorial mode ---
    public DuelScreen(Draw renderObj, boolean tutorial) {
        super(renderObj);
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

        for (int i = 0; i < 6; i++) tempItemArray[i] = null;
        for (int i = 0; i < 3; i++) saveItemTmp[i] = null;

        selectionSrcArray = modeSelection == 1 ? GameState.getMainBank() : GameState.getBankB();
        logoImageArray = labels.getFrame(0 +
                (modeSelection));
        isInDeck = false;

        refresh();
    }

    public DuelScreen(Draw renderObj) {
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

    public final void refresh() {
        super.refresh();
        rpg.Flags.redrawAll = true;
    }

    protected final boolean isEnabled(Item slot) {
        if (modeSelection == 1) {
            if (slot != null) {
                if (subMenuIndex == 0) {
                    return slot.isWeapon();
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
                for (byte i = subMenuIndex; i < 6; i++)
                    if (itemInSlot.gems[i] == -1)
                        return (byte) (i + 1);
                return 7;
            }
        }
    }

    final void onChoice(byte dx, byte dy) {
        if (stage == 0) {
            // Mode chosen: set up the mode screen
            closeChild();
            stage = 1;
            refresh();

            modeSelection = (byte) (dy + 1);
            subMenuIndex = 0;
            itemInSlot = null;
            saveItemInSlot = null;

            for (int i = 0; i < 6; i++)
                tempItemArray[i] = null;
            for (int i = 0; i < 3; i++)
                saveItemTmp[i] = null;

            selectionSrcArray = modeSelection == 1 ? GameState.getMainBank() : GameState.getBankB();
            logoImageArray = labels.getFrame(0 + modeSelection);
            isInDeck = false;
        } else {
            if (dx == -1 && dy == -1 && child instanceof MenuScreen) {
                closeChild();
                refresh();
            } else {
                closeChild();
                ScriptRunner.clearState();
                refresh();
            }
        }
    }

    final boolean handleKey(int state, int code) {
        refresh();
        if (messageTimer > 0) {
            return true;
        }

        if (alertTimer > 0) {
            return true;
        }

        if (Draw.isCancelKey(state, code)) {
            if (stage == 0) {
                ScriptRunner.clearState();
                refresh();
                return true;
            } else if (stage == 1) {
                if (isInDeck) {
                    isInDeck = false;
                    refresh();
                } else {
                    if (child != null) {
                        if (child instanceof MenuScreen) {
                            if (handleChild(state, code)) return true;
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

        if (handleChild(state, code)) {
            return true;
        }

        if (isInDeck) {
            if (Draw.isCancelKey(state, code)) {
                isInDeck = false;
                return true;
            } else if (Draw.isConfirmKey(state, code)) {
                selectedItem = selectionSrcArray.getSlot(selectedIndex);
                if (!isEnabled(selectedItem)) {
                    selectedItem = null;
                    return true;
                } else {
                    isInDeck = false;

                    if (modeSelection == 2) {
                        if (selectedItem instanceof ExtendedRecord) {
                            saveItemInSlot = (ExtendedRecord) selectedItem;

                            saveItemTmp[0] = null;
                            saveItemTmp[1] = null;
                            saveItemTmp[2] = null;
                            // -1: the recipe needs no ingredient there
                            saveTransNum[0] = saveTransNum[1] = saveTransNum[2] = -1;

                            if (saveItemInSlot.extraBytesB[0] != -1) {
                                saveItemTmp[0] = Item.create(saveItemInSlot.extraBytesB[0], saveItemInSlot.extraBytesB[1]);
                                saveTransNum[0] = GameState.getBank(saveItemInSlot.extraBytesB[0]).countItems(
                                        saveItemInSlot.extraBytesB[0], saveItemInSlot.extraBytesB[1]);
                            }
                            if (saveItemInSlot.extraBytesB[2] != -1) {
                                saveItemTmp[1] = Item.create(saveItemInSlot.extraBytesB[2], saveItemInSlot.extraBytesB[3]);
                                saveTransNum[1] = GameState.getBank(saveItemInSlot.extraBytesB[2]).countItems(
                                        saveItemInSlot.extraBytesB[2], saveItemInSlot.extraBytesB[3]);
                            }
                            if (saveItemInSlot.extraBytesB[4] != -1) {
                                saveItemTmp[2] = Item.create(saveItemInSlot.extraBytesB[4], saveItemInSlot.extraBytesB[5]);
                                saveTransNum[2] = GameState.getBank(saveItemInSlot.extraBytesB[4]).countItems(
                                        saveItemInSlot.extraBytesB[4], saveItemInSlot.extraBytesB[5]);
                            }
                        } else {
                            selectedItem = null;
                            alertTimer = 15;
                            iconData = labels.getFrame(8);
                        }
                    } else if (modeSelection == 1) {
                        if (selectedItem instanceof ItemData) {
                            itemInSlot = (ItemData) selectedItem;
                            for (int i = 0; i < 6; i++)
                                tempItemArray[i] = null;
                        } else if (selectedItem.kind == 17) {
                            int n = 0;
                            int k = GameState.getBank((byte) 17)
                                    .countItems((byte) 17, ((Item) selectedItem).variant);
                            tempItemArray[subMenuIndex - 1] = selectedItem;
                            for (int i = 0; i < 6; i++) {
                                if (tempItemArray[i] != null)
                                    if (tempItemArray[i].kind == 17)
                                        if (tempItemArray[i].variant == ((Item) selectedItem).variant)
                                            n++;
                            }
                            if (k < n) {
                                tempItemArray[subMenuIndex - 1] = null;
                                alertTimer = 15;
                                iconData = labels.getFrame(11);
                            }
                        } else {
                            alertTimer = 15;
                            iconData = labels.getFrame(9);
                        }
                    }
                    return true;
                }
            } else {
                navigate(state, code);
            }
        } else {
            if (modeSelection == 1) {
                if (code == 50 || state == 1) {
                    subMenuIndex = computeCursorStep(true);
                } else if (code == 56 || state == 6) {
                    subMenuIndex = computeCursorStep(false);
                }
            } else {
                if (code == 50 || state == 1) {
                    subMenuIndex = (byte) (++subMenuIndex % 2);
                } else if (code == 56 || state == 6) {
                    subMenuIndex = (byte) ((subMenuIndex + 1) % 2);
                }
            }

            if (Draw.isConfirmKey(state, code)) {
                if (subMenuIndex == 0) {
                    isInDeck = true;
                    selectionSrcArray = modeSelection == 1 ? GameState.getMainBank() : GameState.getBankB();
                } else {
                    if (modeSelection == 2) {
                        if (selectedItem == null) {
                            alertTimer = 15;
                            iconData = rpg.Layout.selectItemText;
                            return true;
                        }

                        if (tutorialMode) {
                            Item illusion = Item.create(saveItemInSlot.extraBytesA[0], saveItemInSlot.extraBytesA[1]);
                            if (!GameState.getBank(illusion.kind).canAdd(illusion.kind, illusion.variant, 1)) {
                                ((MenuScreen) parent).showMessage(titleLabel.getFrame(6), 0, illusion);
                                return true;
                            }
                            ((MenuScreen) parent).showMessage(titleLabel.getFrame(3), 1, illusion);
                            return true;
                        }

                        if (saveTransNum[0] != 0 && saveTransNum[1] != 0 && saveTransNum[2] != 0) {
                            messageTimer = 15;
                            iconData = labels.getFrame(5 + (modeSelection - 1));
                            return true;
                        } else {
                            if (!BorderedPanel.active) {
                                alertTimer = 15;
                                iconData = labels.getFrame(7);
                                return true;
                            }
                            // an ingredient is missing: the store offers the recipe's item
                            child = MenuScreen.offer(this, (byte) 8);
                            ((MenuScreen) child).showMessage(titleLabel.getFrame(3), 1, Item.create(saveItemInSlot.extraBytesA[0], saveItemInSlot.extraBytesA[1]));
                            return true;
                        }
                    } else if (modeSelection == 1) {
                        if (subMenuIndex > 0 && subMenuIndex < 7) {
                            isInDeck = true;
                            selectionSrcArray = GameState.getBank((byte) 17);
                            return true;
                        } else if (subMenuIndex == 7) {
                            if (itemInSlot == null) {
                                return false;
                            } else if (itemInSlot.gems == null) {
                                return false;
                            } else {
                                int n = 0;
                                for (int i = 0; i < 6; i++) {
                                    if (itemInSlot.gems[i] == -1) {
                                        n++;
                                    }
                                }
                                if (n == 0) {
                                    alertTimer = 15;
                                    iconData = labels.getFrame(10);
                                    return true;
                                } else {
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
                                        } else if (tempItemArray[i] != null) {
                                            newGems[tempItemArray[i].variant]++;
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
                                        boolean allInStock = true;
                                        for (int i = 0; i < 6; i++) {
                                            if (tempItemArray[i] != null) {
                                                if (GameState.getBank(tempItemArray[i].kind).countItems(
                                                        tempItemArray[i].kind, ((Item) tempItemArray[i]).variant) <= 0) {
                                                    allInStock = false;
                                                }
                                            }
                                        }
                                        if (allInStock) {
                                            for (int i = 0; i < 6; i++) {
                                                if (tempItemArray[i] != null) {
                                                    itemInSlot.gems[i] = ((Item) tempItemArray[i]).variant;
                                                    GameState.getBank(tempItemArray[i].kind).removeItem(
                                                            tempItemArray[i].kind, ((Item) tempItemArray[i]).variant, 1);
                                                }
                                                tempItemArray[i] = null;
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
                    alertTimer = 15;
                    iconData = labels.getFrame(7);
                }
            }
        }
        return true;
    }

    protected final void paint(Canvas2 draw) {
        int panelX = originX, panelY = originY;
        GameState.worldView.update();

        Draw.drawSoftKeys(draw, 3);

        if (stage == 0) {
            return;
        }

        if (modeSelection != 0) {
            drawPanel(draw, false, true, logoImageArray, false);

            if (isInDeck) {
                drawBagTabs(draw, (byte) 0, false, 1, true);

                int y = panelY + 80;

                Draw.drawDivider(draw, panelX, y, 15);

                paintItems(draw, selectionSrcArray);

                int yMid = panelY + 174 - 11;
                drawListCursor(draw);
                Item slot = selectionSrcArray.getSlot(selectedIndex);
                drawItemInfo(draw, panelX, y + 2, slot);
                draw.setClip(panelX, panelY, rpg.Layout.panelWidth, 174);
                draw.setColor(0x362E23);
                drawCounter(draw, panelX + 111, yMid + 2, GameState.score);
            } else {
                Item currentItem = (modeSelection == 1) ? itemInSlot : saveItemInSlot;

                if (isInDeck)
                    currentItem = selectedItem;

                Draw.fillFrame(draw, panelX +
                        (rpg.Layout.panelWidth - 14 >> 1), panelY + 15, 14, 14, 0);

                if (currentItem != null) {
                    (currentItem).drawIcon(draw, panelX +
                            (rpg.Layout.panelWidth - 14 >> 1), panelY + 15);
                }

                if (subMenuIndex == 0) {
                    drawSelectionBox(draw, panelX +
                            (rpg.Layout.panelWidth - 14 >> 1), panelY + 15);
                }

                int yTile = panelY + 31;
                Draw.drawDivider(draw, panelX, yTile, 15);

                drawItemSlotSelected(draw, panelX, yTile + 2, currentItem, (modeSelection != 1));

                if (modeSelection == 1) {
                    for (int i = 0; i < 6; i++) {
                        byte gem = -3;
                        if (itemInSlot != null)
                            gem = itemInSlot.gems[i];
                        if (tempItemArray[i] != null)
                            gem = ((SaveRecord) tempItemArray[i]).variant;

                        int u = panelX + i % 2 * (rpg.Layout.panelWidth >> 1);
                        int v = panelY + 31 + 2 + 75 + (i / 2 << 4);
                        boolean select = (subMenuIndex == (byte) (i + 1));
                        if (gem <= -2) {
                            continue;
                        }
                        Draw.fillFrame(draw, u + 1, v, (rpg.Layout.panelWidth >> 1) - 2, 15, select == true ? 0x006666 : 0x6B3B00);
                        draw.setColor(select == true ? 0xFF0000 : 0x362E23);
                        draw.drawLine(u + 2, v, u + (rpg.Layout.panelWidth >> 1) - 3, v);
                        draw.drawLine(u + 2, v + 14, u + (rpg.Layout.panelWidth >> 1) - 3, v + 14);
                        draw.drawLine(u + 1, v + 1, u + 1, v + 14);
                        draw.drawLine(u + (rpg.Layout.panelWidth >> 1) - 2, v + 1, u +
                                (rpg.Layout.panelWidth >> 1) - 2, v + 14);

                        byte[] gemText = ItemPanel.getGemText(gem);

                        Draw.fillFrame(draw, u + 4, v + 4, 5, 5, 0x362E23);
                        draw.setColor(0x000000);
                        draw.fillRect(u + 4 + 1, v + 4 + 1, 3, 3);
                        draw.setColor(0xEFEAD0);
                        TextRenderer.drawTextAligned(draw, u + (rpg.Layout.panelWidth >> 2) +
                                5, v + 1, gemText, 0, 1);
                    }

                    drawButton(draw, panelX + 3, panelY + 174 - 16, rpg.Layout.panelWidth -
                            6, labels.getFrame(3), (subMenuIndex == 7));
                } else {
                    for (int i = 0; i < 3; i++) {
                        Item currentSlot = saveItemTmp[i];
                        int n = saveTransNum[i];
                        int y = panelY + 31 + 5 + 27 + i * 15;

                        Draw.fillFrame(draw, panelX + 3, y, 90 +
                                messageYOffset, 14, 0x362E23);
                        draw.setColor((n == 0) ? 0xFF0000 : 0xEFEAD0);
                        if (currentSlot != null) {
                            TextRenderer.drawText(draw, panelX + 3 + 2, y + 1, currentSlot.payload, 0);
                        }

                        Draw.fillFrame(draw, panelX + 3 + 90 +
                                2 + messageYOffset, y, PANEL_WIDTH_BASE - messageYOffset, 14, 0x362E23);
                        draw.setColor(0xEFEAD0);
                        Draw.drawNumber(draw, n, panelX + 3 + 90 + 2 +
                                messageYOffset + PANEL_WIDTH_BASE - 3 - messageYOffset, y + 3, 8, 0);
                    }
                    drawButton(draw, panelX + 3, panelY + 174 - 16, rpg.Layout.panelWidth - 6, labels.getFrame(4), (subMenuIndex == 1));

                    if (tutorialMode) {
                        int x = rpg.Flags.centerX;
                        int y = panelY + 174 - 46;

                        draw.setColor(0x362E23);
                        TextRenderer.drawTextAligned(draw, x - 1, y - 1, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(draw, x - 1, y, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(draw, x - 1, y + 1, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(draw, x + 1, y - 1, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(draw, x + 1, y, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(draw, x + 1, y + 1, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(draw, x, y - 1, rpg.Layout.hintText, 0, 1);
                        TextRenderer.drawTextAligned(draw, x, y + 1, rpg.Layout.hintText, 0, 1);

                        draw.setColor(0xFF0000);
                        TextRenderer.drawTextAligned(draw, x, y, rpg.Layout.hintText, 0, 1);
                    }
                }
            }
            if (messageTimer > 0 || alertTimer > 0) {
                drawPanel(draw, panelX, panelY, iconData, 1);

                if (alertTimer > 0) {
                    --alertTimer;
                    if (alertTimer == 0) {
                        messageTimer = 0;
                        alertTimer = 0;
                        iconData = null;
                    }
                }

                if (messageTimer > 0) {
                    --messageTimer;
                    if (messageTimer == 0) {
                        Item illusion = Item.create((saveItemInSlot.extraBytesA[0]), (saveItemInSlot.extraBytesA[1]));
                        if (!GameState.getBank(illusion.kind).canAdd(illusion.kind, illusion.variant, 1)) {
                            iconData = titleLabel.getFrame(6);
                        } else {
                            boolean lacksFirst = saveItemInSlot.extraBytesB[0] != -1 && GameState.getBank((saveItemInSlot.extraBytesB[0]))
                                    .countAvailable((saveItemInSlot.extraBytesB[0]), (saveItemInSlot.extraBytesB[1]), true) == 0;
                            boolean lacksSecond = saveItemInSlot.extraBytesB[2] != -1 && GameState.getBank((saveItemInSlot.extraBytesB[2]))
                                    .countAvailable((saveItemInSlot.extraBytesB[2]), (saveItemInSlot.extraBytesB[3]), true) == 0;
                            boolean lacksThird = saveItemInSlot.extraBytesB[4] != -1 && GameState.getBank((saveItemInSlot.extraBytesB[4]))
                                    .countAvailable((saveItemInSlot.extraBytesB[4]), (saveItemInSlot.extraBytesB[5]), true) == 0;

                            if ((lacksFirst || lacksSecond || lacksThird)) {
                                iconData = labels.getFrame(7);
                            } else if (GameState.getBank(illusion.kind).addItem(illusion, 1) == 0) {
                                iconData = titleLabel.getFrame(6);
                            } else {
                                GameState.getBank((saveItemInSlot.extraBytesB[0])).removeItem((saveItemInSlot.extraBytesB[0]), (saveItemInSlot.extraBytesB[1]), 1);
                                GameState.getBank((saveItemInSlot.extraBytesB[2])).removeItem((saveItemInSlot.extraBytesB[2]), (saveItemInSlot.extraBytesB[3]), 1);
                                GameState.getBank((saveItemInSlot.extraBytesB[4])).removeItem((saveItemInSlot.extraBytesB[4]), (saveItemInSlot.extraBytesB[5]), 1);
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

                refresh();
            }
        }
    }
}
