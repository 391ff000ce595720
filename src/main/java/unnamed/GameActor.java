package unnamed;

final class GameActor extends Entity
{
    private byte[] shape = null;
    
    public GameActor(short x, short y, short code, byte templateId)
    {
        super(x, y, code, templateId, null);
        // The shape must be loaded before attachTiles, and the same array is kept so removeFromMap
        // can detach exactly these tiles.
        shape = rpg.Assets.load(Entity.table, 13);
        super.attachTiles(shape);
        Boss.registerSlot(this);
    }
    
    protected final void seekTarget()
    {
        
    }
    
    public final void die()
    {
        
    }
    
    protected final void moveFast(byte direction)
    {
        
    }
    
    protected final void drawSprite(int x, int y)
    {
        
    }
    
    final void addStatus(byte rate, int duration)
    {
        Boss.instance.addStatus(rate, duration);
    }
    
    final void queueDual(byte rate, byte side, int limit)
    {
        Boss.instance.queueDual(rate, side, limit);
    }
    
    final boolean queueOrderValued(byte rate, int maxDuration)
    {
        return Boss.instance.queueOrderValued(rate, maxDuration);
    }
    
    protected final void takeDamage(Unit attacker, int damage)
    {
        Boss.instance.takeDamage(attacker, damage);
    }
    
    protected final void heal(int amount)
    {
        Boss.instance.heal(amount);
    }
    
    protected final int getHp()
    {
        return Boss.instance.getHp();
    }
    
    protected final boolean checkDead()
    {
        return Boss.instance.checkDead();
    }
    
    protected final void takeHit(Unit attacker, int damage, byte targetDirection, byte mode)
    {
        // Integer division, so a hit of 7 passes 1 to the base handler and hits under 4 pass 0.
        // The stun then lands on the Boss instead of this actor, for two turns in the hit's
        // direction, and only while the Boss still lives.
        super.takeHit(attacker, damage / 4, targetDirection, mode);
        if (!Boss.instance.checkDead())
        {
            stunTurns = 0;
            Boss.instance.stunTurns = 2;
            Boss.instance.stunDirection = targetDirection;
        }
    }
    
    protected final void removeFromMap()
    {
        // Detaching before the base removal mirrors the constructor, which attached the shape
        // right after the base constructor ran.
        super.detachTiles(shape);
        super.removeFromMap();
    }
}
