/*
 * A per-frame attack handler for the hero. performFrame receives an action code and an animation
 * frame, and on chosen frames it picks a monster, computes damage, applies it through the owner's
 * attack methods, and plays sounds or shakes the view. findTarget prefers markedTarget, which
 * frame 5 of action 8 sets, while that monster stays charmed, alive and within 96 units, and turns
 * the owner toward it. Otherwise it asks the owner for a target. selected carries the chosen
 * monster from one frame to a later frame of the same action, as action 5 picks at frame 0 and
 * strikes at frame 10.
 */
package unnamed;

import rpg.Layout;
import rpg.Rand;

final class TargetAction extends ActionHandler {

	private Monster selected;
	private Monster markedTarget;

	TargetAction(Hero2 hero) {
		super(hero);
	}

	/**
	 * Every path returns true. Frames with no case in an action's inner switch do nothing.
	 */
	public final boolean performFrame(byte action, int frame) {
		{
			switch (action) {
			case 4: {
				boolean hit = false;
				boolean offHand = false;
				int effect = 4;
				switch (frame) {
				default:
					break;
				// Frame 2 falls into frame 0, so it also attacks, with effect 12 only when slot 3
				// holds an item. Frame 6 falls into frame 4 in the same way for an off-hand hit,
				// with effect 13 when slot 5 holds an item.
				case 2:
					if (owner.getEquipped((byte) 3) != null) {
						effect = 12;
					}
				case 0:
					hit = true;
					break;
				case 6:
					if (owner.getEquipped((byte) 5) != null) {
						effect = 13;
					}
				case 4:
					offHand = true;
					hit = true;
					break;
				}
				if (hit) {
					tryAttack((byte) 4,
							computeValue((byte) 4,
									owner.getStat((byte) 1), false) + owner.rollDamage(offHand),
							(byte) effect, offHand);
					Audio.playClick();
				}
				return true;
			}
			case 5: {
				switch (frame) {
				case 0: {
					Audio.playClick();
					selected = findTarget();
					if (selected != null) {
						selected.addStatus((byte) 14, 14);
					}
					return true;
				}
				case 9:
					Board.shake(1);
					return true;
				case 10:
					owner.shakeView(-3);
					// selected was chosen at frame 0. If no target was found then, frame 10 deals
					// no damage.
					if (selected != null) {
						int damage = totalDamage(action,
								owner.getAttackPower(false), false);
						selected.takeHeroAttack(owner, action, damage,
								false,
								owner.facing,
								(byte) 4, false, false, false);
					}
					Audio.playClick();
					return true;
				case 12:
					owner.shakeView(1);
					return true;
				}
				return true;
			}
			case 0: {
				boolean hit = false;
				boolean offHand = false;
				switch (frame) {
				default:
					break;
				case 0:
					hit = true;
					playHitSound((byte) 0);
					break;
				case 2:
					offHand = true;
					hit = true;
					break;
				}
				if (hit) {
					tryAttack((byte) 0, -1, (byte) 4, offHand);
				}
				return true;
			}
			case 7: {
				boolean offHand = false;
				switch (frame) {
				// Frame 0 calls findTarget only so that the owner turns to face a target, then
				// falls into the click. Frames 0, 4, 8 and 12 hit with the main hand and 2, 6 and
				// 10 with the off-hand. attackAround runs only when the computed damage is
				// positive.
				case 0:
					findTarget();
				case 4:
				case 8:
				case 12: {
					Audio.playClick();
					break;
				}
				default:
					return true;
				case 2:
				case 6:
				case 10:
					offHand = true;
					break;
				}
				int damage;
				if ((damage = computeValue(action,
						owner.getAttackPower(offHand), false)) > 0) {
					owner.attackAround(action, damage, (byte) 4, offHand,
							false);
				}
				return true;
			}
			case 6: {
				boolean offHand = false;
				switch (frame) {
				default:
					return true;
				case 5:
					break;
				// Frame 1 refreshes selected and sets left-facing from the new facing, then falls
				// through to an off-hand hit. Frame 5 hits with the main hand.
				case 1:
					selected = findTarget();
					owner.setFacingLeft(
							Layout.horizontal[owner.facing]);
				case 3:
					offHand = true;
					break;
				}
				int damage = totalDamage(action,
						owner.getAttackPower(offHand), offHand);
				Audio.playClick();
				if (selected == null) {
					selected = findTarget();
				}
				if (selected != null) {
					owner.attackTarget(selected, action,
							damage, owner.facing,
							(byte) 4, false, false, false);
				}
				return true;
			}
			case 8: {
				switch (frame) {
				case 0: {
					Audio.playClick();
					return true;
				}
				case 5:
					{
						markedTarget = findTarget();
						if (markedTarget != null) {
							markedTarget.addStatus((byte) 16, 1);
						}
					}
					return true;
				// Frame 2 shakes the board and then falls out of both switches into the shared
				// return true below.
				case 2:
					Board.shake(1);
				}
			}
			case 1:
			case 2:
			case 3:
			default:
				return true;
			case 9: {
				switch (frame) {
				case 0: {
					Audio.playClick();
					selected = findTarget();
					if (selected != null) {
						selected.addStatus((byte) 14, 14);
					}
					return true;
				}
				case 13:
					owner.shakeView(1);
					return true;
				case 12:
					if (selected != null) {
						int damage;
						if (selected instanceof Entity) {
							damage = -90;
						} else {
							// Entity targets always take -90. For others, computeBase gives a
							// percent chance of damage equal to the target's hp plus its defense.
							// Failing that, the damage is rollDamage doubled by the left shift.
							int chance = computeBase(action);
							if (Rand.between(0, 99) < chance) {
								damage = selected.hp
										+ selected.getDefense();
							} else {
								damage = owner
										.rollDamage(false) << 1;
							}
						}
						selected.takeHeroAttack(owner, action,
								damage, false,
								owner.facing, (byte) 15, false, false,
								false);
					}
					Audio.playClick();
					return true;
				case 11:
					owner.shakeView(-3);
					return true;
				default:
					return true;
				}
			}
			}
		}
	}

	public final boolean isEquippedFor(byte action) {
		return hasWeapon();
	}

	protected final void playActionSound(byte action) {
		Audio.playClick();
	}

	/**
	 * Adds a fresh damage roll for the given hand to the computed base value.
	 */
	private int totalDamage(byte action, int power, boolean offHand) {
		int value = computeValue(action, power,
				false);
		return value + owner.rollDamage(offHand);
	}

	private Monster findTarget() {
		if (markedTarget != null && markedTarget.isCharmedState()) {
			if (markedTarget.isDying()) {
				// A dying marked target is dropped for good, so later calls go straight to the
				// owner's search.
				markedTarget = null;
			} else {
				int dx = owner.posX - markedTarget.posX;
				int absDx = Math.abs(dx);

				// Keep the previous target only while it stays within 96 units on both axes
				if (absDx <= (96)) {
					int dy = owner.posY - markedTarget.posY;
					int absDy = Math.abs(dy);

					if (absDy <= (96)) {
						// The owner faces along the axis of the larger gap, horizontal on ties
						// unless dx is 0. For example, owner (100,50) and target (40,60) give dx
						// 60 and dy -10, so facing becomes 3.
						if (absDy <= absDx && dx != 0) {
							owner.facing = dx > 0 ? (byte) 3 : (byte) 4;
						} else {
							owner.facing = (dy > 0) ? (byte) 1 : (byte) 2;
						}
						return markedTarget;
					}
				}
			}
		}

		// The fallback also overwrites selected, so callers that store the result see the same
		// monster.
		selected = owner.findAndFaceTarget();
		return selected;
	}

	private boolean tryAttack(byte action, int damage, byte effect, boolean offHand) {
		// An off-hand swing without an off-hand returns false before any target search. Every
		// other call refreshes selected.
		if (offHand && !hasOffHand()) {
			return false;
		} else {
			selected = findTarget();

			if (selected != null) {
				return owner.attackTarget(selected, action, damage, owner.facing,
						effect, false, offHand, false);
			} else {
				return false;
			}
		}
	}

	protected final byte getHitEffect() {
		return 4;
	}

	public final boolean turnsToTarget(byte action) {
		return false;
	}
}
