/*
 * Starts a fresh game for each test through newGame(), then plays on the first map with keypad
 * codes and reads the hero's tile, people, money, task bits and items through game fields and
 * calls. walk() repeats single steps until the hero reaches a column or row, stops moving, or the
 * map changes. Most tests call Game.readOn() after a key press before checking the result. Every
 * test ends with the @After stop, so the tests don't stop the game themselves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** New game and the world (maps /m/00 and /m/01), as a player runs them. */
public class WorldTest {
    /**
     * These values match MIDP Canvas key codes: 2, 8, 4, 6, 5, star and pound.
     */
    private static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, TALK = 53, STAR = 42, HASH = 35;

    @After
    public void stop() throws Exception {
        Game.stop();
    }

    /** Title New Game, slot 1 (overwritten if used), the class shown first: the first map, in play. */
    private static void newGame() throws Exception {
        Game.toTitle();
        // FIRE on the title's first entry opens the slot menu, and FIRE again takes slot 1.
        Game.key(Game.FIRE);
        assertEquals("SlotMenu", Game.get("Engine.instance.child").getClass().getSimpleName());
        Game.key(Game.FIRE);
        // An OptionPicker appears only when slot 1 is already used; LEFT then FIRE answers it, and
        // the class picker follows.
        if ("OptionPicker".equals(Game.get("Engine.instance.child.child").getClass().getSimpleName())) {
            Game.keys(new int[] { Game.LEFT, Game.FIRE });
        }
        Object picker = Game.get("Engine.instance.child.child");
        assertEquals("SlotConfirmScreen", picker.getClass().getSimpleName());
        // class 4 is locked until its flag is set: FIRE keeps the picker
        Game.keys(new int[] { Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT });
        if (!((boolean[]) Game.field(picker, "unlockedFlags"))[4]) {
            Game.key(Game.FIRE);
            assertEquals(picker, Game.get("Engine.instance.child.child"));
        }
        // Four LEFTs return to class 0, which the tests expect as heroClass, before the game
        // starts.
        Game.keys(new int[] { Game.LEFT, Game.LEFT, Game.LEFT, Game.LEFT });
        Game.key(Game.FIRE);
        Game.waitFor("GameState.hintActive", Boolean.TRUE, 15000);
    }

    private static int x() throws Exception {
        return Game.getInt("GameState.player.tileX");
    }

    private static int y() throws Exception {
        return Game.getInt("GameState.player.tileY");
    }

    /** Presses `key` until the hero stands on column x / row y (-1 = any) or no longer moves. */
    private static void walk(int key, int toX, int toY) throws Exception {
        Object map = Game.get("GameState.worldView");
        // The loop stops when the hero reaches the given column or row (-1 means any), after three
        // presses in a row without moving, or once worldView is a new object after a warp.
        for (int tries = 0; tries < 3 && (toX < 0 || x() != toX) && (toY < 0 || y() != toY) && Game.get("GameState.worldView") == map; ) {
            // The tile is packed as x * 100 + y; for example, (22, 26) gives 2226, which is unique
            // while rows stay below 100.
            int before = x() * 100 + y();
            Game.step(key);
            // Any movement resets the count of failed presses to zero.
            tries = x() * 100 + y() == before ? tries + 1 : 0;
        }
    }

    /** Person n's pixel position as x * 1000 + y. */
    private static int person(int n) throws Exception {
        Object p = ((Object[]) Game.get("GameState.worldView.creatures"))[n];
        // For example, posX 120 and posY 340 give 120340, so any change on either axis changes the
        // result.
        return ((Number) Game.field(p, "posX")).intValue() * 1000 + ((Number) Game.field(p, "posY")).intValue();
    }

    private static int potions() throws Exception {
        // The count comes from the bank object that getBank returns, so it reflects whatever that
        // bank holds at call time.
        Object bank = Game.call("GameState", null, "getBank", new Object[] { new Byte((byte) 20) });
        return ((Number) Game.invoke(bank, "countItems", new Object[] { new Byte((byte) 20), new Byte((byte) 2) })).intValue();
    }

    private static boolean taskBit(int bit) throws Exception {
        return ((Boolean) Game.call("GameState", null, "isTaskBitSet", new Object[] { new Integer(bit) })).booleanValue();
    }

    @Test
    public void newGamePutsTheHeroOfTheChosenClassOnTheFirstMapAndHashClosesTheHintBox() throws Exception {
        newGame();
        assertEquals(0, Game.getInt("GameState.worldView.mapId"));
        assertEquals(0, Game.getInt("GameState.heroClass"));
        assertEquals(22, x());
        assertEquals(26, y());
        // TALK leaves the hint box open; only HASH closes it.
        Game.key(TALK);
        assertTrue(((Boolean) Game.get("GameState.hintActive")).booleanValue());
        Game.key(HASH);
        assertFalse(((Boolean) Game.get("GameState.hintActive")).booleanValue());
        Game.readOn();
        // the HUD: the bar frame at the bottom of the screen
        int[] screen = Game.screen();
        // Pixel (62, 318) is index 318 * 240 + 62 = 76382 and must show the frame colour once the
        // alpha byte is masked off.
        assertEquals(0x201810, screen[318 * 240 + 62] & 0xffffff);
    }

    @Test
    public void theKeysWalkTheHeroAndAWallStopsHim() throws Exception {
        newGame();
        Game.readOn();
        walk(RIGHT, 23, -1);
        assertEquals(23, x());
        // The target row is 29, but the hero stops at 28 because a wall blocks the way; walking
        // left then keeps that row.
        walk(DOWN, -1, 29);
        assertEquals(28, y());
        walk(LEFT, 1, -1);
        assertEquals(1, x());
        assertEquals(28, y());
    }

    @Test
    public void thePersonsChoiceAnswersDoDifferentThings() throws Exception {
        newGame();
        Game.readOn();
        // The hero stops one row short, at 23, while walking up, and TALK is then pressed from
        // that tile.
        walk(UP, -1, 22);
        assertEquals(23, y());
        // Answer 1 (RIGHT, FIRE) runs first and must leave money at 0 and task bit 4 clear; answer
        // 0 (FIRE) then gives 50 and sets bit 4.
        for (int answer = 1; answer >= 0; answer--) {
            Game.key(TALK);
            // Up to ten more TALK presses page through the talk until the choice popup appears.
            for (int i = 0; i < 10 && Game.get("ScriptRunner.popup") == null; i++) {
                Game.key(TALK);
            }
            assertEquals("OptionPicker", Game.get("ScriptRunner.popup").getClass().getSimpleName());
            Game.keys(answer == 1 ? new int[] { Game.RIGHT, Game.FIRE } : new int[] { Game.FIRE });
            Game.readOn();
            assertEquals(answer == 1 ? 0 : 50, Game.getInt("GameState.money"));
            assertEquals(answer == 0, taskBit(4));
        }
    }

    @Test
    public void theChestGivesAPotionOnce() throws Exception {
        newGame();
        Game.readOn();
        // The chest stops the hero at column 24, next to it.
        walk(RIGHT, 25, -1);
        assertEquals(24, x());
        int potions = potions();
        Game.key(TALK);
        Game.readOn();
        assertTrue(taskBit(5));
        assertEquals(potions + 1, potions());
        // A second TALK at the opened chest must not add another potion.
        Game.key(TALK);
        Game.readOn();
        assertEquals(potions + 1, potions());
    }

    @Test
    public void theWarpLoadsTheSecondMap() throws Exception {
        newGame();
        Game.readOn();
        walk(RIGHT, 24, -1);
        // This path leads to the warp: up to row 9, then right toward column 27. walk stops as
        // soon as the map changes, and the hero must land at (1, 9) on map 1.
        walk(UP, -1, 9);
        assertEquals(9, y());
        walk(RIGHT, 27, -1);
        Game.waitFor("GameState.worldView.mapId", new Integer(1), 10000);
        Game.waitFor("GameState.mode", new Integer(3), 10000);
        assertEquals(1, x());
        assertEquals(9, y());
    }

    @Test
    public void peopleWanderAsTheirDataSays() throws Exception {
        newGame();
        Game.readOn();
        // Person 1 is polled every 100 ms for up to about six seconds and must move; person 0 must
        // keep his position.
        int home = person(1);
        int elder = person(0);
        for (int i = 0; i < 60 && person(1) == home; i++) {
            Thread.sleep(100);
        }
        assertTrue("the villager walks", person(1) != home);
        // the elder's data gives him no walking speed
        assertEquals(elder, person(0));
    }

    @Test
    public void starShowsTheMapView() throws Exception {
        newGame();
        Game.readOn();
        // With starKeyAction at 0, STAR switches to mode 8, and RIGHT_SOFT returns to mode 3.
        assertEquals(0, Game.getInt("rpg.GameEngine.starKeyAction"));
        Game.key(STAR);
        assertEquals(8, Game.getInt("GameState.mode"));
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, Game.getInt("GameState.mode"));
    }
}
