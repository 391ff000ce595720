package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Shop, smith, forge and the premium store, opened by the village's people (row 27 below the start 22,26). */
public class ShopTest {
    /**
     * Raw key codes given to Game.step and Game.key; TALK is pressed to speak to the person faced.
     */
    private static final int DOWN = 56, LEFT = 52, RIGHT = 54, TALK = 53, TAB_LEFT = 49, TAB_RIGHT = 51;

    /** One new game for the class: class 0 on the village map, in play. */
    @BeforeClass
    public static void newGame() throws Exception {
        Game.toTitle();
        // Slot index 2, apart from the slot index 0 that the save and online tests use.
        Game.set("GameState.activeSlot", new Byte((byte) 2));
        Game.set("GameState.heroClass", new Byte((byte) 0));
        Game.call("GameState", null, "queueGameStart", new Object[] { new Integer(0) });
        Game.waitFor("GameState.hintActive", Boolean.TRUE, 20000);
        Game.readOn();
    }

    @AfterClass
    public static void stop() throws Exception {
        Game.stop();
    }

    /** Closes what a test left open (backs out of the screens) until play goes on. */
    @After
    public void leave() throws Exception {
        // At most 8 presses of back; this stops as soon as no script screen is open.
        for (int i = 0; i < 8 && Game.get("ScriptRunner.screen") != null; i++) {
            Game.key(Game.RIGHT_SOFT);
        }
        Game.readOn();
    }

    /** Walks along row 26 to column x, faces the person below him and talks until his screen opens. */
    private static Object talkTo(int x) throws Exception {
        // At most 6 steps from the current column; the assert catches a blocked walk.
        for (int i = 0; i < 6 && Game.getInt("GameState.player.tileX") != x; i++) {
            Game.step(Game.getInt("GameState.player.tileX") > x ? LEFT : RIGHT);
        }
        assertEquals(x, Game.getInt("GameState.player.tileX"));
        Game.key(DOWN);
        // Up to 6 presses of TALK, since the screen may open only after some lines; returns null
        // if it never opens.
        for (int i = 0; i < 6 && Game.get("ScriptRunner.screen") == null; i++) {
            Game.key(TALK);
        }
        return Game.get("ScriptRunner.screen");
    }

    /** The bag that holds items of this kind (GameState.getBank). */
    private static Object bank(int kind) throws Exception {
        // Must stay in step with GameState.getBank: kinds 16 and 18 go to bankB, kinds 17, 19 and
        // 20 to bankC, and the rest to mainBank.
        return Game.get(kind == 16 || kind == 18 ? "GameState.bankB" : kind == 17 || kind == 19 || kind == 20 ? "GameState.bankC" : "GameState.mainBank");
    }

    private static Vector items(int kind) throws Exception {
        return (Vector) Game.field(bank(kind), "slots");
    }

    private static boolean is(Object item, int kind, int variant) throws Exception {
        return ((Number) Game.field(item, "kind")).intValue() == kind && ((Number) Game.field(item, "variant")).intValue() == variant;
    }

    private static Object item(int kind, int variant) throws Throwable {
        return Game.invoke(Game.type("Item"), "create", new Object[] { new Byte((byte) kind), new Byte((byte) variant) });
    }

    /** Puts n of an item in its bag, as a find or a drop does; the number put in. */
    private static int give(int kind, int variant, int n) throws Throwable {
        // addItem returns the number put in, 0 when the bag has no room; the full-bag test loops
        // on that.
        return ((Number) Game.invoke(bank(kind), "addItem", new Object[] { item(kind, variant), new Integer(n) })).intValue();
    }

    private static int count(int kind, int variant) throws Exception {
        int n = 0;
        Vector v = items(kind);
        for (int i = 0; i < v.size(); i++) {
            if (is(v.elementAt(i), kind, variant)) {
                // Unlike a count of slots, this sums quantities, so stacks count in full.
                n += ((Number) Game.field(v.elementAt(i), "quantity")).intValue();
            }
        }
        return n;
    }

    /** The bag index of the last item of this kind and variant. */
    private static int slot(int kind, int variant) throws Exception {
        // The last match is kept, so an item just given in a new slot is the one found.
        int found = -1;
        Vector v = items(kind);
        for (int i = 0; i < v.size(); i++) {
            if (is(v.elementAt(i), kind, variant)) {
                found = i;
            }
        }
        assertTrue(found >= 0);
        return found;
    }

    /** Moves a screen's grid cursor to index with RIGHT (it wraps over the 28 cells). */
    private static void cursorTo(Object screen, int index) throws Exception {
        // Adding 28 keeps the step count positive: with the cursor on 25 and index 3, that is (3 -
        // 25 + 28) % 28 = 6 presses of RIGHT.
        int steps = (index - ((Number) Game.field(screen, "selectedIndex")).intValue() + 28) % 28;
        for (int i = 0; i < steps; i++) {
            Game.key(Game.RIGHT);
        }
    }

    private static void gold(int amount) throws Throwable {
        // Sets money to exactly amount by adding the difference, which may be negative.
        Game.invoke(Game.type("GameState"), "addMoney", new Object[] { new Integer(amount - Game.getInt("GameState.money")) });
    }

    private static byte[] text(Object screen, String table, int index) throws Throwable {
        return (byte[]) Game.invoke(Game.field(screen, table), "getFrame", new Object[] { new Integer(index) });
    }

    private static String message(Object screen) throws Exception {
        // iconData holds the text of the shop's current message.
        return new String((byte[]) Game.field(screen, "iconData"));
    }

    private static String simpleName(Object o) {
        return o == null ? null : o.getClass().getSimpleName();
    }

    @Test
    public void theShopSellsAtThePriceAndBuysBackForATenth() throws Throwable {
        gold(0);
        Object shop = talkTo(22);
        assertEquals("ShopScreen", simpleName(shop));
        Game.key(Game.FIRE);                       // Buy: weapons, row A, the Old Sword first
        int price = ((Number) Game.field(item(0, 0), "price")).intValue();
        int swords = count(0, 0);
        Game.keys(new int[] { Game.FIRE, Game.FIRE });
        // too little gold: the store offers coins; declined, the shop says so
        assertEquals("MenuScreen", simpleName(Game.field(shop, "child")));
        Game.key(Game.RIGHT_SOFT);
        assertEquals(new String(text(shop, "texts", 20)), message(shop));
        assertEquals(swords, count(0, 0));
        // price + 7 leaves exactly 7 gold after one purchase.
        gold(price + 7);
        Game.keys(new int[] { Game.FIRE, Game.FIRE, Game.FIRE });
        assertEquals(new String(text(shop, "texts", 21)), message(shop));
        assertEquals(7, Game.getInt("GameState.money"));
        assertEquals(swords + 1, count(0, 0));
        // back to Buy/Sell, Sell: the main bag
        Game.keys(new int[] { Game.FIRE, Game.RIGHT_SOFT, Game.RIGHT_SOFT, Game.DOWN, Game.FIRE });
        cursorTo(shop, slot(0, 0));
        Game.keys(new int[] { Game.FIRE, Game.FIRE });
        assertEquals(new String(text(shop, "texts", 22)), message(shop));
        // Selling pays a tenth with integer division: a price of 55 gives 5.
        assertEquals(7 + price / 10, Game.getInt("GameState.money"));
        assertEquals(swords, count(0, 0));
    }

    @Test
    public void aStackIsBoughtThroughTheQuantityPickerAndAFullBagSaysSo() throws Throwable {
        Object shop = talkTo(22);
        gold(1000);
        int ore = count(20, 0);
        Game.keys(new int[] { Game.FIRE, TAB_RIGHT, TAB_RIGHT });   // supplies: Iron Ore first
        Game.keys(new int[] { Game.FIRE, Game.FIRE });
        assertEquals("QuantityPicker", simpleName(Game.field(shop, "child")));
        // Two presses of RIGHT raise the quantity from 1 to 3.
        Game.keys(new int[] { Game.RIGHT, Game.RIGHT, Game.FIRE });
        assertEquals(ore + 3, count(20, 0));
        assertEquals(1000 - 3 * ((Number) Game.field(item(20, 0), "price")).intValue(), Game.getInt("GameState.money"));
        // a full main bag: the Old Sword cannot be bought, no gold is taken
        int caps = 0;
        // Adds kind 8 items one at a time until addItem puts none in; caps is how many to take out
        // at the end.
        while (give(8, 0, 1) > 0) {
            caps++;
        }
        int gold = Game.getInt("GameState.money");
        Game.keys(new int[] { Game.FIRE, TAB_LEFT, TAB_LEFT, Game.FIRE, Game.FIRE });
        assertEquals(new String(text(shop, "titleLabel", 6)), message(shop));
        assertEquals(gold, Game.getInt("GameState.money"));
        // The fillers are removed so later tests in this class have room in the main bag.
        Game.invoke(bank(8), "removeItem", new Object[] { new Byte((byte) 8), new Byte((byte) 0), new Integer(caps) });
    }

    @Test
    public void theSmithOpensASealedSocketForGoldAndOre() throws Throwable {
        give(0, 7, 1);                             // Tempered Sword: sockets empty, sealed
        give(20, 0, 4);
        gold(200);
        int ore = count(20, 0);
        Object smith = talkTo(21);
        assertEquals("GameScreen5", simpleName(smith));
        Game.key(Game.FIRE);
        int index = slot(0, 7);
        cursorTo(smith, index);
        Game.key(Game.FIRE);
        Object sword = items(0).elementAt(index);
        // As these asserts take them, -2 in gems marks a sealed socket and -1 an open empty one.
        assertEquals(-2, ((byte[]) Game.field(sword, "gems"))[1]);
        Game.keys(new int[] { Game.DOWN, Game.FIRE });
        // The socket changes only after the smith's timer runs out.
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return ((Number) Game.field(Game.get("ScriptRunner.screen"), "timer")).longValue() == 0;
            }
        }, 5000);
        assertEquals(-1, ((byte[]) Game.field(sword, "gems"))[1]);
        // All 200 gold and the 4 ore given above are taken.
        assertEquals(0, Game.getInt("GameState.money"));
        assertEquals(ore - 4, count(20, 0));
    }

    @Test
    public void theForgeSetsAGemAndMakesTheRecipesItem() throws Throwable {
        give(0, 3, 1);                             // Sturdy Sword: one empty socket
        give(17, 0, 1);                            // Ruby
        give(18, 0, 1);                            // recipe 0: Bone + Crystal + Iron Ore -> Ember Sword
        give(16, 0, 1);
        give(16, 6, 1);
        give(20, 0, 1);
        int rubies = count(17, 0), bones = count(16, 0), embers = count(0, 14);
        final Object forge = talkTo(20);
        assertEquals("DuelScreen", simpleName(forge));
        Game.keys(new int[] { Game.FIRE, Game.FIRE });            // Set gems; the item slot
        int index = slot(0, 3);
        cursorTo(forge, index);
        Game.keys(new int[] { Game.FIRE, Game.DOWN, Game.FIRE });  // the sword; its empty socket; the gems
        cursorTo(forge, slot(17, 0));
        Game.keys(new int[] { Game.FIRE, Game.DOWN, Game.FIRE });  // the Ruby; Set
        Object sword = items(0).elementAt(index);
        // Socket 0 now holds the Ruby's variant, 0.
        assertEquals(0, ((byte[]) Game.field(sword, "gems"))[0]);
        assertEquals(rubies - 1, count(17, 0));
        Game.waitUntil(new Game.Condition() {   // the "Set" box drops keys until it closes
            public boolean holds() throws Exception {
                return Game.number(forge, "alertTimer") == 0;
            }
        }, 5000);
        Game.keys(new int[] { Game.RIGHT_SOFT, Game.DOWN, Game.FIRE, Game.FIRE });  // Craft; the recipe slot
        cursorTo(forge, slot(18, 0));
        Game.keys(new int[] { Game.FIRE, Game.DOWN, Game.FIRE });  // the recipe; Make
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return count(0, 14) > 0;
            }
        }, 5000);
        // Recipe 0 makes kind 0 variant 14 and uses up one Bone.
        assertEquals(embers + 1, count(0, 14));
        assertEquals(bones - 1, count(16, 0));
    }

    @Test
    public void theForgeRefusesTwoGemsOfOneKindInOneWeapon() throws Throwable {
        give(0, 15, 1);                            // Frost Sword: two empty sockets
        give(17, 7, 2);                            // two Onyx
        final Object forge = talkTo(20);
        Game.keys(new int[] { Game.FIRE, Game.FIRE });            // Set gems; the item slot
        int index = slot(0, 15);
        cursorTo(forge, index);
        Game.keys(new int[] { Game.FIRE, Game.DOWN, Game.FIRE });  // the sword; its first socket; the gems
        cursorTo(forge, slot(17, 7));
        Game.keys(new int[] { Game.FIRE, Game.DOWN, Game.FIRE });  // an Onyx; the second socket; the gems
        cursorTo(forge, slot(17, 7));
        Game.keys(new int[] { Game.FIRE, Game.DOWN, Game.FIRE });  // the other Onyx; Set
        // The refusal message is label frame 14; neither socket is filled and both Onyx stay in
        // the bag.
        assertEquals(new String(text(forge, "labels", 14)), message(forge));
        byte[] gems = (byte[]) Game.field(items(0).elementAt(index), "gems");
        assertEquals(-1, gems[0]);
        assertEquals(-1, gems[1]);
        assertEquals(2, count(17, 7));
    }

    @Test
    public void thePremiumStoreRefusesAnUnpaidPurchaseAndNothingChanges() throws Throwable {
        gold(0);
        Object shop = talkTo(22);
        int swords = count(0, 0);
        Game.keys(new int[] { Game.FIRE, Game.FIRE, Game.FIRE });   // Buy the Old Sword with no gold
        Object store = Game.field(shop, "child");
        assertEquals("MenuScreen", simpleName(store));
        Game.key(Game.FIRE);                                         // Yes: 20000 gold for real money
        assertEquals("MessageScreen", simpleName(Game.field(store, "child")));
        assertEquals(0, Game.getInt("GameState.money"));
        assertEquals(swords, count(0, 0));
        Game.keys(new int[] { Game.FIRE, Game.RIGHT_SOFT });          // the offer comes again; No
        // Declining closes the store and the shop has no child screen.
        assertEquals(null, Game.field(shop, "child"));
        assertEquals(0, Game.getInt("GameState.money"));
    }
}
