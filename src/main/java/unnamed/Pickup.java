/*
 * A monster drawn with Boss.instance's animation set and built from the static nextTypeCode and
 * nextTemplateId. It appears in state 8, which becomes state 1 once the delay is over. In state 6
 * it removes itself from the map when the delay ends. Status and order methods do nothing; the
 * queue methods return true without storing anything.
 */
package unnamed;

final class Pickup extends Monster
{
    public static byte nextTemplateId;
    public static short nextTypeCode;
    
    private boolean damaging;
    
    
    
    public Pickup(
        short x, short y, boolean damaging) {
        super(x, y, nextTypeCode, 
            nextTemplateId, Boss.instance.animSet, true);
        
        setDirection((byte) 1);
        setState((byte) 8);
        
        this.damaging = damaging; }
    
    
    

    protected final void updateAnimFrame() {
        // State 8 uses animation 8, state 6 uses 10, and every other state uses 9.
        if (state == 8)
            animIndex = 8;

        else if (state == 6)
            animIndex = 10;

        else
            animIndex = 9;
        
        animLength = animSet.getCount(animIndex); }
    
    
    
    public final void updateState() {
        switch (state) {
            case 6:
                if (isDelayOver()) {
                    die();
                    return; }
                
                break;
            
            case 8:
                if (isDelayOver()) {
                    setState((byte) 1);
                    return; }
                
                break;
            
            default:
                if (damaging) {
                    // moveDelay is checked only before the loop, so both targets in reach can be
                    // hit in the same pass before the delay is reset.
                    if (moveDelay != 0) break;
                    Unit[] targets = Monster.getTargets();
                
                    for (int i = 0; i < 2; i++) {
                        // The reach is inclusive: a target exactly reach tiles away by Manhattan
                        // distance is still hit.
                        if (targets[i] == null || 
                            manhattanDistance(targets[i]) > reach)
                            continue;
                    
                        meleeAttack(
                            targets[i], 
                            getAttack(), 
                            (byte) 0);
                        moveDelay = attackDelay; }
        
                    break; }
                
                break; } }
    
    
    
    protected final void drawSprite(int x, int y) {
        animSet.drawFrame(animIndex, facing, animFrame, x, y); }
    
    
    
    /**
     * Stuns have no effect on this monster.
     */
    public final void stun(int duration) { }
    
    
    
    public final void die() { removeFromMap(); }
    
    
    
    final void addStatus(byte rate, int duration) { }
    
    
    
    final void queueDual(byte rate, byte side, int limit) { }
    
    
    
    final boolean queueOrderValued(byte rate, int maxDuration) { return true; }
    
    
    
    final boolean queueOrder(byte rate) { return true; }
    
    
    
    protected final int applyLift(int y) {
        // The parent's result is discarded, so y comes back unchanged.
        super.applyLift(y);
        return y; } }
