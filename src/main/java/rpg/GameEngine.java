/*
 * Runs the game as a singleton engine. It owns the main loop thread, which dispatches keys, paces
 * frames to frameIntervalMs, updates audio and passes each tick to the current screen's onFrame.
 * start must come first: it loads assets, shows the splash screen and starts the loop. startGame
 * later swaps in the game screen and releases the splash. pause and resume set the shared paused
 * flag and notify the current screen. User settings and some game-state flags persist as a 24-byte
 * record, which loadSettings unpacks and saveSettings packs with the same layout.
 */
package rpg;

import unnamed.AppState;
import unnamed.Audio;
import unnamed.FrameTicker;
import unnamed.GameCanvas;
import unnamed.GameDisplay;
import unnamed.GameScreen2;
import unnamed.GameState;
import unnamed.Hero2;
import unnamed.Message2;
import unnamed.SplashScreen;

public final class GameEngine implements Runnable
{
    /**
     * Frame-rate choices in fps, indexed by frameRateIndex (0 to 3).
     */
    private static final byte[] frameRates;
    private static GameEngine instance;
    private GameDisplay display;
    private Flags currentScreen;
    public static byte volume;
    public static byte frameRateIndex;
    public static byte cameraMode;
    public static boolean vibrationEnabled;
    /**
     * Low nibble of settings byte 1, kept so it is written back unchanged.
     */
    private static byte optionBits;
    public static boolean musicEnabled;
    public static boolean effectsEnabled;
    private static boolean hintsEnabled;
    public static byte starKeyAction;
    private static long lastPlayTime;
    public static boolean tipsEnabled;
    /**
     * fps chosen from the table. restoreFrameRate returns to it after temporary rates.
     */
    private static int targetFps;
    /**
     * Sleep target per frame; for example 14 fps gives 1000/14 = 71 ms.
     */
    private static int frameIntervalMs;
    /**
     * Shared by run and waitForFrame to measure time since the last frame.
     */
    private static long lastFrameTime;
    public static boolean paused;
    private static FrameTicker vibrator;
    public static AppState appState;
    public static boolean running;
    
    GameEngine() {
        this.display = GameDisplay.getInstance();
        GameEngine.vibrator = new FrameTicker();
        // Runs inside the static initializer, so frameRates and frameRateIndex must already be
        // set: index 2 gives 14 fps. If the instance were created first, frameRates would still be
        // null.
        GameEngine.targetFps = GameEngine.frameRates[GameEngine.frameRateIndex];
        setFrameRate(GameEngine.targetFps);
    }
    
    static {
        frameRates = new byte[] { 6, 10, 14, 18 };
        GameEngine.volume = 3;
        GameEngine.frameRateIndex = 2;
        GameEngine.instance = new GameEngine();
        GameEngine.cameraMode = 2;
        GameEngine.vibrationEnabled = true;
        GameEngine.optionBits = 0;
        GameEngine.musicEnabled = false;
        GameEngine.effectsEnabled = false;
        GameEngine.hintsEnabled = true;
        GameEngine.starKeyAction = 0;
        GameEngine.lastPlayTime = 0L;
        GameEngine.tipsEnabled = true;
        GameEngine.appState = null;
        GameEngine.running = false;
    }
    
    public static GameEngine getInstance() {
        return GameEngine.instance;
    }
    
    /**
     * The loop keeps running while paused but skips audio and painting.
     */
    public final synchronized void pause() {
        GameEngine.paused = true;
        Audio.pause();
        Message2.setEnabled(false);
        if (this.currentScreen != null) {
            this.currentScreen.onHide();
        }
    }
    
    public final synchronized void resume() {
        if (GameEngine.paused) {
            GameEngine.paused = false;
        }
        if (this.currentScreen != null) {
            this.currentScreen.onShow();
        }
    }
    
    /**
     * The screen is set before the thread starts, so the loop's onFrame never sees a null screen.
     * AppState is created only once across repeated starts.
     */
    public final void start() {
        Assets.load();
        this.currentScreen = SplashScreen.getInstance();
        SplashScreen.getInstance().startLoading((byte)1);
        GameDisplay.setScreen(this.currentScreen);
        new Thread(this).start();
        if (GameEngine.appState == null) {
            GameEngine.appState = new AppState(RPGHeroEx.app);
        }
    }
    
    public final void startGame() {
        // The splash is released only after the game screen is installed.
        this.currentScreen = GameScreen2.getInstance();
        GameState.queueInit();
        GameDisplay.setScreen(this.currentScreen);
        SplashScreen.releaseInstance();
    }
    
    public final void run() {
        // A second call returns at once because the flag is already set; clearing running ends the
        // loop.
        if (!GameEngine.running) {
            GameEngine.running = true;
            while (GameEngine.running) {
                try {
                    // While the canvas is paused or in landscape, keys are not dispatched; the
                    // loop only repaints every 50 ms.
                    if (GameCanvas.paused || GameCanvas.landscape) {
                        GameDisplay.canvas.repaint();
                        try {
                            Thread.sleep(50L);
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    else {
                        GameCanvas.dispatchKeys();
                        final long currentTimeMillis = System.currentTimeMillis();
                        final long elapsed;
                        // Sleeps for what is left of the interval: with 71 ms and 30 ms elapsed it
                        // sleeps 41 ms. A late frame still sleeps 10 ms so other threads can run.
                        if ((elapsed = currentTimeMillis - GameEngine.lastFrameTime) < GameEngine.frameIntervalMs) {
                            try {
                                Thread.sleep(GameEngine.frameIntervalMs - elapsed);
                            }
                            catch (InterruptedException ex) {}
                        }
                        else {
                            Thread.sleep(10L);
                        }
                        // Rage time is charged with the real time since the previous frame, sleep
                        // included, and cleared so each activation is charged once.
                        if (Hero2.rageActive) {
                            Hero2.rageDuration -= System.currentTimeMillis() - GameEngine.lastFrameTime;
                            Hero2.rageActive = false;
                        }
                        // Taken after the sleep, so the next frame's elapsed time is measured from
                        // here.
                        GameEngine.lastFrameTime = System.currentTimeMillis();
                        // Keys are dispatched and the timer updated even while paused.
                        if (GameEngine.paused) {
                            continue;
                        }
                        if (!GameState.hintActive) {
                            Audio.update();
                        }
                        this.currentScreen.onFrame(Flags.screenWidth, Flags.screenHeight);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Paces callers outside the main loop. It yields instead of sleeping when late and does not
     * update lastFrameTime.
     */
    public static void waitForFrame() {
        final long elapsed;
        if ((elapsed = System.currentTimeMillis() - GameEngine.lastFrameTime) < GameEngine.frameIntervalMs) {
            try {
                Thread.sleep(GameEngine.frameIntervalMs - elapsed);
            }
            catch (InterruptedException ex) {}
        }
        else {
            Thread.yield();
        }
    }
    
    public static void flushFrame() {
        GameDisplay.canvas.repaint();
        GameDisplay.canvas.serviceRepaints();
    }
    
    public static void setFrameRate(final int fps) {
        // Integer division: 20 fps gives 50 ms and 18 gives 55. An fps of 0 throws
        // ArithmeticException.
        GameEngine.frameIntervalMs = 1000 / fps;
    }
    
    /**
     * Undoes setLowFrameRate and setNormalFrameRate by going back to the user's chosen rate.
     */
    public final void restoreFrameRate() {
        setFrameRate(GameEngine.targetFps);
    }
    
    public final void setLowFrameRate() {
        setFrameRate(10);
    }
    
    public final void setNormalFrameRate() {
        setFrameRate(20);
    }
    
    /**
     * The index must be 0 to 3, or the table lookup throws.
     */
    public static void setFrameRateIndex(final byte frameRateIndex) {
        GameEngine.frameRateIndex = frameRateIndex;
        GameEngine.targetFps = GameEngine.frameRates[frameRateIndex];
    }
    
    public final void loadSettings() {
        // Runs at 20 fps while loading; the setFrameRateIndex call at the end updates targetFps
        // but not the current interval.
        setFrameRate(20);
        try {
            final byte[] settings = SaveStore.readSettings();
            // Byte 0 holds volume in the high nibble and four flags in the low bits: 0x35 gives
            // volume 3 with hints and vibration on.
            GameEngine.volume = (byte)((settings[0] & 0xF0) >> 4);
            GameEngine.effectsEnabled = ((settings[0] & 0x8) != 0x0);
            GameEngine.hintsEnabled = ((settings[0] & 0x4) != 0x0);
            GameEngine.musicEnabled = ((settings[0] & 0x2) != 0x0);
            GameEngine.vibrationEnabled = ((settings[0] & 0x1) != 0x0);
            // Byte 1: frame-rate index in the high nibble, for example 0x20 gives index 2.
            GameEngine.frameRateIndex = (byte)((settings[1] & 0xF0) >> 4);
            GameEngine.optionBits = (byte)(settings[1] & 0xF);
            GameEngine.cameraMode = settings[2];
            // Bytes 3 to 10 hold the long and 11 to 14 the int. Bytes 16 to 23 hold flags, where
            // only 1 counts as true.
            GameEngine.lastPlayTime = Rand.readLong(settings, 3);
            GameState.saveId = Rand.readInt(settings, 11);
            GameEngine.starKeyAction = settings[15];
            GameEngine.tipsEnabled = (settings[16] == 1);
            GameState.autoSaveNoticeDue = (settings[17] == 1);
            GameState.saveConfirmed = (settings[18] == 1);
            GameState.equipHintShown = (settings[19] == 1);
            GameState.map11Reached = (settings[20] == 1);
            GameState.flag250Set = (settings[21] == 1);
            GameState.flag251Set = (settings[22] == 1);
            GameState.levelUpShown = (settings[23] == 1);
        }
        catch (Exception ex) {
            // Any read or decode failure, such as no stored record or a short array, writes the
            // current values back as the new record, and seeds lastPlayTime first if it has never
            // been set.
            try {
                if (GameEngine.lastPlayTime == 0L) {
                    GameEngine.lastPlayTime = Rand.currentTime();
                }
                this.saveSettings();
            }
            catch (Exception ignored) {}
        }
        setFrameRateIndex(GameEngine.frameRateIndex);
    }
    
    public final void saveSettings() {
        final byte[] settings = new byte[24];
        // byte 0: volume in the high nibble, option flags in the low bits
        int options = (GameEngine.volume & 0xF) << 4;
        if (GameEngine.effectsEnabled) {
            options |= 8;
        }
        if (GameEngine.hintsEnabled) {
            options |= 4;
        }
        if (GameEngine.musicEnabled) {
            options |= 2;
        }
        if (GameEngine.vibrationEnabled) {
            options |= 1;
        }
        settings[0] = (byte)options;
        // optionBits is not masked, but since loading takes only its low nibble it stays out of
        // the index bits.
        settings[1] = (byte)((GameEngine.frameRateIndex & 0xF) << 4 | GameEngine.optionBits);
        settings[2] = GameEngine.cameraMode;
        Rand.writeLong(GameEngine.lastPlayTime, settings, 3);
        Rand.writeInt(GameState.saveId, settings, 11);
        settings[15] = GameEngine.starKeyAction;
        settings[16] = (byte)(GameEngine.tipsEnabled ? 1 : 0);
        settings[17] = (byte)(GameState.autoSaveNoticeDue ? 1 : 0);
        settings[18] = (byte)(GameState.saveConfirmed ? 1 : 0);
        settings[19] = (byte)(GameState.equipHintShown ? 1 : 0);
        settings[20] = (byte)(GameState.map11Reached ? 1 : 0);
        settings[21] = (byte)(GameState.flag250Set ? 1 : 0);
        settings[22] = (byte)(GameState.flag251Set ? 1 : 0);
        settings[23] = (byte)(GameState.levelUpShown ? 1 : 0);
        SaveStore.writeSettings(settings);
    }
    
    /**
     * Does nothing when vibration is switched off in settings.
     */
    public static final void vibrate() {
        if (GameEngine.vibrationEnabled) {
            GameEngine.vibrator.vibrate();
        }
    }
}
