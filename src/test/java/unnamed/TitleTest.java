/*
 * Drives the boot and title menu with key presses and checks the results through named fields of
 * the running game. Most tests begin with Game.toTitle(), move the title cursor with select(),
 * open an entry with FIRE, and leave again with RIGHT_SOFT. Whether the title shows a sub-screen
 * is read from Engine.instance.child, which must be null again after leaving. Tests that restart
 * the game, or that only end when the engine stops, use Game.start and Game.stop themselves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Boot and title menu, as a player runs them: splash, sound question, the title's entries, pause. */
public class TitleTest {
    /**
     * Title entry indexes as the cursor's selectedIndex reports them; EXTRAS can only be reached
     * when that entry is turned on.
     */
    private static final int SETTINGS = 3, HELP = 4, ABOUT = 5, EXTRAS = 6, EXIT = 7;

    /** Moves the title's cursor right until it stands on entry `index` (entries that are off are skipped). */
    private static boolean select(int index) throws Exception {
        // At most eight presses. If the entry is off, the cursor never lands on it, and false is
        // returned with the cursor left wherever it stopped.
        for (int i = 0; i < 8 && Game.getInt("Engine.instance.selectedIndex") != index; i++) {
            Game.key(Game.RIGHT);
        }
        return Game.getInt("Engine.instance.selectedIndex") == index;
    }

    /**
     * Null while the title shows no sub-screen, so assertNull checks that a screen was closed.
     */
    private static Object child() throws Exception {
        return Game.get("Engine.instance.child");
    }

    @Test
    public void bootFillsTheBarAsksForSoundAndShowsTheMenuLabel() throws Exception {
        Game.start();
        // State 4 is reached only after loading, so loadProgress must already read 100.
        Game.waitFor("SplashScreen.instance.state", new Integer(4), 15000);
        assertEquals(100, Game.getInt("rpg.Flags.loadProgress"));
        // LEFT_SOFT answers the sound question with yes, which turns music on at volume 3; FIRE
        // then moves the game into mode 2.
        Game.key(Game.LEFT_SOFT);
        Game.waitFor("SplashScreen.instance.state", new Integer(2), 10000);
        assertTrue(((Boolean) Game.get("rpg.GameEngine.musicEnabled")).booleanValue());
        assertEquals(3, Game.getInt("rpg.GameEngine.volume"));
        Game.key(Game.FIRE);
        Game.waitFor("GameState.mode", new Integer(2), 5000);
        // Gives the label time to fade in before the screen is read.
        Thread.sleep(800);
        // the label fades in white over the plate (120 x 18 at the screen's lower third)
        int[] screen = Game.screen();
        // Counts pure-white pixels in the 120 x 18 box at x 60..179, y 237..254 of a
        // 240-pixel-wide screen buffer. For example, (60, 237) sits at 237 * 240 + 60 = 56940; the
        // mask drops the alpha byte.
        int white = 0;
        for (int y = 237; y < 255; y++) {
            for (int x = 60; x < 180; x++) {
                if ((screen[y * 240 + x] & 0xffffff) == 0xffffff) {
                    white++;
                }
            }
        }
        // More than 20 of the box's 2160 pixels must be white.
        assertTrue("label pixels: " + white, white > 20);
        Game.stop();
    }

    @Test
    public void aChangedSettingIsSavedAndStillSetAfterARestart() throws Exception {
        Game.toTitle();
        assertTrue(select(SETTINGS));
        Game.key(Game.FIRE);
        assertEquals("SettingsScreen", child().getClass().getSimpleName());
        // The expected index is worked out before the keys change it, in the same way as in
        // StartTest.
        int rate = (Game.getInt("rpg.GameEngine.frameRateIndex") + 1) % 4;
        // DOWN, DOWN reaches the frame-rate row, RIGHT steps it once, and RIGHT_SOFT leaves the
        // screen. No explicit save follows, so leaving the screen must be what stores the change.
        Game.keys(new int[] { Game.DOWN, Game.DOWN, Game.RIGHT, Game.RIGHT_SOFT });
        assertNull(child());
        assertEquals(SETTINGS, Game.getInt("Engine.instance.selectedIndex"));
        Game.stop();

        Game.start();
        Game.waitFor("AppState.started", Boolean.TRUE, 10000);
        assertEquals(rate, Game.getInt("rpg.GameEngine.frameRateIndex"));
        Game.stop();
    }

    @Test
    public void helpTurnsTopicsAndPagesAndReturns() throws Exception {
        Game.toTitle();
        assertTrue(select(HELP));
        Game.key(Game.FIRE);
        Object help = child();
        assertEquals("SkillPanel", help.getClass().getSimpleName());
        // The page index is declared on Draw, so the field is looked up there and read from the
        // help panel with getByte.
        Field page = Game.type("Draw").getDeclaredField("selectedIndex");
        page.setAccessible(true);
        // DOWN turns to page 1. RIGHT then moves to topic 1 and starts it again at page 0.
        Game.key(Game.DOWN);
        assertEquals(1, page.getByte(help));
        Game.key(Game.RIGHT);
        assertEquals(1, Game.getInt("Engine.instance.child.topic"));
        assertEquals(0, page.getByte(help));
        Game.key(Game.RIGHT_SOFT);
        assertNull(child());
        assertEquals(HELP, Game.getInt("Engine.instance.selectedIndex"));
        Game.stop();
    }

    @Test
    public void aboutOpensAndReturnsAndExtrasOnlyWhenEnabled() throws Exception {
        Game.toTitle();
        // Extras is off by default, so select gives up and returns false; ABOUT is then searched
        // for from wherever the cursor stopped.
        assertFalse(select(EXTRAS));
        assertTrue(select(ABOUT));
        Game.key(Game.FIRE);
        assertEquals("AboutScreen", child().getClass().getSimpleName());
        Game.key(Game.RIGHT_SOFT);
        assertNull(child());
        Game.stop();

        // Passing the entry's text to toTitle is what makes the Extras entry selectable in this
        // second run.
        Game.toTitle("Extras: More games");
        assertTrue(select(EXTRAS));
        Game.key(Game.FIRE);
        assertEquals("ExtrasScreen", child().getClass().getSimpleName());
        Game.key(Game.RIGHT_SOFT);
        assertNull(child());
        Game.stop();
    }

    @Test
    public void exitNoReturnsAndExitYesEndsTheGame() throws Exception {
        Game.toTitle();
        // running is a static field, so it is read with a null receiver.
        Class engine = Game.type("rpg.GameEngine");
        assertTrue(select(EXIT));
        Game.key(Game.FIRE);
        assertEquals("OptionPicker", child().getClass().getSimpleName());
        // Declining the exit prompt closes it and leaves the engine running.
        Game.key(Game.RIGHT_SOFT);
        assertNull(child());
        assertTrue(engine.getField("running").getBoolean(null));
        // The cursor is still on Exit, so FIRE reopens the prompt and LEFT_SOFT confirms it, which
        // clears running.
        Game.key(Game.FIRE);
        Game.key(Game.LEFT_SOFT);
        assertFalse(engine.getField("running").getBoolean(null));
    }

    @Test
    public void aHiddenCanvasPausesAndAKeyResumesWhereItWas() throws Exception {
        Game.toTitle();
        assertTrue(select(SETTINGS));
        Object canvas = Game.get("GameDisplay.canvas");
        // Showing another Displayable hides the canvas, as MIDP does on setCurrent, and the game
        // is expected to pause.
        Game.display().getDisplay().setCurrent(new javax.microedition.lcdui.Form("other"));
        Thread.sleep(300);
        assertTrue(((Boolean) Game.get("GameCanvas.paused")).booleanValue());
        Game.display().getDisplay().setCurrent((javax.microedition.lcdui.Displayable) canvas);
        Thread.sleep(300);
        // After the canvas is shown again, it stays paused until a key arrives. That key resumes
        // the game instead of moving the cursor, so the cursor is still on SETTINGS.
        Game.key(Game.RIGHT);
        assertFalse(((Boolean) Game.get("GameCanvas.paused")).booleanValue());
        assertEquals(SETTINGS, Game.getInt("Engine.instance.selectedIndex"));
        Game.stop();
    }
}
