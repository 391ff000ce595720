package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game menu (GameState mode 5) and its screens, as a player runs them. One game for the class, in slot 3. */
public class MenuTest {
    /**
     * Slot index 2 is the third slot.
     */
    private static final int SLOT = 2, KEY_0 = 48, KEY_1 = 49;
    private static final String MENU = "Strings.instance";

    @BeforeClass
    public static void boot() throws Exception {
        Game.toTitle();
    }

    /** Deletes the slot this class played in, and ends the game. */
    @AfterClass
    public static void end() throws Exception {
        // activeSlot is set to this class's slot first, whichever slot a test left in it.
        Game.set("GameState.activeSlot", new Byte((byte) SLOT));
        Game.call("rpg.SaveStore", "deleteActiveSlot");
        // Last, because set and call need the running MIDlet's class loader.
        Game.stop();
    }

    /** Each test starts in play on the first map; from the title (a test quit to it) a new game of class 0. */
    @Before
    public void play() throws Exception {
        // Mode 2 is the title. The engine must exist before the start is queued.
        if (Game.getInt("GameState.mode") == 2) {
            Game.waitUntil(new Game.Condition() {
                public boolean holds() throws Exception {
                    return Game.get("Engine.instance") != null;
                }
            }, 5000);
            Game.set("GameState.activeSlot", new Byte((byte) SLOT));
            Game.set("GameState.heroClass", new Byte((byte) 0));
            Game.call("GameState", null, "queueGameStart", new Object[] { new Integer(0) });
            Game.waitUntil(new Game.Condition() {
                public boolean holds() throws Exception {
                    return Game.getInt("GameState.mode") == 3 || Game.getInt("GameState.mode") == 4;
                }
            }, 20000);
        }
        // a test that failed may have left the menu open or the hero in the field
        for (int i = 0; i < 6 && Game.getInt("GameState.mode") == 5; i++) {
            Game.key(Game.RIGHT_SOFT);
        }
        // Brings the hero back to the start tile, where readOn's note on the shopkeeper applies.
        if (Game.getInt("GameState.worldView.mapId") != 0) {
            warp(0, 22, 26);
        }
        // Last, since a new game or a warp may show texts.
        Game.readOn();
    }

    private static void warp(int map, int x, int y) throws Exception {
        // Byte, not Integer: Method.invoke only unwraps with widening, so an Integer cannot reach
        // a byte parameter and no overload would match.
        Game.call("GameState", null, "queueMapChange", new Object[] { new Byte((byte) map), new Byte((byte) x), new Byte((byte) y), new Byte((byte) 2) });
        Game.waitFor("GameState.worldView.mapId", new Integer(map), 10000);
        Game.waitFor("GameState.mode", new Integer(3), 10000);
    }

    private static String name(String path) throws Exception {
        Object o = Game.get(path);
        // The simple name keeps assertions free of Class objects from the game's loader, which
        // change at each start.
        return o == null ? null : o.getClass().getSimpleName();
    }

    private static Object hero(String method, Object[] args) throws Exception {
        return Game.call("GameState", "player", method, args);
    }

    // the game's values are read from its fields: a method called through reflection more than 15 times is
    // compiled by the JDK into a class that MicroEmulator's class loader cannot load

    /** The hero's int array `name` (derivedStats: the four stats, currentStats: health, mana...), entry i. */
    private static int heroValue(String name, int i) throws Exception {
        return ((int[]) Game.get("GameState.player." + name))[i];
    }

    private static Object bank(int kind) throws Exception {
        // Kinds 16 and 18 go to bankB, 17 and 19 and up to bankC, the rest to mainBank. So kind 20
        // is in bankC and kind 0 in mainBank.
        return Game.get(kind == 16 || kind == 18 ? "GameState.bankB" : kind >= 17 ? "GameState.bankC" : "GameState.mainBank");
    }

    private static java.util.Vector items(int kind) throws Exception {
        return (java.util.Vector) Game.field(bank(kind), "slots");
    }

    /** Puts an item kind/variant into its bag and returns the index of the first such item there. */
    private static int give(int kind, int variant) throws Exception {
        Object item = Game.call("Item", null, "create", new Object[] { new Byte((byte) kind), new Byte((byte) variant) });
        Game.invoke(bank(kind), "addItem", new Object[] { item, new Integer(1) });
        // Found by kind and variant, so if such an item was already held this is the first one's
        // index.
        return indexOf(kind, variant);
    }

    private static int indexOf(int kind, int variant) throws Exception {
        java.util.Vector items = items(kind);
        for (int i = 0; i < items.size(); i++) {
            if (Game.number(items.elementAt(i), "kind") == kind && Game.number(items.elementAt(i), "variant") == variant) {
                return i;
            }
        }
        return -1;
    }

    /** How many items kind/variant the bag holds (a stack's size is its quantity). */
    private static int count(int kind, int variant) throws Exception {
        java.util.Vector items = items(kind);
        int n = 0;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            if (Game.number(item, "kind") == kind && Game.number(item, "variant") == variant) {
                // Sums the stacks' quantities, not the number of stacks.
                n += Game.number(item, "quantity");
            }
        }
        return n;
    }

    /** Left soft key in play, then the cursor down to `row`. */
    private static void openMenu(int row) throws Exception {
        Game.key(Game.LEFT_SOFT);
        assertEquals(5, Game.getInt("GameState.mode"));
        for (int i = 0; i < row; i++) {
            Game.key(Game.DOWN);
        }
    }

    /** In the item grid of the screen at `path`: the cursor along its row to cell `index`. */
    private static void moveTo(String path, int index) throws Exception {
        // One key per cell toward index, starting from the screen's own cursor. It works only
        // along a row.
        for (int i = Game.getInt(path + ".selectedIndex"); i != index; i += i < index ? 1 : -1) {
            Game.key(i < index ? Game.RIGHT : Game.LEFT);
        }
    }

    private static byte slotTask(int slot) throws Exception {
        return ((byte[]) Game.get("GameState.slotContents"))[slot];
    }

    @Test
    public void theLeftSoftKeyOpensTheMenuEachRowOpensItsScreenAndBackReturnsToIt() throws Exception {
        // Row 6 sets mode 8 instead of opening a child screen, hence null.
        String[] screens = { "CharacterStatsScreen", "SettingsScreen", "SkillPanel", "MenuScreen2", "MessageScreen",
                "GameScreen3", null, "MainMenu2", "OptionPicker", "MenuScreen" };
        openMenu(0);
        for (int row = 0; row < screens.length; row++) {
            assertEquals(row, Game.getInt(MENU + ".selectedIndex"));
            Game.key(Game.FIRE);
            if (row == 6) {
                Game.waitFor("GameState.mode", new Integer(8), 3000);
            } else {
                assertEquals(screens[row], name(MENU + ".child"));
            }
            // Settings and Help set rows 1 and 2 as they do opened from the menu (from the title: 3 and 4)
            Game.key(Game.RIGHT_SOFT);
            assertEquals(5, Game.getInt("GameState.mode"));
            assertNull(Game.get(MENU + ".child"));
            assertEquals(row, Game.getInt(MENU + ".selectedIndex"));
            Game.key(Game.DOWN);
        }
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, Game.getInt("GameState.mode"));
    }

    @Test
    public void quitAndYesLeaveForTheTitle() throws Exception {
        openMenu(0);
        // The cursor wraps over the ten rows: 0, then 9, then 8.
        Game.keys(new int[] { Game.UP, Game.UP });
        assertEquals(8, Game.getInt(MENU + ".selectedIndex"));
        // the question preselects Yes
        Game.keys(new int[] { Game.FIRE, Game.FIRE });
        Game.waitFor("GameState.mode", new Integer(2), 10000);
    }

    @Test
    public void aStatPointSpentRaisesThatStat() throws Exception {
        hero("gainLevels", new Object[] { new Integer(1) });
        int points = Game.getInt("GameState.player.statPoints");
        int strength = heroValue("derivedStats", 0), dexterity = heroValue("derivedStats", 1);
        openMenu(0);
        Game.key(Game.FIRE);
        assertEquals("CharacterStatsScreen", name(MENU + ".child"));
        // The stats screen opens with the cursor on strength, entry 0. RIGHT moves it to
        // dexterity, entry 1.
        Game.key(Game.FIRE);
        assertEquals(strength + 1, heroValue("derivedStats", 0));
        Game.keys(new int[] { Game.RIGHT, Game.FIRE });
        assertEquals(dexterity + 1, heroValue("derivedStats", 1));
        assertEquals(points - 2, Game.getInt("GameState.player.statPoints"));
        Game.keys(new int[] { Game.RIGHT_SOFT, Game.RIGHT_SOFT });
    }

    @Test
    public void aRaisedSkillPutOnSlotOneIsUsedByKeyOneInAFight() throws Exception {
        hero("gainLevels", new Object[] { new Integer(2) });
        // one skill point: after the raise the options are the slots
        Game.setField(Game.get("GameState.player"), "skillPoints", new Short((short) 1));
        openMenu(3);
        Game.key(Game.FIRE);
        assertEquals("MenuScreen2", name(MENU + ".child"));
        // Read before the raise, to compare after it.
        int level = ((byte[]) Game.get("GameState.player.skillLevels"))[0];
        // from the tab title down into the grid: cells 0, 1 are the slots, 2 is skill 4
        Game.keys(new int[] { Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE });
        assertEquals(level + 1, ((byte[]) Game.get("GameState.player.skillLevels"))[0]);
        // its options now: slot of key 1, slot of key 3, info
        Game.keys(new int[] { Game.FIRE, Game.FIRE });
        assertEquals(4, slotTask(0));
        Game.keys(new int[] { Game.RIGHT_SOFT, Game.RIGHT_SOFT });
        // skills are used where the map fights: the field; the slot's cooldown runs from the assignment
        warp(1, 3, 9);
        // The key-1 press would do nothing while the slot's cooldown runs.
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return ((int[]) Game.get("GameState.slotCooldowns"))[0] <= 0;
            }
        }, 10000);
        int mana = heroValue("currentStats", 1);
        Game.key(KEY_1);
        assertTrue(heroValue("currentStats", 1) < mana);
        warp(0, 22, 26);
    }

    @Test
    public void theBagsOfferTheirItemsOptions() throws Exception {
        int scroll = give(20, 1), mana = give(20, 3), potion = give(20, 2);
        int scrolls = count(20, 1), manas = count(20, 3);
        // the return scroll works in the field
        warp(1, 3, 9);
        openMenu(5);
        Game.key(Game.FIRE);
        String items = MENU + ".child";
        assertEquals(0, Game.getInt(items + ".bag"));
        // the bag tabs: down twice is the third bag, FIRE goes into its grid
        Game.keys(new int[] { Game.DOWN, Game.DOWN });
        assertEquals(2, Game.getInt(items + ".bag"));
        // The third bag is bank(20): bankC.
        assertSame(bank(20), Game.get(items + ".bank"));
        Game.key(Game.FIRE);
        // a potion: on the quick slot of key #
        moveTo(items, potion);
        Game.keys(new int[] { Game.FIRE, Game.DOWN, Game.FIRE });
        assertEquals(2, slotTask(5));
        // the mana potion: its card, then discarded (the question preselects No)
        moveTo(items, mana);
        Game.keys(new int[] { Game.FIRE, Game.UP, Game.FIRE });
        assertEquals("ItemListener", name(items + ".child"));
        Game.keys(new int[] { Game.FIRE, Game.FIRE, Game.UP, Game.UP, Game.FIRE });
        assertEquals("OptionPicker", name(items + ".child"));
        // LEFT moves off the preselected No.
        Game.keys(new int[] { Game.LEFT, Game.FIRE });
        assertEquals(manas - 1, count(20, 3));
        // the scroll: used, it brings the hero back to the village
        moveTo(items, scroll);
        Game.keys(new int[] { Game.FIRE, Game.FIRE, Game.FIRE });
        // The scroll also leaves the hero on the start map for the next test.
        Game.waitFor("GameState.worldView.mapId", new Integer(0), 10000);
        assertEquals(scrolls - 1, count(20, 1));
    }

    @Test
    public void equippingAWeaponRaisesTheAttackShownAndTheMarkIsSaved() throws Exception {
        hero("gainLevels", new Object[] { new Integer(2) });
        int sword = give(0, 1);
        Object item = items(0).elementAt(sword);
        int attack = ((Number) hero("getMaxAttack", new Object[] { Boolean.FALSE })).intValue();
        openMenu(5);
        Game.keys(new int[] { Game.FIRE, Game.FIRE });
        // the sword in the first bag: Equip opens the body slots
        moveTo(MENU + ".child", sword);
        Game.keys(new int[] { Game.FIRE, Game.FIRE });
        String body = MENU + ".child.child";
        assertEquals("CellCheck", name(body));
        if (((Boolean) Game.get(body + ".justOpened")).booleanValue()) {
            // the one-time hint takes the first key
            Game.key(Game.FIRE);
        }
        // the weapon slot (3, under the head), Equip (change), the first item that fits, Equip
        Game.keys(new int[] { Game.DOWN, Game.FIRE, Game.FIRE });
        assertEquals("SlotScreen", name(body + ".child"));
        Game.keys(new int[] { Game.FIRE, Game.FIRE });
        assertNull(Game.get(body + ".child"));
        assertSame(item, ((Object[]) Game.get("GameState.player.equippedItems"))[3]);
        assertTrue(((Number) hero("getMaxAttack", new Object[] { Boolean.FALSE })).intValue() > attack);
        // the bag as it is saved and loaded marks the sword as worn in slot 3
        Object saved = Game.type("Inventory").getConstructor(new Class[] { byte.class }).newInstance(new Object[] { new Byte((byte) 28) });
        Game.invoke(saved, "deserialize", new Object[] { Game.invoke(bank(0), "serialize", new Object[0]) });
        // Entry 3 holds the sword's index in the bag.
        assertEquals(sword, ((byte[]) Game.invoke(saved, "getEquippedSlots", new Object[0]))[3]);
        Game.keys(new int[] { Game.RIGHT_SOFT, Game.RIGHT_SOFT, Game.RIGHT_SOFT });
    }

    @Test
    public void aPotionOnTheQuickSlotOfKeyZeroRestoresHealthAndItsCooldownShows() throws Exception {
        Game.call("GameState", null, "setSlotItem", new Object[] { Boolean.TRUE, new Byte((byte) 2) });
        hero("changeStat", new Object[] { new Byte((byte) 0), new Integer(-60) });
        int health = heroValue("currentStats", 0), potions = count(20, 2);
        for (int i = 0; i < 2; i++) {
            // Pressed directly, 80 ms apart, because key() waits about half a second. That is long
            // enough for the cooldown to end before the second press.
            Game.display().keyPressed(KEY_0);
            Thread.sleep(80);
            Game.display().keyReleased(KEY_0);
            Thread.sleep(80);
        }
        // one potion drunk: the second press fell in its cooldown
        assertTrue(heroValue("currentStats", 0) > health);
        assertEquals(potions - 1, count(20, 2));
        assertTrue(((int[]) Game.get("GameState.slotCooldowns"))[4] > 0);
        // the HUD darkens the button of key 0 while the cooldown runs (12 x 12 at 146,303), then shows the potion
        assertEquals(0, Game.screen()[304 * 240 + 152] & 0xffffff);
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return ((int[]) Game.get("GameState.slotCooldowns"))[4] <= 0;
            }
        }, 5000);
        // Lets a frame redraw the button after the cooldown ends.
        Thread.sleep(200);
        assertTrue((Game.screen()[304 * 240 + 152] & 0xffffff) != 0);
    }
}
