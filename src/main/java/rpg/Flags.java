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
    public static int phase;
    private static byte loadProgress;
    public static boolean redrawAll;
    protected byte loadPhase;
    public static Canvas2 graphics;
    public static int textOffset;
    
    public abstract void onHide();
    
    public abstract void onShow();
    
    protected abstract void paint(final Canvas2 graphics);
    
    public Flags() {
        this.loadPhase = -1;
        Flags.screenWidth = GameDisplay.canvas.getWidth();
        Flags.screenHeight = GameDisplay.canvas.getHeight();
        Flags.centerX = Flags.screenWidth >> 1;
        Flags.centerY = Flags.screenHeight >> 1;
    }
    
    public static void resetClip(final Canvas2 graphics2) {
        graphics2.setClip(0, 0, Flags.screenWidth, Flags.screenHeight);
    }
    
    public static void fillBackground(final Canvas2 graphics2, final int color) {
        graphics2.setClip(0, 0, Flags.screenWidth, Flags.screenHeight);
        graphics2.setColor(color);
        graphics2.fillRect(0, 0, Flags.screenWidth, Flags.screenHeight);
    }
    
    public static void reset() {
        if ((Flags.loadProgress += 5) < 0 || Flags.loadProgress > 100) {
            Flags.loadProgress = 100;
        }
    }
    
    protected static void drawLoadingScreen(final Canvas2 screenGraphics) {
        final int n = Flags.centerY;
        screenGraphics.setAlpha(255);
        if (Flags.phase == 3) {
            fillBackground(screenGraphics, 0);
            screenGraphics.setColor(14663551);
            TextRenderer.drawText(screenGraphics, Flags.centerX - 48, n - 18, Assets.labels.getFrame(0), 0);
            screenGraphics.drawLine(Flags.centerX - 50, n, Flags.centerX + 48, n);
            screenGraphics.fillRect(Flags.centerX - 51, n + 1, 2, 2);
            screenGraphics.fillRect(Flags.centerX + 48, n + 1, 2, 2);
            screenGraphics.setColor(10452799);
            screenGraphics.drawLine(Flags.centerX - 50, n + 5, Flags.centerX + 48, n + 5);
            screenGraphics.fillRect(Flags.centerX - 51, n + 3, 2, 2);
            screenGraphics.fillRect(Flags.centerX + 48, n + 3, 2, 2);
        }
        if (Flags.phase > 3) {
            screenGraphics.setClip(0, 0, Flags.screenWidth, Flags.screenHeight);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(Flags.centerX + 25, n - 16, 18, 10);
            screenGraphics.setColor(14663551);
            TextRenderer.drawText(screenGraphics, Flags.centerX + 25, n - 16, "...".substring(0, 3).getBytes(), 1);
            screenGraphics.setColor(14655295);
            screenGraphics.fillRect(Flags.centerX - 48, n + 2, 95 * Flags.loadProgress / 100, 1);
            screenGraphics.setColor(16777087);
            screenGraphics.fillRect(Flags.centerX - 48, n + 3, 95 * Flags.loadProgress / 100, 1);
        }
        else if (Flags.phase < 3) {
            screenGraphics.setColor(0);
            for (int rows = (Flags.screenHeight + 11) / 12, i = 0; i < rows; ++i) {
                screenGraphics.fillRect(0, i * 12 + (Flags.phase << 2), Flags.screenWidth, 4);
            }
        }
        if (Flags.phase < 100) {
            ++Flags.phase;
        }
        else {
            Flags.phase = 4;
        }
        screenGraphics.setColor(16777215);
        final byte[] bytes = Assets.messages.getFrame(15 + Flags.textOffset);
        TextRenderer.drawTextScaled(screenGraphics, 10, n + 10, Flags.screenWidth - 20, 0, bytes);
    }
    
    public static final void drawBackground(final Canvas2 canvas2, final boolean b) {
        fillBackground(canvas2, 10159117);
        canvas2.setColor(0);
        canvas2.fillRect(0, 0, Flags.screenWidth, Flags.centerY);
        final int width = Assets.backdrop.getWidth();
        final int height = Assets.backdrop.getHeight();
        final int n = Flags.screenWidth / width + 1;
        for (int screenHeight = Flags.screenHeight, i = 0; i < n; ++i) {
            canvas2.drawImage(Assets.backdrop, i * width, screenHeight - height >> 1, 20);
        }
        if (b && Flags.screenHeight >= 200) {
            final int width2 = Assets.tileA.getWidth();
            final int height2 = Assets.tileA.getHeight();
            final int n2 = Flags.screenWidth / width2 + 1;
            for (int j = 0; j < n2; ++j) {
                if (Flags.screenHeight > 240) {
                    canvas2.drawImage(Assets.tileA, j * width2, 0, 20);
                    canvas2.drawImage(Assets.tileB, j * width2, height2, 20);
                }
                canvas2.drawImage(Assets.tileA, j * width2, Flags.screenHeight - height2, 20);
            }
        }
    }
    
    public static void drawLogo(final Canvas2 canvas2) {
        drawBackground(canvas2, false);
        canvas2.drawImage(Assets.logo, Flags.centerX, Flags.centerY - Flags.centerY / 3, 3);
        canvas2.setColor(16711680);
    }
    
    protected static void enterPhase(final boolean b) {
        if (b) {
            Flags.phase = 3;
        }
        else {
            Flags.loadProgress = 0;
            Flags.phase = 3;
        }
        GameEngine.getInstance().setLowFrameRate();
    }
    
    public void onFrame(final int width, final int height) {
        this.paint(Canvas2.getShared());
    }
}
