package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fighting on map 1 (slimes at 6,7..., the wolf at 18,14) and map 2 (the Dark Knight), as a player runs it.
 * One game for the class: started with the JAD properties UnlockAllCharacters and Cheat-Enable.
 */
public class FightTest {
    /**
     * Raw key codes: 49 to 55 are '1' to '7', and 35 is '#'.
     */
    private static final int ONE = 49, TWO = 50, THREE = 51, FOUR = 52, FIVE = 53, SEVEN = 55, HASH = 35;
    /**
     * Indexed by facing 1 to 4, so index 0 is unused. WALK[4] is '6', the step from x 5 to x 6
     * toward the slime.
     */
    private static final int[] WALK = { 0, 50, 56, 52, 54 };

    @BeforeClass
    public static void start() throws Exception {
        // All tests share this one game; each newGame replaces the hero.
        Game.toTitle("UnlockAllCharacters: true", "Cheat-Enable: true");
    }

    /** Deletes the slot the tests saved in. */
    @AfterClass
    public static void stop() throws Exception {
        Game.call("rpg.SaveStore", "deleteActiveSlot");
        Game.stop();
    }

    /** A new game of class cls, as the class picker starts it, played on to the point where the keys walk. */
    private static void newGame(int cls) throws Exception {
        // The old hero is kept so the wait can tell that a new one has been made.
        final Object before = Game.get("GameState.player");
        Game.set("GameState.hintActive", Boolean.FALSE);
        Game.set("GameState.heroClass", new Byte((byte) cls));
        Game.call("GameState", null, "queueGameStart", new Object[] { new Integer(0) });
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                // In play (mode 3 or more) on map 0: the new game has reached its first map.
                return Game.get("GameState.player") != before && Game.getInt("GameState.mode") >= 3
                        && Game.getInt("GameState.worldView.mapId") == 0;
            }
        }, 20000);
        Game.readOn();
    }

    /** Warps as a script does (GameState action 1) to map, x, y, facing. */
    private static void warp(final int map, int x, int y, int facing) throws Exception {
        Game.call("GameState", null, "queueMapChange", new Object[] { b(map), b(x), b(y), b(facing) });
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                // Player state 1 means the hero's last action is over, so keys act.
                return Game.getInt("GameState.worldView.mapId") == map && Game.getInt("GameState.mode") == 3
                        && Game.getInt("GameState.player.state") == 1;
            }
        }, 15000);
    }

    /** Map 1 beside the first slime, facing it. */
    private static Object toSlime() throws Exception {
        warp(1, 5, 7, 4);
        return comingAt(6, 7);
    }

    /** The monster that stands (or is placed, or comes back) at x,y within 15 s. */
    private static Object comingAt(int x, int y) throws Exception {
        Object monster = null;
        for (int t = 0; t < 60 && monster == null; t++) {
            Thread.sleep(250);
            monster = monsterAt(x, y);
        }
        assertNotNull(monster);
        return monster;
    }

    private static Byte b(int value) {
        return new Byte((byte) value);
    }

    private static Object monsterAt(int x, int y) throws Exception {
        for (Object e = Game.get("GameState.worldView.first"); e != null; e = Game.field(e, "nextEntity")) {
            // Matched by simple class name, so only Monster units are found, not bosses of other
            // classes.
            if (e.getClass().getSimpleName().equals("Monster") && Game.number(e, "tileX") == x && Game.number(e, "tileY") == y) {
                return e;
            }
        }
        return null;
    }

    private static int hero(String method, int stat) throws Exception {
        return ((Number) Game.call("GameState", "player", method, new Object[] { b(stat) })).intValue();
    }

    /** Presses 5 until the monster is dead (state 6 or 7). */
    private static void kill(final Object monster) throws Exception {
        // At most 30 presses. States 6 and 7 both count as dead.
        for (int i = 0; i < 30 && Game.number(monster, "state") < 6; i++) {
            Game.key(FIVE);
        }
        assertTrue(Game.number(monster, "state") >= 6);
        // state 6 is the dying animation; at 7 it leaves its loot and experience
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.number(monster, "state") == 7;
            }
        }, 5000);
        Thread.sleep(300);
        // A level up leaves a hint open, which would take the next key; '#' closes it.
        if (((Boolean) Game.get("GameState.hintActive")).booleanValue()) {
            // the first level up's message
            Game.key(HASH);
        }
    }

    /** Puts class skill 4 on slot 0 as the skills menu does, its cooldown over. */
    private static void skillOnSlot(int slot, int skill) throws Exception {
        Game.call("GameState", null, "assignSlot", new Object[] { new Integer(slot), b(skill) });
        ((int[]) Game.get("GameState.slotCooldowns"))[slot] = 0;
    }

    @Test
    public void aLockedClassIsTakenWithTheUnlockProperty() throws Exception {
        // Mode 2 is the title. From play, action 7 with 1 is the menu's quit path.
        if (Game.getInt("GameState.mode") != 2) {
            Game.call("GameState", null, "setActionTwo", new Object[] { b(7), b(1) });
            Game.waitFor("GameState.mode", new Integer(2), 10000);
        }
        while (Game.getInt("Engine.instance.selectedIndex") != 0) {
            Game.key(Game.LEFT);
        }
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        // If a question opens over the slot list, LEFT then FIRE answers it before the class
        // picker appears.
        if ("OptionPicker".equals(Game.get("Engine.instance.child.child").getClass().getSimpleName())) {
            Game.keys(new int[] { Game.LEFT, Game.FIRE });
        }
        final Object before = Game.get("GameState.player");
        // Four RIGHTs from class 0 show class 4, which FIRE takes only because the unlock property
        // is set.
        Game.keys(new int[] { Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.FIRE });
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.get("GameState.player") != before && Game.getInt("GameState.mode") >= 3;
            }
        }, 20000);
        assertEquals(4, Game.getInt("GameState.heroClass"));
        assertEquals(40, Game.getInt("GameState.player.level"));
    }

    @Test
    public void eachClassHitsAMonsterAndUsesASlotSkill() throws Exception {
        for (int cls = 0; cls < 6; cls++) {
            newGame(cls);
            Object slime = toSlime();
            int hp = Game.number(slime, "hp");
            // Up to five tries, since a blow can miss.
            for (int i = 0; i < 5 && Game.number(slime, "hp") == hp; i++) {
                Game.key(FIVE);
            }
            assertTrue("class " + cls + " hits", Game.number(slime, "hp") < hp);
            // the hero takes a new action once his last one is over
            Game.waitFor("GameState.player.state", new Integer(1), 3000);
            Game.waitFor("GameState.player.stunTimer", new Integer(0), 3000);
            // Slot 0 is the key '1' pressed below.
            skillOnSlot(0, 4);
            int mana = hero("getCurrentStat", 1);
            Game.key(ONE);
            // Both a cooldown and a drop in stat 1 are needed to show that the skill really ran.
            assertTrue("class " + cls + " skill cooldown", ((int[]) Game.get("GameState.slotCooldowns"))[0] > 0);
            assertTrue("class " + cls + " pays", hero("getCurrentStat", 1) < mana);
        }
    }

    @Test
    public void theMonsterHurtsBackDiesAndDropsWhatTheHeroPicksUp() throws Exception {
        newGame(0);
        Object slime = toSlime();
        // Waits until the slime has hit the hero.
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.getInt("GameState.player.lastDamage") > 0;
            }
        }, 10000);
        // rolls of 1000 in 65535: the slime's gold (under 80 %) and the first loot of its table (under 9 %)
        Game.set("Unit.random", new java.util.Random() {
            public int nextInt() {
                return 1000;
            }
        });
        kill(slime);
        // The normal generator is put back right after the kill, so later rolls are random again.
        Game.set("Unit.random", new java.util.Random());
        java.util.Vector drops = (java.util.Vector) Game.get("GameState.worldView.drops");
        assertEquals(2, drops.size());
        int gold = Game.getInt("GameState.money");
        Object item = null;
        for (int i = 0; i < drops.size(); i++) {
            Object[] drop = (Object[]) drops.elementAt(i);
            assertEquals(6, ((int[]) drop[0])[0]);
            // The money expected after pickup is the current money plus each drop's third value.
            gold += ((int[]) drop[0])[2];
            item = drop[1] != null ? drop[1] : item;
        }
        assertNotNull(item);
        int count = count(item);
        // the step onto the slime's tile, once the hero's last blow is over
        for (int i = 0; i < 10 && Game.getInt("GameState.player.tileX") != 6; i++) {
            Game.step(WALK[4]);
        }
        assertEquals(6, Game.getInt("GameState.player.tileX"));
        Thread.sleep(300);
        // Stepping onto the tile picks up both drops: the list empties, the gold is added and the
        // item count rises by one.
        assertTrue(drops.isEmpty());
        assertEquals(gold, Game.getInt("GameState.money"));
        assertEquals(count + 1, count(item));
    }

    @Test
    public void experienceFromTheWolfReachesALevelUp() throws Exception {
        newGame(0);
        // Beside the wolf at 18,14, facing it.
        warp(1, 17, 14, 4);
        assertEquals(1, Game.getInt("GameState.player.level"));
        int points = Game.getInt("GameState.player.statPoints");
        kill(comingAt(18, 14));
        int level = Game.getInt("GameState.player.level");
        assertTrue(level > 1);
        // four stat points to spend a level
        assertEquals(points + 4 * (level - 1), Game.getInt("GameState.player.statPoints"));
    }

    @Test
    public void theWolfPoisonsTheHero() throws Exception {
        newGame(0);
        warp(1, 17, 14, 4);
        final java.util.Vector orders = (java.util.Vector) Game.get("GameState.player.orders");
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                // Order type 6 as the hero's first order is the poison status.
                return !orders.isEmpty() && Game.number(orders.elementAt(0), "type") == 6;
            }
        }, 15000);
        // Health is read after the poison lands. Poison damage must show within 1 s, then health
        // must fall within 5 s.
        final int hp = hero("getCurrentStat", 0);
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.getInt("GameState.player.poisonDamage") > 0;
            }
        }, 1000);
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return hero("getCurrentStat", 0) < hp;
            }
        }, 5000);
    }

    @Test
    public void theShieldBashKnocksTheMonsterBack() throws Exception {
        // For class 2, class skill 4 is the shield bash.
        newGame(2);
        Object slime = toSlime();
        // the bash can miss (the hero's hit roll): it is tried again once its action is over
        for (int i = 0; i < 5 && Game.number(slime, "tileX") == 6; i++) {
            Game.waitFor("GameState.player.state", new Integer(1), 3000);
            skillOnSlot(0, 4);
            Game.key(ONE);
        }
        // Pushed from x 6 to x 7, one tile further from the hero at x 5.
        assertEquals(7, Game.number(slime, "tileX"));
    }

    @Test
    public void aSpecialSkillBoughtInTheStoreRaisedAndPutOnKeySevenIsPaidFromTheGauge() throws Exception {
        newGame(0);
        Game.call("GameDisplay", "shop", "grant", new Object[] { new Integer(3) });
        // Two points: one raises the summon, the other its bonus.
        Game.setField(Game.get("GameState.player"), "skillPoints", new Short((short) 2));
        // the menu's store (row 9, up from row 0): Special Skills, Yes, its message
        Game.keys(new int[] { Game.LEFT_SOFT, Game.UP, Game.FIRE, Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE, Game.FIRE });
        assertTrue(((Boolean) Game.get("Strings.extraItemEnabled")).booleanValue());
        // back on the menu, row 5: into the grid, the first summon, Raise
        Game.keys(new int[] { Game.RIGHT_SOFT, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE });
        assertEquals("SpecialSkillScreen", Game.get("Strings.instance.child").getClass().getSimpleName());
        Game.keys(new int[] { Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE });
        assertEquals(1, ((byte[]) Game.get("GameState.player.trainer.skillLevels"))[0]);
        // Raise, key 7, key 9, Info: key 7
        Game.keys(new int[] { Game.FIRE, Game.DOWN, Game.FIRE });
        // Slot 2 now holds summon 0; it is the slot on key 7.
        assertEquals(0, ((byte[]) Game.get("GameState.slotContents"))[2]);
        // the bonuses' tab: the first one raised and set on the trainer's first slot counts once the screen closes
        int defense = Game.getInt("GameState.player.defense");
        // UP UP returns to the tab title, and RIGHT switches to tab 1.
        Game.keys(new int[] { Game.UP, Game.UP, Game.RIGHT, Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE });
        assertEquals(0, ((byte[]) Game.get("GameState.player.trainer.slots"))[0]);
        // The first back closes the screen, which recalculates stats; the second leaves the menu.
        Game.keys(new int[] { Game.RIGHT_SOFT, Game.RIGHT_SOFT });
        assertTrue(Game.getInt("GameState.player.defense") > defense);
        Object slime = toSlime();
        // its cooldown runs from the assignment
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return ((int[]) Game.get("GameState.slotCooldowns"))[2] <= 0;
            }
        }, 60000);
        // Stat 3 is the gauge the summon is paid from.
        int gauge = hero("getCurrentStat", 3);
        final int hp = Game.number(slime, "hp");
        Game.key(SEVEN);
        assertTrue(hero("getCurrentStat", 3) < gauge);
        final Object target = slime;
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.number(target, "hp") < hp;
            }
        }, 5000);
    }

    @Test
    public void theBossOfTheArenaFightsTheHero() throws Exception {
        newGame(0);
        Object boss = toKnight();
        int hp = Game.number(boss, "hp");
        for (int i = 0; i < 10 && Game.number(boss, "hp") == hp; i++) {
            Game.key(FIVE);
        }
        assertTrue(Game.number(boss, "hp") < hp);
    }

    /** Map 2, once the Dark Knight (class Hero) has come at the hero and hit him. */
    private static Object toKnight() throws Exception {
        warp(2, 1, 5, 4);
        Object boss = arriving("Hero");
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.getInt("GameState.player.lastDamage") > 0;
            }
        }, 15000);
        return boss;
    }

    /** The first unit of this class on the map, once there is one (within 10 s). */
    private static Object arriving(String simpleName) throws Exception {
        Object unit = null;
        for (int t = 0; t < 40 && unit == null; t++) {
            Thread.sleep(250);
            unit = first(simpleName);
        }
        assertNotNull(unit);
        return unit;
    }

    private static Object first(String simpleName) throws Exception {
        for (Object e = Game.get("GameState.worldView.first"); e != null; e = Game.field(e, "nextEntity")) {
            if (e.getClass().getSimpleName().equals(simpleName)) {
                return e;
            }
        }
        return null;
    }

    /** Map 1 at the warp from the village, the slimes some tiles away: one of them. */
    private static Object aSlime() throws Exception {
        warp(1, 1, 9, 4);
        return arriving("Monster");
    }

    @Test
    public void theKnightsDeathEndsTheStoryAndPlayAgainStartsNewGamePlus() throws Exception {
        newGame(0);
        Object slime = aSlime();
        // The first playthrough's values, compared with the same slime after new game plus.
        int slimeHp = Game.number(slime, "maxHp");
        int slimeAttack = Game.number(slime, "defense");
        Object boss = toKnight();
        // its last hit point: the blow that kills it runs the map's kill counter 109, whose script ends the story
        Game.setField(boss, "hp", new Integer(1));
        kill(boss);
        // '5' moves the story's script on until mode 10, the ending.
        for (int i = 0; i < 10 && Game.getInt("GameState.mode") != 10; i++) {
            Game.key(FIVE);
        }
        assertEquals(10, Game.getInt("GameState.mode"));
        // the ending: a page, then the next, then "play again"
        assertEquals(0, Game.getInt("GameScreen2.instance.endingPage"));
        Game.waitFor("GameScreen2.instance.endingPage", new Integer(1), 15000);
        // Mode 11 follows the pages, and '5' there plays again.
        Game.waitFor("GameState.mode", new Integer(11), 15000);
        Object hero = Game.get("GameState.player");
        int level = Game.getInt("GameState.player.level");
        Game.key(FIVE);
        Game.waitUntil(new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.getInt("GameState.mode") >= 3 && Game.getInt("GameState.worldView.mapId") == 0;
            }
        }, 20000);
        Game.readOn();
        assertEquals(1, Game.getInt("GameState.newGamePlus"));
        // The same hero object and level carry into new game plus.
        assertTrue(hero == Game.get("GameState.player"));
        assertEquals(level, Game.getInt("GameState.player.level"));
        slime = aSlime();
        // With newGamePlus at 1, the same slime is tougher.
        assertTrue(Game.number(slime, "maxHp") > slimeHp);
        assertTrue(Game.number(slime, "defense") > slimeAttack);
    }

    @Test
    public void theHerosDeathEndsInGameOverAndContinueBringsHimBack() throws Exception {
        newGame(0);
        warp(1, 5, 7, 4);
        // The save at map 1, 5,7 is where Continue must bring the hero back.
        Game.call("GameState", "saveGame");
        warp(2, 1, 5, 4);
        // With 1 health on the knight's map the hero dies: mode 7, then the title (mode 2).
        Game.call("GameState", "player", "setStat", new Object[] { b(0), new Integer(1) });
        Game.waitFor("GameState.mode", new Integer(7), 20000);
        Game.waitFor("GameState.mode", new Integer(2), 15000);
        // the title offers Continue, then the saved slot
        assertEquals(1, Game.getInt("Engine.instance.selectedIndex"));
        Game.keys(new int[] { Game.FIRE, Game.FIRE });
        Game.waitFor("GameState.mode", new Integer(3), 20000);
        assertEquals(1, Game.getInt("GameState.worldView.mapId"));
        assertEquals(5, Game.getInt("GameState.player.tileX"));
        assertEquals(7, Game.getInt("GameState.player.tileY"));
        // Continue brings the hero back with more than the 1 health he died with.
        assertTrue(hero("getCurrentStat", 0) > 1);
    }

    @Test
    public void aKillCountsDownTheMapsKillCounter() throws Exception {
        newGame(0);
        Object slime = toSlime();
        // what a script's condition 0 does: count 2 kills of code 5 (the slimes)
        Game.call("GameState", null, "setTimer", new Object[] { new Integer(5), b(2) });
        kill(slime);
        // The counter falls from 2 to 1 after one kill.
        assertEquals(1, ((byte[]) Game.get("GameState.timers"))[5]);
    }

    @Test
    public void theCheatKeysUnlockAndLockHashAsGodMode() throws Exception {
        newGame(0);
        // '1','2','3','4' turn the cheat on, and '4','3','2','1' turn it off again.
        Game.keys(new int[] { ONE, TWO, THREE, FOUR });
        assertTrue(((Boolean) Game.get("GameScreen2.cheatActive")).booleanValue());
        int hp = hero("getCurrentStat", 0);
        Game.call("GameState", "player", "changeHealth", new Object[] { new Integer(-50) });
        // While the cheat is on, the hero takes no damage.
        assertEquals(hp, hero("getCurrentStat", 0));
        Game.key(HASH);
        assertFalse(((Boolean) Game.get("GameScreen2.cheatActive")).booleanValue());
        Game.key(HASH);
        assertTrue(((Boolean) Game.get("GameScreen2.cheatActive")).booleanValue());
        Game.keys(new int[] { FOUR, THREE, TWO, ONE });
        assertFalse(((Boolean) Game.get("GameScreen2.cheatActive")).booleanValue());
        // Once the cheat is locked again, '#' no longer toggles it.
        Game.key(HASH);
        assertFalse(((Boolean) Game.get("GameScreen2.cheatActive")).booleanValue());
    }

    /** How many items like this one the hero's bag holds. */
    private static int count(Object item) throws Exception {
        Byte kind = new Byte((byte) Game.number(item, "kind"));
        Object bank = Game.call("GameState", null, "getBank", new Object[] { kind });
        // Counted by both kind and variant.
        return ((Number) Game.invoke(bank, "countItems", new Object[] { kind, new Byte((byte) Game.number(item, "variant")) })).intValue();
    }
}
