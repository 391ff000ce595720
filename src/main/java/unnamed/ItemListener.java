/*
 * A panel that shows one item's card and closes itself through its parent on confirm or cancel.
 */
package unnamed;

final class ItemListener extends ItemPanel
{
    private Item shownItem = null;
    
    
    
    public ItemListener(Draw parent, Item item) {
        super(parent, (byte) 0, (byte) 0, (byte) 0);
        shownItem = item; }
    
    
    
    final boolean handleKey(int action, int raw) {
        if (handleChild(action, raw))
            return true;
        
        if (Draw.isCancelKey(action, raw) || 
            Draw.isConfirmKey(action, raw))
            parent.closeChild();
        
        // Every key is consumed, so input never reaches the parent while this panel is open.
        return true; }
    
    
    
    protected final void paint(Canvas2 g) {
        drawPanel(g, false, true, rpg.Assets.pool.getFrame(29), false);
        
        // The card starts 14 pixels below the panel origin.
        final int x = this.originX, y = this.originY + 13 + 1;
        drawItemCard(g, x, y, shownItem); } }
