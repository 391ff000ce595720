package unnamed;

final class Hero extends MovingUnit {
    public static Hero instance = null;

    public Hero(short col, short row, short kind, byte subtype) {
	super(col, row, kind, subtype);
	super.maxRange = 3;
	this.buffer = new byte[] {0};
	super.timers[0] = 10;
	if (super.level == 111 || super.level == 113) {
	    instance = this;
	    super.moved = true;
	}

	super.timers[0] = 10;
    }

    protected final boolean handleCommand(int command) {
	boolean matched = false;
	switch (super.variant) {
	case 0:
	    matched = command == 4 || command == 7;
	    break;
	case 1:
	    matched = command == 4;
	    break;
	default:
	    break;
	}

	return matched;
    }

    protected final boolean tryEscape() {
	return false;
    }

    protected final void updateAction() {
	switch (super.variant) {
	case 0:
	    if (super.moveTimer == 4) {
		super.tryRangedMove();
		return;
	    }

	    super.tryFlankMove();
	    return;
	case 1:
	    this.moveToward(super.focusUnit.col, super.focusUnit.row, false);
	    break;
	default:
	    break;
	}

    }

    protected final void updateFrame() {

	if (super.state == 6) {
	    super.resetFrame();
	} else {
	    switch (super.state) {
	    case 2:
		super.animIndex = 1;
		break;
	    case 3:
		switch (super.variant) {
		case 0:
		    super.animIndex = 2;
		    super.animFrames = super.tileLayer.frameFor(super.animIndex);
		    return;
		case 1:
		    super.animIndex = 4;
		    super.animFrames = super.tileLayer.frameFor(super.animIndex);
		    return;
		default:
		    super.animFrames = super.tileLayer.frameFor(super.animIndex);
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

	    super.animFrames = super.tileLayer.frameFor(super.animIndex);
	}
    }

    protected final void checkDefeat() {

	if (super.isDelayOver()) {
		if (ChasingUnit.instance == null || ChasingUnit.instance.isReady()) {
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
