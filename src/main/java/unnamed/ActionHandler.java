/*
 * Loads one hero class's skill tables from the "/hero/hsd1" asset and turns them into per-action
 * numbers. load must run before any other helper, because the tables stay null until then.
 * Subclasses supply the per-action frames, sounds and hit effect. They use the protected helpers
 * to scale the owner's attack power by the player's skill level for an action, and use applyToAll
 * to hit every monster the owner targets.
 */
package unnamed;

import java.util.Vector;

abstract class ActionHandler implements rpg.Layout
{
    protected Hero2 owner;
    
    /**
     * Eight records of three bytes each: a base, a per-level increment and a divisor, combined by
     * computeIndexed.
     */
    private byte[] statBytes;
    private short[] manaCosts;
    private short[] cooldowns;
    
    
    
    public abstract boolean isEquippedFor(byte action);
    
    public abstract boolean performFrame(byte action, int frame);
    
    protected abstract byte getHitEffect();
    
    public abstract boolean turnsToTarget(byte action);
    
    
    
    protected abstract void playActionSound(byte action);
    
    
    
    ActionHandler(Hero2 hero) { owner = hero; }
    
    
    
    /**
     * srcOffset ends at heroClass * 56; for example, class 2 starts at byte 112. Each 7-byte
     * record gives its first 3 bytes to statBytes. Only the first six records also give a mana
     * cost (bytes 3-4) and a cooldown (bytes 5-6).
     */
    public final void load(byte heroClass) {
        byte[] data = rpg.Assets.load("/hero/hsd1");
        int srcOffset = 0, destOffset = 0;
        
        // 56 bytes per hero type: eight records of 7 bytes
        for (int i = 0; i < heroClass; i++)
            srcOffset += 56;
        
        statBytes = new byte[24];
        manaCosts = new short[6];
        cooldowns = new short[6];
        
        for (int i = 0; i < 8; i++) {
            System.arraycopy(data, srcOffset, statBytes, destOffset, 3);
            destOffset += 3;
            
            if (i < 6) {
                manaCosts[i] = rpg.Rand.readShort(data, srcOffset + 3);
                cooldowns[i] = rpg.Rand.readShort(data, srcOffset + 5); }
            
            srcOffset += 7; } }
    
    
    
    public final int getCooldown(byte action) {
        // Actions 4 to 9 map to slots 0 to 5; any other action, such as 3 or 10, costs and waits
        // 0.
        int index = action - 4;
        
        if (index < 0 || index >= 6)
            return 0;
        
        return cooldowns[index]; }
    
    
    
    public final int getManaCost(byte action) {
        int index = action - 4;
        
        if (index < 0 || index >= 6)
            return 0;
        
        return manaCosts[index]; }
    
    
    
    protected final int computeBase(byte action) {
        final byte level = GameState.player.getSkillLevel(action);
        // Selects record action - 4, so action 4 reads bytes 0 to 2. Because statBytes holds 24
        // bytes, only actions 4 to 11 stay inside the table.
        final int index = (action - 4) * 3;
        
        return computeIndexed(level, index); }
    
    
    
    protected final int computeValue(byte action, int amount, boolean additive) {
        int index;
        final byte level = GameState.player.getSkillLevel(action);
        
        index = (action - 4) * 3;
        return computeIndexed(level, index, amount, additive); }

    

    /**
     * Computes (base + increment * level) / divisor with integer division. For example, bytes 10,
     * 5, 4 at level 3 give (10 + 15) / 4 = 6.
     */
    private int computeIndexed(int level, int index) {
        int base = statBytes[index];
        base += statBytes[index + 1] * level;
        
        return base / statBytes[index + 2]; }
    
    
    
    /**
     * The amount is applied before the division. With bytes 10, 5, 4, level 3 and multiplicative
     * amount 8, the result is 25 * 8 / 4 = 50; as an additive amount, it is 33 / 4 = 8.
     */
    private int computeIndexed(int level, int index, int amount, boolean additive) {
        int base = statBytes[index];
        base += statBytes[index + 1] * level;
        
        if (additive)
            base = base + amount;
        else
            base = base * amount;
        
        return base / statBytes[index + 2]; }
    
    
    
    /**
     * Scales the hand's attack power by the skill record, then adds the owner's random damage roll
     * for that hand.
     */
    protected final int computeTotal(byte action, boolean offHand) {
        final int power = owner.getAttackPower(offHand);
        final int base = computeValue(action, power, false);
        final int range = owner.rollDamage(offHand);
        
        return base + range; }
    
    
    
    protected final boolean hasWeapon() {
        return (owner.getEquipped((byte) 3) != null) ? 
            true : false; }
    
    
    
    protected final boolean hasOffHand() {
        return (owner.getEquipped((byte) 5) != null) ? 
            true : false; }
    
    
    
    public byte getQueueLength() {
        // Uses record 6 (byte 18) with the level of skill 10, then caps the result at 4.
        final int length = computeIndexed(
            GameState.player.getSkillLevel((byte) 10), 18);
        
        if (length > 4) return 4; else return (byte) length; }
    
    
    
    protected final void playHitSound(byte action) {
        // While Hero2.lastHitBy is positive, actions below 4 play the error sound instead of their
        // own sound. The reset to -1 that follows means this applies to a single call.
        if (Hero2.lastHitBy > 0 && action < 4) {
            Audio.playError();
        } else {
            playActionSound(action); }
        
        Hero2.lastHitBy = -1; }
    
    
    
    protected final boolean applyToAll(
        byte pattern, 
        byte action, 
        int unusedDamage, 
        boolean knockBack, 
        boolean offHand, 
        boolean unusedFlag) {
        
        // Returns false when there is no target list. Otherwise every non-null target is attacked,
        // and the result is true if at least one takeHeroAttack call returned true.
        Vector monsters = owner.getTargets(pattern);
        
        if (monsters == null)
            return false;
        
        boolean dealt = false;
        final int length = monsters.size();
        
        for (int i = 0; i < length; i++) {
            Monster target = 
                (Monster) monsters.elementAt(i);
            
            if (target != null && 
                target.takeHeroAttack(
                    owner, action, -1, knockBack, 
                    owner.facing, getHitEffect(), 
                    offHand, true, false)) {
                dealt = true; } }
        
        return dealt; } }
