/*
 * A monster whose animation frame shows how much health it has lost: takeDamage sets the frame
 * from the hp ratio. setState accepts only states 6 and 7. update advances the frame only in state
 * 6 and checks for death there. Experience, statuses and orders are turned off.
 */
package unnamed;

final class TimedShot extends Monster
{
    public TimedShot(short x, short y, short code, byte templateId) {
        super(x, y, code, templateId, UnitType.instances[templateId].sprite, false);
        // Assigns the field directly because the overridden setState would ignore state 1.
        state = 1;
        animFrame = -1;
        animLength = animSet.getCount((byte) 0); }
    
    
    
    public final void setState(byte newState) {
        if (newState == 6 || newState == 7)
            super.setState(newState); }
    
    
    
    public final void update() {
        if (state == 6) animFrame++;
        processOrders();
        if (state == 6) checkDeath(); }
    
    
    
    protected final void takeDamage(Unit attacker, int damage) {
        super.takeDamage(attacker, damage);
        // For example, with 10 frames and 30 of 100 hp, the frame is 10 - 3 - 1 = 6. Full hp gives
        // -1, the constructor's value, and 0 hp gives the last frame, 9.
        animFrame = animLength - 
            animLength * getHp() / getMaxHp() - 1; }
    
    
    
    protected final void awardXp() { }
    
    
    
    protected final void drawSprite(int x, int y) {
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                // States 0 to 4 draw animation 0 in direction 1 at the health frame. State 6 uses
                // Monster's drawing, and any other state draws nothing.
                animSet.drawFrame((byte) 0, (byte) 1, animFrame, x, y);
                return; }
            
            case 6:
                super.drawSprite(x, y);
                break; } }
    
    
    
    final void addStatus(byte rate, int duration) { }
    
    
    
    final void queueDual(byte rate, byte side, int limit) { }
    
    
    
    final boolean queueOrderValued(byte rate, int maxDuration) { return true; }
    
    
    
    final boolean queueOrder(byte rate) { return true; } }
