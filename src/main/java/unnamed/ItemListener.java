package unnamed;

final class ItemListener extends ItemPanel
{
    private Item owner = null;
    
    
    
    public ItemListener(Draw parent, Item item) {
        super(parent, (byte) 0, (byte) 0, (byte) 0);
        owner = item; }
    
    
    
    final boolean handleKey(int keyCode, int gameKey) {
        if (handleChild(keyCode, gameKey))
            return true;
        
        if (Draw.isCancelKey(keyCode, gameKey) || 
            Draw.isConfirmKey(keyCode, gameKey))
            parent.closeChild();
        
        return true; }
    
    
    
    protected final void paint(Canvas2 g) {
        drawPanel(g, false, true, rpg.Assets.pool.getFrame(29), false);
        
        final int x = this.originX, y = this.originY + 13 + 1;
        drawItemCard(g, x, y, owner); } }
