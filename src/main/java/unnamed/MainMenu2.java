package unnamed;

final class MainMenu2 extends CharacterScreen
{
    public MainMenu2(Draw parent) {
        super(parent, (byte) 2); }
    
    
    
    final boolean handleKey(int keyCode, int gameKey) {
        if (handleCommon(keyCode, gameKey))
            return true;
        
        if (Draw.isCancelKey(keyCode, gameKey)) {
            if (child != null) close();
            else { scene.selection = -2; scene.close(); }
            
            return true; }
        
        if (keyCode != 8 && 
            gameKey != 53 && 
            gameKey != -6) {
            
            forwardKey(keyCode, gameKey);
            return true; }
        
        switch (selection) {
            case 0: child = new SubScreen(this); break;
            
            case 1: {
                if (!GameState.dirty) {
                    byte[] raw;
                    raw = rpg.Assets.archive.getFrame(28);
                    
                    if (GameState.autoSaveEnabled) {
                        raw = rpg.Rand.transform(rpg.Layout.key, raw);
                        GameState.autoSaveEnabled = false;
                        rpg.SaveStore.clear(); }
                    
                    child = 
                        new MessageScreen(this, raw, '\u0000');
                    
                    ((MessageScreen) child).choiceMode = true;
                    break; }
                
                GameState.saveGame();
                child = new OptionsMenu(this);
                break; }
            
            default: return false; }
        
        needsRepaint = true;
        return true; }
    
    
    
    final void onEvent(byte type, byte data) {
        if (type == 3 && data == 0) {
            GameState.dirty = true;
            rpg.SaveStore.clear();
            
            GameState.saveGame();
            close();
            child = new OptionsMenu(this);
            
            return; }
        
        close(); }
    
    
    
    protected final void paint(Canvas2 g) {
        drawPanel(g, false, true, true, false);
        drawHeader(g, 71, rpg.Display.height, false); } }
