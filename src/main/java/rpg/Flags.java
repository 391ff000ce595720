/*
 * Abstract base for the game's screens: building one caches the canvas size and its centre in
 * static fields, which the static drawing helpers use for backgrounds, the logo and an animated
 * loading screen. Subclasses supply paint, onShow and onHide, and onFrame forwards each engine
 * tick to paint on the shared canvas. The loading screen runs on two static counters: enterPhase
 * sets phase to 3, each drawLoadingScreen call advances phase, and advanceLoadProgress raises the
 * bar in steps of 5 percent.
 */
package rpg;

import unnamed.Canvas2;
import unnamed.GameDisplay;
import unnamed.Listener;
import unnamed.TextRenderer;

public abstract class Flags extends Listener implements Runnable, Updatable
{
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    /**
     * Loading-animation step: below 3 draws the stripe wipe, 3 draws the bar frame, above 3 draws
     * the filling bar.
     */
    public static int phase;
    /**
     * Loading percentage, held between 0 and 100.
     */
    private static byte loadProgress;
    public static boolean redrawAll;
    protected byte loadPhase;
    public static Canvas2 graphics;
    public static int textOffset;
    
    public abstract void onHide();
    
    public abstract void onShow();
    
    protected abstract void paint(final Canvas2 graphics);
    
    /**
     * Each new screen re-reads the canvas size, so the static size always matches the screen built
     * last; with width 240 the shift gives centerX 120.
     */
    public Flags() {
        this.loadPhase = -1;
        Flags.screenWidth = GameDisplay.canvas.getWidth();
        Flags.screenHeight = GameDisplay.canvas.getHeight();
        Flags.centerX = Flags.screenWidth >> 1;
        Flags.centerY = Flags.screenHeight >> 1;
    }
    
    public static void resetClip(final Canvas2 canvas) {
        canvas.setClip(0, 0, Flags.screenWidth, Flags.screenHeight);
    }
    
    public static void fillBackground(final Canvas2 canvas, final int color) {
        canvas.setClip(0, 0, Flags.screenWidth, Flags.screenHeight);
        canvas.setColor(color);
        canvas.fillRect(0, 0, Flags.screenWidth, Flags.screenHeight);
    }
    
    public static void advanceLoadProgress() {
        // Clamped so the bar never passes full: 95 becomes 100, and 100 becomes 105 and then back
        // to 100. The negative test catches the byte wrapping past 127.
        if ((Flags.loadProgress += 5) < 0 || Flags.loadProgress > 100) {
            Flags.loadProgress = 100;
        }
    }
    
    protected static void drawLoadingScreen(final Canvas2 screenGraphics) {
        final int barY = Flags.centerY;
        screenGraphics.setAlpha(255);
        // The frame is drawn once, on the call where phase is exactly 3, over a cleared black
        // screen; later calls only draw over it.
        if (Flags.phase == 3) {
            fillBackground(screenGraphics, 0);
            screenGraphics.setColor(14663551);
            TextRenderer.drawText(screenGraphics, Flags.centerX - 48, barY - 18, Assets.labels.getFrame(0), 0);
            screenGraphics.drawLine(Flags.centerX - 50, barY, Flags.centerX + 48, barY);
            screenGraphics.fillRect(Flags.centerX - 51, barY + 1, 2, 2);
            screenGraphics.fillRect(Flags.centerX + 48, barY + 1, 2, 2);
            screenGraphics.setColor(10452799);
            screenGraphics.drawLine(Flags.centerX - 50, barY + 5, Flags.centerX + 48, barY + 5);
            screenGraphics.fillRect(Flags.centerX - 51, barY + 3, 2, 2);
            screenGraphics.fillRect(Flags.centerX + 48, barY + 3, 2, 2);
        }
        if (Flags.phase > 3) {
            screenGraphics.setClip(0, 0, Flags.screenWidth, Flags.screenHeight);
            screenGraphics.setColor(0);
            // The black box erases the previous dots before they are redrawn.
            screenGraphics.fillRect(Flags.centerX + 25, barY - 16, 18, 10);
            screenGraphics.setColor(14663551);
            TextRenderer.drawText(screenGraphics, Flags.centerX + 25, barY - 16, "...".substring(0, 3).getBytes(), 1);
            screenGraphics.setColor(14655295);
            // The fill is scaled to 95 pixels: progress 40 gives 95*40/100 = 38 pixels.
            screenGraphics.fillRect(Flags.centerX - 48, barY + 2, 95 * Flags.loadProgress / 100, 1);
            screenGraphics.setColor(16777087);
            screenGraphics.fillRect(Flags.centerX - 48, barY + 3, 95 * Flags.loadProgress / 100, 1);
        }
        else if (Flags.phase < 3) {
            screenGraphics.setColor(0);
            for (int rows = (Flags.screenHeight + 11) / 12, i = 0; i < rows; ++i) {
                screenGraphics.fillRect(0, i * 12 + (Flags.phase << 2), Flags.screenWidth, 4);
            }
        }
        // Past 100, phase falls back to 4 instead of growing, so the bar branch keeps running.
        if (Flags.phase < 100) {
            ++Flags.phase;
        }
        else {
            Flags.phase = 4;
        }
        screenGraphics.setColor(16777215);
        final byte[] bytes = Assets.messages.getFrame(15 + Flags.textOffset);
        TextRenderer.drawTextScaled(screenGraphics, 10, barY + 10, Flags.screenWidth - 20, 0, bytes);
    }
    
    /**
     * Fills the screen with a colour, blacks out the top half, then tiles the backdrop across the
     * width; the extra column covers the partial tile at the right edge.
     */
    public static final void drawBackground(final Canvas2 canvas, final boolean withTiles) {
        fillBackground(canvas, 10159117);
        canvas.setColor(0);
        canvas.fillRect(0, 0, Flags.screenWidth, Flags.centerY);
        final int width = Assets.backdrop.getWidth();
        final int height = Assets.backdrop.getHeight();
        final int columns = Flags.screenWidth / width + 1;
        for (int i = 0; i < columns; ++i) {
            // The shift binds looser than the subtraction, so the backdrop is centred vertically
            // at (screenHeight - height) / 2.
            canvas.drawImage(Assets.backdrop, i * width, Flags.screenHeight - height >> 1, 20);
        }
        // Tiles appear only on screens at least 200 high, and the two top rows only on screens
        // taller than 240.
        if (withTiles && Flags.screenHeight >= 200) {
            final int tileWidth = Assets.tileA.getWidth();
            final int tileHeight = Assets.tileA.getHeight();
            final int tileColumns = Flags.screenWidth / tileWidth + 1;
            for (int j = 0; j < tileColumns; ++j) {
                if (Flags.screenHeight > 240) {
                    canvas.drawImage(Assets.tileA, j * tileWidth, 0, 20);
                    canvas.drawImage(Assets.tileB, j * tileWidth, tileHeight, 20);
                }
                canvas.drawImage(Assets.tileA, j * tileWidth, Flags.screenHeight - tileHeight, 20);
            }
        }
    }
    
    public static void drawLogo(final Canvas2 canvas) {
        drawBackground(canvas, false);
        // The logo sits a third of the way above centre: centerY 160 gives y = 160 - 53 = 107.
        canvas.drawImage(Assets.logo, Flags.centerX, Flags.centerY - Flags.centerY / 3, 3);
        canvas.setColor(16711680);
    }
    
    /**
     * Both branches restart the animation at phase 3, but only false clears the bar. The engine
     * also drops to 10 fps while loading.
     */
    protected static void enterPhase(final boolean keepProgress) {
        if (keepProgress) {
            Flags.phase = 3;
        }
        else {
            Flags.loadProgress = 0;
            Flags.phase = 3;
        }
        GameEngine.getInstance().setLowFrameRate();
    }
    
    /**
     * The size arguments are ignored; the cached static size is used instead.
     */
    public void onFrame(final int width, final int height) {
        this.paint(Canvas2.getShared());
    }
}
