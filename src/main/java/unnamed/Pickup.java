package unnamed;

final class Pickup extends Monster
{
    public static byte defaultState;
    public static short defaultDuration;
    
    private boolean autoCollect;
    
    
    
    public Pickup(
        short x, short y, boolean autoCollect) {
        super(x, y, defaultDuration, 
            defaultState, Boss.instance.animSet, true);
        
        setDirection((byte) 1);
        setState((byte) 8);
        
        this.autoCollect = autoCollect; }
    
    
    

    protected final void updateAnimFrame() {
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
                if (autoCollect) {
                    if (moveDelay != 0) break;
                    Unit[] targets = Monster.getTargets();
                
                    for (int i = 0; i < 2; i++) {
                        if (targets[i] == null || 
                            manhattanDistance(targets[i]) > reach)
                            continue;
                    
                        meleeAttack(
                            targets[i], 
                            getAttack(), 
                            (byte) 0);
                        moveDelay = (short) attackDelay; }
        
                    break; }
                
                break; } }
    
    
    
    protected final void drawSprite(int x, int y) {
        animSet.drawFrame(animIndex, facing, animFrame, x, y); }
    
    
    
    public final void stun(int turns) { }
    
    
    
    public final void die() { removeFromMap(); }
    
    
    
    final void addStatus(byte state2, int timer) { }
    
    
    
    final void queueDual(byte origin, byte y, int range) { }
    
    
    
    final boolean queueOrderValued(byte animIndex, int animSpeed) { return true; }
    
    
    
    final boolean queueOrder(byte timer) { return true; }
    
    
    
    protected final int applyLift(int origin) {
        super.applyLift(origin);
        return origin; } }
