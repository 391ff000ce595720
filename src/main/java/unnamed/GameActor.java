package unnamed;

final class GameActor extends Entity
{
    private byte[] tileData = null;
    
    public GameActor(short posy, short posx, short time, byte mapItem)
    {
        super(posy, posx, time, mapItem, null);
        tileData = rpg.Assets.load(Entity.table, 13);
        super.attachTiles(tileData);
        Boss.registerSlot(this);
    }
    
    protected final void seekTarget()
    {
        
    }
    
    public final void die()
    {
        
    }
    
    protected final void moveFast(byte dmg)
    {
        
    }
    
    protected final void drawSprite(int x, int y)
    {
        
    }
    
    final void addStatus(byte tile, int amount)
    {
        Boss.instance.addStatus(tile, amount);
    }
    
    final void queueDual(byte a, byte b, int c)
    {
        Boss.instance.queueDual(a, b, c);
    }
    
    final boolean queueOrderValued(byte a, int b)
    {
        return Boss.instance.queueOrderValued(a, b);
    }
    
    protected final void takeDamage(Unit item, int qty)
    {
        Boss.instance.takeDamage(item, qty);
    }
    
    protected final void heal(int state)
    {
        Boss.instance.heal(state);
    }
    
    protected final int getHp()
    {
        return Boss.instance.getHp();
    }
    
    protected final boolean checkDead()
    {
        return Boss.instance.checkDead();
    }
    
    protected final void takeHit(Unit item, int f, byte _pos, byte _Chara)
    {
        super.takeHit(item, f / 4, _pos, _Chara);
        if (!Boss.instance.checkDead())
        {
            stunTurns = 0;
            ((Monster) Boss.instance).stunTurns = 2;
            Boss.instance.stunDirection = _pos;
        }
    }
    
    protected final void removeFromMap()
    {
        super.detachTiles(tileData);
        super.removeFromMap();
    }
}
