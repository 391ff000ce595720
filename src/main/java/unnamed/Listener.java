package unnamed;

/**
 * A screen that GameCanvas hands its events to: key presses and releases,
 * and the canvas being hidden or shown again.
 */
public abstract class Listener
{
    /** type 0 = key pressed, 1 = key released; keyCode is the raw key code. */
    protected abstract boolean handleKey(int type, int keyCode);

    /** The canvas was hidden (the game pauses). */
    public abstract void onHide();

    /** The canvas is shown again (the game resumes). */
    public abstract void onShow();
}
