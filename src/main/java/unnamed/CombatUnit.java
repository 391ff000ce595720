/*
 * An allied unit whose type code picks a variant: melee, ranged or flying. Each variant has a shot
 * origin, a tile shape and a tile range loaded from Entity.table. Animation indices are the
 * variant plus an offset per state. The unit's own attack animation, variant + 11, flashes the
 * board on frame 6, launches a projectile on frame 7 and reports hits on frames 8, 10 and 12.
 * strike then hits up to two monsters whose tile falls inside the variant's range.
 */
package unnamed;

class CombatUnit extends Entity
{
    protected byte[] shape = null;
    private byte[] ranges = null;
    private byte shotX, shotY;
    protected byte variant;
    
    protected boolean defeated = false;
    protected boolean melee, ranged, flying;
    
    
    
    private static byte firstHitFrame = 8, lastHitFrame = 13;

    

    public CombatUnit(short x, short y, short code, byte templateId) {
        // The sprite comes from the template at SquadUnit.templateId, not from the templateId
        // argument.
        super(x, y, code, templateId, 
            UnitType.instances[SquadUnit.templateId].sprite);

        boolean isValid = true;
        
        switch (code) {
            case 102: case 125:
                melee = true;
                variant = 0;
                shotX = 19; shotY = 41;
                break;

            case 103: case 126:
                moveSpeed = 5;
                ranged = true;
                variant = 1;
                shotX = 7; shotY = 26;
                break;

            case 104: case 127:
                flying = true;
                variant = 2;
                shotX = 5; shotY = 38;
                break;

            // For an unknown code, ranges and shape stay null and the unit is not registered with
            // SquadUnit, yet it still gets a direction and a state.
            default: isValid = false; break; }

        if (isValid) {
            // Entry 10 holds two bytes per variant, the minimum and maximum tile offsets that
            // strike reads.
            ranges = rpg.Assets.load(Entity.table, 10);
            this.shape = rpg.Assets.load(Entity.table, 5 + variant);
            attachTiles(this.shape);
            
            SquadUnit.setUnit(this, variant); }
        
        setDirection((byte) 1);
        setState((byte) 1); }
    
    
    
    protected void updateAnimFrame() {
        switch (state) {
            case 0: case 1:
            case 2: case 4: 
            case 5:
                // For example, a ranged unit (variant 1) uses 2 while alive and 5 while dying.
                animIndex = (byte) (variant + ((isDying()) ? 4 : 1));
                break;

            case 6: 
                animIndex = (byte) (variant + 8);
                break;

            case 7:
                animIndex = (byte) (variant + 4);
                break; }

        animLength = animSet.getCount(animIndex); }
    
    
    
    public void startOwnAttack() {
        animIndex = (byte) (variant + 11);
        setState((byte) 3); }
    
    
    
    public void startGroupAttack() {
        // 0xF is 15 and 0x12 is 18, so a flying unit (variant 2) that is alive uses 17.
        animIndex = (byte) (variant + ((isDying()) ? 0x12 : 0xF));
        setState((byte) 3); }

    
    
    public final void die() {
        // Setting defeated makes isDying true whatever the hp.
        defeated = true;
        setState((byte) 1); }

    
    
    protected final void seekTarget() { }

    
    
    protected final boolean isDying() {
        if (defeated || getHp() <= 0)
            return true;
        
        return false; }

    
    
    protected boolean isAtAttackFrame(int frame) {
        // Only the unit's own attack animation reports hit frames; the group attack always returns
        // false here.
        if (animIndex == (byte) (variant + 11)) {
            if (frame == 6) {
                Board.flash(1);
            } else if (frame == 7) {
                // For example, a melee unit at posX 100 fires from x 119.
                int x = posX + shotX;
                int y = posY + shotY;
                
                new Projectile((byte) 2, (short) x, (short) y, 
                    animSet, (byte) 21, true, null, 0, (byte) 0, (byte) 0); }
            
            // With the bounds 8 and 13, only frames 8, 10 and 12 count as hits.
            if (
                    frame >= firstHitFrame && 
                    frame <= lastHitFrame && 
                    ((frame % 2) == 0))
                return true;

            return false; }

        return false; }

    
    
    protected void strike() {
        final int offset = variant << 1;
        // The range is inclusive. For example, tileX 5 with offsets -1 and 3 covers tiles 4 to 8.
        final int min = tileX + ranges[offset];
        final int max = tileX + ranges[offset + 1];
        final Unit[] targets = Monster.getTargets();
        
        for (int i = 0; i < 2; i++) {
            if (
                    targets[i] == null || 
                    targets[i].tileX < min || 
                    targets[i].tileX > max)
                continue;

            meleeAttack(targets[i], getAttack(), (byte) 2);
            
            // Only targets still active after the hit are pushed back.
            if (targets[i].isActive())
                targets[i].moveFast((byte) 2); } }

    
    
    protected final void removeFromMap() { detachTiles(shape); } }
