package unnamed;

final class MainMenu2 extends CharacterScreen
{
    public MainMenu2(Draw parent) {
        super(parent, (byte) 2); }
    
    
    
    final boolean handleKey(int action, int raw) {
        if (handleChild(action, raw))
            return true;
        
        if (Draw.isCancelKey(action, raw)) {
            if (child != null) closeChild();
            else { parent.selectedIndex = -2; parent.closeChild(); }
            
            return true; }
        
        if (action != 8 && 
            raw != 53 && 
            raw != -6) {
            
            navigate(action, raw);
            return true; }
        
        switch (selectedIndex) {
            case 0: child = new SubScreen(this); break;
            
            case 1: {
                if (!GameState.saveConfirmed) {
                    byte[] text;
                    text = rpg.Assets.archive.getFrame(28);
                    
                    if (GameState.autoSaveNoticeDue) {
                        text = rpg.Rand.concat(rpg.Layout.autoSaveNotice, text);
                        GameState.autoSaveNoticeDue = false;
                        rpg.GameEngine.getInstance().saveSettings(); }
                    
                    child = 
                        new MessageScreen(this, text, '\u0000');
                    
                    ((MessageScreen) child).choiceMode = true;
                    break; }
                
                GameState.saveGame();
                child = new OptionsMenu(this);
                break; }
            
            default: return false; }
        
        needsRedraw = true;
        return true; }
    
    
    
    final void onChoice(byte type, byte value) {
        if (type == 3 && value == 0) {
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
