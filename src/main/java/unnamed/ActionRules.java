package unnamed;

/** Class 2 (weapon and shield): the combo hits 0-3 and the skills 4-9. */
final class ActionRules extends ActionHandler {

	// frame of each action's hit
	private final byte[] hitFrames = { 1, 2, 2, 1, 0, 0, 0, 2, 0, 6 };

	// cells each hit 0-3 reaches (Hero2.getTargets pattern)
	private final byte[] patterns = { 0, 0, 1, 0 };

	ActionRules(Hero2 hero) {
		super(hero);
	}

	/** Apply effects for an action, returning false when blocked. */
	public final boolean performFrame(byte action, int frame) {
		// action must be 0-9: hitFrames is read before the switch, so any other value throws
		// before reaching default.
		boolean atHitFrame = (frame == hitFrames[action]);

		switch (action) {
		case 4:
			// The shake runs before the hit-frame check, so it plays on frames 0 and 2 whatever
			// the hit frame is.
			shakeForFrame(frame);
			if (!atHitFrame) return true;
			return shieldBash(owner.getFrontMonster(), (byte) 4, getHitEffect());
		case 5:
			if (!atHitFrame) return true;
			Audio.playHit();
			int heal = computeValue(action, owner.getMaxStat((byte) 0), false);
			owner.changeHealth(heal);
			return true;
		case 6:
			shakeForFrame(frame);
			if (!atHitFrame) return true;
			Monster target = owner.getFrontMonster();
			// The stun is applied only when the bash connects; no front monster or a rejected
			// attack returns false.
			if (!shieldBash(target, (byte) 6, (byte) 3)) return false;
			target.stun(30);
			return true;
		case 7:
			if (!atHitFrame) return true;
			Audio.playHit();
			owner.activateCounter();
			return true;
		case 8:
			shakeForFrame(frame);
			if (!atHitFrame) return true;
			target = owner.getFrontMonster();
			if (!shieldBash(target, (byte) 8, (byte) 3)) return false;
			// Target and hero move the same way, with the target moving first.
			byte direction = owner.facing;
			target.moveFast(direction);
			owner.moveFast(direction);
			return true;
		case 9:
			if (!atHitFrame) return true;
			Audio.playHit();
			byte combo = (byte) computeBase(action);
			owner.activateGuard((byte) 80, combo);
			return true;
		// Falls through on purpose: hit 3 strikes at its table frame 1 and again at frame 3.
		case 3: if (frame == 3) atHitFrame = true;
		case 0:
		case 1:
		case 2:
			if (!atHitFrame) return true;
			// patterns holds entries only for hits 0-3.
			if (!applyToAll(patterns[action], action, -1, false, false, false)) return false;
			playHitSound(action);
			return true;
		default:
			return true;
		}
	}

	/** Attack the target with equipment bonus calculation. */
	private boolean shieldBash(Monster target, byte action, byte hitEffect) {
		if (target == null) return false;
		ItemData shield = owner.getEquipped((byte) 5);
		// Without an item in slot 5, this -2 is passed on unchanged.
		int damage = -2;
		int power;
		if (shield != null) {
			power = owner.getAttackPower(true);
			// computeValue sees the plain attack power, since the += has not stored yet. Example:
			// min 10, max 20, roll 50 gives 10 + 10*50/100 = 15; roll 1 adds 0, roll 100 adds 10.
			power += shield.minDamage +
				(shield.maxDamage - shield.minDamage) *
				rpg.Rand.between(1, 100) / 100
				+ computeValue(action, power, false);
			damage = power;
		}
		if (target.takeHeroAttack(owner, action, damage, true, owner.facing, hitEffect, true, true, false)) {
			Audio.playHit();
			return true;
		}
		return false;
	}

	/** Shake the view according to the frame. */
	private void shakeForFrame(int frame) {
		// Frame 0 gives a strong shake one way and frame 2 a light one back; other frames do not
		// shake.
		if (frame == 0) shakeView(3, true);
		else if (frame == 2) shakeView(1, false);
	}

	/** Shake the view along the hero's facing axis, toward down/right or up/left. */
	private void shakeView(int amount, boolean downRight) {
		if (owner.facing <= 2) GameState.worldView.quake(amount, downRight ? 2 : 1);
		else GameState.worldView.quake(amount, downRight ? 4 : 3);
	}

	/** Return 4 when the item in equipment slot 3 is of kind 3, else 2. */
	protected final byte getHitEffect() {
		byte effect = 2;
		Item weapon;
		if ((weapon = owner.getEquipped((byte) 3)) != null) {
			if (weapon.kind == 3)
				effect = 4;
		}
		return effect;
	}

	/** Equipment check per action. */
	public final boolean isEquippedFor(byte action) {
		switch (action) {
		case 4: case 6: case 8:
			return hasOffHand();
		case 5: case 9:
			return true;
		default: return hasWeapon();
		}
	}

	/** Play sound feedback for the action. */
	protected final void playActionSound(byte action) {
		Audio.playHit();
	}

	/** Returns false for slots 5, 7 and 9. */
	public final boolean turnsToTarget(byte action) {
		switch (action) {
		case 5:	case 7:	case 9:
			return false;
		default: return true;
		}
	}
}
