/*
 * Drives start-up through a small state machine. startLoading enters state 3 and starts a thread
 * on the shared instance; its run loads fonts, images, assets, audio and save slots, pads the wait
 * to two seconds and moves to state 1. paint fades the logo in state 1 and after 50 frames opens
 * the sound prompt, state 4. handleKey there sets the volume and moves to state 2, and any key
 * handled in state 2 starts the game. Frames are counted in paint, so fade and blink timing follow
 * the frame rate, and soundOn and startTime are static, so they survive releaseInstance.
 */
package unnamed;

/**
 * Logo, sound prompt and loading screen.
 */
public final class SplashScreen extends rpg.Flags {

    /**
     * Stays at state 0 until startLoading: nothing is drawn and keys do nothing.
     */
    private byte state = 0;
    private static SplashScreen instance;
    
    private Font2 splashImage;
    private int frameCounter;
    // true when sound is chosen
    private static boolean soundOn = true;
    private static Font2 sharedImage = null;
    
    private static long startTime = 0L;
    
    /**
     * Creates the instance lazily; after releaseInstance the next call starts again from state 0.
     */
    public static SplashScreen getInstance()
    {
        if (instance == null) {
            instance = new SplashScreen();
        }
        return instance;
        
    }
    
    public final void onHide() { }
    
    public final void onShow() {
        rpg.Flags.phase = 3;
        if (state == 2) {
            Audio.expiresAt = 0L;
            Audio.update();
        }
    }
    
    public static void releaseInstance() 
    {
        if (instance != null) {
            instance = null;
        }
    }
    
    /**
     * Only calls with key 0 are handled. keyCode is mapped to an action with GameDisplay.mapKey
     * before the state is checked, and states other than 2 and 4 ignore keys.
     */
    protected final boolean handleKey(int key, int keyCode) {
        if (key != 0) return true;
        key = GameDisplay.mapKey(keyCode);
        switch (state) 
        {
            case 2:
                rpg.GameEngine.getInstance().startGame();
            break;
            
            case 4:
                // directional actions act as the number keys
                switch (key) {
                    case 2:
                    keyCode = 52;
                    break;
                    
                    case 5:
                    keyCode = 54;
                    break;
                    
                    case 8:
                    keyCode = 53;
                    break;
                }
                
                switch (keyCode)
                {
                    case -7: // right soft key: no sound
                    rpg.GameEngine.volume = 0;
                    rpg.GameEngine.musicEnabled = false;
                    rpg.GameEngine.effectsEnabled = false;
                    Audio.stop();
                    setState((byte) 2);
                    break;
                    // Confirm applies the current choice: sound on sets volume 3 and loops track
                    // 0, sound off silences everything as the right soft key does. Both lead to
                    // the press-key state.
                    case -6: // left soft key
                    case 53:
                    if (soundOn) {
                        rpg.GameEngine.volume = 3;
                        rpg.GameEngine.musicEnabled = true;
                        rpg.GameEngine.effectsEnabled = true;
                        Audio.play((byte) 0, true);
                    } else {
                        rpg.GameEngine.volume = 0;
                        rpg.GameEngine.musicEnabled = false;
                        rpg.GameEngine.effectsEnabled = false;
                        Audio.stop();
                    }
                    setState((byte) 2);
                    break;
                    
                    // With only two choices, left and right both just toggle soundOn.
                    case 52: // select left
                    soundOn = !soundOn;
                    break;
                    
                    case 54: // select right
                    soundOn = !soundOn;
                    break;
                }
            break;
        }
        return true;
    }
    
    /**
     * Stores the canvas in rpg.Flags.graphics and flushes a frame in every state, drawing nothing
     * in state 0.
     */
    protected final void paint(Canvas2 canvas) {
        rpg.Flags.graphics = canvas;
        
        switch (state)
        {
            case 1:
            // fade in the logo
            PreloadCache.reset();
            rpg.Flags.fillBackground(canvas, 0);
            // Alpha rises by 10 per frame for the first 25 frames (0 to 240), then stays at 255.
            // The logo is held until frame 50, then the sound prompt opens.
            rpg.Flags.graphics.setAlpha(
                     this.frameCounter < 25 ? this.frameCounter * 10 : 255);
            if (splashImage != null)
                canvas.drawImage(splashImage,
                                                rpg.Flags.centerX, 
                                                rpg.Flags.centerY, 3);
                                                
            this.frameCounter++;
                                                
            if (this.frameCounter > 50) {
                this.setState((byte) 4);
            }
            break;
            
            case 2:
            rpg.Flags.drawLogo(canvas);
            // blinking prompt
            if (frameCounter % 10 < 8)
    		{
                canvas.setColor(16777215);
                TextRenderer.drawTextAligned(canvas, rpg.Flags.centerX,
				rpg.Flags.centerY + (rpg.Flags.centerY >> 1), rpg.Layout.pressKeyText, 0, 1);
    		}
            // The prompt above shows while frameCounter % 10 is under 8, which is 8 of every 10
            // frames. The counter wraps to 1 past 124.
            this.frameCounter++;
                                                   
            if (this.frameCounter > 124) {
                this.frameCounter = 1;
            }
            break;
                                                   
            case 3:
            rpg.Flags.drawLoadingScreen(rpg.Flags.graphics);
            break;
           
            case 4:
            // sound on / off prompt
            rpg.Flags.drawLogo(canvas);
            BorderedPanel.drawFrame(canvas, rpg.Layout.dialogX, 
                                 rpg.Flags.centerY + 15, rpg.Layout.dialogWidth, 70);
            
            canvas.setColor(15723216);
            canvas.drawRect(rpg.Layout.dialogX, 
                            rpg.Flags.centerY + 15, rpg.Layout.dialogWidth - 1, 69);
            
            canvas.setColor(0);
            TextRenderer.drawTextAligned(canvas, 
                              rpg.Flags.centerX, rpg.Flags.centerY + 25, rpg.Assets.strings.getFrame(26),
                             0, 1);
            
            // The selected button gets a filled 50 by 20 box: the left one, centred at centerX -
            // 50, when soundOn, otherwise the right one at centerX + 50. The label colours swap
            // with it.
            final int buttonY = rpg.Flags.centerY + 58;
            canvas.setColor(6684672);
            
            if (soundOn) {
                canvas.fillRect(rpg.Flags.centerX - 50 - 25, buttonY, 50, 20);
                canvas.setColor(16777215);
                TextRenderer.drawTextAligned(canvas, rpg.Flags.centerX - 50, buttonY + 4,
                                  rpg.Assets.strings.getFrame(0),
                                  0, 1);
                
                canvas.setColor(0);
                TextRenderer.drawTextAligned(canvas, rpg.Flags.centerX + 50, buttonY + 4,
                                  rpg.Assets.strings.getFrame(1),
                                  0, 1);
            } else {
                canvas.fillRect(rpg.Flags.centerX + 25, buttonY, 50, 20);
                canvas.setColor(0);
                TextRenderer.drawTextAligned(canvas, rpg.Flags.centerX - 50, buttonY + 4,
                                  rpg.Assets.strings.getFrame(0),
                                  0, 1);
                
                canvas.setColor(16777215);
                TextRenderer.drawTextAligned(canvas, rpg.Flags.centerX + 50, buttonY + 4,
                                  rpg.Assets.strings.getFrame(1),
                                  0, 1);
            }
            break;
        }
        
        rpg.GameEngine.flushFrame();
    }
    
    /**
     * Runs on the loader thread. Only load phase 1 in state 3 does work, and loadPhase is set to
     * -1 afterwards, so a repeated run does nothing. Each of the six loading steps advances the
     * load progress.
     */
    public final void run() {
		if (state == 3) {
        switch (loadPhase)
        {
            case 1:
            rpg.GameEngine.getInstance().loadSettings();
            TextRenderer.loadFont();
            rpg.Flags.advanceLoadProgress();
            
            splashImage = Font2.load("/ealogo.png");
            rpg.Flags.advanceLoadProgress();
            
            rpg.Assets.getInstance().preloadAll();
            rpg.Flags.advanceLoadProgress();
            
            Audio.setMode(0);
            rpg.Flags.advanceLoadProgress();
            
            rpg.Assets.load();
            rpg.Flags.advanceLoadProgress();
            
            GameState.initSlotData();
            rpg.Flags.advanceLoadProgress();
            
            // wait out the rest of two seconds
            if ((startTime = System.currentTimeMillis() - startTime) < 2000L) {
                try { 
                    Thread.sleep(2000L - startTime);
                } catch (Exception e) { e.printStackTrace(); }
            }
            setState((byte) 1);
            break; 
        }
        loadPhase = -1;
		}
    }
    
    /**
     * Must run after getInstance, since the thread is built on the static instance, not on this.
     * state is set to 3 before the thread starts, so run sees it.
     */
    public final void startLoading(byte step) {
        loadPhase = step;
        startTime = System.currentTimeMillis();
		setState((byte) 3);
        
        (new Thread(instance)).start(); 
	}
    
    /**
     * Every state change restarts frameCounter at 0. The loading state enters its phase through
     * enterPhase(false), and every other state restores the normal frame rate.
     */
    private void setState(byte newState) {
        this.state = newState;
        frameCounter = 0;
        
        switch (this.state)
        {
            case 3:
            rpg.Flags.enterPhase(false);
            return;
            
            default:
            rpg.GameEngine.getInstance().setNormalFrameRate();
            return;
        }
    }
    
    
}
