/*
 * A short-lived monster built from the static nextTypeCode and nextTemplateId, which callers set
 * before constructing one. It starts in state 8 and hits the surrounding tiles on animation frame
 * 1. Once its delay is over it moves to state 1. On its 50th update, hp drops to 0 and it enters
 * state 6.
 */
package unnamed;

final class Guard extends Monster
{
    public static byte nextTemplateId = 0;
    public static short nextTypeCode;
    private int countdown = 0;
    
    

    public Guard(short x, short y, AnimationSet anims) {
        super(x, y, nextTypeCode, nextTemplateId, anims, true);
        setState((byte) 8);
        countdown = 50; }
    
    
    
    protected final void update() {
        // The pre-decrement fires exactly once, because later updates take the counter below zero.
        if (--countdown == 0) {
            hp = 0;  // Kill the guard after 50 updates
            setState((byte) 6); }
        
        super.update(); }
    
    
    
    protected final void updateAnimFrame() {
        switch (state) {
            case 3:
                animIndex = 11; break;
            
            case 6:
                animIndex = 13; break;
            
            case 8:
                animIndex = 10; break;
            
            default:
                animIndex = 12; break; }
        
        animLength = animSet.getCount(animIndex); }
    
    
    
    protected final void drawSprite(int x, int y) {
        // Only animation 12 follows the facing; all others use direction 1.
        byte dir = (animIndex == 12) ? facing : 1;
        animSet.drawFrame(animIndex, dir, animFrame, x, y); }
    
    
    
    protected final void updateAppearing() {
        if (animFrame == 1)
            attackTiles(Directions.offsets, getAttack(), true);
        
        if (isDelayOver())
            setState((byte) 1); }
    
    

    public final void die() {
        setState((byte) 7);
        // The guard leaves the world view as soon as it dies.
        GameState.worldView.remove(this); } }
