/*
 * Starts the game, waits for the started and engine-running flags, moves frameRateIndex one step,
 * saves the settings and stops. It then starts the game again and checks that the new value was
 * read back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MIDlet starts the game, and its settings record outlives a restart. */
public class StartTest {
    @Test
    public void startsAndKeepsItsSettingsAcrossARestart() throws Exception {
        Game.start();
        Game.waitFor("AppState.started", Boolean.TRUE, 10000);
        Game.waitFor("rpg.GameEngine.running", Boolean.TRUE, 5000);
        // Adding one modulo 4 keeps the index in 0..3 and always makes it differ from the stored
        // value; for example, 3 becomes 0.
        int rate = (Game.getInt("rpg.GameEngine.frameRateIndex") + 1) % 4;
        Game.set("rpg.GameEngine.frameRateIndex", new Byte((byte) rate));
        Game.call("rpg.GameEngine", "instance", "saveSettings", new Object[0]);
        Game.stop();

        Game.start();
        Game.waitFor("AppState.started", Boolean.TRUE, 10000);
        assertEquals(rate, Game.getInt("rpg.GameEngine.frameRateIndex"));
        Game.stop();
    }
}
