/*
 * Starts the game engine with its saved settings on the first startApp, resumes it on later calls,
 * and passes pauseApp and destroyApp on.
 */
package rpg;

import javax.microedition.midlet.MIDlet;

/** The MIDlet: starts the game engine and passes the phone's life cycle on to it. */
public final class RPGHeroEx extends MIDlet
{
    public static RPGHeroEx instance;
    public static RPGHeroEx app;
    private boolean started;

    public RPGHeroEx() {
        RPGHeroEx.instance = this;
        RPGHeroEx.app = this;
    }

    protected final void startApp() {
        // The platform calls startApp again after each pause, so this flag keeps the settings load
        // and the engine start to the first call.
        if (!this.started) {
            this.started = true;
            GameEngine.getInstance().loadSettings();
            GameEngine.getInstance().start();
        }
        else {
            GameEngine.getInstance().resume();
        }
    }

    protected final void pauseApp() {
        GameEngine.getInstance().pause();
    }

    public final void destroyApp(final boolean unconditional) {
        GameEngine.running = false;
        this.notifyDestroyed();
    }
}
