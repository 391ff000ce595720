/*
 * Tests that drive the running game by reflection through Game helpers to check saving and loading
 * in slot 1. Class setup starts an archer, changes its level, stats, bag, gold and a task bit,
 * records those values, then saves from the in-game menu and keeps the slot's three stored
 * records. Each test then reads, loads or alters that slot. After each test that opened the game,
 * putBack writes the three records back and stops the game, so every test starts from the same
 * save. After all tests, restore deletes the slot and rewrites the settings record read at setup.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Saving and continuing (slot 1), as a player runs them: the menu save, the Continue list, loading, a broken save. */
public class SaveTest {
    /**
     * ARCHER is the class index later found in header byte 13; RIGHT is the key code handed to
     * Game.step.
     */
    private static final int ARCHER = 3, RIGHT = 54;
    /**
     * Each path is read as an int before saving and again after loading; hero holds the earlier
     * value at the same index.
     */
    private static final String[] HERO = { "GameState.worldView.mapId", "GameState.player.tileX", "GameState.player.tileY",
            "GameState.player.facing", "GameState.heroClass", "GameState.money" };
    private static final String[] BAGS = { "mainBank", "bankB", "bankC" };

    private static byte[] settings;
    private static int[] hero = new int[HERO.length];
    /**
     * Index 0 holds the player's save bytes; index 1 + i holds the serialized bag named BAGS[i].
     */
    private static byte[][] saved = new byte[1 + BAGS.length][];
    /** The slot's records as the menu save wrote them: header, save, meta. */
    private static byte[][] records;
    /**
     * started is set by toTitle and tells putBack whether a game is running; flagKept says whether
     * settings byte 21 was 1 right after the task bit was set.
     */
    private static boolean started, flagKept;

    /** A new archer played to the map, given a level, a stat point spent, an item and gold, saved from the in-game menu. */
    @BeforeClass
    public static void savedFromTheMenu() throws Exception {
        toTitle();
        // Read before anything changes so restore can write it back unchanged.
        settings = (byte[]) Game.call("rpg.SaveStore", "readSettings");
        Game.set("GameState.activeSlot", new Byte((byte) 0));
        Game.call("rpg.SaveStore", "deleteActiveSlot");
        Game.set("GameState.heroClass", new Byte((byte) ARCHER));
        Game.call("GameState", null, "queueGameStart", new Object[] { new Integer(0) });
        Game.waitFor("GameState.hintActive", Boolean.TRUE, 20000);
        Game.readOn();
        Game.call("GameState", "player", "gainLevels", new Object[] { new Integer(2) });
        Game.call("GameState", "player", "raiseStatGain", new Object[] { new Byte((byte) 0) });
        Object sword = Game.call("Item", null, "create", new Object[] { new Byte((byte) 0), new Byte((byte) 3) });
        Game.call("GameState", "mainBank", "addItem", new Object[] { sword, new Integer(1) });
        Game.call("GameState", null, "addMoney", new Object[] { new Integer(1234) });
        // a one-time flag (task bit 250 unlocks class 4): SaveStore.requestSave keeps it in the settings record
        Game.call("GameState", null, "setTaskBit", new Object[] { new Integer(250) });
        // Checked at once, while the game that set the bit is still running.
        flagKept = ((byte[]) Game.call("rpg.SaveStore", "readSettings"))[21] == 1;
        // One step moves the hero before remember takes the values that loading must bring back.
        Game.step(RIGHT);
        remember();

        // The left soft key opens the in-game menu; mode 5 shows it is up.
        Game.key(Game.LEFT_SOFT);
        Game.waitFor("GameState.mode", new Integer(5), 3000);
        // Up to ten UP presses reach entry 7; the assert below fails if the loop ran out first.
        for (int i = 0; i < 10 && Game.getInt("Strings.instance.selectedIndex") != 7; i++) {
            Game.key(Game.UP);
        }
        assertEquals(7, Game.getInt("Strings.instance.selectedIndex"));
        Game.keys(new int[] { Game.FIRE, Game.DOWN, Game.FIRE });
        if ("MessageScreen".equals(name("Strings.instance.child.child"))) {
            // the first menu save asks (the auto-save notice): the left soft key is yes
            Game.key(Game.LEFT_SOFT);
        }
        assertEquals("OptionsMenu", name("Strings.instance.child.child"));
        // Read after the save, each from slot index 0.
        records = new byte[][] { record("readHeader"), record("readSlot"), record("readMeta") };
        // Cleared because the game is stopped here, so putBack does nothing after a test that
        // never opens it.
        started = false;
        Game.stop();
    }

    private static void remember() throws Exception {
        for (int i = 0; i < HERO.length; i++) {
            hero[i] = Game.getInt(HERO[i]);
        }
        saved[0] = (byte[]) Game.call("GameState", "player", "save", new Object[0]);
        for (int i = 0; i < BAGS.length; i++) {
            saved[1 + i] = (byte[]) Game.call("GameState", BAGS[i], "serialize", new Object[0]);
        }
    }

    /** Slot 1 deleted, the settings record (the menu save's one-time question) as found. */
    @AfterClass
    public static void restore() throws Exception {
        Game.start();
        Game.set("GameState.activeSlot", new Byte((byte) 0));
        Game.call("rpg.SaveStore", "deleteActiveSlot");
        // Writing the settings back also drops the one-time flag and the answered save question.
        Game.call("rpg.SaveStore", null, "writeSettings", new Object[] { settings });
        Game.stop();
    }

    private static void toTitle() throws Exception {
        started = true;
        Game.toTitle();
    }

    /** Title entry 1, Continue (first when a save exists): the slot list, slot 1 selected. */
    private static void toContinue() throws Exception {
        toTitle();
        assertEquals(1, Game.getInt("Engine.instance.selectedIndex"));
        Game.key(Game.FIRE);
        assertEquals("SlotMenu", name("Engine.instance.child"));
        assertEquals(1, Game.getInt("Engine.instance.child.mode"));
        assertEquals(0, Game.getInt("Engine.instance.child.selectedIndex"));
    }

    /** FIRE on the selected slot: loading, then play. */
    private static void load() throws Exception {
        Game.key(Game.FIRE);
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                // Mode 3 together with player state 1 marks the load as finished and play as
                // running.
                return Game.getInt("GameState.mode") == 3 && Game.getInt("GameState.player.state") == 1;
            }
        }, 20000);
    }

    private static byte[] record(String read) throws Exception {
        // Every SaveStore read here takes slot index 0, which is slot 1.
        return (byte[]) Game.call("rpg.SaveStore", null, read, new Object[] { new Byte((byte) 0) });
    }

    @Test
    public void theMenuSaveWritesTheSlotsThreeRecords() {
        byte[] header = records[0];
        assertEquals(ARCHER, header[13]);
        assertEquals(3, header[14]);
        // Byte 26 is the name's length and the name's bytes start at byte 27, decoded with the
        // default charset.
        assertEquals("Village", new String(header, 27, header[26]));
        assertNotNull(records[1]);
        assertNotNull(records[2]);
    }

    @Test
    public void continueListsTheSlotWithItsHeaderAndAnEmptySlotSaysSoThenLoadsTheHeroWhereHeWasSaved() throws Exception {
        toContinue();
        assertTrue(flagKept && ((Boolean) Game.get("GameState.flag250Set")).booleanValue());
        // Gives the slot list time to draw before its pixels are read.
        Thread.sleep(300);
        // the header is drawn: the class box in its class colour, the class and play time read from it
        int[] tier = (int[]) Game.get("Draw.classColors");
        // The pixel at x 12, 72 rows below the list's originY, in a 240-pixel-wide screen, with
        // alpha masked off; for originY 40 the index is 112 * 240 + 12 = 26892.
        assertEquals(tier[ARCHER], Game.screen()[(Game.getInt("Engine.instance.child.originY") + 72) * 240 + 12] & 0xFFFFFF);
        assertEquals(ARCHER, Game.getInt("GameState.heroClass"));
        assertTrue(((Long) Game.get("GameState.playTime")).longValue() > 0);
        Game.key(Game.DOWN);
        // With the cursor on slot 2, which holds no data, the same pixel no longer shows the
        // archer colour.
        assertNull(((Object[]) Game.get("GameState.slotData"))[1]);
        assertFalse(tier[ARCHER] == (Game.screen()[(Game.getInt("Engine.instance.child.originY") + 72) * 240 + 12] & 0xFFFFFF));
        Game.key(Game.FIRE);
        assertEquals("MessageScreen", name("Engine.instance.child.child"));
        // FIRE closes the empty-slot message and UP returns the cursor to slot 1 before loading.
        Game.keys(new int[] { Game.FIRE, Game.UP });

        load();
        for (int i = 0; i < HERO.length; i++) {
            assertEquals(HERO[i], hero[i], Game.getInt(HERO[i]));
        }
        // The player's save bytes and every bag's bytes must equal those taken by remember.
        assertArrayEquals((byte[]) Game.call("GameState", "player", "save", new Object[0]), saved[0]);
        for (int i = 0; i < BAGS.length; i++) {
            assertArrayEquals(BAGS[i], saved[1 + i], (byte[]) Game.call("GameState", BAGS[i], "serialize", new Object[0]));
        }
    }

    @Test
    public void aBrokenSaveIsReportedAndTheTitleComesBack() throws Exception {
        byte[] broken = new byte[20];
        // The first 20 bytes of the saved slot record form a cut-short record.
        System.arraycopy(records[1], 0, broken, 0, broken.length);
        toContinue();
        // Written after the list is open, so loading meets the broken record.
        Game.call("rpg.SaveStore", null, "writeSlot", new Object[] { broken, new Byte((byte) 0) });
        Game.key(Game.FIRE);
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return "MessageScreen".equals(name("Engine.instance.child"));
            }
        }, 10000);
        // Mode 2 means the title stays; the message carries strings frame 13.
        assertEquals(2, Game.getInt("GameState.mode"));
        assertArrayEquals((byte[]) Game.call("rpg.Assets", "strings", "getFrame", new Object[] { new Integer(13) }),
                (byte[]) Game.get("Engine.instance.child.payload"));
        Game.key(Game.FIRE);
        assertNull(Game.get("Engine.instance.child"));
        // After the message closes, no slot data counts as loaded.
        assertEquals(0, Game.getInt("GameState.slotsLoaded"));

    }

    @Test
    public void theAutosaveThatTheHeadersFlagsAskForWritesTheSlotAfterLoading() throws Exception {
        toTitle();
        // Cloned so records[0] stays as saved for putBack.
        byte[] header = (byte[]) records[0].clone();
        header[17] = 2; // reset the stat points on loading
        Game.call("rpg.SaveStore", null, "writeHeader", new Object[] { header, new Byte((byte) 0) });
        // Re-reads the slot data so the next load sees the changed header.
        Game.call("GameState", "initSlotData");
        Game.key(Game.FIRE);
        load();
        // All four stat gains are zero, which undoes the point spent at setup.
        assertArrayEquals(new short[4], (short[]) Game.get("GameState.player.statGains"));
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                // The autosave is done once the stored header's byte 17 is back to 0.
                return record("readHeader")[17] == 0;
            }
        }, 5000);
        // The slot record then differs from the one the menu save wrote.
        assertFalse(java.util.Arrays.equals(records[1], record("readSlot")));

    }

    /** The tests share the slot: its records go back as the menu save wrote them, then the game ends. */
    @After
    public void putBack() throws Exception {
        // Nothing to put back when no game was opened.
        if (!started) {
            return;
        }
        started = false;
        String[] writes = { "writeHeader", "writeSlot", "writeMeta" };
        for (int i = 0; i < writes.length; i++) {
            // Header, slot and meta go back in the order the records array holds them.
            Game.call("rpg.SaveStore", null, writes[i], new Object[] { records[i], new Byte((byte) 0) });
        }
        Game.stop();
    }

    private static String name(String path) throws Exception {
        Object o = Game.get(path);
        return o == null ? null : o.getClass().getSimpleName();
    }
}
