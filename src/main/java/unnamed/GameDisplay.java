package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import rpg.RPGHeroEx;

// An abstraction layer between MIDP and game
public final class GameDisplay {
    /**
     * Set once by getInstance; setScreen needs it.
     */
    public static Display display = null;
    private static GameDisplay instance = null;

    public static Canvas canvas = null;
    // the premium store's billing (MenuScreen)
    public static Billing shop = new Billing();

    static {
        // the premium store is on while its billing service is present: the shop, smith and forge
        // offer it when gold or an ingredient is short (BorderedPanel.active)
        BorderedPanel.active = shop != null;
    }

    private GameDisplay( final Display display ) {
        // Assigns the static field.
        this.display = display;
    }

    public static int mapKey( final int key ) {
        // Before getInstance creates the canvas, keys pass through unchanged.
        if ( canvas != null ) { return canvas.getGameAction( key ); }
        return key;
    }

    public static void setScreen( final Listener listener ) {
        // Switches the display only when the listener was taken.
        if ( GameCanvas.setListener( listener ) ) { display.setCurrent( canvas ); }
    }

    public static GameDisplay getInstance() {
        if ( instance == null ) {
            // RPGHeroEx.instance must exist before the first call.
            instance = new GameDisplay( Display.getDisplay( RPGHeroEx.instance ) );
            canvas = new GameCanvas();
        }
        return instance;
    }
}
