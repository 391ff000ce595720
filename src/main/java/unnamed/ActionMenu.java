/*
 * Runs one frame of a hero weapon action and reports whether it may continue. Each action hits
 * only on the frame listed for it in hitFrames. Actions 0–2 apply their pattern to all targets and
 * record in hitLanded whether anything was hit, and action 3 goes on only while that flag is set.
 * Action 4 strikes the faced target and its eight neighbours, action 5 rushes and can queue action
 * 6, and action 6 drops into the shared front-attack path. Knock-back and bonus rolls compare a
 * random value with base stat 11.
 */
package unnamed;

final class ActionMenu extends ActionHandler {
    private final byte[] hitFrames = new byte[]{2, 1, 1, 1, 1, 1, 1};
    private final byte[] patterns = new byte[]{2, 1, 1, 4};
    private boolean hitLanded = false;

    ActionMenu(Hero2 hero) {
	super(hero);
    }

    /**
     * Returns false only when the hit step of actions 0–2 or of the front attack fails; every
     * other frame, including frames with no hit, returns true. Action 0 hits on frame 2 and the
     * others on frame 1.
     */
    public final boolean performFrame(byte action, int frame) {
		int hitDamage = -1;
	
		boolean matches = frame == this.hitFrames[action];
	    	boolean knockBack = false;
	    	int count = 1;
	switch (action) {
	case 0:
	case 1:
	case 2:
	    if (matches) {
		this.hitLanded = super.applyToAll(this.patterns[action], action, -1, false, false, false);
		if (!this.hitLanded) {
		    return false;
		}

		this.playHitSound(action);
	    }

	    return true;
	case 3:
	    // hitLanded holds the result of the last hit frame of actions 0–2; without a hit the
	    // owner's action is ended with 0.
	    if (!this.hitLanded) {
		super.owner.endAction(0);
		return true;
	    }

	    this.shakeForFrame(frame);
	    if (matches) {
		boolean chance = this.rollChance();
		Audio.playClick();
		super.applyToAll(this.patterns[action], action, -1, chance, false, false);
	    }

	    return true;
	case 4:
	    this.shakeForFrame(frame);
	    if (matches) {
			Monster target;
				if ((target = super.owner.findAndFaceTarget()) != null) {
					int damage = super.computeTotal((byte)4, false);
		
					super.owner.attackTarget(target, action, damage, super.owner.facing, (byte)22, this.rollChance(), false, false);
		
					// the attack also hits every monster next to the target
					for(byte direction = 1; direction <= 8; ++direction) {
				    boolean chance = this.rollChance();
				    Monster neighbor;
				    if ((neighbor = target.getMonsterAt(direction)) != null) {
						super.owner.attackTarget(neighbor, action, damage, super.owner.facing, (byte)22, chance, false, false);
				    }
					}
				}
		
				Audio.playClick();
						}
	
					    return true;
	case 5:
	    if (matches) {
		Audio.playClick();
		super.owner.rush((byte)3);
	    } else if (frame == 2 && super.owner.getFrontMonster() != null) {
		super.owner.setNextAction((byte)6);
	    }

	    return true;
	case 6:
	    this.shakeForFrame(frame);
	    if (matches) {
		Audio.playClick();
		hitDamage = super.computeTotal((byte)5, false);
		knockBack = this.rollChance();
	    }
	    // falls through
	default:
	    if (matches) {
		if (!super.owner.attackFront(action, hitDamage, (byte)count, knockBack, false, false)) {
		    return false;
		}

		Audio.playClick();
	    }

	    return true;
	}
    }

    private void shakeForFrame(int frame) {
	if (frame == 2) {
	    super.owner.shakeView(5);
	} else if (frame == 4) {
	    super.owner.shakeView(-3);
	}

    }

    protected final byte getHitEffect() {
	return (byte) 1;
    }

    public final boolean isEquippedFor(byte action) {
	return this.hasWeapon();
    }

    private boolean rollChance() {
	if (rpg.Rand.between(1, 100) < super.computeBase((byte)11)) {
	    return true;
	} else {
	    return false;
	}
    }

    protected final void playActionSound(byte unused) {
	Audio.playClick();
    }

    public final boolean turnsToTarget(byte action) {
	if (action == 4) {
	    return false;
	} else {
	    return true;
	}
    }
}
