package unnamed;

import rpg.Flags;

/**
 * Script command 0x27: the end of the story. Hands the ending pages ("/t/end") to GameScreen2, which shows them
 * (mode 10) and then offers to play again (mode 11, New Game+).
 */
final class ContinueScreen extends Draw
{
    ContinueScreen() {
        super(null, (byte) 0);
        GameScreen2.getInstance().showEnding(new Bitmap("/t/end"));
    }

    // the ending's keys go to GameScreen2 (mode 10)
    boolean handleKey(int action, int raw) {
        return true;
    }

    protected void paint(Canvas2 g) {
        Flags.fillBackground(g, 0);
    }
}
