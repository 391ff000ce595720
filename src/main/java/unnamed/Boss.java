package unnamed;

final class Boss extends Entity {

  public static Boss instance = null;
  public static GameActor slots[] = null;
  private byte strikeX;
  private byte strikeY;
  private byte[] spriteIdle = null;
  private byte[] spriteAlt = null;
  private boolean enraged = false;
  private final byte spawnOffsetsA[] = { -22, 24, 35, 24 };
  private final byte spawnOffsetsB[] = { -30, 9, 50, 9 };
  private byte meleeBox[] = { -2, 4, 1, 3 };
  private byte spawnArea[] = { +6, 12, +8, 13 };

  public Boss(short maxHealth, short power, short turnLag, byte currentAction) {
    super((short) 135, (short) 100, turnLag, currentAction,
        UnitType.all[currentAction].profile);

    spriteIdle = rpg.Resources.load(Entity.dataFile, 12);
    spriteAlt = rpg.Resources.load(Entity.dataFile, 14);
    actionSequence = rpg.Resources.load(Entity.dataFile, 15);
    actionParams = rpg.Resources.load(Entity.dataFile, 16);
    actionLengths = rpg.Resources.load(Entity.dataFile, 17);
    loadSprites(spriteIdle);
    sequenceIndex = -1;
    instance = this;

    setDirection((byte) 1);
    setState((byte) 1);
  }

  protected final void updateTarget() {
    if (state == 3) {
      animation = spriteAlt[action];
    } else {
      animation = 0;
    }

    frameCount = sprite.frameCount(animation);
  }

  protected final void animate(int tick, int ringAngle) {
    sprite.draw(animation, (byte) 1, frame, tick, ringAngle);
  }

  protected final void advanceState() {
    if (cooldown <= 0 && !busy) {
      sequenceIndex = (sequenceIndex + 1) % actionSequence.length;
      action = actionSequence[sequenceIndex];

      // Action 4 strikes the marked tile, so it is skipped until action 3 has marked one.
      if (action == 4 && !enraged) {
        sequenceIndex = (sequenceIndex + 1) % actionSequence.length;
        action = actionSequence[sequenceIndex];
      }

      switch (action) {
        case 3:
          enraged = false;
        break;
      }

      setState((byte) 3);
      setState((byte) 3);
    }
  }

  private final boolean isShielded() {
    if (animation == 7) {
      return true;
    }

    return false;
  }

  public final boolean collide(Hero2 agent, byte weaponType, int attackPower,
      boolean wasFull, byte directionHint, byte knockback, boolean fromSpatialHash,
      boolean shieldBroken, boolean strictHitbox) {
    if (!isShielded()) {
      return super.collide(agent, weaponType, -90, wasFull, directionHint,
          knockback, fromSpatialHash, shieldBroken, strictHitbox);
    }

    return super.collide(agent, weaponType, attackPower, wasFull, directionHint,
        knockback, fromSpatialHash, shieldBroken, strictHitbox);
  }

  public final boolean hitBy(int attackPower, byte weaponType) {
    if (!isShielded()) {
      return super.hitBy(-90, weaponType);
    }

    return super.hitBy(attackPower, weaponType);
  }

  protected final boolean touch(Unit victim, int knockback, byte contactType) {
    if (!isShielded()) {
      return super.touch(victim, -90, contactType);
    }

    return super.touch(victim, knockback, contactType);
  }

  protected final boolean attack(int frame) {
    switch (action) {
      case 0:
      case 1:
        if (frame == 6) {
          GameState.worldView.shake(1, 1);

          if (action == 0) {
            new Projectile((byte) 0,
                (short) (((Entity2) this).x + spawnOffsetsA[0]),
                (short) (((Entity2) this).y + spawnOffsetsA[1]),
                sprite, (byte) 11, false, slots[0], attackPower(),
                (byte) 2, (byte) 1);
          } else {
            new Projectile((byte) 0,
                (short) (((Entity2) this).x + spawnOffsetsA[2]),
                (short) (((Entity2) this).y + spawnOffsetsA[3]),
                sprite, (byte) 11, false, slots[1], attackPower(),
                (byte) 2, (byte) 1);
          }
        } else if (frame == 7) {
          GameState.worldView.shake(1, 2);
        }
      break;
      case 2:
        if (frame == 6) {
          GameState.worldView.shake(2, 2);

          new Projectile((byte) 0,
              (short) (((Entity2) this).x + spawnOffsetsA[0]),
              (short) (((Entity2) this).y + spawnOffsetsA[1]),
              sprite, (byte) 11, false, slots[0], attackPower(),
              (byte) 2, (byte) 1);
          new Projectile((byte) 0,
              (short) (((Entity2) this).x + spawnOffsetsA[2]),
              (short) (((Entity2) this).y + spawnOffsetsA[3]),
              sprite, (byte) 12, false, slots[1], attackPower(),
              (byte) 2, (byte) 1);
        } else if (frame == 7) {
          GameState.worldView.shake(2, 1);
        } else if (frame == 8) {
          GameState.worldView.shake(1, 2);
        } else if (frame == 9) {
          GameState.worldView.shake(1, 1);
        }
      break;
      case 3:
        if (!enraged && frame > 2) {
          Entity2 aim = target;

          if (!aim.dead && !aim.hidden) {
            new Projectile((byte) 0,
                (short) (((Entity2) this).x + spawnOffsetsB[0]),
                (short) (((Entity2) this).y + spawnOffsetsB[1]),
                sprite, (byte) 13, false, slots[0], attackPower(),
                (byte) 2, (byte) 1);
            new Projectile((byte) 0,
                (short) (((Entity2) this).x + spawnOffsetsB[2]),
                (short) (((Entity2) this).y + spawnOffsetsB[3]),
                sprite, (byte) 13, false, slots[1], attackPower(),
                (byte) 2, (byte) 1);
            enraged = true;
            strikeX = aim.tileX;
            strikeY = aim.tileY;

            for (byte i = 1; i <= 4; i++) {
              spawnShot((byte) (strikeX + rpg.Layout.DIR_X[i]),
                  (byte) (strikeY + rpg.Layout.DIR_Y[i]), false);
            }
          }
        }
      break;
      case 4:
        if (frame == 5) {
          new Projectile((byte) 0, (short) (strikeX << 4),
              (short) (strikeY << 4), sprite, (byte) 16, false,
              this, attackPower(), (byte) 2, (byte) 1);
        } else if (frame == 7) {
          new Projectile((byte) 8, (short) (strikeX << 4),
              (short) (strikeY << 4), sprite, (byte) 17, false,
              this, attackPower(), (byte) 2, (byte) 1);
        }
      break;
      case 5:
        if (frame > 3 && frame % 2 == 0) {
          new Projectile((byte) 13, ((Entity2) target).x, ((Entity2) target).y,
              sprite, (byte) 15, true, this, attackPower(),
              (byte) 0, (byte) 6);
        }
      break;
      case 6:
        if (frame == 7) {
          new Projectile((byte) 9, (short) (((Entity2) this).x + 8),
              (short) ((tileY + 4) << 4), sprite, (byte) 14,
              true, this, attackPower(), (byte) 0,
              (byte) 0x0F);
        }
      break;
    }

    if (frame == actionLengths[action]) {
      return true;
    }

    return false;
  }

  protected final void think() {
    Unit units[] = Monster.getTargets();
    int xoffset;
    int yoffset;

    switch (action) {
      case 0:
      case 1:
        xoffset = ((Unit.random.nextInt() & 0xFF)
            % (spawnArea[1] - spawnArea[0] + 1)) + spawnArea[0];
        yoffset = ((Unit.random.nextInt() & 0xFF)
            % (spawnArea[3] - spawnArea[2] + 1)) + spawnArea[2];

        if (!Board.isBlocked(xoffset, yoffset)) {
          spawnShot((byte) xoffset, (byte) yoffset, true);
        }
      break;
      case 2:
        for (int i = 0; i < 2; i++) {
          if (units[i] != null) {
            Entity2 unit = units[i];
            if (unit.tileX >= tileX + meleeBox[0] && unit.tileX <= tileX + meleeBox[1]
                && unit.tileY >= tileY + meleeBox[2] && unit.tileY <= tileY + meleeBox[3]) {
              strike(units[i], attackPower(), (byte) 2);
            }
          }
        }
      break;
      case 4:
        for (int i = 0; i < 2; i++) {
          if (units[i] != null) {
            if (strikeX == units[i].tileX && strikeY == units[i].tileY) {
              strike(units[i], attackPower(), (byte) 2);
            }
          }
        }

        Board level = GameState.worldView;

        for (byte i = 1; i <= 4; i++) {
          int x = strikeX + rpg.Layout.DIR_X[i];
          int y = strikeY + rpg.Layout.DIR_Y[i];
          Entity2 entity;

          if ((entity = level.entityAt((byte) x, (byte) y)) != null) {
            if (entity instanceof Shockwave) {
              ((Shockwave) entity).setState((byte) 6);
            }
          }
        }
      break;
    }
  }

  protected final void destroy() {
    GameState.worldView.remove(this);
    unloadSprites(spriteIdle);
    slots[0].destroy();
    slots[1].destroy();
    slots = null;
  }

  public static final void registerSlot(GameActor slot) {
    if (slots == null) {
      slots = new GameActor[2];
    }

    slots[slots[0] == null ? 0 : 1] = slot;

    // Keep the slot with the smaller tile column first.
    if (slots[0] != null && slots[1] != null && slots[0].tileX > slots[1].tileX) {
      slots[1] = slots[0];
      slots[0] = slot;
    }
  }

  private final void spawnShot(byte x, byte y, boolean bigShot) {
    Unit victims[] = Monster.getTargets();

    for (int i = 0; i < 2; i++) {
      if (victims[i] != null) {
        if (victims[i].tileX == x && victims[i].tileY == y) {
          victims[i].moveFast((byte) 2);
        }
      }
    }

    new Shockwave((short) (x << 4), (short) (y << 4), bigShot);
  }
}
