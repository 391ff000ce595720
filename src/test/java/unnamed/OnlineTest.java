package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The online menu (title entry 2), as a player runs it: slot, shared storage, online menu, send form. */
public class OnlineTest {
    /**
     * ONLINE is both the title entry index and the SlotMenu mode that toStorage asserts; SWORD and
     * SWORD_VARIANT pick the one item the storage test moves around.
     */
    private static final int ONLINE = 2, SWORD = 0, SWORD_VARIANT = 3, HIDE = 16;
    /**
     * The shared storage record as found before the class ran; it can be null, and restore covers
     * that case.
     */
    private static byte[] storage;

    /** A saved game in slot 1: a new game of class 0 played to its map, a sword put in its bag, a hide in the storage. */
    @BeforeClass
    public static void savedGame() throws Exception {
        Game.toTitle();
        // This is read before anything writes to the store, so restore can put back the record as
        // it was found.
        storage = (byte[]) Game.call("rpg.SaveStore", "readShared");
        Game.set("GameState.activeSlot", new Byte((byte) 0));
        Game.set("GameState.heroClass", new Byte((byte) 0));
        // Wait up to 20 s for hintActive, which marks the new game as having reached its map; the
        // first start can be slow.
        Game.call("GameState", null, "queueGameStart", new Object[] { new Integer(0) });
        Game.waitFor("GameState.hintActive", Boolean.TRUE, 20000);
        // The sword goes into whatever bag getBank gives for its kind, which is the bag the
        // storage test later counts.
        Game.invoke(bank(SWORD), "addItem", new Object[] { item(SWORD, SWORD_VARIANT), new Integer(1) });
        // The slots are loaded first so the hide is added to the stored storage banks, and
        // saveSlots then writes it out.
        Game.call("SaveDataScreen", "loadSlots");
        Game.invoke(Array.get(Game.get("SaveDataScreen.slots"), 0), "addItem", new Object[] { item(HIDE, 1), new Integer(1) });
        Game.call("SaveDataScreen", "saveSlots");
        // This writes slot 1, so the title has a save to offer the online menu.
        Game.call("GameState", "saveGame");
        // Every test starts from a stopped game, so each one reaches the title anew.
        Game.stop();
    }

    /** Leaves the record stores as they were: slot 1 deleted, the storage record as found. */
    @AfterClass
    public static void restore() throws Exception {
        Game.toTitle();
        Game.set("GameState.activeSlot", new Byte((byte) 0));
        Game.call("rpg.SaveStore", "deleteActiveSlot");
        // When nothing was read, a fixed record is written in its place so the store still holds a
        // shared record.
        Game.call("rpg.SaveStore", null, "writeShared", new Object[] { storage != null ? storage : new byte[] { 0, 0, 0, 0, 84, 0 } });
        Game.stop();
    }

    /** Title entry 2, slot 1: the shared storage of that hero (OptionsMenu). */
    private static void toStorage() throws Exception {
        Game.toTitle();
        // At most 8 presses of RIGHT; if ONLINE is never selected, FIRE opens another entry and
        // the mode assert fails.
        for (int i = 0; i < 8 && Game.getInt("Engine.instance.selectedIndex") != ONLINE; i++) {
            Game.key(Game.RIGHT);
        }
        Game.key(Game.FIRE);
        waitFor("Engine.instance.child", "SlotMenu");
        assertEquals(ONLINE, Game.getInt("Engine.instance.child.mode"));
        // The notice appears only until it has been seen once, so the extra FIRE depends on
        // whether a child screen is showing.
        if (Game.get("Engine.instance.child.child") != null) {
            // the first time: the auto-save notice
            Game.key(Game.FIRE);
        }
        // This FIRE is on slot 1, the save made in savedGame.
        Game.key(Game.FIRE);
        waitFor("Engine.instance.child.child", "OptionsMenu");
    }

    /** From the storage: back, and yes to the question: the online menu (MainMenu) on the title. */
    private static void toOnlineMenu() throws Exception {
        toStorage();
        // Back does not leave at once: it asks (OptionPicker), and FIRE answers yes.
        Game.key(Game.RIGHT_SOFT);
        assertEquals("OptionPicker", name("Engine.instance.child.child"));
        Game.key(Game.FIRE);
        waitFor("Engine.instance.child", "MainMenu");
    }

    /**
     * Waits until the screen at `path` is of class `name` (the first open of a screen can take a while), then until
     * the key handler that opened it has returned: a key pressed before that is dropped (GameCanvas.dispatchKeys).
     */
    private static void waitFor(final String path, final String name) throws Exception {
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return name.equals(name(path));
            }
        }, 5000);
        // Waits 300 ms so the opening key handler can return; without it the next key may be
        // dropped.
        Thread.sleep(300);
    }

    @Test
    public void theOnlineMenuOpensFromTheTitleAndBackReturnsToIt() throws Exception {
        toOnlineMenu();
        assertNotNull(Game.get("GameState.mainBank"));
        Game.key(Game.RIGHT_SOFT);
        assertNull(Game.get("Engine.instance.child"));
        // Back leaves the online menu with no child screen and GameState.mode 2, the cursor still
        // on the online entry.
        assertEquals(2, Game.getInt("GameState.mode"));
        assertEquals(ONLINE, Game.getInt("Engine.instance.selectedIndex"));
        Game.stop();
    }

    @Test
    public void anItemPutInTheStorageIsThereAfterARestartAndCanBeTakenOut() throws Exception {
        toStorage();
        // FIRE on the first entry opens the put-in side, where the bag tab 0 is the main bag.
        Game.key(Game.FIRE);
        assertEquals("OptionsConfirmScreen", name("Engine.instance.child.child.child"));
        int inBag = count(bank(SWORD));
        pick(Game.get("GameState.mainBank"), 0);
        assertEquals(inBag - 1, count(bank(SWORD)));
        // Stopping and starting again shows that the sword was written to the store and not only
        // held in memory.
        Game.stop();

        toStorage();
        // DOWN, FIRE opens the take-out side, where each tab is one storage bank.
        Game.keys(new int[] { Game.DOWN, Game.FIRE });
        assertEquals("PopupScreen", name("Engine.instance.child.child.child"));
        Object slots = Game.get("SaveDataScreen.slots");
        int bank = 0;
        // There is no bound: if no bank holds the sword, Array.get throws and the test fails
        // there.
        while (indexOf(Array.get(slots, bank), SWORD, SWORD_VARIANT) < 0) {
            bank++;
        }
        // The tab index equals the storage bank index, so the cursor moves down bank times.
        pick(Array.get(slots, bank), bank);
        assertEquals(-1, indexOf(Array.get(slots, bank), SWORD, SWORD_VARIANT));
        // Taking the sword out gives the bag back the count it had before it was put in.
        assertEquals(inBag, count(bank(SWORD)));
        Game.stop();
    }

    @Test
    public void theSendFormTakesANameANumberAnItemAndANoteAndSendEndsUnsent() throws Exception {
        toOnlineMenu();
        Game.keys(new int[] { Game.DOWN, Game.FIRE });
        String form = "Engine.instance.child.child";
        assertEquals("NameEditScreen", name(form));
        // six letters are refused (a name has at most 5), LEFT takes four back
        Game.keys(new int[] { Game.FIRE, '2', '3', '2', '3', '2', '3', Game.FIRE });
        assertEquals("MessageScreen", name(form + ".child.child"));
        Game.keys(new int[] { Game.FIRE, Game.LEFT, Game.LEFT, Game.LEFT, Game.LEFT, Game.FIRE });
        assertEquals("AD", Game.get(form + ".nameText"));
        Game.keys(new int[] { Game.DOWN, Game.FIRE, '1', '2', Game.FIRE });
        assertEquals(12, Game.getInt(form + ".amount"));
        Game.keys(new int[] { Game.DOWN, Game.FIRE, Game.FIRE });
        assertEquals("PopupScreen", name(form + ".child"));
        // FIRE, FIRE picks the first item of storage bank 0, which is the slot fetched below.
        Game.keys(new int[] { Game.FIRE, Game.FIRE });
        Object first = Game.invoke(Array.get(Game.get("SaveDataScreen.slots"), 0), "getSlot", new Object[] { new Integer(0) });
        assertNotNull(first);
        // assertSame: the form holds that very object, not an equal one.
        assertSame(first, Game.get(form + ".attachedItem"));
        Game.keys(new int[] { Game.DOWN, Game.FIRE, '4', '6', Game.FIRE });
        assertEquals("GM", Game.get(form + ".noteText"));
        Game.keys(new int[] { Game.DOWN, Game.FIRE });
        assertEquals("OptionPicker", name(form + ".child"));
        // FIRE confirms the send in the OptionPicker.
        Game.key(Game.FIRE);
        // not sent (Message2 is off): the wait ended, the form stands as it was
        assertNull(Game.get(form + ".child"));
        assertFalse(((Boolean) Game.call("Message2", "isEnabled")).booleanValue());
        assertEquals("AD", Game.get(form + ".nameText"));
        Game.stop();
    }

    /** In a storage screen: the bag `tab` (cursor on the tabs), then FIRE on the sword in `inventory`. */
    private static void pick(Object inventory, int tab) throws Exception {
        int index = indexOf(inventory, SWORD, SWORD_VARIANT);
        assertTrue(index >= 0);
        // The cursor starts on the tabs: tab presses of DOWN choose the bag, then FIRE enters its
        // grid.
        for (int i = 0; i < tab; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        // The grid is 7 wide: index 10 needs 1 DOWN and 3 RIGHT.
        for (int i = 0; i < index / 7; i++) {
            Game.key(Game.DOWN);
        }
        for (int i = 0; i < index % 7; i++) {
            Game.key(Game.RIGHT);
        }
        Game.key(Game.FIRE);
    }

    private static String name(String path) throws Exception {
        Object o = Game.get(path);
        // Simple class name of the object at path, or null when nothing is there.
        return o == null ? null : o.getClass().getSimpleName();
    }

    private static Object item(int kind, int variant) throws Exception {
        return Game.call("Item", null, "create", new Object[] { new Byte((byte) kind), new Byte((byte) variant) });
    }

    private static Object bank(int kind) throws Exception {
        return Game.call("GameState", null, "getBank", new Object[] { new Byte((byte) kind) });
    }

    private static int count(Object inventory) throws Exception {
        int n = 0;
        // This counts matching slots, not their quantities, and always looks for the sword
        // whatever inventory is passed.
        for (int i = ((Integer) Game.invoke(inventory, "getCount", new Object[0])).intValue() - 1; i >= 0; i--) {
            Object item = Game.invoke(inventory, "getSlot", new Object[] { new Integer(i) });
            n += Game.number(item, "kind") == SWORD && Game.number(item, "variant") == SWORD_VARIANT ? 1 : 0;
        }
        return n;
    }

    private static int indexOf(Object inventory, int kind, int variant) throws Exception {
        int n = ((Integer) Game.invoke(inventory, "getCount", new Object[0])).intValue();
        // Returns the first slot holding kind and variant, or -1 when none does.
        for (int i = 0; i < n; i++) {
            Object item = Game.invoke(inventory, "getSlot", new Object[] { new Integer(i) });
            if (Game.number(item, "kind") == kind && Game.number(item, "variant") == variant) {
                return i;
            }
        }
        return -1;
    }

}
