package unnamed;

/** Constraint checker for each RPG action. */
final class ActionRules extends ActionHandler {

	// Tier that triggers each action slot
	private final byte[] expectedValues = { 1, 2, 2, 1, 0, 0, 0, 2, 0, 6 };

	// First argument passed to checkUse for slots 0-3
	private final byte[] steps = { 0, 0, 1, 0 };

	ActionRules(Hero2 outer) {
		super(outer);
	}

	/** Apply effects for an action, returning false when blocked. */
	public final boolean performFrame(byte slot, int tier) {
		boolean tierOk = (tier == expectedValues[slot]);

		switch (slot) {
		case 4:
			adjustLevel(tier);
			if (!tierOk) return true;
			return shieldBash(owner.getFrontMonster(), (byte) 4, getHitEffect());
		case 5:
			if (!tierOk) return true;
			Audio.play();
			int value = computeValue(slot, owner.getMaxStat((byte) 0), false);
			owner.changeHealth(value);
			return true;
		case 6:
			adjustLevel(tier);
			if (!tierOk) return true;
			Monster target = owner.getFrontMonster();
			if (!shieldBash(target, (byte) 6, (byte) 3)) return false;
			target.stun(30);
			return true;
		case 7:
			if (!tierOk) return true;
			Audio.play();
			owner.activateInvulnerable();
			return true;
		case 8:
			adjustLevel(tier);
			if (!tierOk) return true;
			target = owner.getFrontMonster();
			if (!shieldBash(target, (byte) 8, (byte) 3)) return false;
			byte tierTemp = owner.facing;
			target.moveFast(tierTemp);
			owner.moveFast(tierTemp);
			return true;
		case 9:
			if (!tierOk) return true;
			Audio.play();
			byte value2 = (byte) computeBase(slot);
			owner.activateCombo((byte) 80, value2);
			return true;
		case 3: if (tier == 3) tierOk = true;
		case 0:
		case 1:
		case 2:
			if (!tierOk) return true;
			if (!applyToAll(steps[slot], slot, -1, false, false, false)) return false;
			playHitSound(slot);
			return true;
		default:
			return true;
		}
	}

	/** Attack the target with equipment bonus calculation. */
	private boolean shieldBash(Monster target, byte slot, byte amount) {
		if (target == null) return false;
		ItemData equipData = owner.getEquipped((byte) 5);
		int heroValue = -2;
		int attackValue;
		if (equipData != null) {
			attackValue = owner.getAttackPower(true);
			attackValue += equipData.durability +
				(equipData.weight - equipData.durability) *
				rpg.Rand.between(1, 100) / 100
				+ computeValue(slot, attackValue, false);
			heroValue = attackValue;
		}
		if (target.attackPlayer(owner, slot, heroValue, true, owner.facing, amount, true, true, false)) {
			Audio.play();
			return true;
		}
		return false;
	}

	/** Shift a world slot according to the selected tier. */
	private void adjustLevel(int tier) {
		if (tier == 0) applyShift(3, true);
		else if (tier == 2) applyShift(1, false);
	}

	/** Route slot updates based on the hero tier. */
	private void applyShift(int layer, boolean up) {
		if (owner.facing <= 2) GameState.worldView.quake(layer, up ? 2 : 1);
		else GameState.worldView.quake(layer, up ? 4 : 3);
	}

	/** Return 4 when the item in equipment slot 3 is of kind 3, else 2. */
	protected final byte getHitEffect() {
		byte number = 2;
		Item armor;
		if ((armor = owner.getEquipped((byte) 3)) != null) {
			if (armor.kind == 3)
				number = 4;
		}
		return number;
	}

	/** Availability check per action slot. */
	public final boolean isEquippedFor(byte slot) {
		switch (slot) {
		case 4: case 6: case 8:
			return hasOffHand();
		case 5: case 9:
			return true;
		default: return hasWeapon();
		}
	}

	/** Play sound feedback for the slot. */
	protected final void playActionSound(byte slot) {
		Audio.play();
	}

	/** Returns false for slots 5, 7 and 9. */
	public final boolean turnsToTarget(byte slot) {
		switch (slot) {
		case 5:	case 7:	case 9:
			return false;
		default: return true;
		}
	}
}
