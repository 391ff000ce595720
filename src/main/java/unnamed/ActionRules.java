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
	public final boolean handleInput(byte slot, int tier) {
		boolean tierOk = (tier == expectedValues[slot]);

		switch (slot) {
		case 4:
			adjustLevel(tier);
			if (!tierOk) return true;
			return tryUse(hero.getTarget(), (byte) 4, getCost());
		case 5:
			if (!tierOk) return true;
			Audio.play();
			int value = computeBonus(slot, hero.getValue((byte) 0), false);
			hero.applyAmount(value);
			return true;
		case 6:
			adjustLevel(tier);
			if (!tierOk) return true;
			Monster target = hero.getTarget();
			if (!tryUse(target, (byte) 6, (byte) 3)) return false;
			target.stun(30);
			return true;
		case 7:
			if (!tierOk) return true;
			Audio.play();
			hero.clearState();
			return true;
		case 8:
			adjustLevel(tier);
			if (!tierOk) return true;
			target = hero.getTarget();
			if (!tryUse(target, (byte) 8, (byte) 3)) return false;
			byte tierTemp = hero.tier;
			target.applyTier(tierTemp);
			hero.applyTier(tierTemp);
			return true;
		case 9:
			if (!tierOk) return true;
			Audio.play();
			byte value2 = (byte) computeRate(slot);
			hero.setValue((byte) 80, value2);
			return true;
		case 3: if (tier == 3) tierOk = true;
		case 0:
		case 1:
		case 2:
			if (!tierOk) return true;
			if (!checkUse(steps[slot], slot, -1, false, false, false)) return false;
			markDone(slot);
			return true;
		default:
			return true;
		}
	}

	/** Attack the target with equipment bonus calculation. */
	private boolean tryUse(Monster target, byte slot, byte amount) {
		if (target == null) return false;
		ItemData equipData = hero.getEquippedItem((byte) 5);
		int heroValue = -2;
		int attackValue;
		if (equipData != null) {
			attackValue = hero.getAttackPower(true);
			attackValue += equipData.minValue +
				(equipData.maxValue - equipData.minValue) *
				rpg.Rand.nextInt(1, 100) / 100
				+ computeBonus(slot, attackValue, false);
			heroValue = attackValue;
		}
		if (target.attackPlayer(hero, slot, heroValue, true, hero.tier, amount, true, true, false)) {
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
		if (hero.tier <= 2) GameState.worldView.setSlot(layer, up ? 0 : 1);
		else GameState.worldView.setSlotAlt(layer, up ? 0 : 1);
	}

	/** Return 4 when the item in equipment slot 3 is of kind 3, else 2. */
	protected final byte getCost() {
		byte number = 2;
		Item armor;
		if ((armor = hero.getEquippedItem((byte) 3)) != null) {
			if (armor.kind == 3)
				number = 4;
		}
		return number;
	}

	/** Availability check per action slot. */
	public final boolean canSkip(byte slot) {
		switch (slot) {
		case 4: case 6: case 8:
			return canUseAction();
		case 5: case 9:
			return true;
		default: return canUseDefault();
		}
	}

	/** Play sound feedback for the slot. */
	protected final void onReset(byte slot) {
		Audio.play();
	}

	/** Returns false for slots 5, 7 and 9. */
	public final boolean isBlocked(byte slot) {
		switch (slot) {
		case 5:	case 7:	case 9:
			return false;
		default: return true;
		}
	}
}
