/*
 * A unit always placed at tile 1,1 whatever position it is given, and never drawn. In action 3,
 * frame 9 flashes the board, and frame 10 shakes the view, fires a projectile and is the only
 * attack frame. strike hits the first two targets whose tileY is no more than 10 greater than its
 * own, then pushes any target still active in direction 3.
 */
package unnamed;

final class TownScreen extends SquadUnit {
    public TownScreen(short col, short row, short kind, byte subtype) {
	super((short)1, (short)1, kind, subtype);
    }

    protected final void drawSprite(int x, int y) {
    }

    protected final boolean isAtAttackFrame(int frame) {
		if (this.action == 3) {
		    switch (frame) {
		        case 9:
		    	    	    Board.flash(1);
				    break;
		        case 10:
		    	    	    
		    	    	    GameState.worldView.quake(5, 2);
		    	    	    new Projectile((byte) 0, (short) 180, (short) 170, this.animSet, (byte) 11, false, null, 0, (byte) 0, (byte) 0);
		    			    break;
		    	default:
		    	    	    break;
		    	    }

			if (frame == 10) {
			    return true;
			}

			return false;
	    	    
	    }

	
	    return false;
	
    }

    protected final void strike() {
	Unit[] targets = Monster.getTargets();

	for (int index = 0; index < 2; ++index) {
	    if (targets[index] != null && targets[index].tileY <= this.tileY + 10) {
		this.meleeAttack(targets[index], this.getAttack(), (byte) 2);
		if (targets[index].isActive()) {
		    targets[index].moveFast((byte)3);
		}
	    }
	}

    }

    protected final void updateAnimFrame() {
	// State 3 uses animation 4, state 6 uses animation 1, and every other state uses 0.
	switch (this.state) {
	case 3:
	    this.animIndex = 4;
	    break;
	case 6:
	    this.animIndex = 1;
	    break;
	default:
	    this.animIndex = 0;
	}

	this.animLength = this.animSet.getCount(this.animIndex);
    }

}
