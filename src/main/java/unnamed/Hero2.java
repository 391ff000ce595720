/*
 * Models the player's hero on the map and in battle. create builds the stat, skill and equipment
 * arrays and attaches a class-specific ActionHandler and an ActionScheduler; refreshClass and
 * recalculateStats then derive every combat number from level, stat gains, equipped items, item
 * set perks and equipped skills. Each call to update ticks timers and regeneration in mode 3, then
 * runs updateState, which plays the action queue that queueAction fills and endAction clears.
 * Incoming damage flows through takeAttack or takeHit into changeHealth and changeStat, which
 * clamp values and mark the shared GameScreen2.barDirty flags. Status timers live in Unit's orders
 * and end through onOrderDone, and save and load move the stored fields in one fixed byte order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The player's hero: stats, equipment, skills and battle actions.
 */
public final class Hero2 extends Unit
{

    /** animation played for a script (state 99) */
    private byte scriptAnimation;
    /** walk animation */
    private byte walkAnim = (byte) 2;
    /** idle animation */
    byte idleAnim = (byte) 0;

    /** skill formula data, three bytes per skill: base, factor per rank and divisor */
    private byte[] skillFormulas;

    /** rank of each skill */
    private byte[] skillRanks;
    /** skill ids in the four equip slots, -1 when empty */
    public byte[] skillSlots;
    /** whether each skill is equipped */
    private boolean[] skillEquipped;
    /** perks granted by item sets */
    private boolean[] perkActive;
    /** skill tree levels, eight entries per class */
    private byte[] skillLevels;
    /**
     * Class-specific rules chosen in initClassHandler; the handler supplies the queue length, mana
     * costs, cooldowns, per-frame action behaviour and class bonus values.
     */
    private ActionHandler classHandler;
    /**
     * Assigned only at the end of create; recalculateStats, computeSkillValue and updateState all
     * call it, so refreshClass may only run after create has returned.
     */
    private ActionScheduler trainer;

    /**
     * Set once ScriptRunner.onStep has run for the current cell and cleared in update when walking
     * reaches a whole tile, so the step trigger fires once per cell.
     */
    private boolean stepChecked;
    /** selects the shadow image */
    private boolean facingLeft;
    /** number of cells moved by the last rush */
    public byte blockCount;

    /** queue of actions */
    private byte[] actionQueue;
    /** queue length */
    private byte queueLength;
    /** current queue entry */
    private byte queueIndex;
    /**
     * While above zero, queueAction refuses new actions; endAction sets it to 2 or 4, and update
     * counts it down in mode 3.
     */
    byte stunTimer;
    /** level */
    private byte level;

    /** current values: 0 health, 1 mana, 2 experience, 3 gauge */
    private int[] currentStats;
    /** maximum values, same indices as currentStats */
    private int[] maxStats;
    /**
     * Points the player put into each of the four base stats; added to the base of 10 in
     * recalculateStats and refunded by resetStatGains.
     */
    private short[] statGains;

    /**
     * The four stats after item, skill and scheduler bonuses, rebuilt by recalculateStats; getStat
     * returns them, and mana, health, attack and the chances are derived from them.
     */
    private int[] derivedStats;

    /** chances: 0 evasion, 1 hit, 2 critical hit; indices 3 to 5 hold the ranged set */
    private byte[] chances;

    /**
     * Raised by stat 2 and skill 10; rollEncounter lowers its threshold by this amount.
     */
    private short encounterRate;
    /**
     * Percent chance to block a hit entirely; only class 2 with an item in slot 5 gets a nonzero
     * value.
     */
    private byte blockChance;
    /** attack power with melee weapon */
    private int attackPower;
    /** attack power with ranged weapon */
    private int rangedPower;

    /** overall defense */
    public int defense;

    /**
     * Counts down from 100 in update, by 2 when standing and 1 when walking; at zero, regenAmount
     * health is restored and the count restarts at 100.
     */
    private byte healthRegenTimer;
    /**
     * Same countdown as healthRegenTimer, restoring regenAmount mana.
     */
    private byte manaRegenTimer;

    /**
     * Unspent stat points: 4 for each level gained, plus refunds from resetStatGains.
     */
    short statPoints;
    /**
     * Unspent skill points from level ups, plus refunds from resetSkills.
     */
    public short skillPoints;
    /**
     * Items by equip slot 0 to 6, kept in step with each item's equipSlot by equip and unequip.
     */
    private ItemData[] equippedItems;

    /** set to 1 when hit, makes the hero shake once */
    private byte hitShake = 0;
    /** direction of the shake */
    private byte shakeDirection;
    /**
     * Class 2 counterattack flag, set by activateCounter and cleared when timer 20 ends or by
     * resetTurnFlags.
     */
    private boolean counterActive = false;
    /** -1 means no guard */
    private byte guardValue = (byte) -1;
    /**
     * Ticks of haste left; updateSpeed treats values of 1 or less as no haste, and -1 marks it
     * inactive.
     */
    public int hasteTimer = -1;
    /**
     * Ticks of aura left; it does not tick while the hero is in state 10, and extendAura only ever
     * lengthens it.
     */
    private int auraTimer = -1;
    /**
     * While set, updateCritChance adds the scheduler's buff value; it is on while timer 32 runs.
     */
    private boolean weaponBuffed = false;
    /**
     * While set, updateEvasion adds the scheduler's buff value; it is on while timer 34 runs.
     */
    private boolean shieldBuffed = false;
    /** damage absorbed before health is lost */
    public int absorbAmount = -1;
    /**
     * While set, onDamageDealt heals by the scheduler's value for the damage dealt; cleared by
     * timer 44 or resetTurnFlags.
     */
    public boolean hasCharm = false;
    /**
     * Counted down in update during mode 3; timers 37 and 38 expire once it reaches zero.
     */
    public int rageTimer = -1;
    /** reduces attack and defense to four fifths */
    public boolean weakened = false;
    /** damage dealt periodically by the damage over time timer */
    private int poisonDamage = 0;
    /** damage taken by the last hit */
    public int lastDamage = 0;
    /**
     * Static, so shared by all heroes; resetActions sets it back to -1.
     */
    public static byte lastHitBy = (byte) -1;

    /**
     * Health and mana restored each time a regen timer runs out: stat 3 plus scheduler bonus 3.
     */
    private int regenAmount;
    /**
     * Direction of a move requested during an action, 0 when none; endAction and state 9 turn it
     * into a walk through GameState.setPlayerState.
     */
    private byte pendingMove = (byte) 0;

    /**
     * True when a melee weapon is equipped, or for classes 1 to 3 a ranged one; updateAnimations
     * picks combat or unarmed animations from it.
     */
    private boolean armed = true;

    /** levels gained by gainLevels */
    private static int levelUpPoints = 5;
    /**
     * Frame counter for the rage blink in draw.
     */
    private int blinkCounter = 0;
    /**
     * Nonzero while rage runs; startRage sets it to 5000, and changeHealth drops all damage while
     * it is above zero.
     */
    public static long rageDuration = 0L;
    /**
     * Set by update whenever rageDuration is above zero.
     */
    public static boolean rageActive = false;

    /**
     * Decides what follows death in state 7: 1 hands over to GameState action 9, 2 revives the
     * hero in place with full health; reset to 0 once used.
     */
    private byte inputMode = 0;
    /**
     * Collector for getTargets; replaced with a fresh Vector on each call and returned to the
     * caller.
     */
    private Vector pendingTargets;

    /**
     * Private, so heroes are made only through create.
     */
    private Hero2(short col, short row, byte width, byte height)
    {
        super((short) 0, (short) 0, (byte) 8, (byte) 9);
    }

    /**
     * Creates a hero.
     * 
     * @param heroClass
     *            hero class
     * @return hero
     */
    public static Hero2 create(byte heroClass)
    {
        Hero2 hero = new Hero2((short) 0, (short) 0, (byte) 8, (byte) 9);
        hero.level = (byte) 1;
        hero.skillPoints = (short) 0;
        hero.statPoints = (short) 0;
        // Three formula bytes per skill, read by computeSkillValue.
        hero.skillFormulas = rpg.Assets.load("/hero/hsd2");
        hero.equippedItems = new ItemData[7];
        hero.statGains = new short[4];
        hero.derivedStats = new int[4];
        hero.chances = new byte[6];
        hero.currentStats = new int[4];
        hero.maxStats = new int[4];
        // Four dirty flags shared with the screen, one per stat index; changeStat and
        // gainExperience set them so the bars are redrawn.
        GameScreen2.barDirty = new boolean[4];
        for (int i = 0; i < 4; i++) {
            GameScreen2.barDirty[i] = false;
        }
        hero.manaRegenTimer = 100;
        hero.healthRegenTimer = 100;
        // 48 tree entries are six classes of eight; 20 ranks are four skills for each of classes 0
        // to 3 and two each for classes 4 and 5, the layout refreshClass walks.
        hero.skillLevels = new byte[48];
        hero.skillRanks = new byte[20];

        // The slots must exist before initSkillEquipped, further down, reads them.
        hero.initSkillSlots();
        int levelCount = hero.skillLevels.length;
        // -1 marks an entry as not yet unlocked; refreshClass and upgradeSkill move entries to 0.
        for (int i = 0; i < levelCount; i++) {
            hero.skillLevels[i] = (byte) -1;
        }
        int rankCount = hero.skillRanks.length;
        for (int i = 0; i < rankCount; i++) {
            hero.skillRanks[i] = (byte) -1;
        }
        hero.visible = true;
        // Also clears slowTimer, poison and buffs, so a new hero starts with no status.
        hero.resetTurnFlags();

        hero.queueLength = 1;
        hero.attackPower = 1;
        hero.stunTimer = (byte) 0;
        hero.auraTimer = -1;
        hero.hasteTimer = -1;
        // Runs after the -1 fill, so entries 6 and 7 of every class end at level 3 instead of
        // locked.
        hero.initHelperSkillLevels();
        hero.initSkillEquipped();
        hero.pendingMove = (byte) 0;
        // A class outside 0 to 5 gets no handler and fails inside initClassHandler.
        hero.initClassHandler(heroClass);

        // Scheduler tables, two sprites and the cast animation are loaded before the scheduler
        // becomes the trainer.
        ActionScheduler scheduler;
        (scheduler = new ActionScheduler(hero)).loadTables();
        scheduler.reset();
        for (int i = 0; i < 2; i++) {
            scheduler.loadSprite(i + 2);
        }
        scheduler.loadCastAnimation();

        hero.trainer = scheduler;
        return hero;
    }

    /**
     * Creates classHandler according to hero's class.
     * 
     * @param heroClass
     *            hero class
     */
    private void initClassHandler(byte heroClass)
    {
        // Handlers exist for classes 0 to 5; any other value leaves this null, and the load call
        // below then throws a NullPointerException.
        ActionHandler handler = null;
        switch (heroClass) {
        case 0:
            handler = new FirstClassActions(this);
            break;
        case 1:
            handler = new CommandHandler(this);
            break;
        case 2:
            handler = new ActionRules(this);
            break;
        case 3:
            handler = new TargetAction(this);
            break;
        case 4:
            handler = new ActionMenu(this);
            break;
        case 5:
            handler = new CommandHandler2(this);
            break;
        default:
            break;
        }
        // The handler loads its class data before it replaces the current one.
        handler.load(heroClass);
        Audio.reset();
        classHandler = handler;
    }

    /**
     * Changes to another class.
     * 
     * @param heroClass
     *            hero class
     */
    public final void changeClass(byte heroClass)
    {
        for (byte i = 0; i < 2; i++) {
            GameState.clearSlot(i, true);
        }

        // Set first because refreshClass, updateQueueLength and recalculateStats read the class
        // from GameState rather than from the argument.
        GameState.heroClass = heroClass;
        initClassHandler(heroClass);
        // false keeps level, points and current values; only a new game grants the level 40 start
        // and the refills.
        refreshClass(false);
        rpg.Assets.getInstance().createLoader();
    }

    /**
     * Recalculates hero stats after a change of class.
     * 
     * @param newGame
     *            a new game
     */
    public final void refreshClass(boolean newGame)
    {
        // Worked offsets for class 5: tree entries start at 40, and ranks start at 4 + 4 + 4 + 4 +
        // 2 = 18, so its ranks are 18 and 19.
        byte mode = GameState.heroClass;

        // eight skill tree entries per class
        int treeOffset = 0;
        // Sums to mode * 8, the start of this class's eight tree entries.
        for (int n = 0; n < mode; n++) {
            treeOffset += 8;
        }

        // Unlocks the first skill of the class at level 0 if it is still -1.
        if (skillLevels[treeOffset] < 0) {
            skillLevels[treeOffset] = (byte) 0;
        }

        // slots 2 to 5 are locked for the other classes
        if (!isBaseClass(mode)) {
            // -2 differs from -1, and upgradeSkill only unlocks entries at -1, so entries 2 to 5
            // stay closed for classes 4 and 5.
            for (int slotId = 2; slotId < 6; slotId++) {
                skillLevels[treeOffset + slotId] = (byte) -2;
            }
        }

        // helperIndex grows by 0 and then by 1, so the loop visits entries 6 and 7 of this class.
        int helperIndex = treeOffset + 6;
        for (int slotId = 0; slotId < 2; slotId++) {
            helperIndex += slotId;
            if (skillLevels[helperIndex] < 0) {
                skillLevels[helperIndex] = (byte) 0;
            }
        }

        // skill ranks
        int rankOffset = 0;
        // Classes 0 to 3 own four ranks each and the others two, so class 4 starts at 16 and class
        // 5 at 18.
        for (byte n = (byte) 0; n < mode; n++) {
            rankOffset += isBaseClass(n) ? 4 : 2;
        }

        int numSlots = isBaseClass(mode) ? 4 : 2;
        for (int i = 0; i < numSlots; i++) {
            if (skillRanks[rankOffset + i] < 0) {
                skillRanks[rankOffset + i] = (byte) 0;
            }
        }

        // The order matters: queue length and cooldowns come from the new handler, the equipped
        // flags are rebuilt from the slots, the scheduler refreshes its active set, and stats are
        // recomputed last with all of these in place.
        updateQueueLength();
        GameState.updateCooldownLengths();
        initSkillEquipped();
        trainer.rebuildActive();
        recalculateStats();

        if (newGame) {
            // 156 stat points are 4 per level for the 39 levels from 1 to 40, and 20 skill points
            // are one for each even level from 2 to 40, the rates gainExperience uses.
            if ((GameState.heroClass == 4) || (GameState.heroClass == 5)) {
                this.level = 40;
                this.statPoints += 156;
                this.skillPoints += 20;
            }

            // Filled after recalculateStats has set the new maxima; experience is left as it is.
            this.currentStats[0] = this.maxStats[0];
            this.currentStats[1] = this.maxStats[1];
            this.currentStats[3] = this.maxStats[3];
        }
    }

    /**
     * Sets the two helper skills of every class to level 3.
     */
    private void initHelperSkillLevels()
    {
        int slotBase;
        for (int i = 0; i < 6; i++) {
            // Class i owns entries i * 8 to i * 8 + 7; for class 2 this sets entries 22 and 23.
            slotBase = i * 8 + 6;
            skillLevels[slotBase] = (byte) 3;
            skillLevels[slotBase + 1] = (byte) 3;
        }
    }

    /**
     * Gets the skill level of a slot of the current class.
     * 
     * @param slotIndex
     *            skill slot index
     * @return skill level
     */
    public final byte getSkillLevel(byte slotIndex)
    {
        // Slot indices start at 4, so 4 is subtracted: class 2, slot 5 reads entry 16 + 5 - 4 =
        // 17.
        int slot = (GameState.heroClass << 3) + slotIndex - 4;
        return skillLevels[slot];
    }

    /**
     * Upgrades the level of a skill and unlocks the next one.
     * 
     * @param mode
     *            hero class
     * @param slotId
     *            slot Id
     */
    public final void upgradeSkill(byte mode, byte slotId)
    {
        // Same indexing as getSkillLevel: class 1, slot 4 is entry 8.
        int skillId = (mode << 3) + slotId - 4;

        skillLevels[skillId]++;

        // The unlock limit follows the current class, not mode: base classes open entries up to 5,
        // classes 4 and 5 only entry 1.
        int slotCount = isBaseClass(GameState.heroClass) ? 6 : 2;

        // Opens the following entry only while it is still -1, so locked (-2) or already opened
        // entries are left alone; raising entry 8 opens entry 9 because 8 % 8 = 0 is below 5.
        if ((skillId % 8 < slotCount - 1)
                && (skillLevels[skillId + 1] == (byte) -1)) {
            skillLevels[skillId + 1] = (byte) 0;
        }
    }

    /**
     * Delegates to the class handler; used for the class 5 gauge gain and the class 2 block bonus.
     */
    public final int getClassBonus(byte action)
    {
        return this.classHandler.computeBase(action);
    }

    /**
     * Scales base by the class handler's value for a skill; recalculateStats and takeAttack use it
     * for class-specific attack, stat and counter bonuses.
     */
    private int getClassSkillBonus(byte skillID, int base, boolean dummyBoolean)
    {
        return this.classHandler.computeValue(skillID, base, false);
    }

    public final void raiseSkillRank(int skill)
    {
        // Raises by one with no bound here; a rank of -1 becomes 0.
        skillRanks[skill]++;
    }

    final void resetTurn()
    {
        // Unit's orders are cancelled before the queue and action state are cleared.
        super.cancelOrders();
        resetActions();
    }

    /**
     * @param advance
     *            advance to next combat turn
     */
    final void endTurn(boolean advance)
    {
        // With advance false, only effects and the action queue are reset; status flags and timers
        // carry on.
        initEffects();
        resetActions();
        if (advance) {
            resetTurnFlags();
            resetTurn();

            // Haste ends before the aura: endHaste still sees auraTimer above 0 and shows the aura
            // again, then endAura clears it and, with haste already gone, turns the animator
            // override off.
            if (hasteTimer > 0) {
                hasteTimer = -1;
                endHaste();
            }

            if (auraTimer > 0) {
                auraTimer = -1;
                endAura();
            }
            // Speed and stats are recomputed last so they no longer include haste, slow, weakness
            // or buffs.
            updateSpeed();
            recalculateStats();
        }
    }

    /**
     * Clears all temporary status back to default.
     */
    private void resetTurnFlags()
    {
        counterActive = false;
        guardValue = (byte) -1;
        weaponBuffed = false;
        shieldBuffed = false;
        hasCharm = false;
        weakened = false;
        poisonDamage = 0;
        rageTimer = -1;
        // -1 is the inactive value that updateSpeed and restoreSpeed test.
        slowTimer = -1;
    }

    private void resetActions()
    {
        // Class 5 gets six queue entries and the others four, each with two spare entries so the
        // look-ahead at queueIndex + 1 in updateState and queueAction has room; this is the only
        // place the queue is allocated.
        actionQueue = new byte[(GameState.heroClass == 5 ? 6 : 4) + 2];
        clearQueue();
        stepChecked = false;
        facingLeft = false;
        hitShake = 0;
        shakeDirection = 0;
        lastHitBy = -1;
        if (trainer != null) {
            trainer.cancel(false);
        }
        pendingMove = (byte) 0;
    }

    /**
     * Resets all action queue entries.
     */
    private final void clearQueue()
    {
        // -1 marks an empty entry, and queueIndex -1 means no action has started; updateState
        // moves it to 0 on entering state 3.
        for (int i = 0; i < actionQueue.length; i++) {
            actionQueue[i] = (byte) -1;
        }
        queueIndex = (byte) -1;
    }

    /**
     * Takes the number of actions per turn from the class handler.
     */
    public final void updateQueueLength()
    {
        queueLength = classHandler.getQueueLength();
    }

    /**
     * Draws the hero.
     */
    public final void draw(int ox, int oy)
    {
        // Blink during rage: the counter runs 1 to 6 and resets at 6, and the frame is skipped
        // only when it reads 1, so one frame in six is hidden.
        if (rageDuration > 0L) {
            // blink
            blinkCounter++;
            if (blinkCounter > 5) {
                blinkCounter = 0;
            } else if (blinkCounter < 2) {
                return;
            }
        }

        if (!super.visible) {
            return;
        }

        // Screen position is the camera offset plus unit position plus draw offset, one pixel
        // higher.
        int drawX = ox + super.posX + super.offsetX;
        int drawY = oy + super.posY + offsetY - 1;

        // A hit shakes the sprite 3 pixels along the hit direction for a single frame, since
        // hitShake drops back to 0 here.
        if (hitShake == 1) {
            drawX += rpg.dirs.dx[shakeDirection] * 3;
            drawY += rpg.dirs.dy[shakeDirection] * 3;
            hitShake--;
        }

        // Orders are drawn before and after the body, with the flag false and then true.
        updateOrders(drawX, drawY, false);
        // Shadow image chosen by facingLeft, drawn 6 pixels below the sprite position.
        rpg.Flags.graphics.drawImage(rpg.Assets.markerImages[facingLeft ? 1 : 0], drawX, drawY + 6, 33);
        // The animation follows the state; action animations are numbered 6 plus the action id.
        switch (state) {
        case 2:
            drawAnimation(walkAnim, drawX, drawY);
            break;
        case 3:
            // With no started action, state 3 falls through to the idle animation.
            if (queueIndex >= 0) {
                drawAnimation(actionQueue[queueIndex] + 6, drawX, drawY);
                break;
            }
        default:
            drawAnimation(idleAnim, drawX, drawY);
            break;
        // State 7 pins the death animation to frame 8 and falls into state 6, which plays it frame
        // by frame.
        case 7:
            animFrame = 8;
        case 6:
            drawDeathAnimation(drawX, drawY, animFrame);
            break;
        case 9:
            drawAnimation(7, drawX, drawY);
            break;
        case 10:
            drawAnimation(5, drawX, drawY);
            break;
        case 99:
            drawAnimation(scriptAnimation, drawX, drawY);
            break;
        }

        updateOrders(drawX, drawY, true);
        applyEffects(drawX, drawY);
    }

    private final void drawAnimation(int animIndex, int ox, int oy)
    {
        // updateState compares animFrame with getFrameCount, so the frame returned here decides
        // when actions and states end.
        animFrame = rpg.Assets.animator.drawFrame((byte) animIndex, direction, animFrame, ox, oy);
    }

    public static void drawDeathAnimation(int ox, int oy, int frameIdx)
    {
        // Always animation 4 with direction 1, whatever the hero faces.
        rpg.Assets.animator.drawFrame((byte) 4, (byte) 1, frameIdx, ox, oy);
    }

    final void update()
    {
        super.update();
        if (rageDuration > 0L) {
            rageActive = true;
        }
        animFrame++;

        // Timers, regeneration, cooldowns and the scheduler advance only in mode 3; outside it,
        // only animation, orders and step triggers run.
        if (GameState.mode == 3) {
            if (stunTimer > 0) {
                stunTimer--;
            }
            if (rageTimer > 0) {
                rageTimer--;
            }

            switch (this.state) {
            case 1:
                // Standing drains both regen timers twice as fast as walking: from 100,
                // regeneration comes every 50 calls in state 1, every 100 in state 2, and not at
                // all in other states.
                healthRegenTimer -= 2;
                manaRegenTimer -= 2;
                break;
            case 2:
                healthRegenTimer--;
                manaRegenTimer--;
                break;
            default:
                break;
            }

            if (healthRegenTimer <= 0) {
                changeHealth(regenAmount);
                healthRegenTimer = (byte) 100;
            }
            if (manaRegenTimer <= 0) {
                changeStat((byte) 1, regenAmount);
                manaRegenTimer = (byte) 100;
            }

            // The five slot cooldowns count down while at 0 or above, so they settle at -1.
            for (byte i = 0; i < 5; i++) {
                if (GameState.slotCooldowns[i] >= 0) {
                    GameState.slotCooldowns[i]--;
                }
            }

            // Haste and aura end on the call where they reach exactly 0; the aura pauses during
            // state 10.
            if (hasteTimer > 0) {
                hasteTimer--;
                if (hasteTimer == 0) {
                    endHaste();
                }
            }
            if ((auraTimer > 0) && (state != 10)) {
                auraTimer--;
                if (auraTimer == 0) {
                    endAura();
                }
            }
            trainer.advance();
        }

        processOrders();
        updateState();
        // Captured after updateState, so the front check below fires only if ScriptRunner.onStep
        // itself moves the hero from walking (2) to standing (1).
        byte oldAnimState = this.state;

        // Walking with no sub-tile remainder means the hero stands on a new cell, which re-arms
        // the step trigger.
        if (state == 2 && !hasSubTileX && !hasSubTileY) {
            stepChecked = false;
        }

        boolean triggered = false;
        // Step triggers are skipped during actions (state 3) and run once per cell.
        if ((state != 3) && !stepChecked) {
            triggered = ScriptRunner.onStep(this);
            stepChecked = true;
        }
        if (!triggered && (oldAnimState == 2) && (state == 1)) {
            triggered = ScriptRunner.checkFront();
        }
        // A trigger stops the hero and restarts the animation.
        if (triggered) {
            setState((byte) 1);
            lastMove = 0;
            animFrame = 0;
        }
    }

    public final void flagStun()
    {
        // Makes the dead state (7) hand over to GameState action 9 on the next updateState.
        inputMode = (byte) 1;
    }

    public final void startRage()
    {
        // Rage lasts 5000, refills health, mana and gauge, and inputMode 2 makes a later death
        // revive the hero in place.
        rageDuration = 5000L;
        inputMode = (byte) 2;
        currentStats[0] = maxStats[0];
        currentStats[1] = maxStats[1];
        currentStats[3] = maxStats[3];
    }

    /**
     * Runs the current state of the hero.
     */
    private void updateState()
    {
        switch (state) {
        case 0:
            pendingMove = 0;
            return;
        case 1:
            lastMove = 0;
            // Idle loops over the current idle animation's frame count.
            loopAnimation(getFrameCount(idleAnim));
            return;
        case 2:
            pendingMove = 0;
            tryAdvance();
            loopAnimation(4);
            return;
        // State 3 walks the action queue: when an action's animation reaches its frame count the
        // next entry starts, and at each action's frame 0 its equipment, mana and cooldown are
        // checked.
        case 3: {
            if (queueIndex < 0) {
                queueIndex = 0;
            }
            // Summons (100 and up) skip the frame-count test; they are handled at frame 0.
            if ((actionQueue[queueIndex] < 100)
                    && (animFrame == getFrameCount(6 + actionQueue[queueIndex]))) {
                // look ahead for the next command
                if (((queueIndex + 1) >= queueLength) && (actionQueue[queueIndex + 1] < 4)
                        || (actionQueue[queueIndex + 1] == -1)) {
                    endAction(queueIndex);
                    break;
                }
                // Otherwise the next action starts from frame 0.
                queueIndex++;
                animFrame = 0;
            }

            byte action = actionQueue[queueIndex];
            if (animFrame <= 0) {
                // A move requested during the action cancels a basic action (below 4) before it
                // starts.
                if ((pendingMove > 0) && (action < 4)) {
                    endAction(queueIndex);
                    break;
                }
                // commands from 100 on are summons
                if (action >= 100) {
                    // The summon id is the entry minus 100; a successful cast clears the queue and
                    // returns without endAction.
                    byte summon = (byte) (actionQueue[queueIndex] - 100);
                    if (trainer.tryCast(summon)) {
                        clearQueue();
                        return;
                    }
                    endAction(queueIndex);
                    break;
                }
                // Warning 6 when the class handler says the current equipment cannot perform the
                // action.
                if (!classHandler.isEquippedFor(action)) {
                    endAction(queueIndex);
                    showWarning((byte) 6);
                    break;
                }
                // Skill 0, when equipped, replaces the cost with its scaled value; with formula
                // bytes of, say, 5, 5 and 20 at rank 1, a cost of 20 becomes 20 * (5 + 5) / 20 =
                // 10.
                int cost = classHandler.getManaCost(action);
                if (skillEquipped[0]) {
                    cost = computeSkillValue((byte) 0, cost);
                }

                boolean canAfford;
                // Mana is spent only when there is enough, and only for a positive cost; a
                // shortfall ends the action with warning 2.
                if (cost > currentStats[1]) {
                    canAfford = false;
                } else {
                    if (cost > 0) {
                        changeStat((byte) 1, -cost);
                    }
                    canAfford = true;
                }
                if (!canAfford) {
                    endAction(queueIndex);
                    showWarning((byte) 2);
                    break;
                }

                // The cooldown starts only after the cost is paid.
                GameState.startSkillCooldown(action, true);

                // Some actions turn the hero toward getAttackDirection before the first frame.
                if (classHandler.turnsToTarget(action)) {
                    faceTarget();
                }
            }
            // Runs on every frame of the action, frame 0 included; a false result plays an audio
            // cue.
            if (!classHandler.performFrame(action, animFrame)) {
                Audio.playCue();
            }
            return;
        }
        case 6:
            // At frame 8 the dying hero becomes dead (state 7); if ScriptRunner allows continuing,
            // easy mode goes to GameState action 9 and otherwise to mode 5 and the menu.
            if (animFrame >= 8) {
                setState((byte) 7);
                if (ScriptRunner.canContinue()) {
                    if (BorderedPanel.easyMode) {
                        Audio.stop();
                        GameState.setActionOne((byte) 9);
                        return;
                    }
                    GameState.mode = 5;
                    Strings.getInstance().reload();
                    Strings.getInstance().selectRow((byte) 3);
                    Strings.getInstance();
                    MenuScreen.enterGame();
                    return;
                }
            }
            break;
        case 7:
            // inputMode from flagStun or startRage decides what follows death; each value is used
            // once.
            if (inputMode == 1) {
                Audio.stop();
                GameState.setActionOne((byte) 9);
                inputMode = (byte) 0;
                return;
            }
            if (inputMode == 2) {
                currentStats[0] = maxStats[0];
                setState((byte) 1);
                clearQueue();
                inputMode = (byte) 0;
                return;
            }
            break;
        case 9:
            // State 9 lasts 4 frames, then either starts the pending walk or finishes the action.
            if (animFrame >= 4) {
                byte move = pendingMove;
                pendingMove = 0;
                if (move > 0) {
                    GameState.setPlayerState((byte) 2, move);
                    GameState.setPendingState((byte) 0, (byte) 0);
                    break;
                }
                finishAction();
                return;
            }
            break;
        case 10:
            // Once the cast animation (5) completes, the scheduler is armed before finishAction;
            // frame 0 plays the cue.
            if (animFrame >= getFrameCount(5)) {
                trainer.arm();
                finishAction();
                return;
            }
            if (animFrame == 0) {
                Audio.playCue();
            }
            break;
        case 99:
            // Loops scriptAnimation until another state is set.
            loopAnimation(getFrameCount(scriptAnimation));
            return;
        default:
            break;
        }
    }

    /**
     * Called when finishing an action; runs the pending command if any.
     */
    private void finishAction()
    {
        byte command;
        // Only pending states 1, 3, 9 and 10 are adopted; the new state runs at once through
        // updateState so no frame is lost, and any other value falls back to standing.
        switch (command = GameState.pendingState) {
        case 1:
        case 3:
        case 9:
        case 10:
            setState(command);
            GameState.setPendingState((byte) 0, (byte) 0);
            animFrame = 0;
            updateState();
            return;
        default:
            setState((byte) 1);
            return;
        }
    }

    static byte getFrameCount(int animIndex)
    {
        return rpg.Assets.animator.getCount((byte) animIndex);
    }

    /**
     * Returns the cooldown of an action.
     */
    public final int getActionCooldown(byte action)
    {
        int base = classHandler.getCooldown(action);
        int bonus;
        // Skill 1, when equipped and giving a positive result, replaces the handler's cooldown
        // with its scaled value; a result of 0 or less keeps the base.
        if ((bonus = getScaledSkillBonus((byte) 1, base)) > 0) {
            return bonus;
        }
        return base;
    }

    // a blocked step needs nothing here: update() runs the bump trigger when walking stops
    protected final void onBlocked()
    {
    }

    final void step()
    {
        // Moves only when the facing cell allows it, at the current moveSpeed of 4, 8 or 16 from
        // updateSpeed.
        if (canMoveFacing()) {
            animFrame = 0;
            moveSteps(super.moveSpeed);
        }
    }

    /**
     * Inserts a new action into the queue.
     * 
     * @param action
     *            action
     */
    final boolean queueAction(byte action)
    {
        // Refused while stunned or when the queue has no room after the current index.
        if (stunTimer <= 0 && (queueIndex + 1) < queueLength) {
            // The next entry must be empty (-1) or a basic action (0 to 3); anything larger is
            // kept.
            if (actionQueue[queueIndex + 1] < 4) {
                // A positive action overwrites the next entry unless it repeats the running
                // action.
                if (action > 0) {
                    if ((queueIndex >= 0) && (actionQueue[queueIndex] == action)) {
                        return false;
                    }
                    actionQueue[queueIndex + 1] = action;
                    return true;
                }
                boolean canQueue;
                // Basic attacks chain onto basic actions; with haste they also chain onto actions
                // 6 to 10, but not onto 4, 5 or 11 and above.
                if (hasteTimer > 0) {
                    canQueue = !((queueIndex >= 0) && (actionQueue[queueIndex] >= 4) && (actionQueue[queueIndex] < 6))
                            && !((queueIndex >= 0) && (actionQueue[queueIndex] >= 11));
                } else {
                    canQueue = !((queueIndex >= 0) && (actionQueue[queueIndex] >= 4));
                }
                if (canQueue) {
                    // The next entry gets the combo step: class 3 always queues 0, class 5 under
                    // haste queues the step plus 6, and other cases the step itself; from index 0
                    // a default class queues 1 and hasted class 5 queues 7.
                    switch (GameState.heroClass) {
                    case 3:
                        actionQueue[queueIndex + 1] = 0;
                        break;
                    case 5:
                        if (hasteTimer > 0) {
                            actionQueue[queueIndex + 1] = (byte) (queueIndex + 1 + 6);
                            return true;
                        }
                    default:
                        actionQueue[queueIndex + 1] = (byte) (queueIndex + 1);
                        break;
                    }
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final void setNextAction(byte action)
    {
        // Writes past the current index without any of the checks queueAction makes.
        actionQueue[queueIndex + 1] = action;
    }

    public final void endAction(int position)
    {
        // A short stun of 2 when the action ended at position 0 or 1 on an entry of 0 or lower,
        // otherwise 4, delaying the next queueAction.
        if ((position < 2) && (actionQueue[position] <= 0)) {
            stunTimer = (byte) 2;
        } else {
            stunTimer = (byte) 4;
        }

        byte move = pendingMove;
        // Class 3 always goes through state 9, which later turns a pending move into a walk; other
        // classes do that here.
        if (GameState.heroClass == 3) {
            setState((byte) 9);
        } else if (move > 0) {
            pendingMove = 0;
            GameState.setPlayerState((byte) 2, move);
            GameState.setPendingState((byte) 0, (byte) 0);
        } else {
            setState((byte) 1);
        }
        animFrame = 0;
        // The queue is cleared in every case, so the next state 3 starts from index 0.
        clearQueue();
    }

    public final void setPendingMove(byte direction)
    {
        pendingMove = direction;
    }

    public final void clearPendingMove()
    {
        pendingMove = 0;
    }

    public final void faceTarget()
    {
        setDirection(getAttackDirection());
    }

    /**
     * @param ranged
     *            ranged instead of melee
     * @return attackPower
     */
    public final int getAttackPower(boolean ranged)
    {
        // Weakness scales by 4/5 with integer division: 23 becomes 92 / 5 = 18.
        int power = ranged ? rangedPower : attackPower;
        if (weakened) {
            return (power << 2) / 5;
        }
        return power;
    }

    /**
     * @param ranged
     *            ranged instead of melee
     * @return max attack
     */
    public final int getMaxAttack(boolean ranged)
    {
        // Slot 3 holds the melee weapon and slot 5 the ranged one; the maximum adds the weapon's
        // full damage spread.
        ItemData item = ranged ? getEquipped((byte) 5) : getEquipped((byte) 3);

        int maxAttack = getAttackPower(ranged);

        if (item != null) {
            maxAttack += item.maxDamage - item.minDamage;
        }

        return maxAttack;
    }

    public final int rollDamage(boolean ranged)
    {
        ItemData item = ranged ? getEquipped((byte) 5) : getEquipped((byte) 3);

        int damage = getAttackPower(ranged);

        if (item != null) {
            int roll;
            // The roll from rpg.Rand.between(1, 100) plus scheduler bonus 4 is capped at 100;
            // power 20 with a weapon of 5 to 15 and a roll of 60 gives 20 + 10 * 60 / 100 = 26.
            if ((roll = rpg.Rand.between(1, 100) + trainer.getBonus((byte) 4)) > 100) {
                roll = 100;
            }
            damage += (item.maxDamage - item.minDamage) * roll / 100;
        }

        // Haste adds stat 3 on top.
        if (hasteTimer > 0) {
            damage += derivedStats[3];
        }
        return damage;
    }

    final boolean attackTarget(Monster target, byte action, int damage, byte direction, byte attackMode,
            boolean knockBack, boolean ranged, boolean skipEffect)
    {
        // A null target counts as a miss; otherwise the monster's takeHeroAttack decides the
        // result.
        if (target != null) {
            return target.takeHeroAttack(this, action, damage, knockBack, direction, attackMode, ranged, true, skipEffect);
        }
        return false;
    }

    public final boolean attackFront(byte action, int damage, byte attackMode, boolean knockBack, boolean ranged, boolean skipEffect)
    {
        // Strikes the monster from getFrontMonster along the hero's facing.
        return attackTarget(getFrontMonster(), action, damage, this.direction, attackMode,
                knockBack, false, false);
    }

    public final boolean attackAround(byte action, int damage, byte attackMode, boolean ranged, boolean skipEffect)
    {
        boolean success = false;

        // The adjacent monster takes action 7, then three rows of a cone are tried straight ahead,
        // front-left and front-right; the result is true if any one hit lands.
        byte direction = this.direction;
        Monster target;
        if ((target = getMonsterAt(direction)) != null) {
            success = attackTarget(target, (byte) 7, damage, direction, attackMode,
                    false, ranged, false);
        }

        for (byte row = 1; row <= 3; row++) {
            if (attackAt(direction, direction, row, (byte) 7, damage, attackMode, ranged, false)) {
                success = true;
            }
            if (attackAt(rpg.dirs.frontLeftOf[direction], direction, row, (byte) 7, damage, attackMode, ranged, false)) {
                success = true;
            }
            if (attackAt(rpg.dirs.frontRightOf[direction], direction, row, (byte) 7, damage, attackMode, ranged, false)) {
                success = true;
            }
        }

        return success;
    }

    private boolean attackAt(byte direction, byte secondDirection, byte distance, byte action, int damage, byte attackMode, boolean ranged, boolean knockBack)
    {
        Monster target;
        if ((target = findMonster(direction, secondDirection, distance)) != null) {
            return attackTarget(target, action, damage, secondDirection,
                    attackMode, knockBack, ranged, false);
        }
        return false;
    }

    /**
     * Retrieves a monster by grid.
     */
    private Monster findMonster(byte direction, byte secondDirection, int distance)
    {
        Entity2 m;
        if ((m = getEntityInDirection(direction, secondDirection, (byte) distance)) != null && m instanceof Monster) {
            return (Monster) m;
        }
        return null;
    }

    public final Monster findMonsterNear(byte direction)
    {
        Entity2 m;
        // Outposts are never returned, so attackAll skips them.
        if ((m = Entity2.getAdjacentEntity(tileX, tileY, direction, (byte) 0, (byte) 0)) != null
                && (m instanceof Monster)
                && !(m instanceof Outpost)) {
            return (Monster) m;
        }
        return null;
    }

    public final boolean attackAll(byte action, int damage, byte attackMode)
    {
        boolean success = false;
        // Tries all twelve directions around the hero with action 9.
        for (byte direction = 1; direction <= 12; direction++) {
            Monster target;
            if ((target = findMonsterNear(direction)) != null
                    && attackTarget(target, (byte) 9, damage, direction, attackMode, false, false, false)) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Returns the living monster in front of the hero, never an outpost.
     */
    protected final Monster getFrontMonster()
    {
        Entity2 m;
        if (((m = findNeighbor(direction, null)) != null)
                && (m instanceof Monster)
                && (!(m instanceof Outpost))
                && !((Monster) m).isDying()) {
            return (Monster) m;
        }
        return null;
    }

    /**
     * Adds target if not null.
     */
    private void addTarget(Monster m)
    {
        if (m != null) {
            pendingTargets.addElement(m);
        }
    }

    /**
     * Returns the monsters covered by an attack pattern.
     * 
     * @param pattern
     *            attack pattern
     */
    public final Vector getTargets(byte pattern)
    {
        // A new Vector on each call; targets are added in the pattern's order.
        pendingTargets = new Vector(0);
        switch (pattern) {
        case 0:
            addTarget(getFrontMonster());
            break;
        case 1:
            addTarget(getFrontMonster());
            // Pattern 1 adds the monster at direction + 8 as well as the front one.
            addTarget(getMonsterAt((byte) (this.direction + 8)));
            break;
        case 2:
            addTarget(getMonsterAt(rpg.dirs.leftOf[this.direction]));
            addTarget(getFrontMonster());
            addTarget(getMonsterAt(rpg.dirs.rightOf[this.direction]));
            break;
        case 3:
            addTarget(getMonsterAt(rpg.dirs.leftOf[this.direction]));
            addTarget(getMonsterAt(rpg.dirs.frontLeftOf[this.direction]));
            addTarget(getFrontMonster());
            addTarget(getMonsterAt(rpg.dirs.frontRightOf[this.direction]));
            addTarget(getMonsterAt(rpg.dirs.rightOf[this.direction]));
            break;
        case 4:
            // Pattern 4 covers three columns (left, direction 0, right) at depths 1 to 3, nine
            // cells in all.
            for (byte i = 0; i < 3; i++) {
                addTarget(findMonster(rpg.dirs.leftOf[this.direction], this.direction, i + 1));
                addTarget(findMonster((byte) 0, this.direction, i + 1));
                addTarget(findMonster(rpg.dirs.rightOf[this.direction], this.direction, i + 1));
            }
            break;
        default:
            break;
        }
        return pendingTargets;
    }

    /**
     * Returns the direction of the next strike.
     */
    final byte getAttackDirection()
    {
        // A living non-outpost monster in front keeps the facing; otherwise left, right and the
        // opposite side are tried in that order through getMonsterAt.
        if (getFrontMonster() == null) {
            if (getMonsterAt(rpg.dirs.leftOf[direction]) != null) {
                return rpg.dirs.leftOf[direction];
            }
            if (getMonsterAt(rpg.dirs.rightOf[direction]) != null) {
                return rpg.dirs.rightOf[direction];
            }
            if (getMonsterAt(rpg.dirs.oppositeOf[direction]) != null) {
                return rpg.dirs.oppositeOf[direction];
            }
        }
        return direction;
    }

    /**
     * Returns the nearest monster to attack and turns towards it.
     */
    public final Monster findAndFaceTarget()
    {
        Monster target;
        // Forward is checked without turning; the first side with a target wins and the hero turns
        // to it, and null is returned when all four are empty.
        if ((target = findTargetInDirection(direction)) != null) {
            return target;
        }

        if ((target = findTargetInDirection(rpg.dirs.leftOf[direction])) != null) {
            setDirection(rpg.dirs.leftOf[direction]);
            return target;
        }

        if ((target = findTargetInDirection(rpg.dirs.rightOf[direction])) != null) {
            setDirection(rpg.dirs.rightOf[direction]);
            return target;
        }

        if ((target = findTargetInDirection(rpg.dirs.oppositeOf[direction])) != null) {
            setDirection(rpg.dirs.oppositeOf[direction]);
            return target;
        }

        return target;
    }

    /**
     * Returns the nearest living monster in a direction.
     * 
     * @param direction
     *            direction to check.
     * @return target
     */
    private Monster findTargetInDirection(byte direction)
    {
        Monster target;
        if ((target = getMonsterAt(direction)) == null) {
            // With nothing adjacent, depths 0 to 2 are scanned, each checking straight, front-left
            // and front-right, and the first monster found stops the scan.
            for (byte depth = 0; depth < 3; depth++) {
                if ((target = findMonster(direction, direction, depth)) != null) {
                    break;
                }
                if ((target = findMonster(rpg.dirs.frontLeftOf[direction], direction, depth)) != null) {
                    break;
                }
                if ((target = findMonster(rpg.dirs.frontRightOf[direction], direction, depth)) != null) {
                    break;
                }
            }
        }
        // corpses don't count
        if ((target != null) && (target.isDying())) {
            return null;
        }
        return target;
    }

    public final void setFacingLeft(boolean left)
    {
        facingLeft = left;
    }

    public final boolean rushAttack(byte action, byte distance, byte attackMode, int damage)
    {
        boolean success = false;
        // Counts free cells up to distance, passing through units.
        blockCount = (byte) countFreeCells(distance, true, this.direction);
        if (blockCount > 0) {
            // -1 and -100 pass as damage values alongside positive ones; 0 or other negatives make
            // the rush move without attacking.
            if ((damage > 0) || (damage == -1) || (damage == -100)) {
                if (attackFront(action, damage, attackMode, false, false, false)) {
                    success = true;
                }
                // After a rush longer than one cell, the monster at direction + 8 is also hit,
                // unless it is the one in the facing direction.
                if (blockCount != 1) {
                    Monster behind;
                    if ((behind = getMonsterAt((byte) (this.direction + 8))) != null
                            && getMonsterAt(this.direction) != behind
                            && attackTarget(behind, action, damage, this.direction, attackMode,
                                    false, false, false)) {
                        success = true;
                    }
                }
            }
            // Cells are 16 pixels, so 2 free cells move 32 pixels.
            moveSteps(16 * blockCount);
        } else if (attackFront(action, damage, attackMode, false, false, false)) {
            success = true;
            blockCount = 0;
        }
        return success;
    }

    public final boolean rush(byte attackType)
    {
        // Here units stop the count; the result is true when fewer than 3 cells were free, so 2
        // free cells move 32 pixels and return true.
        blockCount = (byte) countFreeCells((byte) 3, false, direction);
        if (blockCount > 0) {
            moveSteps(16 * blockCount);
        }
        if (blockCount != 3) {
            return true;
        }
        return false;
    }

    /**
     * Counts how many cells the hero can rush forward.
     */
    private int countFreeCells(byte range, boolean throughUnits, byte direction)
    {
        Board board = GameState.worldView;
        int x = tileX;
        int y = this.tileY;
        int count = 0;
        // count keeps the index of the last free cell, so with throughUnits an occupied cell is
        // passed over without counting and the rush can end beyond it; a blocked or wall cell ends
        // the count. Range 3 with cell 1 occupied, cell 2 free and cell 3 a wall gives 2 through
        // units, 0 otherwise.
        for (int index = 1; index <= range; index++) {
            x += rpg.dirs.dx[direction];
            y += rpg.dirs.dy[direction];
            if ((x >= 0) && (y >= 0) && (x < Board.width) && (y < Board.height)) {
                if (board.isOccupied(this, x, y)) {
                    if (!throughUnits) {
                        return count;
                    }
                } else {
                    if (board.isBlocked(x, y) || board.isWall(x, y)) {
                        return count;
                    }
                    count = index;
                }
            }
        }
        return count;
    }

    final void changeHealth(int amount)
    {
        if (amount < 0) {
            if (rpg.GameEngine.volume < 20) {
                amount /= 2;
            } else {
                amount /= 3;
            }
        }
        // no damage while raging
        if ((rageDuration > 0L) && (amount < 0)) {
            amount = 0;
        }
        // With GameScreen2.cheatActive every change is zero, healing included.
        changeStat((byte) 0, GameScreen2.cheatActive ? 0 : amount);
        // Reaching 0 health starts the dying state 6 from frame 0; updateState moves it on to 7.
        if (currentStats[0] <= 0) {
            setState((byte) 6);
            animFrame = 0;
        }
    }

    final void changeMana(int amount)
    {
        changeStat((byte) 1, amount);
    }

    final void changeGauge(int amount)
    {
        changeStat((byte) 3, amount);
    }

    private final void gainGauge()
    {
        // Class 5 gains the handler's value for action 10; every other class gains 2.
        int amount = GameState.heroClass == 5 ? getClassBonus((byte) 10) : 2;
        changeStat((byte) 3, amount);
    }

    public final void gainLevels()
    {
        gainLevels(levelUpPoints);
    }

    /** Gains a number of levels at once (script command 19). */
    public final void gainLevels(int levels)
    {
        // Levels are capped at 99: from level 97 with 5 levels only 2 count, giving 8 stat points
        // and 1 skill point; from level 10 with 5 levels the hero reaches 15 with 20 stat and 2
        // skill points.
        if (level > 99 - levels) {
            statPoints += (short) (4 * (99 - level));
            skillPoints += 1 * (99 - level >> 1);
            level = (byte) 99;
        } else {
            level += levels;
            statPoints += (short) (4 * levels);
            skillPoints += 1 * (levels >> 1);
        }
        recalculateStats();

        // Refilled after recalculateStats so the raised maxima are used.
        currentStats[0] = maxStats[0];
        currentStats[1] = maxStats[1];
        currentStats[3] = maxStats[3];
    }

    final void gainExperience(int amount)
    {
        // Doubled with the doubleExp flag, or in easy mode below level 20.
        if (Strings.doubleExp || BorderedPanel.easyMode && (level < 20)) {
            amount <<= 1;
        }
        // Negative amounts are added as positive.
        currentStats[2] += (amount < 0) ? -amount : amount;
        // Surplus carries over several levels; the threshold maxStats[2] is level^3 - level^2 + 80
        // * level, 80 at level 1 and 164 at level 2, and recalculateStats raises it after each
        // level.
        while (currentStats[2] >= maxStats[2]) {
            currentStats[2] -= maxStats[2];
            // At level 99 experience still wraps and refills, but no level or points are gained.
            if (level < 99) {
                level++;
                recalculateStats();
                statPoints += 4;
                // One skill point on every even level.
                if (level % 2 == 0) {
                    skillPoints++;
                }
                addEffect(new FrameAnimation((byte) 8));
                // message shown on the first level up
                if (!GameState.levelUpShown) {
                    GameState.levelUpShown = true;
                    rpg.SaveStore.requestSave();
                    GameState.hintActive = true;
                    GameState.hintMessage = rpg.Assets.labels.getFrame(11);
                }
            }
            healPercent(100);
            restoreManaPercent(100);
            currentStats[3] = 100;
            GameScreen2.barDirty[2] = true;
        }
        GameScreen2.barDirty[2] = true;
    }

    final void healPercent(int percent)
    {
        // Integer math: 50 percent of a 75 maximum heals 37.
        changeHealth(maxStats[0] * percent / 100);
    }

    private void restoreManaPercent(int percent)
    {
        int amount = maxStats[1] * percent / 100;
        changeStat((byte) 1, amount);
    }

    private void changeStat(byte stat, int amount)
    {
        // Clamps to 0 through the maximum after adding and flags the bar for that stat, so an
        // overflowing heal simply fills the bar.
        currentStats[stat] += amount;

        if (currentStats[stat] > maxStats[stat]) {
            currentStats[stat] = maxStats[stat];
        } else if (currentStats[stat] < 0) {
            currentStats[stat] = 0;
        }
        GameScreen2.barDirty[stat] = true;
    }

    public final void recalculateStats()
    {
        // armed and all perks are cleared first and set again below from the current equipment.
        armed = false;
        perkActive = new boolean[7];
        for (int i = 0; i < 7; i++) {
            perkActive[i] = false;
        }
        // Speed is reset before perks apply; the tier 2 set then doubles it.
        updateSpeed();

        // item set perks
        boolean tier2Set = false;
        // Tier 2 can combine with one other set from tiers 3 to 5; without it, the first of tiers
        // 0, 1, 3, 4 and 5 with three items wins. With seven slots, at most two sets can qualify.
        if (hasTierSet(2)) {
            activatePerks(2);
            tier2Set = true;
            doubleSpeed();
        }
        for (int tier = tier2Set ? 3 : 0; tier < 6; tier++) {
            if ((tier != 2) && hasTierSet(tier)) {
                activatePerks(tier);
                break;
            }
        }

        int[] baseStats = new int[4];
        // Each base stat starts at 10, or 14 with perk 0, plus the player's gains.
        int base = 10 + (perkActive[0] ? 4 : 0);
        for (int stat = 0; stat < 4; stat++) {
            baseStats[stat] = base + statGains[stat];
        }
        ItemData[] items = this.equippedItems;
        for (int slot = 0; slot < 7; slot++) {
            if (items[slot] != null) {
                for (int stat = 0; stat < 4; stat++) {
                    // Each item adds its bonus of the stat's own type and of type stat + 10, and
                    // its type 15 bonus to all four stats.
                    baseStats[stat] += items[slot].getBonus(stat);
                    baseStats[stat] += items[slot].getBonus(stat + 10);
                    baseStats[stat] += items[slot].getBonus(15);
                }
            }
        }

        // Stats 0, 1 and 2 each get one equipped skill (3, 13 and 8) scaled on the base value; all
        // four get scheduler bonus 7.
        derivedStats[0] = baseStats[0]
                + getScaledSkillBonus((byte) 3, baseStats[0])
                + trainer.computeBonus((byte) 7, baseStats[0]);
        derivedStats[1] = baseStats[1]
                + getScaledSkillBonus((byte) 13, baseStats[1])
                + trainer.computeBonus((byte) 7, baseStats[1]);
        derivedStats[2] = baseStats[2]
                + getScaledSkillBonus((byte) 8, baseStats[2])
                + trainer.computeBonus((byte) 7, baseStats[2]);
        derivedStats[3] = baseStats[3]
                + trainer.computeBonus((byte) 7, baseStats[3]);

        if (GameState.heroClass == 5) {
            derivedStats[3] += getClassSkillBonus((byte) 11, baseStats[3], false);
        }
        ItemData weapon;
        boolean hasSwordEquipped = (weapon = getEquipped((byte) 3)) != null;
        ItemData rangedWeapon;
        boolean hasBowEquipped = (rangedWeapon = getEquipped((byte) 5)) != null;

        // Stats 0 and 1 of 20 and 12 with no item bonus give 20 + 3 = 23, and class 2 subtracts 10
        // to give 13.
        int statAttack = derivedStats[0] + derivedStats[1] / 4 + sumItemBonus((byte) 6);
        switch (GameState.heroClass) {
        case 1:
            statAttack += derivedStats[1] / 6 - derivedStats[0] / 3;
            break;
        case 2:
            statAttack -= derivedStats[0] / 2;
            break;
        case 3:
            statAttack -= derivedStats[1] / 6 + derivedStats[0] / 2;
            break;
        default:
            break;
        }

        // Cheat mode sets the attack bonus to 9999.
        int attackBonus = GameScreen2.cheatActive
                ? 9999
                : getScaledSkillBonus((byte) 15, derivedStats[1]) + trainer.getBonus((byte) 1);
        attackPower = statAttack + attackBonus;
        rangedPower = 0;

        // Class 0 gets a handler bonus from the melee weapon's max damage; classes 1 and 3 build
        // ranged power from the handler on statAttack plus the ranged weapon's min damage; class 2
        // uses the melee formula for ranged; classes 4 and 5 keep ranged power at 0.
        switch (GameState.heroClass) {
        case 0:
            if (hasSwordEquipped) {
                attackPower += getClassSkillBonus((byte) 11, weapon.maxDamage, false);
            }
            break;
        case 1:
        case 3:
            if (hasBowEquipped) {
                rangedPower = getClassSkillBonus((byte) 11, statAttack, false) + attackBonus
                        + rangedWeapon.minDamage;
                armed = true;
            }
            break;
        case 2:
            if (hasBowEquipped) {
                rangedPower = statAttack + attackBonus;
                armed = true;
            }
            break;
        default:
            break;
        }
        // Every class adds the melee weapon's minimum damage; rollDamage adds a share of the rest
        // of the spread.
        if (hasSwordEquipped) {
            attackPower += weapon.minDamage;
            armed = true;
        }

        // Runs after armed is known, so the right idle and walk animations are chosen.
        updateAnimations();

        // Defense sums the defence of slots 0, 1, 4 and 6 and item type 7; class 2 also counts
        // slot 5, and class 0 adds stat 0 / 12.
        int armorDefense = getSlotDefense((byte) 1)
                + getSlotDefense((byte) 4)
                + getSlotDefense((byte) 6)
                + getSlotDefense((byte) 0)
                + sumItemBonus((byte) 7);
        if (GameState.heroClass == 2) {
            armorDefense += getSlotDefense((byte) 5);
        } else if (GameState.heroClass == 0) {
            armorDefense += derivedStats[0] / 12;
        }
        defense = armorDefense + getScaledSkillBonus((byte) 9, armorDefense)
                + trainer.getBonus((byte) 0);
        updateCritChance();
        updateEvasion();
        byte baseHitChance;
        // Base hit is 90 plus item type 14, capped at 95 before the skill 2 bonus is added.
        if ((baseHitChance = (byte) (90 + sumItemBonus((byte) 14))) > 95) {
            baseHitChance = 95;
        }
        int hitChance = baseHitChance + getSkillBonus((byte) 2);
        // Melee and ranged share one hit chance.
        setChance((byte) 1, hitChance, false);
        setChance((byte) 1, hitChance, true);
        encounterRate = (short) (10 + derivedStats[2] / 10 + getSkillBonus((byte) 10));
        blockChance = 0;

        // Class 2 with slot 5 filled blocks at 5 + stat 0 / 5 + half the slot 5 defence, capped at
        // 75 before the handler bonus, which can push it higher; stat 0 of 30 and defence 10 give
        // 5 + 6 + 5 = 16.
        if (GameState.heroClass == 2 && getEquipped((byte) 5) != null) {
            blockChance = (byte) (5 + derivedStats[0] / 5 + (getSlotDefense((byte) 5) >> 1));
            if (blockChance > 75) {
                blockChance = 75;
            }
            blockChance += (byte) getClassBonus((byte) 11);
        }

        // Experience needed for the next level; at level 10 that is 1000 - 100 + 800 = 1700.
        maxStats[2] = level * level * level - level * level + 80 * level;
        // Maximum mana: 5 per level, 10 per point of stat 3, plus item type 4.
        maxStats[1] = 5 * level + 10 * derivedStats[3] + sumItemBonus((byte) 4);
        // Maximum health: 10 per level, 12 per point of stat 2, item type 9 and scheduler bonus 2;
        // class 2 adds a fifth of stat 2.
        int maxHealth = 10 * level + 12 * derivedStats[2] + sumItemBonus((byte) 9) + trainer.getBonus((byte) 2);
        if (GameState.heroClass == 2) {
            maxHealth += derivedStats[2] / 5;
        }
        maxStats[0] = maxHealth;
        maxStats[3] = 100 + getSkillBonus((byte) 19);

        // Only health and mana are lowered to new maxima; gauge and experience are not clamped
        // here.
        for (int i = 0; i < 2; i++) {
            if (currentStats[i] > maxStats[i]) {
                currentStats[i] = maxStats[i];
            }
        }
        // Only the melee chances, indices 0 to 2, are capped at 100.
        for (int i = 0; i < 3; i++) {
            if (chances[i] > 100) {
                chances[i] = 100;
            }
        }
        // Amount restored each time a regen timer runs out: stat 3 plus scheduler bonus 3.
        regenAmount = derivedStats[3] + trainer.getBonus((byte) 3);
        GameScreen2.needsRedraw = true;
    }

    /**
     * Critical hit chance for melee and ranged weapons.
     */
    private void updateCritChance()
    {
        ItemData weapon;
        boolean hasWeapon = (weapon = getEquipped((byte) 3)) != null;
        ItemData rangedWeapon;
        boolean hasRangedWeapon = (rangedWeapon = getEquipped((byte) 5)) != null;

        // Stat 1 of 40 gives 5, and class 3 adds 2 more; the base is capped at 50, then skill 5
        // and weapon accuracy are added with each total capped at 70, and the weapon buff is added
        // after that cap.
        int baseChance = (derivedStats[1] >> 3) + sumItemBonus((byte) 5);
        if (GameState.heroClass == 3) {
            baseChance += derivedStats[1] >> 4;
        }
        if (baseChance > 50) {
            baseChance = 50;
        }
        int chance = baseChance + getSkillBonus((byte) 5);
        int meleeChance = chance + (hasWeapon ? weapon.accuracy : (byte) 0);
        int rangedChance = chance + (hasRangedWeapon ? rangedWeapon.accuracy : (byte) 0);
        if (meleeChance > 70) {
            meleeChance = 70;
        }
        if (rangedChance > 70) {
            rangedChance = 70;
        }
        if (weaponBuffed) {
            int buff = trainer.getBuffValue((byte) 1);
            meleeChance += buff;
            rangedChance += buff;
        }
        setChance((byte) 2, meleeChance, false);
        setChance((byte) 2, rangedChance, true);
    }

    /**
     * Evasion chance.
     */
    private void updateEvasion()
    {
        // Caps apply in steps: 75 before skill 4, 80 after it, 85 after the shield buff; class 1
        // gains and class 2 loses a tenth of stat 1.
        int evasion = derivedStats[1] / 5 + sumItemBonus((byte) 8);
        if (GameState.heroClass == 1) {
            evasion += derivedStats[1] / 10;
        } else if (GameState.heroClass == 2) {
            evasion -= derivedStats[1] / 10;
        }

        if (evasion > 75) {
            evasion = 75;
        }
        evasion += getSkillBonus((byte) 4);
        if (evasion > 80) {
            evasion = 80;
        }
        if (shieldBuffed) {
            evasion += trainer.getBuffValue((byte) 2);
        }
        if (evasion > 85) {
            evasion = 85;
        }

        setChance((byte) 0, evasion, false);
        setChance((byte) 0, evasion, true);
    }

    final boolean takeAttack(Unit attacker, int power, byte direction)
    {
        // A dying (6) or dead (7) hero ignores attacks and returns false.
        if ((state != 7) && (state != 6)) {
            if (attacker instanceof Monster) {
                GameScreen2.setTarget((Monster) attacker, true);
            }

            if (GameState.heroClass == 2) {
                // Guard multiplies power by guardValue / 10 in integer math, so values under 10
                // give 0 and the floor of 5 applies, while 20 doubles it.
                if (guardValue > 1) {
                    addEffect(new MoveOrder((byte) 19));
                    if ((power *= guardValue / 10) <= 0) {
                        power = 5;
                    }
                }
                // The counter hits back with ranged attack power scaled by the handler's skill 7.
                if (counterActive) {
                    int counterDamage = getClassSkillBonus((byte) 7, getAttackPower(true), false);
                    addEffect(new MoveOrder((byte) 18));
                    attacker.takeHit(this, counterDamage, (byte) 0, (byte) 3);
                }

                // The block wins when the roll exceeds 100 - blockChance; a blocked hit does no
                // damage and returns false.
                if ((blockChance > 0) && (rpg.Rand.between(1, 100) > 100 - blockChance)) {
                    addEffect(new Marker((byte) -3));
                    return false;
                }
            }

            int damage;
            // Power grows by 0 to 2 tenths before defense, with a floor of 5: power 30 with a roll
            // of 1 gives 33, minus defense 13, 20.
            if ((damage = power * (rpg.Rand.between(0, 2) + 10) / 10 - getDefense()) <= 0) {
                damage = 5;
            }

            // Enemy crit chance is its stat 1 / 8 plus the level gap; skill 14 lowers it, and a
            // crit adds half the damage.
            int critChance = attacker.getStat((byte) 1) / 8 + attacker.getLevel() - level;

            if (skillEquipped[14]) {
                critChance -= computeSkillValue((byte) 14, 1);
            }

            boolean critical = rpg.Rand.between(1, 99) < critChance;
            if (critical) {
                damage += damage / 2;
            }

            // The absorb pool is spent first and any leftover kept for later hits: a pool of 30
            // against 20 damage leaves 10 and no damage.
            if (absorbAmount > 0) {
                damage -= absorbAmount;
                absorbAmount = 0;
                if (damage <= 0) {
                    absorbAmount = -damage;
                    damage = 0;
                }
            }

            int taken;
            // A third of the damage reaches health, at least 1: the 20 above costs 6.
            if ((taken = damage / 3) <= 0) {
                taken = 1;
            }

            lastDamage = taken;
            changeHealth(-taken);
            // Every hit taken also raises the gauge.
            gainGauge();

            addEffect(new Marker((byte) -4, (byte) -1, taken));
            addEffect(new FrameAnimation(critical ? (byte) 3 : (byte) 4));

            // Arms the one-frame shake that draw shows.
            hitShake = 1;
            shakeDirection = direction;
            return true;
        }
        return false;
    }

    protected final void takeHit(Unit attacker, int damage, byte type, byte splash)
    {
        // Direct damage: defense, guard, block and absorb are not applied.
        changeHealth(-damage);
        addEffect(new Marker((byte) -4, (byte) -1, damage));
        addEffect(new FrameAnimation((byte) 2));
    }

    public final void raiseStatGain(byte stat)
    {
        statGains[stat]++;
    }

    public final int getStat(byte stat)
    {
        return derivedStats[stat];
    }

    public final void setStat(byte stat, int value)
    {
        currentStats[stat] = value;
    }

    public final int getCurrentStat(byte stat)
    {
        return currentStats[stat];
    }

    public final int getGauge()
    {
        return currentStats[3];
    }

    public final int getMaxStat(byte stat)
    {
        return maxStats[stat];
    }

    public final int getChance(byte index)
    {
        // Indices 0 to 2 are melee and 3 to 5 ranged, as setChance writes them.
        return chances[index];
    }

    private final void setChance(byte index, int value, boolean ranged)
    {
        chances[index + (ranged ? 3 : 0)] = (byte) value;
    }

    public final int getBaseValue()
    {
        // Returns the melee evasion chance.
        return chances[0];
    }

    public final int getCritChance(byte enemyLevel, boolean ranged)
    {
        // Adds the level gap and caps at 90: chance 30 at level 12 against level 5 gives 37.
        byte chance = ranged ? chances[5] : chances[2];
        int critChance;
        if ((critChance = chance + (level - enemyLevel)) > 90) {
            return 90;
        }
        return critChance;
    }

    public final int applyCritBonus(int power)
    {
        // Skill 6 adds a scaled share of the power on top.
        if (skillEquipped[6]) {
            return power + computeSkillValue((byte) 6, power);
        }
        return power;
    }

    /**
     * @return defense
     */
    public final int getDefense()
    {
        if (weakened) {
            return (defense << 2) / 5;
        }
        return defense;
    }

    public final void pushMonster(byte direction)
    {
        Unit monster;
        // Only a monster adjacent in that direction is moved.
        if ((monster = getMonsterAt(direction)) != null) {
            monster.moveFast(direction);
        }
    }

    /**
     * Takes the equipped items from the inventory.
     */
    final void loadEquipment()
    {
        Inventory inventory = GameState.getMainBank();
        byte equippedCount = 0;
        int size = inventory.getCount();
        // Scans the main bank for items with an equip slot and stops after seven; slots with no
        // such item keep their current entry.
        for (byte i = 0; i < size; i++) {
            Item item;
            if ((item = inventory.getSlot(i)) instanceof ItemData && ((ItemData) item).equipSlot >= 0) {
                equippedItems[((ItemData) item).equipSlot] = (ItemData) item;
                if (++equippedCount == 7) {
                    return;
                }
            }
        }
    }

    /**
     * Sums a bonus over all equipped items.
     */
    private int sumItemBonus(byte type)
    {
        int total = 0;
        ItemData[] items = this.equippedItems;
        for (int index = 0; index < 7; index++) {
            if (items[index] != null) {
                total += items[index].getBonus(type);
            }
        }
        return total;
    }

    public final byte getLevel()
    {
        return level;
    }

    private int getSlotDefense(byte slot)
    {
        if (equippedItems[slot] != null) {
            return equippedItems[slot].defence;
        }
        return 0;
    }

    public final ItemData getEquipped(byte slot)
    {
        // Negative slots give null, so an item's equipSlot of -1 can be passed.
        if (slot < 0) {
            return null;
        }
        return equippedItems[slot];
    }

    public final void equip(byte slot, ItemData item)
    {
        // A null item is ignored; the slot's previous item is unequipped first so its equipSlot
        // returns to -1.
        if (item != null) {
            unequipSlot(slot);
            equippedItems[slot] = item;
            item.equipSlot = slot;
        }
    }

    public final void unequipSlot(byte slot)
    {
        ItemData item;
        if ((item = getEquipped(slot)) != null) {
            unequip(item);
        }
    }

    public final void unequip(ItemData item)
    {
        // Items with equipSlot -1 are not equipped and are ignored.
        if ((item != null) && (item.equipSlot >= 0)) {
            equippedItems[item.equipSlot] = null;
            item.equipSlot = -1;
        }
    }

    public final boolean rollHit(Unit enemy)
    {
        // Hit chance is the base plus the level gap minus a fifth of the enemy's stat 1; perk 4
        // raises it by 5 percent of itself.
        int hitChance = chances[1] + level
                - enemy.getLevel()
                - enemy.getStat((byte) 1) / 5;

        if (perkActive[4]) {
            hitChance += hitChance * 5 / 100;
        }

        // The low byte of a random int modulo 100 gives the 0 to 99 value compared against the
        // chance.
        if ((Unit.random.nextInt() & 0xff) % 100 < hitChance) {
            return true;
        }
        return false;
    }

    private int getSkillBonus(byte skill)
    {
        // Flat bonus: the formula applied to 1, or 0 when the skill is not equipped.
        if (skillEquipped[skill]) {
            return computeSkillValue(skill, 1);
        }
        return 0;
    }

    private int getScaledSkillBonus(byte skill, int value)
    {
        if (skillEquipped[skill]) {
            return computeSkillValue(skill, value);
        }
        return 0;
    }

    private int computeSkillValue(byte skill, int value)
    {
        int skillDataIndex = skill * 3;
        // The effective rank adds scheduler bonus 5.
        int skillLevel = skillRanks[skill] + trainer.getBonus((byte) 5);
        // value * (base + factor * rank) / divisor; with base 10, factor 5, divisor 100, rank 2
        // and value 50 this is 50 * 20 / 100 = 10. A divisor of 0 throws.
        return value * (skillFormulas[skillDataIndex] + skillFormulas[skillDataIndex + 1] * skillLevel)
                / skillFormulas[skillDataIndex + 2];
    }

    public final byte getSkillRank(byte skill)
    {
        return skillRanks[skill];
    }

    /**
     * Equips a skill, removing it from any other slot.
     * 
     * @param skillSlot
     *            skill slot
     * @param skillID
     *            skill ID
     */
    public final void equipSkill(int skillSlot, byte skillID)
    {
        // A skill sits in only one slot; its flag stays true because it is set again below.
        for (int i = 0; i < 4; i++) {
            if (skillSlots[i] == skillID) {
                skillSlots[i] = (byte) -1;
            }
        }

        // The target slot's previous skill loses its flag before the new one is placed.
        unequipSkill(skillSlot);
        skillSlots[skillSlot] = skillID;
        skillEquipped[skillID] = true;

        // Skill 1 changes cooldown lengths, so they are refreshed.
        if (skillID == 1) {
            GameState.updateCooldownLengths();
        }
    }

    /**
     * Unequips one skill.
     * 
     * @param skillSlot
     *            skill slot
     */
    public final void unequipSkill(int skillSlot)
    {
        byte skill;
        // An empty slot (-1) leaves the flags untouched.
        if ((skill = skillSlots[skillSlot]) >= 0) {
            skillEquipped[skill] = false;
        }
        skillSlots[skillSlot] = (byte) -1;
    }

    private void initSkillSlots()
    {
        skillSlots = new byte[4];
        for (int i = 0; i < 4; i++) {
            skillSlots[i] = (byte) -1;
        }
    }

    public final boolean isSkillEquipped(byte skillID)
    {
        return skillEquipped[skillID];
    }

    /**
     * Rebuilds skillEquipped from the equip slots.
     */
    private void initSkillEquipped()
    {
        // Twenty flags, one per skill id, matching the twenty ranks.
        skillEquipped = new boolean[20];

        for (int i = 0; i < 20; i++) {
            skillEquipped[i] = false;
        }
        for (int i = 0; i < 4; i++) {
            if (skillSlots[i] >= 0) {
                skillEquipped[skillSlots[i]] = true;
            }
        }
    }

    public final void activateCounter()
    {
        // Status 20 runs for 100; onOrderDone clears the flag when it ends.
        addStatus((byte) 20, 100);
        counterActive = true;
    }

    public final void activateGuard(byte duration, byte value)
    {
        // Status 21 runs for 80; the guard ends when timer 21 finishes.
        addStatus((byte) 21, 80);
        guardValue = value;
    }

    private void addTimedEffect(byte type, int limit)
    {
        // Adds the effect only when no order of that type is queued, so repeated calls do not
        // stack.
        if (isNotQueued(type)) {
            orders.addElement(new Actor(type, (byte) 10, -1));
        }
    }

    protected final void onOrderTick(Timer order)
    {
        switch (order.type) {
        case 6:
            // Poison deals poisonDamage on every tenth count, only in mode 3; a dying or dead hero
            // ends it.
            if (order.counter % 10 == 0) {
                if ((state != 7) && (state != 6)) {
                    if (GameState.mode == 3) {
                        changeHealth(-poisonDamage);
                    }
                    break;
                }
                order.expired = true;
                return;
            }
            break;
        case 37:
        case 38:
            // Rage timers expire once rageTimer has run down.
            if (rageTimer <= 0) {
                order.expired = true;
                return;
            }
            break;
        case 41:
        case 42:
            // Absorb timers expire once the pool is used up.
            if (absorbAmount <= 0) {
                order.expired = true;
                return;
            }
            break;
        default:
            break;
        }
    }

    protected final void onOrderDone(Timer order)
    {
        switch (order.type) {
        case 6:
            // Ending poison zeroes its damage.
            poisonDamage = 0;
            break;
        case 7:
            // When weakness ends, a longer slow is cut to 1 rather than cleared.
            weakened = false;
            if (slowTimer > 1) {
                slowTimer = 1;
                return;
            }
            break;
        case 20:
            counterActive = false;
            return;
        case 21:
            guardValue = (byte) -1;
            return;
        case 31:
            // Timer 31 leads in: when it ends, buff timer 32 starts with the scheduler's cost and
            // the weapon buff turns on; timer 32 ending turns it off and recomputes critical
            // chance. Timers 33 and 34 do the same for the shield buff and evasion.
            queueDual((byte) 32, (byte) 1, trainer.computeCost((byte) 1));
            weaponBuffed = true;
            return;
        case 32:
            weaponBuffed = false;
            updateCritChance();
            return;
        case 33:
            queueDual((byte) 34, (byte) 2, trainer.computeCost((byte) 2));
            shieldBuffed = true;
            return;
        case 34:
            shieldBuffed = false;
            updateEvasion();
            return;
        case 44:
            hasCharm = false;
            return;
        default:
            break;
        }
    }

    /**
     * Ends and removes all timers of a type.
     * 
     * @param timerType
     *            timer type
     */
    private boolean removeTimers(byte timerType)
    {
        // Walks from the end so a removal never skips the next element; each removed timer runs
        // onOrderDone first so its end effects apply.
        int i = orders.size() - 1;
        while (i >= 0) {
            Timer order;
            if ((order = (Timer) orders.elementAt(i)).type == timerType) {
                onOrderDone(order);
                orders.removeElementAt(i);
            }
            i--;
        }
        return false;
    }

    public final boolean useConsumable(boolean firstSlot)
    {
        if ((state != 7) && (state != 6)) {
            // A running slot 4 cooldown counts as handled and returns true without using anything.
            if (GameState.slotCooldowns[4] > 0) {
                return true;
            }
            Item consumable;
            if ((consumable = GameState.getSlotItem(firstSlot)) == null) {
                return false;
            }

            // Only kind 20 items have effects; other kinds return true unchanged.
            if (consumable != null && consumable.kind == 20) {
                switch (consumable.variant) {
                case 2:
                    changeHealth(100);
                    break;
                case 7:
                    changeHealth(1000);
                // Variant 7 falls through into variant 3, so it also restores 80 mana.
                case 3:
                    changeStat((byte) 1, 80);
                    break;
                case 4:
                    // Variant 4 ends weakness (timers 7) and variant 5 ends poison (timers 6),
                    // running their end effects.
                    removeTimers((byte) 7);
                    break;
                case 5:
                    removeTimers((byte) 6);
                    break;
                case 6:
                    changeHealth(600);
                    break;
                case 8:
                    changeStat((byte) 1, 300);
                    break;
                default:
                    // Unknown variants return true without being used up.
                    return true;
                }
                // the used item is removed
                Inventory bank;
                // One unit is taken from the bank for the item's kind, and the item cooldown
                // starts.
                int index = (bank = GameState.getBank(consumable.kind)).indexOfItem(consumable);
                bank.reduceSlot(index, 1);
                GameState.startItemCooldown();
            }
            return true;
        }
        return false;
    }

    /**
     * Adds the starting items and equips them.
     */
    public final void giveStartingItems()
    {
        byte heroClass = GameState.heroClass;
        // Five of the kind 20, variant 2 consumable, which useConsumable turns into a heal of 100,
        // also set as the first slot's item.
        GameState.getBank((byte) 20).addItem(Item.create((byte) 20, (byte) 2), 5);
        GameState.setSlotItem(true, (byte) 2);

        // Even classes get armor 13 and the others 12, equipped in slot 4.
        int armorId = GameState.isEvenClass() ? 13 : 12;
        ItemData armor = (ItemData) Item.create((byte) armorId, (byte) 0);
        GameState.getMainBank().addItem(armor, 1);
        equip((byte) 4, armor);

        // Melee weapon id per class, indexed by heroClass, equipped in slot 3.
        byte[] weaponIds = new byte[]{1, 4, 2, 5, 6, 4};
        ItemData weapon = (ItemData) Item.create(weaponIds[heroClass], (byte) 0);
        GameState.getMainBank().addItem(weapon, 1);
        equip((byte) 3, weapon);

        // -1 means no ranged item, so classes 0, 4 and 5 start without one.
        byte[] rangedIds = new byte[]{-1, 4, 7, 5, -1, -1};
        byte rangedId;
        if ((rangedId = rangedIds[heroClass]) >= 0) {
            ItemData ranged = (ItemData) Item.create(rangedId, (byte) 0);
            GameState.getMainBank().addItem(ranged, 1);
            equip((byte) 5, ranged);
        }
        // Re-reads equipment from the main bank after the equips.
        loadEquipment();
    }

    public final void shakeView(int amount)
    {
        if (direction != 1 && direction != 2) {
            GameState.worldView.quake(amount, direction);
            return;
        }
        GameState.worldView.quake(amount, direction);
    }

    public final void updateAnimations()
    {
        // Combat animations need combat mode and a weapon; haste swaps them for 8 and 9, and
        // otherwise 1 and 3 are used.
        if (Board.combatMode && armed) {
            idleAnim = hasteTimer > 0 ? (byte) 8 : (byte) 0;
            walkAnim = hasteTimer > 0 ? (byte) 9 : (byte) 2;
        } else {
            idleAnim = 1;
            walkAnim = 3;
        }
    }

    public final void startHaste(int duration)
    {
        this.hasteTimer = duration;
        // Perk 6 extends haste by half: 100 becomes 150.
        if (perkActive[6]) {
            this.hasteTimer += duration * 50 / 100;
        }
        doubleSpeed();
        idleAnim = 8;
        walkAnim = 9;
        // The queue length is re-read from the handler now that haste is on.
        updateQueueLength();
        rpg.Assets.animator.setOverride(true);
        // Aura visuals are hidden during haste; endHaste shows them again if the aura is still
        // running.
        clearAura();
        addEffect(new FrameAnimation((byte) 9));
    }

    private void endHaste()
    {
        hasteTimer = -1;
        updateSpeed();
        idleAnim = Board.combatMode ? (byte) 0 : (byte) 1;
        walkAnim = Board.combatMode ? (byte) 2 : (byte) 3;
        updateQueueLength();
        rpg.Assets.animator.setOverride(false);
        // With the aura still running, its visuals return and the override stays on; otherwise the
        // end-of-haste animation plays.
        if (auraTimer > 0) {
            showAura();
            rpg.Assets.animator.setOverride(true);
            return;
        }
        addEffect(new FrameAnimation((byte) 10));
    }

    public final void startAura()
    {
        // The scheduler is armed even during haste, but the visuals wait for haste to end.
        trainer.arm();
        if (hasteTimer > 0) {
            return;
        }
        showAura();
        rpg.Assets.animator.setOverride(true);
    }

    private void endAura()
    {
        clearAura();
        // The override stays on while haste runs, since startHaste also turned it on.
        if (hasteTimer > 0) {
            return;
        }
        rpg.Assets.animator.setOverride(false);
    }

    public final void extendAura(int duration)
    {
        // Only lengthens; a shorter duration leaves a running aura alone.
        if (this.auraTimer < duration) {
            this.auraTimer = duration;
        }
    }

    private void showAura()
    {
        // Order 9 and timers 45 and 46 show the aura; addTimedEffect keeps the timers from
        // doubling, and clearAura undoes all three.
        queueOrder((byte) 9);
        addTimedEffect((byte) 45, -1);
        addTimedEffect((byte) 46, -1);
    }

    private void clearAura()
    {
        queueOrder((byte) 10);
        removeTimers((byte) 45);
        removeTimers((byte) 46);
    }

    public final byte[] save()
    {
        ByteArrayOutputStream stream = null;
        DataOutputStream out = null;
        try {
            stream = new ByteArrayOutputStream();
            (out = new DataOutputStream(stream)).writeByte(level);
            out.writeShort(statPoints);
            out.writeShort(skillPoints);
            for (int i = 0; i < 4; i++) {
                out.writeInt(currentStats[i]);
            }
            for (int i = 0; i < 4; i++) {
                out.writeShort(statGains[i]);
            }
            out.write(skillLevels);
            out.write(skillRanks);
            out.write(skillSlots);
            return stream.toByteArray();
        } catch (IOException e) {
            // Returns null when writing fails.
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {}
        }
    }

    public final void load(byte[] data)
    {
        ByteArrayInputStream stream = null;
        DataInputStream in = null;
        try {
            stream = new ByteArrayInputStream(data);
            in = new DataInputStream(stream);
            // Reads in save's order into the existing arrays, which get their sizes from create;
            // only stored fields change here, and derived stats and skill flags are not rebuilt.
            level = in.readByte();
            statPoints = in.readShort();
            skillPoints = in.readShort();
            for (int i = 0; i < 4; i++) {
                currentStats[i] = in.readInt();
            }
            for (int i = 0; i < 4; i++) {
                statGains[i] = in.readShort();
            }
            in.read(skillLevels);
            in.read(skillRanks);
            in.read(skillSlots);
            // Flag 2 refunds stat gains and flag 1 refunds skills right after loading.
            if (GameState.hasFlag((byte) 2)) {
                resetStatGains();
            }
            if (GameState.hasFlag((byte) 1)) {
                resetSkills();
            }
        } catch (IOException e) {
            // A short or broken buffer stops reading; fields read so far keep their new values.
            return;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {}
        }
    }

    /**
     * Returns the stat gains as points.
     */
    public final void resetStatGains()
    {
        int total = 0;
        for (int i = 0; i < 4; i++) {
            // Only positive gains are refunded, one point each.
            if (statGains[i] > 0) {
                total += statGains[i];
                statGains[i] = 0;
            }
        }
        statPoints += total;
    }

    /**
     * Returns the skill levels and ranks as points.
     */
    public final void resetSkills()
    {
        int total = 0;
        // Positive levels and ranks refund one point each and drop to 0; locked entries below 0
        // stay as they are.
        for (int i = 0; i < 48; i++) {
            if (skillLevels[i] > 0) {
                total += skillLevels[i];
                skillLevels[i] = 0;
            }
        }
        for (int i = 0; i < 20; i++) {
            if (skillRanks[i] > 0) {
                total += skillRanks[i];
                skillRanks[i] = 0;
            }
        }
        skillPoints += total;
        // 36 covers the helper levels granted again below, six classes times two helpers at level
        // 3, which were counted in the refund.
        skillPoints -= 36;
        initHelperSkillLevels();
        // Both quick slots and all four skill slots are emptied.
        for (byte i = 0; i < 2; i++) {
            GameState.clearSlot(i, true);
        }
        initSkillSlots();
    }

    public final ActionScheduler getTrainer()
    {
        return trainer;
    }

    public final void showWarning(byte code)
    {
        addEffect(new Marker((byte) -6, code, 2));
    }

    public final void revive(int value)
    {
        // Health and mana restart from 0, so the two calls below give exactly half of each
        // maximum.
        currentStats[0] = 0;
        currentStats[1] = 0;
        healPercent(50);
        restoreManaPercent(50);
        endTurn(true);
        // The hero is snapped to its tile's pixel position, 16 per tile, between vacating and
        // reoccupying cells.
        vacateCells();
        super.posX = (short) (tileX << 4);
        super.posY = (short) (tileY << 4);
        updateTileCoords();
        occupyCells();
        setState((byte) 1);
    }

    public final boolean rollRevive()
    {
        return trainer.rollRevive();
    }

    public final boolean rollEncounter()
    {
        // The threshold is 60 - encounterRate, never below 10; a higher rate lowers it so the roll
        // passes more often, e.g. rate 20 gives a threshold of 40.
        if (Math.max(10, 60 - encounterRate) < rpg.Rand.between(0, 99)) {
            return true;
        }
        return false;
    }

    public final boolean isUnprotected()
    {
        // Skill 11 gives a chance of its flat value to return false.
        if (skillEquipped[11]) {
            int chance = computeSkillValue((byte) 11, 1);
            if (rpg.Rand.between(1, 99) > 100 - chance) {
                return false;
            }
        }
        return true;
    }

    public final int applyPotencySkill(int value)
    {
        int result = value;
        // Skill 7 replaces the value with its scaled result rather than adding to it.
        if (skillEquipped[7]) {
            result = computeSkillValue((byte) 7, value);
        }
        return result;
    }

    public final void onDamageDealt(int damage)
    {
        int heal = 0;
        int manaGain = 0;
        // Charm and perk 1 heal only when damage was dealt, perk 1 by a tenth (40 damage heals 4);
        // skills 16 and 17 give flat mana and health on every call, and perk 3 returns 5 percent
        // of the damage as mana.
        if (hasCharm && damage > 0) {
            heal = trainer.getAction9Level(damage);
        }
        if (perkActive[1] && damage > 0) {
            heal += damage * 10 / 100;
        }
        if (skillEquipped[16]) {
            manaGain = computeSkillValue((byte) 16, 1);
        }
        if (skillEquipped[17]) {
            heal += computeSkillValue((byte) 17, 1);
        }
        if (perkActive[3] && damage > 0) {
            manaGain += damage * 5 / 100;
        }
        if (heal > 0) {
            changeHealth(heal);
        }
        if (manaGain > 0) {
            changeStat((byte) 1, manaGain);
        }
        // The gauge grows on every call, even with no damage.
        gainGauge();
    }

    public final byte rollBonusStrikes()
    {
        byte result = 0;
        // On a 25 percent roll, skill 12's flat value is the number of extra strikes.
        if (skillEquipped[12] && rpg.Rand.between(0, 99) < 25) {
            result = (byte) computeSkillValue((byte) 12, 1);
        }
        return result;
    }

    public final int applyCurseSkill(int value)
    {
        // Skill 18 replaces the value with its scaled result.
        if (skillEquipped[18]) {
            return computeSkillValue((byte) 18, value);
        }
        return value;
    }

    public final void applyPoison(int duration, int divisor)
    {
        if ((state != 7) && (state != 6)) {
            if (blocksByGuard()) {
                return;
            }
            // Damage per poison tick is maximum health divided by divisor: 200 and 20 give 10 on
            // every tenth count; a divisor of 0 throws.
            poisonDamage = maxStats[0] / divisor;
            addStatus((byte) 6, duration);
            return;
        }
    }

    public final void weaken(int duration)
    {
        if ((state != 7) && (state != 6)) {
            // Perk 5 and the guard give immunity, and an active weakness is not renewed.
            if (perkActive[5]) {
                return;
            }
            if (blocksByGuard()) {
                return;
            }
            if (!weakened) {
                weakened = true;
                addStatus((byte) 7, duration);
                slowDown(duration);
            }
            return;
        }
    }

    private boolean blocksByGuard()
    {
        // Shows the guard effect whenever it blocks.
        if (GameState.heroClass == 2 && guardValue > 1) {
            addEffect(new MoveOrder((byte) 19));
            return true;
        }
        return false;
    }

    private void doubleSpeed()
    {
        // Only speeds of 8 or less are doubled, so doubling stops at 16.
        if (super.moveSpeed <= 8) {
            super.moveSpeed <<= 1;
        }
    }

    private void updateSpeed()
    {
        // Slow wins with 4; otherwise perk 2 or haste above 1 gives 16, and anything else 8.
        if (slowTimer > 1) {
            super.moveSpeed = 4;
            return;
        }
        if (!perkActive[2] && hasteTimer <= 1) {
            super.moveSpeed = 8;
            return;
        }
        super.moveSpeed = 16;
    }

    /**
     * Whether more than two equipped items belong to the given set.
     * 
     * @param tier
     *            item set
     * @return success
     */
    private boolean hasTierSet(int tier)
    {
        int itemCount = 0;
        for (byte slot = 0; slot < 7; slot++) {
            ItemData equippedItem;
            if (((equippedItem = getEquipped(slot)) != null) && (equippedItem.tier == tier)) {
                itemCount++;
            }
        }

        if (itemCount > 2) {
            return true;
        }
        return false;
    }

    /**
     * Enables the perks of an item set.
     */
    private void activatePerks(int tier)
    {
        // Perks: 0 raises base stats, 1 heals on damage dealt, 2 sets speed 16, 3 gives mana on
        // damage dealt, 4 raises hit chance, 5 blocks weakness, 6 lengthens haste.
        switch (tier) {
        case 0:
            perkActive[0] = true;
            return;
        case 1:
            perkActive[1] = true;
            return;
        case 2:
            perkActive[2] = true;
            return;
        case 3:
            perkActive[1] = true;
            perkActive[3] = true;
            perkActive[4] = true;
            return;
        case 4:
            perkActive[1] = true;
            perkActive[4] = true;
            perkActive[5] = true;
            return;
        case 5:
            perkActive[4] = true;
            perkActive[6] = true;
            break;
        default:
            break;
        }
    }

    public final void playAnimation(byte action)
    {
        // State 99 loops this animation in updateState and draw.
        scriptAnimation = action;
        setState((byte) 99);
    }

    /**
     * Whether the class is one of the first four.
     */
    public static boolean isBaseClass(byte heroClass)
    {
        // Any value below 4 counts, negatives included.
        if (heroClass < 4) {
            return true;
        }
        return false;
    }

    protected final void restoreSpeed()
    {
        // Speed returns to normal only once slowTimer has reached 0 and the hero stands on a whole
        // tile.
        if ((slowTimer == 0) && (!super.hasSubTileX) && (!super.hasSubTileY)) {
            slowTimer = -1;
            updateSpeed();
        }
    }

    /**
     * Cancels the running action.
     */
    public final void cancelAction()
    {
        // Ends a pending or running action, lifts the stun endAction has just set so input works
        // at once, and cancels the scheduler; the player move ends either way.
        if (GameState.isActionPending() || (state == 3)) {
            endAction(0);
            stunTimer = (byte) 0;
            trainer.cancel(false);
        }
        GameState.endPlayerMove();
    }

}
