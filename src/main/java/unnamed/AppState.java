package unnamed;

import javax.microedition.midlet.MIDlet;

/** The running application: created once the game loop has started. */
public final class AppState
{
    /** Until set, GameCanvas shows only the loading text and ignores keys. */
    public static boolean started = false;

    public AppState(final MIDlet midlet) {
        AppState.started = true;
    }
}
