/*
 * A dialog for choosing an amount from 1 to maxAmount. It reports to the parent's onChoice with
 * type 0: value 0 on cancel and the selection on confirm. Up adds 10, down subtracts 10 and wraps
 * from 1 to the maximum, left subtracts 1 and right adds 1. When limit is positive, paint also
 * shows the total price.
 */
package unnamed;

final class QuantityPicker extends Draw 
{
    private int limit = 0;
    private byte[] title = null;
    /**
     * Field initializers run after the super call, so maxAmount takes count as Draw's constructor
     * left it.
     */
    private byte maxAmount = count, selection;
    
    
    public QuantityPicker(
        Draw parent, byte max, byte depth, 
        int limit, boolean canAfford, 
        byte[] title) {
        
        super(parent, max, (byte) 0, (byte) 0);
        
        // 99 when money covers 99 units; otherwise money / limit. For example, money 250 at limit
        // 30 gives 8.
        byte canPurchase = (GameState.money >= (limit * 99)) ? 
            99 : (byte) (GameState.money / limit);
        
        // Values outside 0 to 99, such as a negative byte, become 99.
        maxAmount = 
            (maxAmount >= 0 && maxAmount <= 99) ? maxAmount : 99;
        
        canPurchase = 
            (canPurchase >= 0 && canPurchase <= 99) ? canPurchase : 99;
        
        // For example, a maximum of 20 with only 8 affordable becomes 8.
        if (canAfford)
            maxAmount = (maxAmount > canPurchase) ? canPurchase : maxAmount;
        
        this.limit = limit;
        this.title = title;
        
        selection = 1; }
    
    
    
    final boolean handleKey(int action, int raw) {
        if (Draw.isCancelKey(action, raw)) {
            parent.onChoice((byte) 0, (byte) 0);
            return true; }
        
        if (Draw.isConfirmKey(action, raw)) {
            // Confirming still falls through to the refresh below.
            parent.onChoice((byte) 0, selection);
            
        } else if (action == 1 || raw == 50) {
            // With a maximum of 25, up goes 1, 11, 21, then 25.
            if (selection < maxAmount)
                selection += 10;
            
            if (selection > maxAmount)
                selection = maxAmount;
            
        } else if (action == 6 || raw == 56) {
            // For example, 15 goes to 5, 7 goes to 1, and 1 wraps to the maximum.
            if (selection == 1) selection = maxAmount;
            else if (selection > 10) selection -= 10;
            else selection = 1;
            
        } else if (action == 2 || raw == 52) {
            if (selection > 1)
                selection--;
            
        } else if (action == 5 || raw == 54) {
            if (selection < maxAmount)
                selection++; }
        
        refresh();
        return true; }
    
    
    
    protected final void paint(Canvas2 g) {
        int x, y;
        int w = 150, h = 56;
        
        { /* TEXT BOX */
            // Centres the 150 by 56 box on the screen.
            x = (rpg.Flags.screenWidth - w) >> 1;
            y = (rpg.Flags.screenHeight - h) >> 1;
            
            g.setClip(x, y, w, h);
            BorderedPanel.drawFrame(g, x, y, w, h); }
        
        g.setColor(0);
        g.drawRect(x, y, w, h);
        g.setColor(15723216);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        
        x = rpg.Flags.centerX;
        g.setColor(0);
        
        if (title != null) {
            TextRenderer.drawTextAligned(g, 
                x, y + 5, title, 
                1, 1); }
        
        { /* AMOUNT BOX */
            w = 42;
            x = rpg.Flags.centerX - (w >> 1);
            // The amount box sits 28 pixels below the text box top.
            y += 28;
            h = 12 + 3;
            
            fillFrame(g, x, y, w, h, 0);
            fillFrame(g, x + 1, y + 1, w - 2, h - 2, 16711680);
            
            /* Arrow on the left */
            final int arrowY = y + 6;
            drawArrows(g, x - 5, arrowY, 
                51, 0, false); }
        
        drawArrows(g, rpg.Flags.centerX, y - 5, 22, 0, true);
        
        { /* AMOUNT */
            g.setColor(16777215);
            
            final StringBuffer buffer = new StringBuffer();
            buffer.append("").append(selection);
            
            TextRenderer.drawTextAligned(
                g, rpg.Flags.centerX + 1, y + 1, buffer.toString().getBytes(), 
                0, 1);
            
            /* Price */
            if (limit <= 0)
                return;
            
            // For example, limit 30 with selection 8 shows 240, drawn 40 pixels right of centre
            // and 19 below the amount box.
            drawCounter(g, rpg.Flags.centerX + 40, y + 19, (limit * selection)); } } }
