/*
 * Drives one enemy-type map unit from placement through idle, walking, attacking, being hit, dying
 * and respawning, using stats copied from a UnitType template. spawn turns a type id into the
 * right unit: fixed-position subclasses, pending ids on Guard or Pickup, or a plain Monster that
 * puts itself on the shared spawnQueue. updateAll must run regularly to place queued monsters near
 * their home tile, and it retries after 10 calls when placement fails. Every frame, update and
 * updateState move the state machine, and draw advances the screen-only effects. die drops loot,
 * awards experience, removes the unit and queues it again when the template gives a positive
 * respawn time.
 */
package unnamed;

import java.util.Vector;

public class Monster extends MobileUnit implements Directions {

    /**
     * Unsigned type id passed to spawn (0..255). A value of 0 gives no loot in dropLoot, -1 skips
     * the kill timer in setState, and ids 81..97 earn a flat 100 experience.
     */
    public short typeCode;
    protected UnitType template = null;
    protected AnimationSet animSet = null;
    protected byte animIndex;
    protected int animLength;
    /**
     * Holds every monster waiting for placement or respawn, shared by all instances and drained
     * only by updateAll or clearAll.
     */
    private static Vector spawnQueue = new Vector();
    /**
     * 0 means updateAll tries to place the monster on its next call, and a positive value counts
     * down one per call. It is set to 10 after a failed placement and to the template respawn time
     * on death.
     */
    private short spawnTimer = 0;
    protected Unit target = null;
    /**
     * Largest Manhattan distance at which the target counts as in range; 1 means the target must
     * be in the adjacent cell the monster faces.
     */
    protected byte reach;
    /**
     * animFrame value of the attack animation on which strike fires.
     */
    private byte attackFrame;
    protected byte attackDelay;
    protected byte restDelay;
    /**
     * Frames of knock-back shake left to draw; takeHit sets it to 2 and draw uses it as an index
     * into steps, counting down.
     */
    protected byte stunTurns = 0;
    protected byte stunDirection = 0;
    /**
     * Tile recorded when the unit is built; every placement and respawn searches the cells around
     * it.
     */
    private short homeX;
    private short homeY;
    protected byte level;
    protected int maxHp;
    protected int hp;
    protected short defense;
    protected short skillDefense;
    protected short attack;
    protected short rangedDefense;
    protected boolean airborne = false;
    private boolean isCharmed = false;
    protected boolean isHeld = false;
    protected boolean isWeakened = false;
    /**
     * Damage per poison tick; 0 means not poisoned, and applyPoison only starts poison from 0, so
     * poisons never stack.
     */
    private int poisonDamage = 0;
    /**
     * Added to restDelay whenever the monster rests; set from the hero's bonus strikes to keep it
     * idle longer.
     */
    private byte extraDelay = 0;
    /**
     * Next entry of liftHeights to apply while airborne; liftHeights holds one upward pixel offset
     * per drawn frame.
     */
    private int liftIndex = 0;
    private byte liftHeights[];

    public static final void spawn(short x, short y, byte type, byte templateId) {
        // type ids are stored as unsigned bytes
        short code = (short) type;
        if (code < 0)
            code += 256;
        switch (code) {
            case 99:
            case 122:
                new MapObject(x, y, code, templateId);
                break;
            case 100:
            case 123:
                // Guard and Pickup ids only store the ids in static fields for later use; no unit
                // is created here.
                Guard.nextTemplateId = templateId;
                Guard.nextTypeCode = code;
                break;
            case 101:
            case 124:
                // Several ids ignore x and y and build their unit at the fixed coordinates given
                // here.
                new SquadUnit((short) 149, (short) 52, code, templateId);
                break;
            case 102:
            case 125:
                new CombatUnit((short) 100, (short) 85, code, templateId);
                break;
            case 103:
            case 126:
                new CombatUnit((short) 148, (short) 70, code, templateId);
                break;
            case 104:
            case 127:
                new CombatUnit((short) 198, (short) 81, code, templateId);
                break;
            case 105:
            case 128:
                new TownScreen((short) 1, (short) 1, code, templateId);
                break;
            case 113:
            case 109:
            case 111:
                new Hero(x, y, code, templateId);
                break;
            case 110:
            case 112:
            case 114:
                new ChasingUnit(x, y, code, templateId);
                break;
            case 115:
                new MapObject(x, y, code, templateId);
                break;
            case 116:
                Guard.nextTypeCode = code;
                Guard.nextTemplateId = templateId;
                break;
            case 117:
            case 118:
                new Enemy(x, y, code, templateId);
                break;

            case 119:
                new Boss((short) 135, (short) 100, code, templateId);
                break;
            case 120:
                new GameActor(x, y, code, templateId);
                break;

            case 121:
                Pickup.nextTemplateId = templateId;
                Pickup.nextTypeCode = code;
                break;
            case 108:
            case 131:
                new ChoiceUnit((short) 248, (short) 120, code, templateId);
                break;
            case 106:
            case 129:
                new ChoiceUnit((short) 168, (short) 56, code, templateId);
                break;
            case 107:
            case 130:
                new ChoiceUnit((short) 216, (short) 72, code, templateId);
                break;
            default:
                // Template type 5 becomes a TimedShot; every other template becomes a plain
                // Monster built with placeNow false, so it waits in spawnQueue until updateAll
                // places it.
                if (UnitType.instances[templateId].type == 4)
                    new Monster(x, y, code, templateId, UnitType.instances[templateId].sprite, false);
                else if (UnitType.instances[templateId].type == 5)
                    new TimedShot(x, y, code, templateId);
                else
                    new Monster(x, y, code, templateId, UnitType.instances[templateId].sprite, false);
                break;
        }
    }

    protected Monster(short x, short y) {
        super(x, y, (byte) 8, (byte) 7);
        // Reads the tile set up by the super constructor, so the home cell is the tile under the
        // spawn position.
        homeX = this.tileX;
        homeY = this.tileY;
        setDirection((byte) 2);
    }

    protected Monster(short x, short y, short code, byte templateId, AnimationSet set, boolean placeNow) {
        this(x, y);
        typeCode = code;
        template = UnitType.instances[templateId];
        animSet = set;
        reach = template.reach;
        attackFrame = template.attackFrame;
        attackDelay = template.attackDelay;
        restDelay = template.restDelay;
        // Size is a width in tiles: extraSize 1 gives a two-tile monster, which draw, dropTileX
        // and attackTiles all take into account.
        size = (byte) (1 + template.extraSize);
        setSpeed(template.moveSpeed);
        // A non-positive speed marks a stationary monster with lockCount -1. update only counts
        // down positive values, so -1 persists, and updateState lets such a monster seek targets
        // even off a tile boundary.
        if (super.moveSpeed <= 0)
            setLockCount(-1);
        if (placeNow) {
            // Support templates may land in any direction id from 0 to 8 around home, others only
            // in direction 0. Placing succeeds or fails without retry on this path.
            tryPlace((byte) 0, (byte) (template == null || template.isSupport ? 8 : 0));
            reset();
        } else {
            // Timer 0 makes the next updateAll try to place the monster immediately.
            spawnTimer = 0;
            queueSpawn(this);
        }
    }

    protected void setState(byte newState) {
        super.setState(newState);
        // Entering the dead state 7 reports the kill through GameState.tickTimer with the
        // template's killScript (-1 without a template). Entering dying state 6 cancels pending
        // orders.
        if (state == 7 && typeCode != -1)
            GameState.tickTimer(typeCode, template != null ? template.killScript : -1);
        else if (state == 6)
            cancelOrders();
        // The animation row depends on the state, so it is refreshed after every change.
        updateAnimFrame();
    }

    protected void reset() {
        super.reset();
        if (template != null && template.startsHidden)
            super.visible = false;
        loadTemplateStats();
        // New-game-plus rescaling starts from template stats and is capped at two rounds.
        byte retries = GameState.newGamePlus;
        if (retries > 2)
            retries = 2;
        if (retries != 0) {
            byte oldLevel = level;
            // Example: template level 10 with one round gives (2*10)/5+40 = 44, and with two
            // rounds gives (3*10)/5+60 = 66. The other stats below scale by level/oldLevel.
            level = (byte) (((retries + 1) * level) / 5 + (retries != 1 ? 60 : 40));
            defense = (short) ((defense * level) / oldLevel);
            skillDefense = (short) ((skillDefense * level) / oldLevel);
            // Example for one round with level 10 to 44: maxHp 170 becomes (170-70)*(44+20)/10 =
            // 640, and attack 23 becomes (10*44)/10+20 = 64.
            maxHp = ((maxHp - 70) * (level + (retries != 1 ? 40 : 20))) / oldLevel;
            hp = maxHp;
            attack = (short) (((attack - 13) * level) / oldLevel + (retries != 1 ? 40 : 20));
            rangedDefense = (short) (((rangedDefense - 10) * level) / oldLevel);
        }
        // Random bonus comes after the rescale, then all status from a previous life is cleared,
        // so a respawned monster starts fresh.
        randomizeStats();
        target = null;
        liftHeights = null;
        liftIndex = 0;
        isCharmed = false;
        isHeld = false;
        airborne = false;
        extraDelay = 0;
        poisonDamage = 0;
        isWeakened = false;
    }

    protected void loadTemplateStats() {
        level = template.level;
        hp = maxHp = template.maxHp;
        defense = template.defense;
        skillDefense = template.skillDefense;
        attack = template.attack;
        rangedDefense = template.rangedDefense;
    }

    protected void randomizeStats() {
        // roll is 0, 1 or 2; for example a roll of 2 adds 2 levels, 40 max hp and 6 attack, and hp
        // is refilled to the new maximum.
        int roll = ((Unit.random.nextInt() & 255) % 3);
        level += roll;
        maxHp += roll * 20;
        hp = maxHp;
        attack += roll * 3;
    }

    protected int getHp() {
        return hp;
    }

    protected int getMaxHp() {
        return maxHp;
    }

    public void draw(int scrollX, int scrollY) {
        // (size - 1) << 3 centres wide sprites: a two-tile monster is shifted 8 pixels right.
        int worldX = scrollX + (super.posX + offsetX) + (size - 1 << 3);
        int worldY = scrollY + (super.posY + offsetY) + 1;
        if (stunTurns > 0) {
            // Decrements first, so a stun of 2 draws steps[1] and then steps[0] on the following
            // frame.
            stunTurns--;
            worldX += rpg.dirs.dx[stunDirection] * steps[stunTurns];
            worldY += rpg.dirs.dy[stunDirection] * steps[stunTurns];
        }
        // Off-screen, orders and effects still advance so timers like poison keep running. Drawing
        // is skipped unless canAct allows it.
        if (worldX < -16 || worldY < 0 || worldX > GameScreen2.fieldWidth + 16 || worldY > GameScreen2.fieldHeight + 32) {
            updateOrders(worldX, worldY - (template != null ? template.heightOffset : 0), true);
            applyEffects(worldX, worldY);
            super.onScreen = false;
            if (!canAct())
                return;
        }
        super.onScreen = true;
        // Shadow is drawn at ground level before applyLift raises the sprite, so the shadow stays
        // on the ground.
        if (super.visible || canAct()) {
            drawShadow(worldX, worldY, airborne);
            worldY = applyLift(worldY);
            drawSprite(worldX, worldY);
            updateOrders(worldX, worldY, true);
            applyEffects(worldX, worldY);
        }
    }

    /**
     * Consumes one height per drawn frame while airborne. When the table runs out the monster
     * lands, and checkDead runs then because it ignores death while airborne.
     */
    protected int applyLift(int y) {
        if (airborne)
            if (liftIndex >= liftHeights.length) {
                airborne = false;
                liftIndex = 0;
                liftHeights = null;
                checkDead();
            } else {
                y -= liftHeights[liftIndex];
                liftIndex++;
            }
        return y;
    }

    protected boolean canAct() {
        // Returns false here, so a plain monster off-screen neither draws nor runs its state
        // machine.
        return false;
    }

    protected void drawSprite(int screenX, int screenY) {
        switch (state) {
            // While dying, the shared effect sheet's row 0 replaces the monster's own animation.
            case 6:
                rpg.Assets.effectSprites.drawFrame((byte) 0, (byte) 1, animFrame, screenX, screenY);
                break;
            default:
                animSet.drawFrame(animIndex, facing, animFrame, screenX, screenY);
                break;
        }
    }

    /**
     * Maps state to animation row: idle and state 5 use row 0, walking 1, attacking 2, hit recoil
     * 3. animLength, which isDelayOver uses, becomes that row's frame count; states without a row
     * get length 0.
     */
    protected void updateAnimFrame() {
        if (animSet == null)
            animLength = 0;
        else {
            switch (state) {
                case 0:
                case 1:
                case 5:
                    animIndex = 0;
                    break;
                case 2:
                    animIndex = 1;
                    break;
                case 3:
                    animIndex = 2;
                    break;
                case 4:
                    animIndex = 3;
                    break;
                case 6:
                    animIndex = 0;
                    break;
                default:
                    animLength = 0;
                    return;
            }
            if (state == 6)
                animLength = rpg.Assets.effectSprites.getCount(animIndex);
            else
                animLength = animSet.getCount(animIndex);
        }
    }

    void update() {
        super.update();
        // Frame advances before updateState so isAtAttackFrame and isDelayOver see the current
        // frame.
        animFrame++;
        processOrders();
        updateState();
        if (animFrame < 0)
            animFrame = 0;
        loopAnimation(animLength);
        if (moveDelay > 0)
            moveDelay--;
        // Only positive lock counts expire; -1 (stationary) is kept.
        if (lockCount > 0)
            lockCount--;
    }

    protected void act() {
        // When updateState calls this, moveDelay is 0, so on that path the monster just rests for
        // restDelay + extraDelay.
        if (moveDelay > 0 && lockCount == 0) {
            chooseMove();
            return;
        }
        setDelay(restDelay + extraDelay);
    }

    private static void queueSpawn(Monster monster) {
        monster.onScreen = false;
        spawnQueue.addElement(monster);
    }

    public static final void clearAll() {
        // Forgets every queued monster, so none of them is placed or respawned.
        spawnQueue.removeAllElements();
    }

    public static final void updateAll() {
        // Walks backwards so removeElementAt does not shift entries not yet visited.
        for (int i = spawnQueue.size() - 1; i >= 0; i--) {
            Monster mon = (Monster) spawnQueue.elementAt(i);
            if (mon.spawnTimer == 0) {
                if (mon.tryPlace((byte) 0, (byte) (mon.template == null || mon.template.isSupport ? 8 : 0))) {
                    mon.reset();
                    spawnQueue.removeElementAt(i);
                } else
                    mon.spawnTimer = 10;
            } else if (mon.spawnTimer > 0)
                mon.spawnTimer--;
        }
    }

    protected boolean tryPlace(byte firstDir, byte lastDir) {
        if (tryMoveRandom(homeX, homeY, firstDir, lastDir)) {
            // Only a placed monster is added to the world view.
            GameState.worldView.add(this);
            return true;
        } else
            return false;
    }

    protected void dropLoot() {
        if (typeCode == 0)
            return;
        byte rewards[] = template.drops;
        byte powerLevel = getLevel();
        int roll;
        // One roll in 0..65534 decides everything. Below 52428 money drops first: (level*6+20)>>1,
        // so level 10 gives 40.
        if ((roll = Math.abs(Unit.random.nextInt()) % 65535) < 52428) {
            GameState.worldView.dropMoney(dropTileX(), tileY, powerLevel * 6 + 20 >> 1);
        }
        // Each of the four 6-byte entries in drops holds two id or range bytes, then a threshold
        // read as a short at offset 2. The first entry whose threshold exceeds roll and yields an
        // item drops it and ends the loot.
        for (int drop = 0; drop < 4; drop++) {
            byte dropId = -1;
            byte amount = -1;
            if (roll >= rpg.Rand.readShort(rewards, 2 + drop * 6))
                continue;
            switch (drop) {
                case 0:
                case 1:
                    dropId = (byte) rpg.Rand.between(rewards[drop * 6 + 0], rewards[drop * 6 + 1]);
                    // Range entries pick an id between the two bytes and an amount by level: level
                    // 30 gives min(7, 14) = 7.
                    amount = (byte) Math.min(powerLevel / 4, 14);
                    break;
                case 2:
                    // Entry 2 needs level 14 or more; level 20 gives amount min(20/5+13, 28) = 17.
                    if (powerLevel <= 13) {
                        dropId = (byte) -1;
                        amount = (byte) -1;
                        break;
                    }
                    dropId = (byte) rpg.Rand.between(rewards[drop * 6 + 0], rewards[drop * 6 + 1]);
                    amount = (byte) Math.min(powerLevel / 5 + 13, 28);
                    break;
                case 3:
                    // Entry 3 drops a fixed id and amount straight from the table.
                    dropId = rewards[drop * 6 + 0];
                    amount = rewards[drop * 6 + 1];
                    break;
                default:
                    break;
            }
            if (dropId == -1 || amount == -1)
                continue;
            GameState.worldView.dropItem(dropTileX(), tileY, dropId, amount);
            return;
        }
        // If no table entry dropped, fixed bands of the same roll apply: below 14500 nothing, and
        // 38000 or above also nothing.
        if (roll < 14500)
            return;
        if (roll < 20000) {
            int hpSize = powerLevel < 20 ? 2 : 6;
            GameState.worldView.dropItem(dropTileX(), tileY, (byte) 20, (byte) hpSize);
            return;
        }
        // Type codes 81 and above skip this band and fall through to the next check, since their
        // roll is still below 35000.
        if (roll < 25000 && typeCode < 81) {
            GameState.worldView.dropItem(dropTileX(), tileY, (byte) 16, (byte) Math.min(6 * typeCode / 40, 11));
            return;
        }
        if (roll < 35000) {
            // This is roll % 2, so an odd roll like 30001 gives amount 1 and an even one gives 0.
            int drop = roll - ((roll / 2) << 1);
            int amount = drop == 1 ? 1 : 0;
            GameState.worldView.dropItem(dropTileX(), tileY, (byte) 20, (byte) amount);
            return;
        }
        if (roll < 36500) {
            GameState.worldView.dropItem(dropTileX(), tileY, (byte) 18, (byte) Math.min(3 * typeCode / 10, 27));
            return;
        }
        if (roll < 38000) {
            // Capped by both type code and level: type 60 at level 20 gives min(10, 15) = 10, then
            // lowered to 20/5 = 4.
            byte stacks = (byte) Math.min(typeCode / 6, 15);
            if (stacks > powerLevel / 5)
                stacks = (byte) Math.min(powerLevel / 5, 15);
            GameState.worldView.dropItem(dropTileX(), tileY, (byte) 17, stacks);
            return;
        }
    }

    private final byte dropTileX() {
        // A multi-tile monster drops on its left tile or the one to its right at random.
        return (byte) (size == 1 ? tileX : (tileX + (Unit.random.nextInt() & 1)));
    }

    protected void updateState() {
        // Decisions are only taken on exact tile boundaries; between tiles the current move keeps
        // going.
        boolean onTile = !super.hasSubTileX && !super.hasSubTileY;
        if (state == 6) {
            // Dying: wait for the dying animation to finish, then die.
            checkDeath();
            return;
        }
        if (!onScreen && !canAct()) {
            // A monster that goes off-screen and cannot act forgets its target.
            target = null;
            return;
        }
        switch (state) {
            case 0:
            case 1:
                // Idle monsters look for targets only when not held and on a tile, unless
                // stationary.
                if (!isHeld && (onTile || lockCount == -1))
                    seekTarget();
                break;
            case 2:
                if (lockCount == 0 || !onTile) {
                    // A held monster that reaches a tile stops and rests until the hold ends in
                    // onOrderDone.
                    if (onTile && isHeld) {
                        setDelay(restDelay + extraDelay);
                        return;
                    }
                    if (moveDelay == 0 && onTile)
                        act();
                    else
                        advanceMove();
                } else
                    setDelay(restDelay + extraDelay);
                break;
            case 3:
                // The hit lands on one specific frame, and the attack ends once its animation has
                // played out.
                if (isAtAttackFrame(animFrame))
                    strike();
                if (isDelayOver())
                    endAttack();
                break;
            case 4:
                // Hit recoil lasts one animation, then returns to idle.
                if (isDelayOver())
                    setState((byte) 1);
                break;
            case 7:
                break;
            case 8:
                updateAppearing();
                break;
        }
    }

    protected final boolean isDelayOver() {
        // Also true at once when animLength is 0, so states without animation end immediately.
        if (animLength - animFrame <= 0)
            return true;
        else
            return false;
    }

    protected void seekTarget() {
        // Acts only when the move delay has run out, the monster is on the ground and
        // GameState.mode is 3, the same mode rollHit requires.
        if (moveDelay <= 0 && !airborne && GameState.mode == 3) {
            // Dying (6) or dead (7) targets are replaced.
            if (target == null || target.state == 6 || target.state == 7)
                findTarget();
            if (target == null) {
                // With no target, only a free monster wanders; locked or stationary ones stay put.
                if (lockCount == 0)
                    chooseDirection(false);
            } else if (!approach(target, reach))
                if (isTargetInRange(target))
                    setState((byte) 3);
                else
                    target = null;
        }
    }

    protected void strike() {
        // Attack style comes from template.type: 0 melee, 1 projectile from itself, 2 projectile
        // in the next tile, 3 projectile on the target. Other types do nothing.
        switch (template.type) {
            case 0: {
                if (reach == 1) {
                    // When aiming at the player or companion, both are checked in the faced cell,
                    // so one swing can hit either or both.
                    if (target == GameState.player || target == GameState.companion) {
                        if (GameState.player == findNeighbor(facing, GameState.player))
                            meleeAttack(GameState.player, getAttack(), facing);
                        if (GameState.companion != null && GameState.companion == findNeighbor(facing, GameState.companion))
                            meleeAttack(GameState.companion, getAttack(), facing);
                    } else if (target == findNeighbor(facing, target))
                        meleeAttack(target, getAttack(), facing);
                } else if (reach > 1 && isTargetInRange(target))
                    meleeAttack(target, getAttack(), facing);
                break;
            }
            case 1:
                new Projectile(
                        (byte) 3,
                        posX, posY,
                        animSet,
                        (byte) 4,
                        false,
                        this, getAttack(), direction, reach);
                break;
            case 2:
                int targetX = (tileX + rpg.dirs.dx[direction]);
                int targetY = (tileY + rpg.dirs.dy[direction]);
                // Tile coordinates are shifted left by 4 to pixels; nothing spawns if the next
                // tile is blocked.
                if (!Board.isBlocked(targetX, targetY)) {
                    new Projectile(
                            (byte) 14,
                            (short) (targetX << 4), (short) (targetY << 4),
                            animSet,
                            (byte) 4,
                            false,
                            this, getAttack(), direction, reach);
                }
                break;
            case 3:
                if (isTargetInRange(target)) {
                    new Projectile(
                            (byte) 13,
                            target.posX, target.posY,
                            animSet,
                            (byte) 4,
                            true,
                            this, getAttack(), direction, (byte) 1);
                }
                break;
        }
    }

    protected void endAttack() {
        // Clearing the target makes the next idle pass choose afresh via findTarget.
        target = null;
        setDelay(attackDelay);
    }

    protected void updateAppearing() {
    }

    public void die() {
        // Order matters: state 7 fires the kill timer, the respawn timer is set before removal,
        // and the monster is queued only when respawnTime is positive, otherwise it is gone for
        // good.
        setState((byte) 7);
        short timer = template.respawnTime;
        setSpawnTimer(timer);
        dropLoot();
        awardXp();
        removeFromMap();
        if (spawnTimer > 0)
            queueSpawn(this);
    }

    protected void removeFromMap() {
        target = null;
        GameState.worldView.remove(this);
    }

    protected final void setSpawnTimer(short timer) {
        spawnTimer = timer;
    }

    protected void checkDeath() {
        if (isDelayOver())
            die();
    }

    protected void awardXp() {
        // Type codes 81..97 give a flat 100 experience regardless of level.
        if (typeCode >= 81 && typeCode <= 97) {
            GameState.player.gainExperience(100);
        } else {
            // Level gap clamped to 0..30. Example: level 10 against player 12 gives gap 18 and
            // 18*10*18/20 = 162 experience; a monster 20 or more levels below the player gives
            // none.
            int gap = 20 + getLevel() - GameState.player.getLevel();
            if (gap < 0)
                gap = 0;
            else if (gap > 30)
                gap = 30;
            GameState.player.gainExperience(18 * getLevel() * gap / 20);
        }
    }

    protected void findTarget() {
        // The companion takes priority over the player; both must be within 5 tiles on each axis,
        // otherwise the target is left unchanged.
        Outpost companion = GameState.companion;
        if (companion != null && isNearTarget(companion)) {
            target = companion;
            return;
        }
        Hero2 hero = GameState.player;
        if (hero != null && isNearTarget(hero))
            target = hero;
    }

    protected boolean isTargetInRange(Entity2 other) {
        if (other == null)
            return false;
        // A dead unit also clears the current target as a side effect.
        if ((other instanceof Unit) && ((Unit) other).state == 7) {
            target = null;
            return false;
        }
        int distance = manhattanDistance(other);
        if (distance <= reach)
            return true;
        else
            return false;
    }

    protected final boolean isNearTarget(Entity2 other) {
        if (minHorizontalGap(other) <= 5 && verticalGap(other) <= 5)
            return true;
        else
            return false;
    }

    protected boolean isAtAttackFrame(int elapsedTime) {
        if (elapsedTime == attackFrame)
            return true;
        else
            return false;
    }

    public boolean rollHit(Unit other) {
        if (GameState.mode != 3) return false;
        int otherLevel = other.getLevel();
        int otherBase = other.getBaseValue();
        // Example: level 10 against level 12 with base value 5 gives 90+10-12-5 = 73% to hit,
        // never below 15%. roll is 0..99.
        int hitRate = 90 + getLevel() - otherLevel - otherBase;
        if (hitRate < 15)
            hitRate = 15;
        int roll = Math.abs(Unit.random.nextInt() & 255) % 100;
        if (roll < hitRate)
            return true;
        else
            return false;
    }

    protected void takeHit(Unit attacker, int damage, byte targetDirection, byte mode) {
        // The monster switches to whoever hits it only if it had no target, but an Outpost
        // attacker always takes over.
        if (attacker != null && (target == null || attacker instanceof Outpost))
            target = attacker;
        if (mode >= 11)
            addEffect(new MoveOrder(mode, targetDirection));
        else
            addEffect(new FrameAnimation(mode));
        // Hits below 1 still deal 5, and the marker shows the damage before takeDamage doubles it.
        if (damage <= 0)
            damage = 5;
        addEffect(new Marker((byte) -5, (byte) 0, damage));
        takeDamage(attacker, damage);
        if (!checkDead()) {
            // Survivors shake for 2 frames toward the hit direction, and idle ones enter the
            // hit-recoil state 4.
            stunTurns = 2;
            stunDirection = targetDirection;
            if (state == 1 || state == 0)
                setState((byte) 4);
        }
    }

    public boolean takeHeroAttack(Hero2 hero, byte type, int damage, boolean pushBack, byte direction, byte attackMode, boolean testHit, boolean dodgeable, boolean noSlashEffect) {
        if (isDying())
            return false;
        GameScreen2.setTarget(this, false);
        super.visible = true;
        // Damage carries special values: -100 forces a critical, -2 forces a miss, -90 shows
        // marker -3 with no damage. Any other non-positive value is rolled by the hero.
        boolean critical = (damage == -100);
        if (damage == -2 || (!critical && dodgeable && !hero.rollHit(this))) {
            sendMissMessage();
            return false;
        }
        if (damage == -90) {
            addEffect(new Marker((byte) -3));
            return false;
        }
        if (damage <= 0)
            damage = hero.rollDamage(testHit);
        damage = computeDamage(damage, hero.applyCurseSkill(getDefense()));
        // Under rage, a successful status roll passes the current hp as damage; takeDamage doubles
        // it, so the hit is lethal.
        if (hero.rageTimer > 0 && hero.getTrainer().tryApplyStatus(this)) {
            if (type < 4) Hero2.lastHitBy = 3;
            takeHit(hero, hp, direction, attackMode);
            hero.onDamageDealt(damage);
            return true;
        }
        // No critical when the 0..99 roll reaches the hero's crit chance; a forced critical skips
        // the roll.
        if (!critical && rpg.Rand.between(0, 99) >= hero.getCritChance(getLevel(), testHit)) {
            if (GameState.heroClass == 0)
                Board.shake(1);
        } else {
            damage += hero.applyCritBonus(damage);
            // Critical hits turn attack modes 2 and 4 into 1 and 3.
            if (attackMode == 2 || attackMode == 4)
                attackMode--;
            if (!noSlashEffect) {
                byte miniDamage[] = new byte[]{7, 1};
                GameState.worldView.addEffect(new BorderSprite(false, 0xFFFFFF, miniDamage, tileX << 4, tileY << 4));
            }
            Board.flash(1);
            Board.shake(1);
            if (type < 4 && GameState.heroClass != 3)
                Hero2.lastHitBy = 10;
        }
        takeHit(hero, damage, direction, attackMode);
        hero.onDamageDealt(damage);
        // Bonus strikes become extra rest delay for this monster.
        byte stun = hero.rollBonusStrikes();
        if (stun > 0) {
            extraDelay = stun;
        }
        if (pushBack) moveFast(direction);
        return true;
    }

    public final void sendMissMessage() {
        addEffect(new Marker((byte) -2));
    }

    public boolean takeSkillHit(int attackStat, byte direction) {
        if (isDying())
            return false;
        super.visible = true;
        if (attackStat == -90) {
            addEffect(new Marker((byte) -3));
            return false;
        }
        ActionScheduler trainer = GameState.player.getTrainer();
        // Criticals raise the stat by half, so 40 becomes 60; against skill defense 25 that deals
        // 35.
        if (trainer.rollCritical()) attackStat = (3 * attackStat) >> 1;
        attackStat = computeDamage(attackStat, isWeakened ? (4 * skillDefense) / 5 : skillDefense);

        Hero2 hero = GameState.player;

        // Skill hits are always credited to the player.
        takeHit(hero, attackStat, direction, (byte) 3);
        return true;
    }

    public final boolean takeSkillHitFromFront(int damage) {
        // Reports success even when the monster is already dying.
        takeSkillHit(damage,
                rpg.dirs.oppositeOf[facing]);
        return true;
    }

    protected final boolean meleeAttack(Unit victim, int damage, byte direction) {
        boolean failure = !rollHit(victim);
        if (failure) {
            // The miss marker differs for the hero (-1) and other units (-2).
            victim.addEffect(new Marker((victim instanceof Hero2) ? (byte) -1 : (byte) -2));
            return false;
        } else {
            boolean hit = victim.takeAttack(this, damage, direction);
            if (hit && template != null) {
                // On a hit the template can poison (60 long, 30 per tick) or weaken (50 long),
                // unless the victim is hidden.
                if (template.poisons && !victim.isHidden())
                    victim.applyPoison(60, 30);
                if (template.weakens && !victim.isHidden())
                    victim.weaken(50);
            }
            return hit;
        }
    }

    protected boolean takeAttack(Unit attacker, int damage, byte direction) {
        if (isDying())
            return false;
        if (damage == -90) {
            addEffect(new Marker((byte) -3));
            return false;
        }
        addEffect(new FrameAnimation((byte) 1));
        // Defense is subtracted here, so callers pass raw damage.
        takeHit(attacker, computeDamage(damage, getDefense()), direction, (byte) 3);
        return true;
    }

    private static int computeDamage(int raw, int value) {
        int damage = raw - value;
        // Minimum damage is 5: 12 against defense 10 gives 5, not 2.
        return (damage < 5) ? 5 : damage;
    }

    protected void takeDamage(Unit attacker, int damageTaken) {
        super.visible = true;
        // Hp loss is twice the damage; hp stops at 0, and death is decided separately by
        // checkDead.
        hp -= (damageTaken << 1);
        if (hp <= 0) {
            hp = 0;
        }
    }

    protected void heal(int amount) {
        hp += amount;
        if (hp > getMaxHp()) {
            hp = getMaxHp();
        }
    }

    public final void launch(byte heights[]) {
        // moveDelay 1 keeps seekTarget idle while in the air, and the airborne flag makes this
        // checkDead a no-op until applyLift lands the monster.
        airborne = true;
        target = null;
        moveDelay = 1;
        liftIndex = 0;
        liftHeights = heights;
        checkDead();
    }

    protected boolean checkDead() {
        // Death is deferred while airborne; a killed monster dies when it lands.
        if (hp <= 0 && !airborne) {
            hp = 0;
            setState((byte) 6);
            return true;
        }
        return false;
    }

    protected final boolean tryMoveRandom(short originX, short originY, byte firstDir, byte lastDir) {
        Board worldView = GameState.worldView;
        // The pre-increment means at most 9 tries, each in a random direction from the allowed
        // range.
        for (int attempt = 0; ++attempt < 10; ) {
            byte dir = (byte) rpg.Rand.between(firstDir, lastDir);
            int x = originX + rpg.dirs.dx[dir];
            int y = originY + rpg.dirs.dy[dir];
            if (worldView.canPlace(this, x, y)) {
                // Tiles are 16 pixels, so tile coordinates shift left by 4.
                setPosition((short) (x << 4), (short) (y << 4));
                updateTileCoords();
                occupyCells();
                return true;
            }
        }
        return false;
    }

    protected final void onOrderTick(Timer e) {
        switch (e.type) {
            case 6:
                // Poison bites on every 10th counter value, and each bite loses twice poisonDamage
                // in hp.
                if (e.counter % 10 == 0 && poisonDamage > 0) {
                    addEffect(new Marker((byte) -5, (byte) 0, poisonDamage));
                    takeDamage(null, poisonDamage);
                    checkDead();
                }
                return;
            case 39:
                if (!Board.isPaused())
                    ActionScheduler.playCue(e.counter);
                // The cue counter only advances while the board is ticking.
                if (Board.ticking) {
                    e.counter++;
                    return;
                }
            default:
                return;
        }
    }

    protected final void onOrderDone(Timer e) {
        switch (e.type) {
            case 5:
                // End of a hold returns the monster to idle.
                isHeld = false;
                setState((byte) 1);
                return;
            case 7:
                isWeakened = false;
                return;
            case 6:
                poisonDamage = 0;
                break;
            case 16:
                // Charm start queues order 17 with the player's class bonus 8 as its value; when
                // 17 ends, the charm ends.
                int charmable = GameState.player.getClassBonus((byte) 8);
                isCharmed = true;
                queueOrderValued((byte) 17, charmable);
                return;
            case 17:
                isCharmed = false;
                return;
            default:
                return;
        }
    }

    public final boolean isCharmedState() {
        return isCharmed;
    }

    public byte getLevel() {
        return level;
    }

    public int getStat(byte id) {
        // Only id 1 (ranged defense) is served; every other id gives 0.
        short stat = 0;
        switch (id) {
            case 1:
                stat = rangedDefense;
                break;
        }
        return stat;
    }

    public int getDefense() {
        // Weakening cuts defense and attack to four fifths: 50 becomes 40.
        return isWeakened ? ((4 * defense) / 5) : defense;
    }

    public short getAttack() {
        return isWeakened ? ((short) ((4 * attack) / 5)) : attack;
    }

    public void stun(int duration) {
        if (isDying())
            return;
        // A stun while already held is ignored and does not extend the hold; a walking monster
        // keeps its state.
        if (!isHeld) {
            isHeld = true;
            if (state != 2)
                setState((byte) 1);
            addStatus((byte) 5, duration);
        }
    }

    public void applyPoison(int duration, int damage) {
        if (isDying()) return;
        if (poisonDamage == 0) {
            poisonDamage = damage;
            addStatus((byte) 6, duration);
        }
    }

    public final void weaken(int duration) {
        if (isDying()) return;
        if (!isWeakened) {
            isWeakened = true;
            addStatus((byte) 7, duration);
            // Weakening also slows the monster for the same duration.
            slowDown(duration);
        }
    }

    protected final boolean attackTiles(byte tiles[], short damage, boolean pushBack) {
        int x, y;
        boolean heroHit = false, outpostHit = false;
        Hero2 hero = GameState.player;
        // tiles holds (dx, dy) pairs relative to the monster's tile; each pair covers size tiles
        // to the right. The hero is struck at most once.
        for (int i = 0; !heroHit && i < tiles.length; i += 2) {
            x = tileX + tiles[i];
            y = tileY + tiles[i + 1];
            for (int offset = 0; !heroHit && offset < size; offset++) {
                if (hero.tileX != x + offset || hero.tileY != y)
                    continue;
                heroHit = meleeAttack(hero, damage, facing);
                if (pushBack && heroHit && GameState.player.isActive())
                    hero.moveFast(facing);
                break;
            }
        }
        Outpost outpost = GameState.companion;
        if (outpost != null) {
            for (int i = 0; !outpostHit && i < tiles.length; i += 2) {
                x = tileX + tiles[i];
                y = tileY + tiles[i + 1];
                for (int offset = 0; !outpostHit && offset < size; offset++) {
                    if (outpost.tileX != x + offset || outpost.tileY != y)
                        continue;
                    outpostHit = meleeAttack(outpost, damage, facing);
                    // The companion is pushed in direction (pair index + 1), so the first pair
                    // pushes it in direction 1.
                    if (pushBack && outpostHit)
                        outpost.moveFast((byte) ((i / 2) + 1));
                    break;
                }
            }
        }
        return heroHit || outpostHit;
    }

    public final byte[] getName() {
        return template.name;
    }

    protected static Unit[] getTargets() {
        // The second element is null when there is no companion.
        return new Unit[]{GameState.player, GameState.companion};
    }
}
