package unnamed;

final class GameActor extends Entity
{
    private byte[] tileData = null;
    
    public GameActor(short posy, short posx, short time, byte mapItem)
    {
        super(posy, posx, time, mapItem, null);
        tileData = rpg.Assets.readEntry(Entity.archive, 13);
        super.attachTiles(tileData);
        Boss.registerSlot(this);
    }
    
    protected final void onActivate()
    {
        
    }
    
    public final void onReset()
    {
        
    }
    
    protected final void onHit(byte dmg)
    {
        
    }
    
    protected final void onMove(int x, int y)
    {
        
    }
    
    final void reduceCount(byte tile, int amount)
    {
        Boss.instance.reduceCount(tile, amount);
    }
    
    final void addCount(byte a, byte b, int c)
    {
        Boss.instance.addCount(a, b, c);
    }
    
    final boolean hasCount(byte a, int b)
    {
        return Boss.instance.hasCount(a, b);
    }
    
    protected final void addItem(Unit item, int qty)
    {
        Boss.instance.addItem(item, qty);
    }
    
    protected final void setState(int state)
    {
        Boss.instance.setState(state);
    }
    
    protected final int getState()
    {
        return Boss.instance.getState();
    }
    
    protected final boolean isFull()
    {
        return Boss.instance.isFull();
    }
    
    protected final void addItemAt(Unit item, int f, byte _pos, byte _Chara)
    {
        super.addItemAt(item, f / 4, _pos, _Chara);
        if (!Boss.instance.isFull())
        {
            stunTurns = 0;
            ((BossEntity) Boss.instance).stunTurns = 2;
            Boss.instance.hitPos = _pos;
        }
    }
    
    protected final void release()
    {
        super.detachTiles(tileData);
        super.release();
    }
}
