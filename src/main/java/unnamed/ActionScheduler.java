package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import rpg.Assets;
import rpg.Layout;
import rpg.Rand;

/**
 * Data-driven action presets for the hero.
 *
 * Levels, costs and bonuses are all packed into binary
 * data files. On top of that, this class manages the 10 actions and
 * their 2 bound slots, drives the per-frame state machine, and spawns
 * the effects each action produces.
 */
public final class ActionScheduler implements Layout {
    /**
     * State constants.
     */
    private static final byte IDLE = -1;           // No action selected.
    private static final byte STOPPED = 0;         // State machine not running.
    private static final byte RUNNING = 1;         // State machine running.

    // Per-phase frame duration. Index = phase.
    private static final byte[] LENGTH = {
        6, 0, 0, 0, 21, 0, 21, 0, 23, 0
    };

    // Persisted state: 10 skill levels, 10 bonus levels (slots 4..9 start locked at -1), 2 slot bindings.
    private byte[] skillLevels;
    private byte[] bonusLevels;
    public byte[] slots;

    private byte phase;      // Currently running action, or -1.
    private byte state = STOPPED;
    private byte tick;      // Ticks within the current phase.
    private byte[] statTable; // Per-action level, cost and price data, 8 bytes each.
    private byte[] statParams;        // Per-action bonus data, 3 bytes each.
    private Hero2 host;
    private boolean dirty = false; // Set once a sprite has been loaded that cancel(true) may drop.
    private final byte[] sizes = { 12, 12, 4, 2 };
    private byte originX; // Tile position of the host when the last effect was spawned.
    private byte originY;

    private boolean[] active;

    /**
     * Constructor.
     */
    public ActionScheduler(Hero2 hero) {
        host = hero;
    }

    final void reset() {
        skillLevels = new byte[10];
        bonusLevels = new byte[10];
        for (int i = 4; i < 10; i++) {
            // -1 marks entries 4..9 as locked until unlockIfEarned opens them.
            bonusLevels[i] = skillLevels[i] = -1;
        }
        initSlots();
        // cancel(false) leaves dirty alone, so reset clears it separately.
        cancel(false);
        dirty = false;
    }

    private void initSlots() {
        slots = new byte[2];
        for (int i = 0; i < 2; i++) {
            slots[i] = -1;
        }
    }

    /**
     * Stops the running action and
     * (when asked) drops any cached sprites that are no longer
     * referenced by a live action.
     */
    public final void cancel(boolean cleanup) {
        clearState();
        if (cleanup) {
            // Drop cached sprites that aren't currently bound to a live action.
            if (dirty) {
                // Sprites for slot contents 2 and 3 are kept. Every other cached action sprite is
                // dropped.
                byte keepA = GameState.slotContents[2];
                byte keepB = GameState.slotContents[3];
                for (int i = 0; i < 10; i++) {
                    if (i != keepA && i != keepB && Assets.animations[i] != null) {
                        Assets.animations[i] = null;
                    }
                }
                dirty = false;
            }
        }
    }

    /**
     * Advances the running action by one tick.
     */
    final void advance() {
        if (state == STOPPED) return;

        // Ticks start at -1 from arm() or clearState() and are bumped before anything else, so
        // each phase first sees tick 0 on its first frame.
        tick++;

        byte offset;
        if (tick == 0) {
            playCastSound(phase);
        }
        switch (phase) {
        case 0:
            if (tick == 0) {
            	Board.flash(1);
            }
            else
            if (tick == 1) {
            	host.faceTarget();
                Monster m = host.getFrontMonster();
                if (m != null) {
                    m.takeSkillHit(computeDamage((byte)0), host.direction);
                    m.addEffect(new Actor((byte)30, (byte)0, 1));
                }
            }
            if (tick == 1 || tick == 3 || tick == 5)
            {
            	// Quake strength falls over the three hits: tick 1 gives 3, tick 3 gives 2, tick 5
            	// gives 1.
            	int amount = 2 - tick / 2 + 1;
            	GameState.worldView.quake(amount, 1);
            }
            break;
        case 1:
            if (tick == 0) {
                queueEffect((byte)31, (byte)1, 1);
            }
            break;
        case 2:
            if (tick == 0) {
                queueEffect((byte)33, (byte)2, 1);
            }
            break;
        case 3:
            if (tick == 0) {
            	// The heal is the action-3 level scaled by the host's max stat 0, plus the
            	// action's cost.
            	int amount = computeLevel((byte)3, host.getMaxStat((byte)0)) + computeCost((byte)3);
                host.changeHealth(amount);
                host.addEffect(new Actor((byte)35, (byte)3, 1));
            }
            break;
        case 4:
            if (tick == 3 || tick == 7 || tick == 11 || tick == 15) {
            	Board.flash(1);
            }
            else {
            	Board.flash(0);
            }

            offset = 0;
            if (tick == 5 || tick == 8 || tick == 10 || tick == 13) {
                offset = 4;
            }
            else if (tick == 20) {
                offset = 3;
            }
            else if (tick == 9 || tick == 14 || tick == 17 || tick == 19) {
                offset = 6;
            }
            else if (tick == 12) {
                Audio.playHit();
                offset = 6;
            }
            else if (tick == 1) {
                offset = -5;
            }
            if (offset != 0) {
                GameState.worldView.quake(offset, offset < 0 ? 2 : 1);
            }

            if (tick == 0) {
                spawnEffect((byte)36, (byte)4, 1, false);
            }
            else if (tick == 1 || tick == 6 || tick == 10 ||
                tick == 12 || tick == 14 || tick == 16)
            {
            	hitAround(computeDamage((byte)4));
            }
            else if (tick == 4 || tick == 8)
            {
            	Audio.playHit();
            	hitAround(computeDamage((byte)4));
            }
            break;
        case 5:
            if (tick == 0) {
            	host.rageTimer = computeCost((byte)5);
                queueEffect((byte)38, (byte)5, -1);
                queueEffect((byte)37, (byte)5, -1);
            }
            break;
        case 6:
            if (tick == 0) {
            	spawnEffect((byte)40, (byte)6, 1, true);
            }
            else if ((tick == 5) || (tick == 9)) {
                GameState.worldView.quake(2, 2);
            }
            else if (tick == 12) {
                // Tile coordinates are scaled by 16 (tile 3 becomes 48).
                GameState.worldView.addEffect(new BorderSprite(true, 16777047, sizes, originX << 4,
                                originY << 4));
            }
            else if (tick == 14) {
                Board.flash(1);
            }
            else if ((tick >= 15) && (tick <= 18)) {
                if (tick <= 16) {
                    Board.flash(0);
                }
                // Quake strength winds down by 3 each tick: tick 15 gives 12, 16 gives 9, 17 gives
                // 6, 18 gives 3.
                GameState.worldView.quake(3 * (19 - tick), 2);
            }
            if ((tick == 9) || (tick == 5) || (tick == 15))
            {
            	int dmg = computeDamage((byte)6);
                // Each of cells 1..8 is hit with the cell number passed as the hit direction, and
                // the target is stunned.
                for (byte i = 1; i <= 8; i++) {
                    Monster m = findMonsterAt(i);
                    if (m != null) {
                        m.takeSkillHit(dmg, i);
                        m.stun(60);
                    }
                }
                Audio.playHit();
            }
            break;
        case 7:
            if (tick == 0) {
                host.absorbAmount = computeLevel((byte)7, 1) + computeCost((byte)7);
                queueEffect((byte)41, (byte)7, -1);
                queueEffect((byte)42, (byte)7, -1);
            }
            break;
        case 8:
            if (tick == 0) {
                spawnEffect((byte)43, (byte)8, 1, true);
            }
            else if (tick == 3) {
                host.stunTimer = 30;
                Board.flash(1);
            }
            else if (tick == 23) {
            	GameState.worldView.quake(1, 2);
            }
            else if ((tick > 4) && (tick < 22) && (tick % 2 == 1)) {
            	GameState.worldView.quake(3, 2);
            }

            if ((tick >= 5) && (tick <= 21)) {
                hitAround(computeDamage((byte)8));
            }
            // Replays action 8's cast sound on ticks 6, 13 and 20.
            if (tick % 7 == 6) {
                playCastSound((byte)8);
            }
            break;
        case 9:
            if (tick == 0) {
                int cost = computeCost((byte)9);
                host.hasCharm = true;
                queueEffect((byte)44, (byte)9, cost);
            }
            break;
        }

        // When the current phase has run its allotted frames, return to IDLE.
        if (tick >= LENGTH[phase]) {
            clearState();
        }
    }

    /**
     * Returns the action to IDLE.
     */
    private void clearState() {
        state = STOPPED;
        tick = -1;
        phase = IDLE;
    }

    /**
     * Returns the persisted skill level for the given slot.
     */
    public final byte getSkillLevel(byte slot) {
        return skillLevels[slot];
    }

    /**
     * Returns the persisted bonus level for the given slot.
     */
    public final byte getBonusLevel(byte slot) {
        return bonusLevels[slot];
    }

    /**
     * Increments the skill level for the given slot; returns true when this
     * unlocks the skill levels 4..9.
     */
    public final boolean raiseSkillLevel(byte slot) {
        skillLevels[slot]++;
        return unlockIfEarned(skillLevels);
    }

    /**
     * Increments the bonus level for the given slot; returns true when this
     * unlocks the bonus levels 4..9.
     */
    public final boolean raiseBonusLevel(byte slot) {
        bonusLevels[slot]++;
        return unlockIfEarned(bonusLevels);
    }

    public final boolean isActive(byte slot) {
        return active[slot];
    }
    /**
     * Binds an action to one of the slots and records it in the
     * persisted slot assignment.
     */
    public final void assignSlot(int index, byte slot) {
        for (int i = 0; i < 2; i++) {
            // Clears the action from any slot already holding it, so one action is never bound to
            // both slots.
            if (slots[i] == slot) {
                slots[i] = -1;
            }
        }
        releaseSlot(index);
        slots[index] = slot;
        active[slot] = true;
    }

    /**
     * Clears the action binding for the given slot.
     */
    public final void releaseSlot(int index) {
        byte slot;
        // A negative entry marks an empty slot, and it has no active flag to clear.
        if ((slot = slots[index]) >= 0) {
            active[slot] = false;
        }
        slots[index] = -1;
    }

    /**
     * Rebuilds the cached active-flag array from the persisted slot
     * assignment.
     */
    public final void rebuildActive() {
        active = new boolean[10];
        for (int i = 0; i < 10; i++) {
            active[i] = false;
        }
        for (int s = 0; s < 2; s++) {
            if (slots[s] >= 0) {
                active[slots[s]] = true;
            }
        }
    }

    /**
     * Unlocks entries 4..9 (from -1 to 0) once entries 0..3 add up to
     * at least 6. Returns true only when the unlock happens.
     */
    private static boolean unlockIfEarned(byte[] levels) {
        // Entry 4 at 0 or more means the unlock already happened, so it is never reported twice.
        if (levels[4] >= 0) return false;
        int count = 0;
        for (int i = 0; i < 4; i++) {
            count += levels[i];
        }
        // Example: entries 0..3 at 2, 2, 1, 1 add up to 6 and unlock the rest.
        if (count >= 6) {
            for (int i = 4; i < 10; i++) {
                if (levels[i] < 0) {
                    levels[i] = 0;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Ensures the sprite for the task currently bound to slot i is
     * loaded.
     */
    public final void loadSprite(int i) {
        byte taskId;
        if ((taskId = GameState.slotContents[i]) < 0) {
            return;
        }
        if (Assets.animations[taskId] != null) {
            return;
        }
        loadAnimation(taskId);
        // Marks that cancel(true) has loaded sprites to drop.
        dirty = true;
    }

    public final void loadCastAnimation() {
        loadAnimation((byte)10);
    }

    private int computeDamage(byte idx) {
        int value = computeLevel(idx, 1) + computeCost(idx);
        return host.applyPotencySkill(value);
    }

    /**
     * Rolls whether action 5's status lands on the target. Targets of
     * type ArmoredMonster only get a popup and never take the status.
     */
    public final boolean tryApplyStatus(Monster target) {
        // The status is added only when the 1..100 roll exceeds the action-5 level.
        int threshold = computeLevel((byte)5, 1);
        if (Rand.between(1, 100) > threshold) {
            if (target instanceof Entity) {
                target.addEffect(new Marker((byte)-3));
                return false;
            }
            target.addEffect(new Actor((byte)39, (byte)5, 1));
            return true;
        }
        return false;
    }

    public static void playCue(int step) {
        switch (step) {
        case 7:
            Board.flash(1);
            return;
        case 8:
            Board.flash(0);
            return;
        case 9:
            GameState.worldView.quake(2, 2);
            break;
        }
    }

    public final int getAction9Level(int scale) {
        return computeLevel((byte)9, scale);
    }

    public final boolean rollRevive() {
        // Strictly below the bonus, so a bonus of 0 never revives.
        return Rand.between(1, 100) < computeBonus((byte)9, 1);
    }

    private static void queueEffect(byte type, byte skill, int duration) {
        GameState.player.queueDual(type, skill, duration);
    }

    public final int getBonus(byte idx) {
        return computeBonus(idx, 1);
    }

    /**
     * Bonus of an action from its bonus level, scaled by the given factor;
     * 0 while the action isn't bound to a slot.
     */
    public final int computeBonus(byte idx, int scale) {
        // The active array exists only after rebuildActive(), so that must run before any bonus is
        // asked for.
        if (!active[idx]) {
            return 0;
        }
        int base = idx * 3;
        // Layout is 3 bytes per action: base, per-level step, divisor. Integer division truncates.
        // With {5, 2, 10}, level 3 and scale 1 the result is (5 + 6) / 10 = 1.
        return (statParams[base] + statParams[base + 1] * bonusLevels[idx]) * scale / statParams[base + 2];
    }

    private int computeLevel(byte idx, int scale) {
        int base = idx * 8;
        // Layout is 8 bytes per action: 0 base, 1 per-level step, 2 divisor, 3 cost divisor, 4
        // price, 5..6 cooldown, 7 cost extra. Scale multiplies before dividing, so it survives
        // truncation. With {10, 5, 2}, level 2 and scale 3 the result is 3 * 20 / 2 = 30.
        return scale * (statTable[base] + statTable[base + 1] * skillLevels[idx]) / statTable[base + 2];
    }

    public final int getBuffValue(byte idx) {
        return computeLevel(idx, 1);
    }

    public final int computeCost(byte idx) {
        int base = idx << 3;
        byte divisor = statTable[base + 3];
        byte extra = statTable[base + 7];
        // Cost is the player's stat 3 divided by byte 3, plus byte 7. Stat 45, divisor 10 and
        // extra 2 give 6.
        return GameState.player.getStat((byte)3) / divisor + extra;
    }

    /**
     * Reads a signed 16-bit integer from the stat table at
     * (idx << 3) + 5.
     */
    public final int getCooldown(byte idx) {
        return Rand.readShort(statTable, (idx << 3) + 5);
    }

    /**
     * Starts the given action if nothing is running and the player can
     * pay its price.
     */
    public final boolean tryCast(byte idx) {
        if (idx < 0) return false;
        if (state != STOPPED) return false;
        if (phase != IDLE) return false;

        byte basePrice;
        // The price is reduced by action 8's bonus scaled by the base price. With base 20 and
        // computeBonus(8, 20) giving 4, the price is 16. While action 8 is unbound the bonus is 0
        // and the full base is charged.
        int price = (basePrice = statTable[(idx << 3) + 4]) - computeBonus((byte)8, basePrice);

        if (price > GameState.player.getGauge()) {
        	host.showWarning((byte)1);
            return false;
        }
        // Phase stays at idx even on the aura path, and tryCast refuses any phase but IDLE. Later
        // casts wait until advance() finishes a phase or cancel() runs.
        phase = idx;

        GameState.player.changeGauge(-price);
        GameState.startSkillCooldown(idx, false);

        // Actions 1, 2, 5 and 9 become auras with multipliers 7, 6, 1 and 8 and return false,
        // though the price and cooldown are already taken. Only the other actions put the host in
        // state 10 and return true.
        switch (idx)
        {
        case 1:
        	idx = 7;
        	break;
        case 2:
        	idx = 6;
        	break;
        case 5:
        	idx = 1;
        	break;
        case 9:
        	idx = 8;
        	break;
        default:
            host.setState((byte)10);
            host.animFrame = 0;
            return true;
        }
        int cost = idx * computeCost(phase);
        host.extendAura(cost);
        host.startAura();
        return false;
    }

    /**
     * Arms the state machine.
     */
    public final void arm() {
        tick = -1;
        state = RUNNING;
    }

    private void hitAround(int damage) {
        // Cells 13..16 are not hit.
        hitTiles((byte)1, (byte)12, damage);
        hitTiles((byte)17, (byte)24, damage);
    }

    private void hitTiles(byte lo, byte hi, int damage) {
        for (byte i = lo; i <= hi; i = (byte)(i + 1)) {
            Monster m = findMonsterAt(i);
            if (m != null) {
                m.takeSkillHitFromFront(damage);
            }
        }
    }

    /**
     * Cells are measured from the tile stored by spawnEffect, not the host's current tile.
     * Outposts are never returned.
     */
    private Monster findMonsterAt(byte cell) {
        Entity2 e;
        if ((((e = Entity2.getAdjacentEntity(originX, originY, cell, (byte)0, (byte)0)) != null) && ((e instanceof Monster)) && (!(e instanceof Outpost)))) {
            return (Monster)e;
        }
        return null;
    }

    private void spawnEffect(byte type, byte skill, int unusedLimit, boolean above) {
        // The cast tile is stored here so that every later hit and the border effect centre on it
        // even if the host moves.
        originX = host.tileX;
        originY = host.tileY;
        GameState.worldView.addEffect(new MoveEvent(type, skill, 1, host.posX, host.posY, above));
    }

    public final byte[] serialize() {
        DataOutputStream oos = null;
        ByteArrayOutputStream bos = null;
        try
        {
            bos = new ByteArrayOutputStream();
            oos = new DataOutputStream(bos);
            // 22 bytes in all: 10 skill levels, 10 bonus levels, 2 slots. deserialize reads them
            // back in the same order.
            oos.write(skillLevels);
            oos.write(bonusLevels);
            oos.write(slots);
            return bos.toByteArray();
        } catch (IOException ex) {
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ex) {
            }
        }
        // Reached only when writing fails, so callers may get null.
        return null;
    }

    private void refundLevels() {
        int points = 0;

        for (int i = 0; i < skillLevels.length; i++) {
            // Only positive levels are refunded. Locked -1 entries stay locked.
            if (skillLevels[i] > 0) {
                points += skillLevels[i];
                skillLevels[i] = 0;
            }
        }
        for (int i = 0; i < bonusLevels.length; i++) {
            if (bonusLevels[i] > 0) {
                points += bonusLevels[i];
                bonusLevels[i] = 0;
            }
        }

        // Every refunded level becomes one skill point. Both slots are emptied too.
        GameState.player.skillPoints += points;
        initSlots();
        for (byte i = 0; i < 2; i++)
            GameState.clearSlot(i, false);
    }

    public final void deserialize(byte[] data) {
        DataInputStream ois = null;
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(data);
            ois = new DataInputStream(bis);
            // Reads into the arrays reset() allocated. reset() has to run first, since these
            // arrays are not created here.
            ois.read(skillLevels);
            ois.read(bonusLevels);
            ois.read(slots);
            // Flag 4 refunds all spent levels right after loading.
            if(GameState.hasFlag((byte)4)) {
            	refundLevels();
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Loads the action tables from the asset files.
     */
    public final void loadTables() {
		statTable = Assets.load("/s/d/a");
        statParams = new byte[30];
        statParams = Assets.load("/s/d/p");
    }

    private static void loadAnimation(byte skill) {
        // Action 4, for example, loads "/s/cif/4" and "/s/4".
        Assets.animations[skill] = AnimationSet.create(new StringBuffer().append("/s/cif/").append(skill).toString(), new StringBuffer().append("/s/").append(skill).toString());
    }

    /**
     * Plays the sound for actions 0, 4 and 8.
     */
    private static void playCastSound(byte phase) {
        switch (phase) {
        case 0:
        case 4:
        case 8:
            Audio.playHit();
            break;
        }
    }
    
    public final boolean rollCritical()
    {
	// 5 + the host's stat 3 + the bonus of action 6
    int critChance = 5 + host.getStat((byte)3) + computeBonus((byte)6, 1);
    
    return (Rand.between(0, 99) < critChance);
    }
}
