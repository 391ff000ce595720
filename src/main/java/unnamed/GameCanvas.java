/*
 * Full-screen MIDP canvas that shows a landscape notice, a loading text, a blinking pause text or
 * the prepared back buffer. keyPressed and keyReleased only record codes in static fields.
 * dispatchKeys turns them into listener.handleKey calls, with 0 for a press and 1 for a release,
 * and keeps at most one key held. Hiding the canvas sets paused, pauses audio, releases the held
 * key and calls onHide. The next key press while the canvas is shown resumes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{

	public GameCanvas()
	{

		setFullScreenMode(true);

	}

	protected final void paint(Graphics g)
	{

		if (landscape)
		{
			int w = getWidth();
			int h = getHeight();
			// In landscape the width and height are swapped for the clip and fill, and the text is
			// centred at (h/2, w/2).
			g.setClip(0, 0, h, w);
			g.setColor(0);
			g.fillRect(0, 0, h, w);
			g.setColor(16777215);
			Canvas2 g2d = new Canvas2(g);
			TextRenderer.drawTextAligned(g2d, h >> 1, w >> 1, rpg.Layout.landscapeText, 0, 1);
			return;
		}
		if (!AppState.started)
		{

			int w = getWidth();
			int h = getHeight();
			g.setClip(0, 0, w, h);
			g.setColor(0);
			g.fillRect(0, 0, w, h);
			g.setColor(16777215);
			Canvas2 g2d = new Canvas2(g);
			TextRenderer.drawTextAligned(g2d, w >> 1, h >> 1, rpg.Layout.loadingText, 0, 1);
			return;
		}
		if (paused)
		{

			int w = getWidth();
			int h = getHeight();
			g.setClip(0, 0, w, h);
			g.setColor(0);
			g.fillRect(0, 0, w, h);
			g.setColor(16777215);
			// blinking message while paused
			if (blinkTicks < 20)
			{
				Canvas2 g2d = new Canvas2(g);
				TextRenderer.drawTextAligned(g2d, w >> 1, h >> 1, rpg.Layout.pausedText, 0, 1);
			}
			// blinkTicks counts repaints. The text shows for values 0 to 19 and is hidden for 20
			// to 31, then resets, making a 32-repaint cycle.
			if (blinkTicks++ > 30)
			{
				blinkTicks = 0;
			}

		}

		else
		{
			// Nothing is drawn until a buffer exists; anchor 20 is TOP|LEFT.
			if (Canvas2.buffer != null)
				g.drawImage(Canvas2.buffer, 0, 0, 20);
		}
	}

	protected final void keyPressed(int keyCode)
	{

		// Key -12 pauses audio before any other check, even in landscape or before start.
		if (keyCode == -12)
		{
			Audio.pause();
		}
		if (landscape)
			return;
		if (!AppState.started)
			return;

		if (paused)
		{

			// A press while paused only resumes, and only if the canvas is shown; the key itself
			// is dropped.
			if (isShown())
			{

				paused = false;
				Audio.resume();

				if (listener != null)
				{

					listener.onShow();

				}
			}
			return;

		} else
		{
			// Only the latest press is kept, so a second press before dispatchKeys overwrites the
			// first.
			pendingKey = keyCode;
			return;
		}

	}

	protected final void keyReleased(int keyCode)
	{

		releasedKey = keyCode;

	}

	public static Listener listener = null;

	private static int pendingKey = 0;
	private static int releasedKey = 0;
	private static int heldKey = 0;

	public static boolean paused = false;
	private static byte blinkTicks = 0;
	private static ClickArea focusedArea = null;
	private static boolean keyConsumed = false;

	public static void dispatchKeys()
	{

		if (pendingKey != 0)
		{
			// A new press first releases the key still held, so the listener sees a release before
			// the next press.
			if (heldKey != 0)
			{
				if (listener != null)
				{
					listener.handleKey(1, heldKey);
				}
				heldKey = 0;
			}
			heldKey = pendingKey;
			// taken before it is handled: a handler that fails (a save the record store refuses) does not get it again
			pendingKey = 0;
			if (listener != null)
			{
				listener.handleKey(0, heldKey);
			}
		}

		if (releasedKey != 0)
		{

			if (heldKey != 0)
			{

				if (listener != null)
				{
					listener.handleKey(1, heldKey);
				}
				heldKey = 0;
			}
			releasedKey = 0;
		}
	}

	protected final void showNotify()
	{
	}

	/**
	 * The held key is released before onHide, so the listener is not left with a key down.
	 */
	protected final void hideNotify()
	{

		if (!AppState.started)
			return;

		paused = true;
		Audio.pause();
		if (listener != null)
		{

			if (heldKey != 0)
				listener.handleKey(1, heldKey);
			heldKey = 0;
			listener.onHide();
		}

	}

	/**
	 * Returns true only when no listener was set before.
	 */
	public static boolean setListener(Listener l)
	{

		boolean first = false;
		if (listener == null)
		{
			first = true;
		}
		listener = l;
		return first;

	}

	public static boolean landscape = false;

	public final void sizeChanged(int width, int height)
	{
		// Equal sizes count as portrait.
		if (width > height)
			landscape = true;
		else
			landscape = false;
	}

	/**
	 * Fixed size of 240 by 320, whatever the screen; paint and the landscape layout both use these
	 * values.
	 */
	public final int getWidth()
	{
		return 240;
	}

	public final int getHeight()
	{
		return 320;
	}
}
