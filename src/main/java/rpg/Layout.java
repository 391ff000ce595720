/*
 * Holds shared constants as interface fields: direction tables for splitting a diagonal step into
 * straight moves and for turning, pixel sizes and positions of the menu panels, and the fixed
 * English texts as byte arrays. Direction numbers follow rpg.dirs, so each table is indexed 0..4
 * or 0..8 by direction.
 */
package rpg;

/**
 * Constants of the screen layout, the turns of a diagonal step and the fixed texts.
 * Directions: see rpg.dirs.
 */
public interface Layout
{
    // the two straight legs of a diagonal step, vertical first (A then C) or horizontal first (B then D)
    byte[] turnA = { 0, 1, 2, 3, 4, 1, 1, 2, 2 };
    /**
     * Straight directions 0..4 map to themselves; for a diagonal, turnA and turnD give the
     * vertical leg and turnB and turnC the horizontal one, e.g. 6 (up-right) gives 1 (up) in turnA
     * and 4 (right) in turnB.
     */
    byte[] turnB = { 0, 1, 2, 3, 4, 3, 4, 3, 4 };
    byte[] turnC = { 0, 1, 2, 3, 4, 3, 4, 3, 4 };
    byte[] turnD = { 0, 1, 2, 3, 4, 1, 1, 2, 2 };
    // clockwise turn: up, right, down, left
    byte[] nextDir = { 1, 4, 3, 1, 2 };
    /**
     * True only at index 3 (left) and 4 (right); a diagonal index 5..8 would be out of range.
     */
    boolean[] horizontal = { false, false, false, true, true };

    // the framed panel of the menus and item screens: panelWidth x 174
    int panelWidth = 180;
    int panelMaxWidth = 200;
    int boxWidth = 180;
    int textWidth = 164;
    int dialogWidth = 200;
    /**
     * (240 - 200) >> 1 = 20, centring the dialog on a 240-pixel-wide screen.
     */
    int dialogX = (240 - dialogWidth) >> 1;
    int titleY = 70;
    int listWidth = 160;
    int slotListWidth = 230;
    int labelWidth = 120;
    int headerY = 89;
    int baseY = 139;
    int footerY = 250;

    /**
     * All these texts are plain ASCII, so getBytes gives one byte per character whatever the
     * platform's default encoding.
     */
    byte[] landscapeText = "Please hold the phone upright".getBytes();
    byte[] loadingText = "Loading...".getBytes();
    byte[] pausedText = "Paused - press a key".getBytes();
    byte[] pressKeyText = "Press any key".getBytes();
    byte[] closeLabel = "Close".getBytes();
    byte[] okLabel = "OK".getBytes();
    byte[] yesText = "Yes".getBytes();
    byte[] reviveText = "Your companion revives you!".getBytes();
    byte[] exitPromptText = "Quit the game?".getBytes();
    byte[] emptyText = new byte[0];
    byte[] levelPrefix = "Lv.".getBytes();
    byte[] firstOptionText = "Yes".getBytes();
    byte[] secondOptionText = "No".getBytes();
    byte[] unusablePrefix = "Your class cannot use it. ".getBytes();
    byte[] selectItemText = "Choose a recipe first.".getBytes();
    byte[] hintText = "Choose a recipe, then Make".getBytes();
    byte[] maxLevelText = "Your level is already the highest.".getBytes();
    byte[] purchaseFailedText = "The purchase was not completed.".getBytes();
    byte[] itemConfirmText = "Buy this item?".getBytes();
    byte[] coinConfirmText = "Not enough gold. Buy 20000 gold?".getBytes();
    byte[] ownedLabel = "Owned".getBytes();
    byte[][] itemNames = { "20000 Gold".getBytes(), "Double EXP".getBytes(), "Special Skills".getBytes(),
        "Hidden Item".getBytes(), "Level +5".getBytes(), "Crafted Item".getBytes(), "Continue".getBytes() };
    /**
     * Six descriptions against seven names, so only item indices 0..5 have one.
     */
    byte[][] itemDescriptions = { "20000 gold at once".getBytes(), "Twice the experience".getBytes(),
        "Opens the special skills".getBytes(), "Opens the hidden item".getBytes(), "Five levels at once".getBytes(),
        "An item of a recipe".getBytes() };
    byte[][] confirmTemplate = { "Buy ".getBytes(), " for ".getBytes(), "?".getBytes() };
    byte[][] levelUpTemplate = { "Level ".getBytes(), " reached.".getBytes() };
    byte[][] purchasedTemplate = { new byte[0], " bought.".getBytes() };
    byte[][] ownedTemplate = { new byte[0], " is already yours.".getBytes() };
    byte[][] priceTemplate = { new byte[0], " coins".getBytes() };
    byte[] autoSaveNotice = "The game is saved automatically;when you enter a new area.".getBytes();
}
