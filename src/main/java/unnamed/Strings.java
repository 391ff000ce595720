package unnamed;

import rpg.Layout;

/**
 * The in-game menu (GameState mode 5): a numbered list of the hero's screens
 * drawn over the map; the left soft key opens it in play (GameState action 6).
 * Each screen it opens sets the row it returns to and closes itself.
 * Keys: UP/DOWN move, FIRE/left soft open the row, right soft goes back to play.
 */
final class Strings extends CharacterScreen {
    // rows: the screens set these on return (CharacterStatsScreen 0, SettingsScreen 1,
    // SkillPanel 2, MenuScreen2 3, SpecialSkillScreen 4; MainMenu2, the save and shared storage, sets its entry id -2); texts textTable[row];
    // the tenth row is numbered "0." (CharacterScreen.drawList)
    static final byte ROW_STATUS = 0;
    static final byte ROW_SETTINGS = 1;
    static final byte ROW_HELP = 2;
    static final byte ROW_SKILLS = 3;
    static final byte ROW_SPECIAL = 4;
    static final byte ROW_ITEMS = 5;
    static final byte ROW_MAP = 6;
    static final byte ROW_SAVE = 7;
    static final byte ROW_QUIT = 8;
    static final byte ROW_STORE = 9;

    /** In-game texts: menu rows, option lists and messages of the menu's screens ("/t/m"). */
    static Bitmap textTable;
    /** Names (2k) and descriptions (2k+1) of the class skills ("/t/s<class>", MenuScreen2) or summons ("/t/ss"). */
    static Bitmap skillTexts;
    /** Names and descriptions of the passive skills ("/t/ps", MenuScreen2) or the summons' bonuses ("/t/sp"). */
    static Bitmap passiveTexts;
    /** Set when the map (mode 8) opened from this menu hands back to it: reopen on the map row. */
    static boolean backFromMap;
    // features bought in the premium store (MenuScreen rows 1-3)
    static boolean doubleExp;
    static boolean extraItemEnabled;
    static boolean hiddenItemEnabled;
    /** The premium store was opened by the hero's death (its back key ends the game). */
    static boolean gameOver;

    private static Strings instance;

    static Strings getInstance() {
        if (instance == null) {
            // One shared menu, created on first use and kept for the rest of the game.
            instance = new Strings();
        }
        return instance;
    }

    private Strings() {
        // Ten rows, ROW_STATUS to ROW_STORE.
        super(null, (byte) 10);
    }

    /** Opens the menu: loads its texts, drops a screen left open, has the map redrawn under it. */
    void reload() {
        if (textTable == null) {
            textTable = new Bitmap("/t/m");
        }
        // Reopening never shows a screen that was left open the last time.
        child = null;
        blinkTimer = -1;
        GameScreen2.requestRedraw();
        refresh();
    }

    /** Selects a row (0 from the soft key, 2 from '*', 3 on death). */
    void selectRow(byte row) {
        // The return from the map overrides the requested row, and only once, since the flag is
        // cleared here.
        if (backFromMap) {
            backFromMap = false;
            row = ROW_MAP;
        }
        // A row out of range, such as -2, falls back to row 0.
        selectedIndex = (row >= 0 && row < count) ? row : 0;
        refresh();
    }

    /** The menu is left (GameState action 7): close what is open. */
    void hide() {
        child = null;
    }

    final boolean handleKey(int action, int raw) {
        // a key repaints the map, the menu and the screens open on it: popups and
        // screens that closed may have drawn past the panel
        GameScreen2.requestRedraw();
        if (handleChild(action, raw)) {
            return true;
        }
        if (isCancelKey(action, raw)) {
            // Action 7 with 0 just leaves the menu. The quit row uses 7 with 1.
            GameState.setActionTwo((byte) 7, (byte) 0);
        } else if (isConfirmKey(action, raw)) {
            open(selectedIndex);
        } else {
            navigate(action, raw);
        }
        return true;
    }

    private void open(byte row) {
        switch (row) {
        case ROW_STATUS:
            child = new CharacterStatsScreen(this);
            break;
        case ROW_SETTINGS:
            child = new SettingsScreen(this, true);
            break;
        case ROW_HELP:
            child = new SkillPanel(this, true);
            break;
        case ROW_SKILLS:
            child = new MenuScreen2(this);
            break;
        case ROW_SPECIAL:
            // the premium "Special Skills" row: the trainer's summons, once bought in the store
            if (extraItemEnabled) {
                child = new SpecialSkillScreen(this);
            } else {
                // Without the purchase, only message 11 is shown and no screen opens.
                showMessage(textTable.getFrame(11));
            }
            break;
        case ROW_ITEMS:
            child = new GameScreen3(this, (byte) 0);
            break;
        case ROW_MAP:
            // The map is not a child screen: GameState action 3 switches to mode 8, and
            // backFromMap brings the menu back to this row.
            GameState.setActionThree((byte) 3, (byte) 8, (byte) 3);
            break;
        case ROW_SAVE:
            child = new MainMenu2(this);
            break;
        case ROW_QUIT:
            child = new OptionPicker(this, textTable.getFrame(10), (byte) 3, true);
            break;
        case ROW_STORE:
            // the premium store's catalogue (MenuScreen): it paints the whole screen and closes back to this row
            child = new MenuScreen(this);
            break;
        default:
            break;
        }
        // Repaints even when nothing opened (a message, or the map).
        refresh();
    }

    /** A screen closed; MainMenu2 leaves its entry id -2: that is the save row. */
    final void closeChild() {
        // Any negative index is mapped to the save row before the parent closes the child.
        if (selectedIndex < 0) {
            selectedIndex = ROW_SAVE;
        }
        super.closeChild();
    }

    final void onChoice(byte tag, byte value) {
        closeChild();
        // Only option 0 of the quit question (tag 3), asked from the quit row, ends play. Any
        // other answer just closes the question.
        if (tag == 3 && value == 0 && selectedIndex == ROW_QUIT) {
            GameState.setActionTwo((byte) 7, (byte) 1);
        }
    }

    protected final void paint(Canvas2 g) {
        // ten rows reach 7 px below the panel: its frame is drawn 8 px longer under them
        BorderedPanel.drawFrame(g, originX, originY, Layout.panelWidth, 174 + 8);
        drawCompact(g, false, true, true, false);
        drawList(g, 0, Layout.listWidth, true);
    }
}
