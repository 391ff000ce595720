/*
 * Runs a map creature whose type index picks its speed, allowed directions and sprites from
 * CreatureData. update drives it each tick by state: in 0 and 1 it picks a move once the delay has
 * run out and it sits exactly on a tile, and in 2 it keeps walking. Followers (role 1 or 47,
 * outside mode 4) head toward the player. Others, in mode 3, wander from their home tile and walk
 * back when displaced. draw records onScreen, which update reads to decide whether movement runs
 * at all.
 */
package unnamed;

public final class Creature
  extends MobileUnit
{
  private static final byte[] MOVE_ORDER = { 2, 3, 4, 1 };
  byte kind;
  byte role;
  private byte talkScript;
  private byte animIndex;
  private byte homeX;
  private byte homeY;
  
  public Creature(short x, short y, byte ctype, byte monsterType)
  {
    super(x, y, (byte)8, (byte)8);
    role = ctype;
    kind = monsterType;
    state = 1;
    animIndex = 0;
    facing = 2;
    talkScript = 0;
    moveDelay = 0;
    setSpeed(CreatureData.speeds[kind]);
    // A type with no positive speed gets a lock count of -1; chooseMove acts only while lockCount
    // is 0.
    if (moveSpeed <= 0) {
      setLockCount(-1);
    }
    homeX = this.tileX;
    homeY = this.tileY;
    // face the first direction this creature type allows
    for (byte i = 0; i < 4; i++) {
      if (canUseDirection(MOVE_ORDER[i]))
      {
        setDirection(MOVE_ORDER[i]);
        break;
      }
    }
  }
  
  private boolean canUseDirection(byte dir)
  {
    // Bit dir of the type mask allows direction dir: mask 6 allows 1 and 2, 24 allows 3 and 4, and
    // 30 allows all four.
    if ((CreatureData.directionMasks[kind] & 1 << dir) != 0) {
      return true;
    }
    return false;
  }
  
  public final void face(byte dir)
  {
    if (canUseDirection(dir)) {
      setDirection(dir);
    } else if ((dir != 1) && (canUseDirection((byte)2))) {
      setDirection((byte)2);
    }
  }
  
  public final void draw(int x, int y)
  {
    int drawX;
    // Culled once more than 16 pixels past any edge of the field: onScreen is cleared and nothing
    // is drawn.
    if ((drawX = x + super.posX + offsetX) + 16 < 0)
    {
      onScreen = false;
      return;
    }
    if (drawX > GameScreen2.fieldWidth + 16)
    {
      onScreen = false;
      return;
    }
    int drawY;
    if ((drawY = y + super.posY + offsetY) + 16 < 0)
    {
      onScreen = false;
      return;
    }
    if (drawY > GameScreen2.fieldHeight + 16)
    {
      onScreen = false;
      return;
    }
    onScreen = true;
    // onScreen is set before this check, so a hidden creature inside the view still counts as on
    // screen.
    if (!visible) {
      return;
    }
    updateOrders(drawX, drawY, false);
    animFrame = CreatureData.sprites[kind].drawFrame(animIndex, facing, animFrame, 
      
      drawX, drawY);
    applyEffects(drawX, drawY);
  }
  
  protected final boolean isDying()
  {
    return false;
  }
  
  final void update()
  {
    super.update();
    
    animFrame += 1;
    if (visible)
    {
      boolean onTile = (!hasSubTileX) && (!hasSubTileY);
      // Idle creatures that are off screen and not followers skip movement until they come into
      // view.
      if ((onScreen) || (state == 2) || (isFollower())) {
        switch (state)
        {
        case 0: 
        case 1: 
          if ((moveDelay == 0) && (onTile)) {
            chooseMove();
          }
          break;
        case 2: 
          if ((moveDelay == 0) && (onTile))
          {
            if ((isFollower()) && (hasClearPath()))
            {
              // The frame is saved and put back if the creature keeps walking, so the walk cycle
              // carries across tiles; if approach left it stopped, it settles with the usual
              // delay.
              int saved = animFrame;
              approach(GameState.player, (byte)1);
              if (state == 2)
              {
                advanceMove();
                animFrame = saved;
              }
              else
              {
                setDelay(16);
              }
            }
            else
            {
              setDelay(16);
            }
          }
          else {
            advanceMove();
          }
          break;
        }
      }
    }
    loopAnimation(CreatureData.sprites[kind].getCount(animIndex));
    if (moveDelay > 0) {
      moveDelay--;
    }
  }
  
  protected final void onBlocked()
  {
    setDelay(16);
  }
  
  public final void setTalkScript(byte script)
  {
    talkScript = script;
  }
  
  public final byte getTalkScript()
  {
    if (state == 1) {
      return talkScript;
    }
    return -1;
  }
  
  protected final boolean stopIfBlocked()
  {
    if (GameState.mode == 4) {
      return false;
    }
    return super.stopIfBlocked();
  }
  
  protected final void onMoveStart()
  {
    if ((role == 1) || (role == 47)) {
      return;
    }
    // nothing calls onMoveStart
  }
  
  protected final void restoreSpeed()
  {
    if ((role == 1) || (role == 47)) {
      return;
    }
    super.restoreSpeed();
  }
  
  protected final boolean isFollower()
  {
    if (GameState.mode == 4) {
      return false;
    }
    if ((role == 1) || (role == 47)) {
      return true;
    }
    return false;
  }
  
  protected final void setDelay(int t)
  {
    // Followers never wait: the delay is forced to 0, so they choose again on the next
    // tile-aligned update. Each call also returns the creature to state 1 and restarts its
    // animation at frame 0.
    if (isFollower()) {
      t = 0;
    }
    moveDelay = ((short)t);
    setState((byte)1);
    animFrame = 0;
  }
  
  private boolean hasClearPath()
  {
    int dist = manhattanDistance(GameState.player);
    // Fails only when the player is within 2 tiles by Manhattan distance and between tiles, e.g.
    // distance 1 while the player is mid-step along x.
    if ((dist <= 2) && ((GameState.player.hasSubTileX) || (GameState.player.hasSubTileY))) {
      return false;
    }
    return true;
  }
  
  protected final void chooseMove()
  {
    if (lockCount == 0)
    {
      if (isFollower())
      {
        if (hasClearPath()) {
          approach(GameState.player, (byte)1);
        }
      }
      else if ((visible) && (GameState.mode == 3))
      {
        // Away from home, the x gap closes first, then y: from (5,3) with home (2,3), it moves in
        // direction 3 for 3 tiles.
        boolean home = (tileX == homeX) && (tileY == homeY);
        if (home)
        {
          // wander randomly within the directions allowed by the type mask
          byte mask = CreatureData.directionMasks[kind];
          byte dir = facing;
          if (mask == 30) {
            // (nextInt() & 0xff) is 0–255, so % 4 + 1 gives 1–4; the step count below is 0–2. Any
            // other mask keeps the current facing.
            dir = (byte)((random.nextInt() & 0xff) % 4 + 1);
          } else if (mask == 6) {
            dir = (byte)((random.nextInt() & 0xff) % 2 + 1);
          } else if (mask == 24) {
            dir = (byte)((random.nextInt() & 0xff) % 2 + 3);
          }
          moveToward(dir, (random.nextInt() & 0xff) % 3);
        }
        else if (tileX != homeX)
        {
          moveToward(tileX > homeX ? (byte)3 : (byte)4, 
            Math.abs(tileX - homeX));
        }
        else if (tileY != homeY)
        {
          moveToward(tileY > homeY ? (byte)1 : (byte)2, 
            Math.abs(tileY - homeY));
        }
      }
    }
  }
  
  public final void setState(byte s)
  {
    // A creature told to move with speed 0 gets speed 8, and returning to state 1 restores the
    // type's speed. animIndex follows the state: 1 while moving, 0 otherwise.
    if ((s == 2) && (moveSpeed == 0)) {
      setSpeed((byte)8);
    } else if (s == 1) {
      setSpeed(CreatureData.speeds[kind]);
    }
    super.setState(s);
    animIndex = (byte)(state == 2 ? 1 : 0);
  }
  
  final byte getAnimationLength(int animation)
  {
    return CreatureData.sprites[kind].getCount((byte)animation);
  }
  
  public final void playAnimation(byte animation)
  {
    // State 99 matches no case in update, so the creature stands still while the given animation
    // overrides the index that setState chose.
    setState((byte)99);
    animIndex = animation;
  }
}
