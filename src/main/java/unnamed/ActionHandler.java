package unnamed;

import java.util.Vector;

abstract class ActionHandler implements rpg.Layout
{
    protected Hero2 owner;
    
    private byte[] statBytes;
    private short[] statValues;
    private short[] statLevels;
    
    
    
    public abstract boolean isReady(byte action);
    
    public abstract boolean canUse(byte action, int magnitude);
    
    protected abstract byte getLevel();
    
    public abstract boolean isAvailable(byte action);
    
    
    
    protected abstract void useSkill(byte action);
    
    
    
    ActionHandler(Hero2 hero) { owner = hero; }
    
    
    
    public final void load(byte type) {
        byte[] data = rpg.Assets.load("/hero/hsd1");
        int srcOffset = 0, destOffset = 0;
        
        // 56 bytes per hero type: eight records of 7 bytes
        for (int i = 0; i < type; i++)
            srcOffset += 56;
        
        statBytes = new byte[24];
        statValues = new short[6];
        statLevels = new short[6];
        
        for (int i = 0; i < 8; i++) {
            System.arraycopy(data, srcOffset, statBytes, destOffset, 3);
            destOffset += 3;
            
            if (i < 6) {
                statValues[i] = rpg.Rand.readShort(data, srcOffset + 3);
                statLevels[i] = rpg.Rand.readShort(data, srcOffset + 5); }
            
            srcOffset += 7; } }
    
    
    
    public final int getLevelValue(byte action) {
        int index = action - 4;
        
        if (index < 0 || index >= 6)
            return 0;
        
        return statLevels[index]; }
    
    
    
    public final int getValue(byte action) {
        int index = action - 4;
        
        if (index < 0 || index >= 6)
            return 0;
        
        return statValues[index]; }
    
    
    
    protected final int computeBase(byte action) {
        final byte level = GameState.player.getSkillLevel(action);
        final int action2 = (action - 4) * 3;
        
        return computeIndexed(level, action2); }
    
    
    
    protected final int computeValue(byte action, int strBonus, boolean noCrit) {
        int action2;
        final byte level = GameState.player.getSkillLevel(action);
        
        action2 = (action - 4) * 3;
        return computeIndexed(level, action2, strBonus, noCrit); }

    

    private int computeIndexed(int level, int index) {
        int base = 0;
        base = statBytes[index];
        base += statBytes[index + 1] * level;
        
        return base / statBytes[index + 2]; }
    
    
    
    private int computeIndexed(int level, int index, int strBonus, boolean noCrit) {
        int base = 0;
        base = statBytes[index];
        base += statBytes[index + 1] * level;
        
        if (noCrit)
            base = base + strBonus;
        else
            base = base * strBonus;
        
        return base / statBytes[index + 2]; }
    
    
    
    protected final int computeTotal(byte action, boolean noCrit) {
        final int strBonus = owner.getAttackPower(noCrit);
        final int base = computeValue(action, strBonus, false);
        final int range = owner.getDamageRange(noCrit);
        
        return base + range; }
    
    
    
    protected final boolean hasWeapon() {
        return (owner.getEquipped((byte) 3) != null) ? 
            true : false; }
    
    
    
    protected final boolean hasShield() {
        return (owner.getEquipped((byte) 5) != null) ? 
            true : false; }
    
    
    
    public byte getMaxLevel() {
        final int power = computeIndexed((int) 
            GameState.player.getSkillLevel((byte) 10), 18);
        
        if (power > 4) return 4; else return (byte) power; }
    
    
    
    protected final void tryUse(byte action) {
        if (Hero2.lastHitBy > 0 && action < 4) {
            Audio.playError();
        } else {
            useSkill(action); }
        
        Hero2.lastHitBy = -1; }
    
    
    
    protected final boolean applyToAll(
        byte tileId, 
        byte animation, 
        int x, 
        boolean blaze, 
        boolean ranged, 
        boolean pierce) {
        
        Vector monsters = owner.getTargets(tileId);
        
        if (monsters == null)
            return false;
        
        boolean dealt = false;
        final int length = monsters.size();
        
        for (int i = 0; i < length; i++) {
            Monster target = 
                (Monster) monsters.elementAt(i);
            
            if (target != null && 
                target.attackPlayer(
                    owner, animation, -1, blaze, 
                    owner.facing, getLevel(), 
                    ranged, true, false)) {
                dealt = true; } }
        
        return dealt; } }
