/*
 * A shop screen that opens with a buy/sell picker and then lists items in a panel. When buying,
 * tabs 0–2 rebuild inventories[0] with the stock for the category row under cursor. When selling,
 * tab 3 points inventories[1] at one of the player's banks. state runs 0 (buy/sell prompt), 1
 * (browsing), 2 (confirm prompt) and 3 (quantity picker). Child pickers report back through
 * onChoice, which advances the state and carries out purchases or sales. handleKey offers keys to
 * any child first, then moves the tabs, rows and item list. Buying charges price × quantity, and
 * selling pays a tenth of the price per item.
 */
package unnamed;

import rpg.Flags;
import rpg.Layout;
import rpg.Rand;

public final class ShopScreen extends ItemListScreen
{
    private byte state;
    private byte[] title;
    private byte tab;
    private byte cursor;
    private byte rowCount;
    /**
     * Shared by all instances: slot 0 holds the stock for sale and slot 1 the bank being sold
     * from.
     */
    private static Inventory[] inventories;
    private boolean onTabs;
    private Item selected;
    private Bitmap texts;
    
    static {
        ShopScreen.inventories = new Inventory[2];
    }
    
    public ShopScreen(final Draw draw) {
        super(draw);
        this.state = 0;
        this.title = null;
        this.tab = 0;
        this.cursor = 0;
        this.rowCount = 0;
        this.selected = null;
        this.texts = null;
        this.texts = new Bitmap("/t/ni");
        // This tab is replaced in onChoice once the buy/sell choice is made.
        this.tab = 1;
        this.cursor = 0;
        this.reset();
        ShopScreen.inventories[1] = GameState.getBank((byte)0);
        this.onTabs = false;
    }
    
    private void reset() {
        this.state = 0;
        this.invalidate();
        // The picker shows text frame 0 as its prompt and frames 1–2 as its options; its answer
        // reaches onChoice while state is 0.
        super.child = new OptionPicker(this, this.texts.getFrame(0), this.texts.getFrames(1, 2));
    }
    
    public final void invalidate() {
        super.refresh();
        Flags.redrawAll = true;
    }
    
    private void loadTitle() {
        // Title frames 3..6 match tabs 0..3.
        this.title = this.texts.getFrame(3 + this.tab);
    }
    
    private static void stockItems(final byte kind, final int maxVariant) {
        // Adds one of each variant from 0 to maxVariant inclusive, so 13 gives 14 items.
        for (int i = 0; i <= maxVariant; ++i) {
            ShopScreen.inventories[0].addItem(Item.create(kind, (byte)i), 1);
        }
    }
    
    // Tabs 0-2 fill the stock for sale; tab 3 shows one of the player's banks for selling
    private void loadStock() {
        // Stock is rebuilt from an empty inventory on every call, so switching rows never piles up
        // items; the largest rows add two kinds of 14 variants, 28 items.
        ShopScreen.inventories[0] = null;
        ShopScreen.inventories[0] = new Inventory((byte)28);
        switch (this.tab) {
            case 0: {
                this.rowCount = 5;
                // The cursor is clamped when coming from a tab with more rows; for example, cursor
                // 4 on tab 0 becomes 2 on tab 2.
                if (this.cursor >= this.rowCount) {
                    this.cursor = (byte)(this.rowCount - 1);
                }
                if (this.cursor == 0) {
                    stockItems((byte)0, 13);
                    stockItems((byte)1, 13);
                    return;
                }
                if (this.cursor == 1) {
                    stockItems((byte)2, 13);
                    stockItems((byte)3, 13);
                    return;
                }
                if (this.cursor == 2) {
                    stockItems((byte)4, 13);
                    return;
                }
                if (this.cursor == 3) {
                    stockItems((byte)5, 13);
                    return;
                }
                stockItems((byte)6, 13);
                return;
            }
            case 1: {
                this.rowCount = 5;
                if (this.cursor >= this.rowCount) {
                    this.cursor = (byte)(this.rowCount - 1);
                }
                if (this.cursor == 0) {
                    stockItems((byte)10, 13);
                    return;
                }
                if (this.cursor == 1) {
                    stockItems((byte)12, 13);
                    stockItems((byte)13, 13);
                    return;
                }
                if (this.cursor == 2) {
                    stockItems((byte)8, 13);
                    stockItems((byte)9, 13);
                    return;
                }
                if (this.cursor == 3) {
                    stockItems((byte)14, 13);
                    stockItems((byte)15, 13);
                    return;
                }
                stockItems((byte)7, 13);
                return;
            }
            case 2: {
                this.rowCount = 3;
                if (this.cursor >= this.rowCount) {
                    this.cursor = (byte)(this.rowCount - 1);
                }
                if (this.cursor == 0) {
                    stockItems((byte)20, 8);
                    return;
                }
                if (this.cursor == 1) {
                    stockItems((byte)16, 11);
                    return;
                }
                stockItems((byte)17, 15);
                return;
            }
            case 3: {
                // Sell rows pick bank 0, 18 or 19, while inventories[0] is still replaced by an
                // empty inventory above.
                this.rowCount = 3;
                if (this.cursor >= this.rowCount) {
                    this.cursor = (byte)(this.rowCount - 1);
                }
                if (this.cursor == 0) {
                    ShopScreen.inventories[1] = GameState.getBank((byte)0);
                    return;
                }
                if (this.cursor == 1) {
                    ShopScreen.inventories[1] = GameState.getBank((byte)18);
                    return;
                }
                ShopScreen.inventories[1] = GameState.getBank((byte)19);
                break;
            }
        }
    }
    
    private void purchase(final Item item, final byte quantity) {
        final Item copy;
        // A fresh copy goes into the bank chosen by its kind. If addItem reports 0 or less, a
        // failure message (titleLabel frame 6) is shown and no money is taken.
        if (GameState.getBank((copy = Item.create(item.kind, item.variant)).kind).addItem(copy, quantity) <= 0) {
            // selectedRow 15 with iconData set shows a message popup; handleKey spends the next
            // key dismissing it.
            super.selectedRow = 15;
            super.iconData = super.titleLabel.getFrame(6);
            return;
        }
        super.selectedRow = 15;
        super.iconData = this.texts.getFrame(21);
        // The cost is price × quantity; for example, 3 items at 40 subtract 120.
        GameState.addMoney(0 - copy.price * quantity);
    }
    
    final void onChoice(final byte command, final byte value) {
        this.closeChild();
        this.invalidate();
        // A (-1, -1) result shows message frame 20 and changes no state.
        if (command == -1 && value == -1) {
            super.selectedRow = 15;
            super.iconData = this.texts.getFrame(20);
            return;
        }
        byte choice = value;
        // A (-2, -2) result is handled as choice 0.
        if (command == -2 && value == -2) {
            choice = 0;
        }
        if (this.state == 0) {
            this.state = 1;
            this.onTabs = false;
            this.cursor = 0;
            super.selectedIndex = 0;
            // Choice 0 opens buying on tab 0; any other choice opens selling on tab 3.
            if (choice == 0) {
                this.tab = 0;
            }
            else {
                this.tab = 3;
            }
            this.loadTitle();
            this.loadStock();
            return;
        }
        if (this.state == 2) {
            if (choice != 0) {
                return;
            }
            if (this.tab < 3) {
                // Buying needs money for at least one item. Kind 20 goes through a quantity picker
                // capped at 99 at the unit price, and every other kind is bought singly.
                if (GameState.money < this.selected.price) {
                    if (BorderedPanel.active) {
                        super.child = MenuScreen.offer(this, (byte) 7);
                    }
                    else {
                        super.selectedRow = 15;
                        super.iconData = this.texts.getFrame(20);
                    }
                }
                else if (this.selected.kind == 20) {
                    super.child = new QuantityPicker(this, (byte)99, (byte)1, this.selected.price, true, super.titleLabel.getFrame(7));
                    this.state = 3;
                }
                else {
                    this.purchase(this.selected, (byte)1);
                }
            }
            else {
                // A stack larger than one opens a picker capped at the stack size at a tenth of
                // the price. A single item sells directly for price / 10, so price 45 pays 4.
                if (this.selected.quantity > 1) {
                    super.child = new QuantityPicker(this, this.selected.quantity, (byte)1, this.selected.price / 10, false, super.titleLabel.getFrame(7));
                    this.state = 3;
                }
                else {
                    GameState.getBank(this.selected.kind).removeItem(this.selected.kind, this.selected.variant, 1);
                    GameState.addMoney(this.selected.price / 10);
                    super.selectedRow = 15;
                    super.iconData = this.texts.getFrame(22);
                }
                if (this.selected.kind == 20) {
                    GameScreen2.buttonsDirty = true;
                }
            }
            this.invalidate();
        }
        else {
            // Only state 1 reaches here, since state 0 returned above.
            if (this.state != 3) {
                ScriptRunner.clearState();
                this.invalidate();
                return;
            }
            // A picker result of zero or less does nothing.
            if (choice <= 0) {
                return;
            }
            if (this.tab < 3) {
                this.purchase(this.selected, choice);
            }
            else {
                GameState.getBank(this.selected.kind).removeItem(this.selected.kind, this.selected.variant, choice);
                // Paying price / 10 once per item rounds down on each item; for example, 3 items
                // at 45 pay 12, not 13.
                for (int i = choice; i > 0; --i) {
                    GameState.addMoney(this.selected.price / 10);
                }
                super.selectedRow = 15;
                super.iconData = this.texts.getFrame(22);
            }
            GameScreen2.buttonsDirty = true;
            this.invalidate();
        }
    }
    
    final boolean handleKey(int action, final int key) {
        this.invalidate();
        // While a message is shown, any key only dismisses it.
        if (super.selectedRow > 0) {
            super.selectedRow = 0;
            super.iconData = null;
            GameScreen2.needsRedraw = true;
            return true;
        }
        if (Draw.isCancelKey(action, key)) {
            GameScreen2.needsRedraw = true;
            // Cancel at the buy/sell prompt closes this screen through its parent, or clears the
            // script state when there is no parent.
            if (this.state == 0) {
                if (super.parent != null) {
                    super.parent.closeChild();
                    return true;
                }
                ScriptRunner.clearState();
                this.invalidate();
                return true;
            }
            else if (this.state == 2 || this.state == 3) {
                // In states 2 and 3 a MenuScreen child gets the first chance at the cancel;
                // otherwise the screen goes back to browsing.
                if (super.child != null && super.child instanceof MenuScreen && this.handleChild(action, key)) {
                    return true;
                }
                this.state = 1;
                this.closeChild();
                return true;
            }
        }
        if (this.handleChild(action, key)) {
            return true;
        }
        // A cancel reaching this point while browsing returns to the buy/sell prompt.
        if (Draw.isCancelKey(action, key)) {
            this.reset();
            this.invalidate();
            return true;
        }
        // Key 49 steps back through tabs 0..2 with (tab + 2) % 3, so tab 0 goes to 2; on tab 3 it
        // only reloads the rows.
        if (key == 49) {
            if (this.tab < 3) {
                this.tab = (byte)((this.tab + 3 - 1) % 3);
            }
            this.loadStock();
            this.loadTitle();
            return true;
        }
        // Key 51 steps forward through tabs 0..2 with wraparound; on tab 3 the tab stays and only
        // the stock reloads.
        if (key == 51) {
            if (this.tab < 3) {
                this.tab = (byte)((this.tab + 1) % 3);
            }
            this.loadStock();
            this.loadTitle();
            return true;
        }
        // With focus on the row column, next moves focus into the list; action 1 or key 50 moves
        // up a row and action 6 or key 56 moves down, each wrapping and reloading the stock.
        if (this.onTabs) {
            if (Draw.isNext(action, key)) {
                this.onTabs = false;
            }
            else if (action != 1 && key != 50) {
                if (action == 6 || key == 56) {
                    this.cursor = (byte)((this.cursor + 1) % this.rowCount);
                    this.loadStock();
                }
            }
            else {
                this.cursor = (byte)((this.cursor + this.rowCount - 1) % this.rowCount);
                this.loadStock();
            }
        }
        else {
            if (Draw.isConfirmKey(action, key)) {
                // The slot is taken from the stock or from the bank according to the tab; an empty
                // slot does nothing.
                this.selected = ShopScreen.inventories[(this.tab < 3) ? 0 : 1].getSlot(super.selectedIndex);
                if (this.selected == null) {
                    return true;
                }
                // Equipped items cannot be chosen and show message frame 23 instead.
                if (this.selected.isEquipped()) {
                    super.selectedRow = 15;
                    super.iconData = this.texts.getFrame(23);
                    this.invalidate();
                }
                else {
                    final byte[][] options = new byte[2][];
                    options[0] = Layout.firstOptionText;
                    options[1] = Layout.secondOptionText;
                    // Frame 18 is the buy prompt and 19 the sell prompt; buying ItemData the
                    // player cannot equip gets the unusable prefix.
                    byte[] prompt = this.texts.getFrame((this.tab < 3) ? 18 : 19);
                    if (this.tab < 3 && this.selected instanceof ItemData && !CellCheck.canEquip(this.selected)) {
                        prompt = Rand.concat(Layout.unusablePrefix, prompt);
                    }
                    super.child = new OptionPicker(this, prompt, options);
                    this.state = 2;
                    this.invalidate();
                }
                GameScreen2.needsRedraw = true;
                return true;
            }
            // Moving back from the first column hands focus to the rows, but only when there is
            // more than one row.
            if (super.selectedIndex % super.columns == 0 && this.rowCount > 1 && Draw.isPrev(action, key)) {
                this.onTabs = true;
            }
            else {
                this.navigate(action, key);
            }
        }
        return true;
    }
    
    protected final void paint(final Canvas2 canvas) {
        GameState.worldView.drawView();
        Draw.drawSoftKeys(canvas, 3);
        if (this.state == 0) {
            return;
        }
        this.drawPanel(canvas, false, true, this.title, this.tab < 3);
        // Shop tabs draw category rows, while the sell tab draws bag tabs for the three banks.
        if (this.tab < 3) {
            this.paintRows(canvas, this.rowCount, this.cursor, this.onTabs);
        }
        else {
            this.drawBagTabs(canvas, this.cursor, this.onTabs, this.rowCount, true);
        }
        final int listTop = super.originY + 80;
        final int left = super.originX;
        final int priceX = left + 8;
        Draw.drawDivider(canvas, super.originX, listTop, 15);
        this.paintItems(canvas, ShopScreen.inventories[(this.tab < 3) ? 0 : 1]);
        // The 11-pixel footer ends at the panel's 174-pixel bottom edge.
        final int footerY = super.originY + 174 - 11;
        final Item slot = ShopScreen.inventories[(this.tab < 3) ? 0 : 1].getSlot(super.selectedIndex);
        if (!this.onTabs) {
            this.drawContent(canvas);
        }
        if (slot != null) {
            this.drawItemInfo(canvas, super.originX, listTop + 2, slot);
        }
        canvas.setColor(3550755);
        canvas.fillRect(priceX, footerY, 55, 11);
        canvas.fillRect(priceX + 1, footerY - 1, 53, 1);
        if (slot != null) {
            // The sell tab shows a tenth of the price, matching what a sale pays.
            this.drawCounter(canvas, priceX + 55 - 4, footerY + 2, (this.tab >= 3) ? (slot.price / 10) : slot.price);
        }
        // Clips to the panel before drawing the player's money.
        canvas.setClip(super.originX, super.originY, Layout.panelWidth, 174);
        canvas.setColor(3550755);
        this.drawCounter(canvas, super.originX + 111, footerY + 2, GameState.money);
        if (super.selectedRow > 0) {
            // The popup is redrawn and invalidated each paint for as long as a message is showing.
            ItemListScreen.drawPanel(canvas, super.originX, super.originY, super.iconData, 1);
            this.invalidate();
        }
    }
}
