package unnamed;

import rpg.Layout;
import rpg.Rand;

final class TargetAction extends ActionHandler {

	private Monster selected;
	private Monster lastTarget;

	TargetAction(Hero2 hero) {
		super(hero);
	}

	public final boolean performFrame(byte actionCode, int keyCode) {
		{
			switch (actionCode) {
			case 4: {
				int key = keyCode;
				TargetAction ta = this;
				boolean flag = false;
				boolean flag2 = false;
				int mode = 4;
				switch (key) {
				default:
					break;
				case 2:
					if (ta.owner.getEquipped((byte) 3) != null) {
						mode = 12;
					}
				case 0:
					flag = true;
					break;
				case 6:
					if (ta.owner.getEquipped((byte) 5) != null) {
						mode = 13;
					}
				case 4:
					flag2 = true;
					flag = true;
					break;
				}
				if (flag) {
					ta.tryIssue((byte) 4,
							ta.computeValue((byte) 4,
									ta.owner.getStat((byte) 1), false) + ta.owner.getDamageRange(flag2),
							(byte) mode, flag2);
					Audio.playClick();
				}
				return true;
			}
			case 5: {
				int key = keyCode;
				TargetAction ta = this;
				switch (key) {
				case 0: {
					Audio.playClick();
					ta.selected = ta.findTarget();
					if (ta.selected != null) {
						ta.selected.addStatus((byte) 14, 14);
					}
					return true;
				}
				case 9:
					Board.shake(1);
					return true;
				case 10:
					ta.owner.setupState(-3);
					if (ta.selected != null) {
						int amount5 = ta.totalCost(actionCode,
								ta.owner.getAttackPower(false), false);
						ta.selected.attackPlayer(ta.owner, actionCode, amount5,
								false,
								ta.owner.facing,
								(byte) 4, false, false, false);
					}
					Audio.playClick();
					return true;
				case 12:
					ta.owner.setupState(1);
					return true;
				}
				return true;
			}
			case 0: {
				int key = keyCode;
				TargetAction ta = this;
				boolean flag = false;
				boolean flag2 = false;
				switch (key) {
				default:
					break;
				case 0:
					flag = true;
					ta.playHitSound((byte) 0);
					break;
				case 2:
					flag2 = true;
					flag = true;
					break;
				}
				if (flag) {
					ta.tryIssue((byte) 0, -1, (byte) 4, flag2);
				}
				return true;
			}
			case 7: {
				int key = keyCode;
				TargetAction ta = this;
				boolean flag = false;
				switch (key) {
				case 0:
					ta.findTarget();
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
					flag = true;
					break;
				}
				int amount8;
				if ((amount8 = ta.computeValue(actionCode,
						ta.owner.getAttackPower(flag), false)) > 0) {
					ta.owner.attackAround(actionCode, amount8, (byte) 4, flag,
							false);
				}
				return true;
			}
			case 6: {
				int key = keyCode;
				TargetAction ta = this;
				boolean flag = false;
				switch (key) {
				default:
					return true;
				case 5:
					break;
				case 1:
					ta.selected = ta.findTarget();
					ta.owner.setFacingLeft(
							Layout.horizontal[ta.owner.facing]);
				case 3:
					flag = true;
					break;
				}
				int amount10 = ta.totalCost(actionCode,
						ta.owner.getAttackPower(flag), flag);
				Audio.playClick();
				if (ta.selected == null) {
					ta.selected = ta.findTarget();
				}
				if (ta.selected != null) {
					ta.owner.attackTarget(ta.selected, actionCode,
							amount10, ta.owner.facing,
							(byte) 4, false, false, false);
				}
				return true;
			}
			case 8: {
				int key = keyCode;
				TargetAction ta = this;
				switch (key) {
				case 0: {
					Audio.playClick();
					return true;
				}
				case 5:
					{
						ta.lastTarget = ta.findTarget();
						if (ta.lastTarget != null) {
							ta.lastTarget.addStatus((byte) 16, 1);
						}
					}
					return true;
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
				int key = keyCode;
				TargetAction ta = this;
				switch (key) {
				case 0: {
					Audio.playClick();
					ta.selected = ta.findTarget();
					if (ta.selected != null) {
						ta.selected.addStatus((byte) 14, 14);
					}
					return true;
				}
				case 13:
					ta.owner.setupState(1);
					return true;
				case 12:
					if (ta.selected != null) {
						int amount12;
						if (ta.selected instanceof Entity) {
							amount12 = -90;
						} else {
							int chance = ta.computeBase(actionCode);
							if (Rand.between(0, 99) < chance) {
								amount12 = ta.selected.hp
										+ ta.selected.getAttackPower();
							} else {
								amount12 = ta.owner
										.getDamageRange(false) << 1;
							}
						}
						ta.selected.attackPlayer(ta.owner, actionCode,
								amount12, false,
								ta.owner.facing, (byte) 15, false, false,
								false);
					}
					Audio.playClick();
					return true;
				case 11:
					ta.owner.setupState(-3);
					return true;
				default:
					return true;
				}
			}
			}
		}
	}

	public final boolean isEquippedFor(byte actionCode) {
		return hasWeapon();
	}

	protected final void playActionSound(byte actionCode) {
		Audio.playClick();
	}

	private int totalCost(byte actionCode, int basePower, boolean useShield) {
		int actionCost = computeValue(actionCode, basePower,
				false);
		return actionCost + owner.getDamageRange(useShield);
	}

	private Monster findTarget() {
		if (lastTarget != null && lastTarget.isCharmedState()) {
			if (lastTarget.isDying()) {
				lastTarget = null;
			} else {
				int dx = ((Entity2) owner).posX - ((Entity2) lastTarget).posX;
				int absDx = Math.abs(dx);

				// Keep the previous target only while it stays within 96 units on both axes
				if (absDx <= (96)) {
					int dy = ((Entity2) owner).posY - ((Entity2) lastTarget).posY;
					int absDy = Math.abs(dy);

					if (absDy <= (96)) {
						if (absDy <= absDx && dx != 0) {
							owner.facing = dx > 0 ? (byte) 3 : (byte) 4;
						} else {
							owner.facing = (dy > 0) ? (byte) 1 : (byte) 2;
						}
						return lastTarget;
					}
				}
			}
		}

		selected = owner.findAndFaceTarget();
		return selected;
	}

	private boolean tryIssue(byte actionCode, int amount, byte flag, boolean useShield) {
		if (useShield && !hasOffHand()) {
			return false;
		} else {
			selected = findTarget();

			if (selected != null) {
				return owner.attackTarget(selected, actionCode, amount, owner.facing,
						flag, false, useShield, false);
			} else {
				return false;
			}
		}
	}

	protected final byte getHitEffect() {
		return 4;
	}

	public final boolean turnsToTarget(byte actionCode) {
		return false;
	}
}
