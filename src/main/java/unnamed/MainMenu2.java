package unnamed;

final class MainMenu2 extends CharacterScreen
{
    public MainMenu2(Draw parent) {
        super(parent, (byte) 2); }
    
    
    
    final boolean handleKey(int keyCode, int gameKey) {
        if (handleChild(keyCode, gameKey))
            return true;
        
        if (Draw.isCancelKey(keyCode, gameKey)) {
            if (child != null) closeChild();
            else { parent.selectedIndex = -2; parent.closeChild(); }
            
            return true; }
        
        if (keyCode != 8 && 
            gameKey != 53 && 
            gameKey != -6) {
            
            navigate(keyCode, gameKey);
            return true; }
        
        switch (selectedIndex) {
            case 0: child = new SubScreen(this); break;
            
            case 1: {
                if (!GameState.saveConfirmed) {
                    byte[] raw;
                    raw = rpg.Assets.archive.getFrame(28);
                    
                    if (GameState.autoSaveNoticeDue) {
                        raw = rpg.Rand.concat(rpg.Layout.autoSaveNotice, raw);
                        GameState.autoSaveNoticeDue = false;
                        rpg.GameEngine.getInstance().saveSettings(); }
                    
                    child = 
                        new MessageScreen(this, raw, '\u0000');
                    
                    ((MessageScreen) child).choiceMode = true;
                    break; }
                
                GameState.saveGame();
                child = new OptionsMenu(this);
                break; }
            
            default: return false; }
        
        needsRedraw = true;
        return true; }
    
    
    
    final void onChoice(byte type, byte data) {
        if (type == 3 && data == 0) {
            GameState.saveConfirmed = true;
            rpg.GameEngine.getInstance().saveSettings();
            
            GameState.saveGame();
            closeChild();
            child = new OptionsMenu(this);
            
            return; }
        
        closeChild(); }
    
    
    
    protected final void paint(Canvas2 g) {
        drawCompact(g, false, true, true, false);
        drawList(g, 71, rpg.Layout.panelWidth, false); } }
