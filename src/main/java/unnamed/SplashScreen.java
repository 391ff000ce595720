package unnamed;

/**
 * Logo, sound prompt and loading screen.
 */
public final class SplashScreen extends rpg.Flags {

    private byte state = 0;
    private static SplashScreen instance;
    
    private Font2 splashImage;
    private int frameCounter;
    // true when sound is chosen
    private static boolean toggled = true;
    private static Font2 sharedImage = null;
    
    private static long startTime = 0L;
    
    public static SplashScreen getInstance()
    {
        if (instance == null) {
            instance = new SplashScreen();
        }
        return instance;
        
    }
    
    public final void tick() { }
    
    public final void onActivate() {
        rpg.Flags.rate = 3;
        if (state == 2) {
            Audio.interval = 0L;
            Audio.tick();
        }
    }
    
    public static void releaseInstance() 
    {
        if (instance != null) {
            instance = null;
        }
    }
    
    protected final boolean handleKey(int keyCode, int gameAction) {
        if (keyCode != 0) return true;
        keyCode = KeyInput.mapKey(gameAction);
        switch (state) 
        {
            case 2:
                unnamed.GameDisplay.getInstance().proceed();
            break;
            
            case 4:
                // directional actions act as the number keys
                switch (keyCode) {
                    case 2:
                    gameAction = 52;
                    break;
                    
                    case 5:
                    gameAction = 54;
                    break;
                    
                    case 8:
                    gameAction = 53;
                    break;
                }
                
                switch (gameAction)
                {
                    case -7: // right soft key: no sound
                    unnamed.GameDisplay.mode = 0;
                    unnamed.GameDisplay.initialized = false;
                    unnamed.GameDisplay.landscape = false;
                    Audio.stop((byte) 0);
                    setState((byte) 2);
                    break;
                    case -6: // left soft key
                    case 53:
                    if (toggled) {
                        unnamed.GameDisplay.mode = 3;
                        unnamed.GameDisplay.initialized = true;
                        unnamed.GameDisplay.landscape = true;
                        Audio.play((byte) 0, true);
                    } else {
                        unnamed.GameDisplay.mode = 0;
                        unnamed.GameDisplay.initialized = false;
                        unnamed.GameDisplay.landscape = false;
                        Audio.stop((byte) 0);
                    }
                    setState((byte) 2);
                    break;
                    
                    case 52: // select left
                    toggled = !toggled;
                    break;
                    
                    case 54: // select right
                    toggled = !toggled;
                    break;
                }
            break;
        }
        return true;
    }
    
    protected final void drawScreen(Canvas2 canvas) {
        rpg.Flags.canvas = canvas;
        
        switch (state)
        {
            case 1:
            // fade in the logo
            ResourceCache.reset();
            rpg.Flags.clear(canvas, 0);
            rpg.Flags.canvas.setAlpha(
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
            rpg.Flags.drawBackground(canvas);
            // blinking prompt
            if (frameCounter % 10 < 8)
    		{
                canvas.setColor(16777215);
                TextRenderer.draw(canvas, rpg.Flags.centerX,
				rpg.Flags.centerY + (rpg.Flags.centerY >> 1), rpg.Layout.pressKeyText, 0, 1);
    		}
            this.frameCounter++;
                                                   
            if (this.frameCounter > 124) {
                this.frameCounter = 1;
            }
            break;
                                                   
            case 3:
            rpg.Flags.drawLoading(rpg.Flags.canvas);
            break;
           
            case 4:
            // sound on / off prompt
            rpg.Flags.drawBackground(canvas);
            BorderedPanel.drawFrame(canvas, rpg.GameCanvas.dialogX, 
                                 rpg.Flags.centerY + 15, rpg.Layout.dialogWidth, 70);
            
            canvas.setColor(15723216);
            canvas.drawRect(rpg.GameCanvas.dialogX, 
                            rpg.Flags.centerY + 15, rpg.Layout.dialogWidth - 1, 69);
            
            canvas.setColor(0);
            TextRenderer.draw(canvas, 
                              rpg.Flags.centerX, rpg.Flags.centerY + 25, rpg.Assets.strings.get(26),
                             0, 1);
            
            final int upm = rpg.Flags.centerY + 58;
            canvas.setColor(6684672);
            
            if (toggled) {
                canvas.fillRect(rpg.Flags.centerX - 50 - 25, upm, 50, 20);
                canvas.setColor(16777215);
                TextRenderer.draw(canvas, rpg.Flags.centerX - 50, upm + 4,
                                  rpg.Assets.strings.get(0),
                                  0, 1);
                
                canvas.setColor(0);
                TextRenderer.draw(canvas, rpg.Flags.centerX + 50, upm + 4,
                                  rpg.Assets.strings.get(1),
                                  0, 1);
            } else {
                canvas.fillRect(rpg.Flags.centerX + 25, upm, 50, 20);
                canvas.setColor(0);
                TextRenderer.draw(canvas, rpg.Flags.centerX - 50, upm + 4,
                                  rpg.Assets.strings.get(0),
                                  0, 1);
                
                canvas.setColor(16777215);
                TextRenderer.draw(canvas, rpg.Flags.centerX + 50, upm + 4,
                                  rpg.Assets.strings.get(1),
                                  0, 1);
            }
            break;
        }
        
        unnamed.GameDisplay.flush();
    }
    
    public final void run() {
		if (state == 3) {
        switch (startTime2)
        {
            case 1:
            unnamed.GameDisplay.getInstance().prepareLoad();
            unnamed.Scene.preload();
            rpg.Flags.reset();
            
            splashImage = Font2.load("/ealogo.png");
            rpg.Flags.reset();
            
            rpg.Assets.getInstance().preloadAll();
            rpg.Flags.reset();
            
            Audio.setMode(0);
            rpg.Flags.reset();
            
            rpg.Assets.load();
            rpg.Flags.reset();
            
            GameState.initialize();
            rpg.Flags.reset();
            
            // wait out the rest of two seconds
            if ((startTime = System.currentTimeMillis() - startTime) < 2000L) {
                try { 
                    Thread.sleep(2000L - startTime);
                } catch (Exception e) { e.printStackTrace(); }
            }
            setState((byte) 1);
            break; 
        }
        startTime2 = -1;
		}
    }
    
    public final void start2(byte b) {
        startTime2 = 1;
		setState((byte) 3);
        
        (new Thread(instance)).start(); 
	}
    
    private void setState(byte newState) {
        this.state = newState;
        frameCounter = 0;
        
        switch (this.state)
        {
            case 3:
            rpg.Flags.setLoading(false);
            return;
            
            default:
            unnamed.GameDisplay.getInstance().refresh();
            return;
        }
    }
    
    
}
