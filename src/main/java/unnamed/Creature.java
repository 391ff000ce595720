package unnamed;

public final class Creature
  extends Unit
{
  private static final byte[] MOVE_ORDER = { 2, 3, 4, 1 };
  byte kind;
  byte role;
  private byte pendingDirection;
  private byte moveState;
  private byte homeX;
  private byte homeY;
  
  public Creature(short x, short y, byte ctype, byte monsterType)
  {
    super(x, y, (byte)8, (byte)8);
    role = ctype;
    kind = monsterType;
    state = 1;
    moveState = 0;
    facing = 2;
    pendingDirection = 0;
    waitTimer = 0;
    setSpeed(CreatureData.frameCounts[kind]);
    if (moveSpeed <= 0) {
      setRange(-1);
    }
    homeX = this.x;
    homeY = this.y;
    // face the first direction this creature type allows
    for (byte i = 0; i < 4; i++) {
      if (canUseDirection(MOVE_ORDER[i]))
      {
        setFacing(MOVE_ORDER[i]);
        break;
      }
    }
  }
  
  private boolean canUseDirection(byte dir)
  {
    if ((CreatureData.variants[kind] & 1 << dir) != 0) {
      return true;
    }
    return false;
  }
  
  public final void setDirection(byte dir)
  {
    if (canUseDirection(dir)) {
      setFacing(dir);
    } else if ((dir != 1) && (canUseDirection((byte)2))) {
      setFacing((byte)2);
    }
  }
  
  public final void moveTo(int x, int y)
  {
    int drawX;
    if ((drawX = x + super.pixelX + offsetX) + 16 < 0)
    {
      inView = false;
      return;
    }
    if (drawX > Viewport.width + 16)
    {
      inView = false;
      return;
    }
    int drawY;
    if ((drawY = y + super.pixelY + offsetY) + 16 < 0)
    {
      inView = false;
      return;
    }
    if (drawY > Viewport.height + 16)
    {
      inView = false;
      return;
    }
    inView = true;
    if (!active) {
      return;
    }
    updateOrders(drawX, drawY, false);
    moveTimer = CreatureData.sprites[kind].drawFrame(moveState, facing, moveTimer, 
      
      drawX, drawY);
    applyEffects(drawX, drawY);
  }
  
  protected final boolean isStationary()
  {
    return false;
  }
  
  final void tick()
  {
    super.tick();
    
    moveTimer += 1;
    if (active)
    {
      boolean canAct = (!((Actor)this).busy) && (!((Actor)this).locked);
      if ((inView) || (state == 2) || (isFleeing())) {
        switch (state)
        {
        case 0: 
        case 1: 
          if ((waitTimer == 0) && (canAct)) {
            chooseMove();
          }
          break;
        case 2: 
          if ((waitTimer == 0) && (canAct))
          {
            if ((isFleeing()) && (hasClearPath()))
            {
              int saved = moveTimer;
              tryAttack(GameState.player, (byte)1);
              if (state == 2)
              {
                resetMove();
                moveTimer = saved;
              }
              else
              {
                setWaitTime(16);
              }
            }
            else
            {
              setWaitTime(16);
            }
          }
          else {
            resetMove();
          }
          break;
        }
      }
    }
    clampTimer(CreatureData.sprites[kind].getFrameSpeed(moveState));
    if (waitTimer > 0) {
      waitTimer--;
    }
  }
  
  protected final void onArrive()
  {
    setWaitTime(16);
  }
  
  public final void setPendingDirection(byte dir)
  {
    pendingDirection = dir;
  }
  
  public final byte getPendingDirection()
  {
    if (state == 1) {
      return pendingDirection;
    }
    return -1;
  }
  
  protected final boolean canMove()
  {
    if (GameState.gameMode == 4) {
      return false;
    }
    return super.canMove();
  }
  
  protected final void onMoveStart()
  {
    if ((role == 1) || (role == 47)) {
      return;
    }
    super.onMoveStart();
  }
  
  protected final void onMoveEnd()
  {
    if ((role == 1) || (role == 47)) {
      return;
    }
    super.onMoveEnd();
  }
  
  protected final boolean isFleeing()
  {
    if (GameState.gameMode == 4) {
      return false;
    }
    if ((role == 1) || (role == 47)) {
      return true;
    }
    return false;
  }
  
  protected final void setWaitTime(int t)
  {
    if (isFleeing()) {
      t = 0;
    }
    waitTimer = ((short)t);
    setState((byte)1);
    moveTimer = 0;
  }
  
  private boolean hasClearPath()
  {
    int dist = distanceToPlayer(GameState.player);
    if ((dist <= 2) && ((((Actor)GameState.player).busy) || (((Actor)GameState.player).locked))) {
      return false;
    }
    return true;
  }
  
  protected final void chooseMove()
  {
    if (idleTicks == 0)
    {
      if (isFleeing())
      {
        if (hasClearPath()) {
          tryAttack(GameState.player, (byte)1);
        }
      }
      else if ((active) && (GameState.gameMode == 3))
      {
        boolean home = (x == homeX) && (y == homeY);
        if (home)
        {
          // wander randomly within the directions allowed by the type mask
          byte dir = CreatureData.variants[kind];
          byte d = facing;
          if (dir == 30) {
            d = (byte)((Rng.random.nextInt() & 0xff) % 4 + 1);
          } else if (dir == 6) {
            d = (byte)((Rng.random.nextInt() & 0xff) % 2 + 1);
          } else if (dir == 24) {
            d = (byte)((Rng.random.nextInt() & 0xff) % 2 + 3);
          }
          moveSteps(d, (Rng.random.nextInt() & 0xff) % 3);
        }
        else if (x != homeX)
        {
          moveSteps(x > homeX ? (byte)3 : (byte)4, 
            Math.abs(x - homeX));
        }
        else if (y != homeY)
        {
          moveSteps(y > homeY ? (byte)1 : (byte)2, 
            Math.abs(y - homeY));
        }
      }
    }
  }
  
  public final void setState(byte s)
  {
    if ((s == 2) && (moveSpeed == 0)) {
      setSpeed((byte)8);
    } else if (s == 1) {
      setSpeed(CreatureData.frameCounts[kind]);
    }
    super.setState(s);
    moveState = (byte)(state == 2 ? 1 : 0);
  }
  
  final byte lookupMove(int index)
  {
    return CreatureData.sprites[kind].getFrameSpeed((byte)index);
  }
  
  public final void setKind(byte kind)
  {
    setState((byte)99);
    moveState = kind;
  }
}
