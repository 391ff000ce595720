/*
 * Drives a large boss that occupies a multi-tile shape and steps through an action sequence loaded
 * from Entity.table. seekTarget picks the next action. isAtAttackFrame fires that action's
 * projectiles and screen quakes on particular animation frames and reports when the action's last
 * frame arrives. strike then applies the action's melee or area effects. Action 3 records a target
 * tile in strikeX/strikeY that action 4 later strikes. Two companion actors are placed in the
 * static slots array by registerSlot and are removed together with the boss. Incoming damage is
 * replaced with -90 except while animation 7 plays.
 */
package unnamed;

final class Boss extends Entity {

  /**
   * Set by the constructor, so it refers to the most recently built boss.
   */
  public static Boss instance = null;
  /**
   * Holds two actors filled by registerSlot and ordered by tileX. Projectiles from the first
   * offset pair are tied to slots[0] and those from the second pair to slots[1]. removeFromMap
   * resets this to null.
   */
  public static GameActor slots[] = null;
  /**
   * Tile column recorded when action 3 marks its target; action 4 strikes this tile.
   */
  private byte strikeX;
  private byte strikeY;
  private byte[] shape = null;
  private byte[] actionAnims = null;
  private byte[] actionLengths = null;
  /**
   * True between action 3 marking a tile and the next action 3; seekTarget uses it to decide
   * whether action 4 may run.
   */
  private boolean tileMarked = false;
  /**
   * Two (dx, dy) pairs added to posX/posY. The first pair is the spawn point for slot 0 and the
   * second for slot 1.
   */
  private final byte spawnOffsetsA[] = { -22, 24, 35, 24 };
  private final byte spawnOffsetsB[] = { -30, 9, 50, 9 };
  /**
   * Inclusive tile range {minDx, maxDx, minDy, maxDy} around the boss's tile that action 2's melee
   * sweep covers.
   */
  private byte meleeBox[] = { -2, 4, 1, 3 };
  /**
   * Absolute tile range {minX, maxX, minY, maxY} for the random shots of actions 0 and 1, so x
   * falls in 6..12 and y in 8..13.
   */
  private byte spawnArea[] = { +6, 12, +8, 13 };

  public Boss(short x, short y, short code, byte templateId) {
    super((short) 135, (short) 100, code, templateId,
        UnitType.instances[templateId].sprite);

    // Table entries 12 and 14–17 give the occupied tile shape, the animation per action, the
    // action sequence, the durations and the end frame per action.
    shape = rpg.Assets.load(Entity.table, 12);
    actionAnims = rpg.Assets.load(Entity.table, 14);
    actionSeq = rpg.Assets.load(Entity.table, 15);
    durations = rpg.Assets.load(Entity.table, 16);
    actionLengths = rpg.Assets.load(Entity.table, 17);
    attachTiles(shape);
    // Starting at -1 makes the first increment in seekTarget select sequence entry 0.
    seqIndex = -1;
    instance = this;

    setDirection((byte) 1);
    setState((byte) 1);
  }

  protected final void updateAnimFrame() {
    // Only state 3 (performing an action) shows the action's own animation; any other state shows
    // animation 0.
    if (state == 3) {
      animIndex = actionAnims[action];
    } else {
      animIndex = 0;
    }

    animLength = animSet.getCount(animIndex);
  }

  protected final void drawSprite(int x, int y) {
    animSet.drawFrame(animIndex, (byte) 1, animFrame, x, y);
  }

  protected final void seekTarget() {
    // Acts only once moveDelay has run out and the boss is not between tile columns. The index
    // wraps, so with a sequence of length 5, index 4 advances to 0.
    if (moveDelay <= 0 && !hasSubTileX) {
      seqIndex = (seqIndex + 1) % actionSeq.length;
      action = actionSeq[seqIndex];

      // Action 4 strikes the marked tile, so it is skipped until action 3 has marked one.
      if (action == 4 && !tileMarked) {
        // Only one extra step is taken, so a second consecutive 4 in the sequence would still be
        // chosen.
        seqIndex = (seqIndex + 1) % actionSeq.length;
        action = actionSeq[seqIndex];
      }

      switch (action) {
        case 3:
          // A new action 3 clears the old mark so that it records a fresh target tile.
          tileMarked = false;
        break;
      }

      setState((byte) 3);
      setState((byte) 3);
    }
  }

  private final boolean isVulnerable() {
    // The boss takes normal damage only while animation 7 is showing.
    if (animIndex == 7) {
      return true;
    }

    return false;
  }

  public final boolean takeHeroAttack(Hero2 hero, byte type, int damage,
      boolean pushBack, byte direction, byte attackMode, boolean testHit,
      boolean dodgeable, boolean noSlashEffect) {
    if (!isVulnerable()) {
      // Outside the vulnerable animation, the real damage is replaced by -90 before it is handed
      // to the base class.
      return super.takeHeroAttack(hero, type, -90, pushBack, direction,
          attackMode, testHit, dodgeable, noSlashEffect);
    }

    return super.takeHeroAttack(hero, type, damage, pushBack, direction,
        attackMode, testHit, dodgeable, noSlashEffect);
  }

  public final boolean takeSkillHit(int damage, byte direction) {
    if (!isVulnerable()) {
      return super.takeSkillHit(-90, direction);
    }

    return super.takeSkillHit(damage, direction);
  }

  protected final boolean takeAttack(Unit attacker, int damage, byte direction) {
    if (!isVulnerable()) {
      return super.takeAttack(attacker, -90, direction);
    }

    return super.takeAttack(attacker, damage, direction);
  }

  protected final boolean isAtAttackFrame(int frame) {
    // Called with the current frame number, this fires each action's effects on fixed frames and
    // returns true once the frame reaches actionLengths[action].
    switch (action) {
      case 0:
      case 1:
        if (frame == 6) {
          GameState.worldView.quake(1, 1);

          // Action 0 fires from the first spawn point (tied to slot 0) and action 1 from the
          // second (tied to slot 1).
          if (action == 0) {
            new Projectile((byte) 0,
                (short) (posX + spawnOffsetsA[0]),
                (short) (posY + spawnOffsetsA[1]),
                animSet, (byte) 11, false, slots[0], getAttack(),
                (byte) 2, (byte) 1);
          } else {
            new Projectile((byte) 0,
                (short) (posX + spawnOffsetsA[2]),
                (short) (posY + spawnOffsetsA[3]),
                animSet, (byte) 11, false, slots[1], getAttack(),
                (byte) 2, (byte) 1);
          }
        } else if (frame == 7) {
          GameState.worldView.quake(1, 2);
        }
      break;
      case 2:
        if (frame == 6) {
          GameState.worldView.quake(2, 2);

          // Action 2 fires from both spawn points at once, with a different projectile animation
          // for the second.
          new Projectile((byte) 0,
              (short) (posX + spawnOffsetsA[0]),
              (short) (posY + spawnOffsetsA[1]),
              animSet, (byte) 11, false, slots[0], getAttack(),
              (byte) 2, (byte) 1);
          new Projectile((byte) 0,
              (short) (posX + spawnOffsetsA[2]),
              (short) (posY + spawnOffsetsA[3]),
              animSet, (byte) 12, false, slots[1], getAttack(),
              (byte) 2, (byte) 1);
        } else if (frame == 7) {
          GameState.worldView.quake(2, 1);
        } else if (frame == 8) {
          GameState.worldView.quake(1, 2);
        } else if (frame == 9) {
          GameState.worldView.quake(1, 1);
        }
      break;
      case 3:
        // From frame 3 on, this marks a tile once. If the target sits between tiles, nothing
        // happens and the check repeats on the next frame.
        if (!tileMarked && frame > 2) {
          Entity2 aim = target;

          if (!aim.hasSubTileX && !aim.hasSubTileY) {
            new Projectile((byte) 0,
                (short) (posX + spawnOffsetsB[0]),
                (short) (posY + spawnOffsetsB[1]),
                animSet, (byte) 13, false, slots[0], getAttack(),
                (byte) 2, (byte) 1);
            new Projectile((byte) 0,
                (short) (posX + spawnOffsetsB[2]),
                (short) (posY + spawnOffsetsB[3]),
                animSet, (byte) 13, false, slots[1], getAttack(),
                (byte) 2, (byte) 1);
            tileMarked = true;
            // The target's tile is stored for action 4. Non-damaging shots are then placed on the
            // four neighbouring tiles, using directions 1–4.
            strikeX = aim.tileX;
            strikeY = aim.tileY;

            for (byte i = 1; i <= 4; i++) {
              spawnShot((byte) (strikeX + rpg.dirs.dx[i]),
                  (byte) (strikeY + rpg.dirs.dy[i]), false);
            }
          }
        }
      break;
      case 4:
        if (frame == 5) {
          // Tile coordinates are shifted left by 4 to get pixels, so tile 5 becomes pixel 80.
          new Projectile((byte) 0, (short) (strikeX << 4),
              (short) (strikeY << 4), animSet, (byte) 16, false,
              this, getAttack(), (byte) 2, (byte) 1);
        } else if (frame == 7) {
          new Projectile((byte) 8, (short) (strikeX << 4),
              (short) (strikeY << 4), animSet, (byte) 17, false,
              this, getAttack(), (byte) 2, (byte) 1);
        }
      break;
      case 5:
        // Fires on frames 4, 6, 8 and so on, each time at the target's current pixel position.
        if (frame > 3 && frame % 2 == 0) {
          new Projectile((byte) 13, target.posX, target.posY,
              animSet, (byte) 15, true, this, getAttack(),
              (byte) 0, (byte) 6);
        }
      break;
      case 6:
        if (frame == 7) {
          // The y position is four tiles below the boss's row, converted to pixels: tileY 3 gives
          // 112.
          new Projectile((byte) 9, (short) (posX + 8),
              (short) ((tileY + 4) << 4), animSet, (byte) 14,
              true, this, getAttack(), (byte) 0,
              (byte) 0x0F);
        }
      break;
    }

    if (frame == actionLengths[action]) {
      return true;
    }

    return false;
  }

  /**
   * Applies the action's effects once its animation has ended; actions 3, 5 and 6 add nothing
   * here.
   */
  protected final void strike() {
    Unit units[] = Monster.getTargets();
    int xoffset;
    int yoffset;

    switch (action) {
      case 0:
      case 1:
        // Masking gives 0..255, and taking it modulo the span (12 - 6 + 1 = 7) gives 0..6, which
        // shifted by 6 lands in 6..12. The same steps give y in 8..13.
        xoffset = ((Unit.random.nextInt() & 0xFF)
            % (spawnArea[1] - spawnArea[0] + 1)) + spawnArea[0];
        yoffset = ((Unit.random.nextInt() & 0xFF)
            % (spawnArea[3] - spawnArea[2] + 1)) + spawnArea[2];

        // A blocked tile means no shot this time; no other tile is tried.
        if (!Board.isBlocked(xoffset, yoffset)) {
          spawnShot((byte) xoffset, (byte) yoffset, true);
        }
      break;
      case 2:
        for (int i = 0; i < 2; i++) {
          if (units[i] != null) {
            Entity2 unit = units[i];
            // With the boss at tileX 20, x from 18 to 24 is hit; the rows run from tileY + 1 to
            // tileY + 3.
            if (unit.tileX >= tileX + meleeBox[0] && unit.tileX <= tileX + meleeBox[1]
                && unit.tileY >= tileY + meleeBox[2] && unit.tileY <= tileY + meleeBox[3]) {
              meleeAttack(units[i], getAttack(), (byte) 2);
            }
          }
        }
      break;
      case 4:
        for (int i = 0; i < 2; i++) {
          if (units[i] != null) {
            // Only units standing exactly on the marked tile take the strike.
            if (strikeX == units[i].tileX && strikeY == units[i].tileY) {
              meleeAttack(units[i], getAttack(), (byte) 2);
            }
          }
        }

        // Pickups on the four neighbouring tiles, such as the ones action 3 placed there, are
        // switched to state 6.
        for (byte i = 1; i <= 4; i++) {
          int x = strikeX + rpg.dirs.dx[i];
          int y = strikeY + rpg.dirs.dy[i];
          Entity2 entity;

          if ((entity = Entity2.getAdjacentEntity((byte) x, (byte) y, (byte) 0, (byte) 0, (byte) 0)) != null) {
            if (entity instanceof Pickup) {
              ((Pickup) entity).setState((byte) 6);
            }
          }
        }
      break;
    }
  }

  protected final void removeFromMap() {
    // Both slot actors are removed with the boss. Nulling slots makes the next registerSlot call
    // allocate a fresh pair.
    GameState.worldView.remove(this);
    detachTiles(shape);
    slots[0].removeFromMap();
    slots[1].removeFromMap();
    slots = null;
  }

  public static final void registerSlot(GameActor slot) {
    // The first call fills index 0, and later calls fill index 1. A third call overwrites index 1.
    if (slots == null) {
      slots = new GameActor[2];
    }

    slots[slots[0] == null ? 0 : 1] = slot;

    // Keep the slot with the smaller tile column first.
    if (slots[0] != null && slots[1] != null && slots[0].tileX > slots[1].tileX) {
      // Only reached when the new slot went into index 1, so storing it at index 0 completes the
      // swap.
      slots[1] = slots[0];
      slots[0] = slot;
    }
  }

  private final void spawnShot(byte x, byte y, boolean damaging) {
    // Targets standing on the tile are moved with moveFast(2). A Pickup is then created at the
    // tile's pixel position and given the damaging flag.
    Unit victims[] = Monster.getTargets();

    for (int i = 0; i < 2; i++) {
      if (victims[i] != null) {
        if (victims[i].tileX == x && victims[i].tileY == y) {
          victims[i].moveFast((byte) 2);
        }
      }
    }

    new Pickup((short) (x << 4), (short) (y << 4), damaging);
  }
}
