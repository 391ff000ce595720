/*
 * A moving unit with two actions. Action 0 strikes on frames 4 and 7, with a line attack on 4 and
 * an arc otherwise; action 1 teleports near its target on frame 4. Units with type code 111 or 113
 * become the static instance and push back. Its death is tied to ChasingUnit's instance: both die
 * together once that unit is gone or dying.
 */
package unnamed;

final class Hero extends MovingUnit {
    public static Hero instance = null;

    public Hero(short col, short row, short kind, byte subtype) {
	super(col, row, kind, subtype);
	super.maxRange = 3;
	this.actionSeq = new byte[] {0};
	super.durations[0] = 10;
	if (super.typeCode == 111 || super.typeCode == 113) {
	    instance = this;
	    super.pushesBack = true;
	}

	super.durations[0] = 10;
    }

    protected final boolean isAtAttackFrame(int frame) {
	boolean matched = false;
	switch (super.action) {
	case 0:
	    matched = frame == 4 || frame == 7;
	    break;
	case 1:
	    matched = frame == 4;
	    break;
	default:
	    break;
	}

	return matched;
    }

    protected final boolean tryNextAction() {
	return false;
    }

    protected final void strike() {
	switch (super.action) {
	case 0:
	    if (super.animFrame == 4) {
		super.attackLine();
		return;
	    }

	    super.attackArc();
	    return;
	case 1:
	    this.teleportNear(super.target.tileX, super.target.tileY, false);
	    break;
	default:
	    break;
	}

    }

    /**
     * State 6 resets the frame. States 2, 4 and 100 use animations 1, 3 and 5. State 3 uses 2 or 4
     * depending on the action, and other actions keep the current index. Every remaining state
     * uses 0.
     */
    protected final void updateAnimFrame() {

	if (super.state == 6) {
	    super.resetFrame();
	} else {
	    switch (super.state) {
	    case 2:
		super.animIndex = 1;
		break;
	    case 3:
		switch (super.action) {
		case 0:
		    super.animIndex = 2;
		    super.animLength = super.animSet.getCount(super.animIndex);
		    return;
		case 1:
		    super.animIndex = 4;
		    super.animLength = super.animSet.getCount(super.animIndex);
		    return;
		default:
		    super.animLength = super.animSet.getCount(super.animIndex);
		    return;
		}
	    case 4:
		super.animIndex = 3;
		break;
	    case 100:
		super.animIndex = 5;
		break;
	    default:
		super.animIndex = 0;
	    }

	    super.animLength = super.animSet.getCount(super.animIndex);
	}
    }

    protected final void checkDeath() {

	if (super.isDelayOver()) {
		if (ChasingUnit.instance == null || ChasingUnit.instance.isDying()) {
		    	if (ChasingUnit.instance != null) {
				ChasingUnit.instance.die();
				ChasingUnit.instance = null;
		    	}
	
		    	instance = null;
		    	super.die();
		} else {
		    super.setState((byte) 100);
		}
	}
    }
}
