/*
 * Base for units on the Board grid; it tracks state, facing, position and two timer lists, effects
 * and orders. Movement runs in two stages: tryStep picks a direction and enters state 2, then each
 * tryAdvance moves the position by moveSpeed, clearing the unit's grid cells before the move and
 * filling them after. Orders hold at most one timer per type and are ticked or retired by
 * processOrders, while applyEffects draws effects and drops the expired ones. A slow-down halves
 * moveSpeed until update and restoreSpeed bring it back.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public abstract class Unit extends Entity2 {

    protected Vector effects;
    protected Vector orders;
    /**
     * State 1 is set at construction and when movement is blocked, and tryStep sets 2; tryAdvance
     * moves only in states 2 and 5.
     */
    protected byte state;
    protected byte facing;
    protected byte direction;
    /**
     * Target direction of the last successful tryStep, kept until clearPendingDirection applies
     * it; 0 means none.
     */
    protected byte lastMove = 0;
    protected int animFrame;
    /**
     * Position units per advance; moveFast jumps 16 units, the same as two advances at the default
     * of 8.
     */
    protected byte moveSpeed = 8;
    /**
     * -1 means not slowed; above 0 it counts down in update; 0 means it has run out and is waiting
     * for tile alignment.
     */
    protected int slowTimer = -1;
    protected static Random random = new Random();

    public Unit(short x, short y, byte sizeX, byte sizeY) {
	super(x, y, sizeX, sizeY);
	this.state = 1;
	this.animFrame = 0;
	this.direction = this.facing;
	this.slowTimer = -1;
	this.initLists();
    }

    final void initEffects() {
	this.effects = new Vector(3);
    }

    void initLists() {
	this.initEffects();
	this.orders = new Vector(3);
    }

    void setState(byte newState) {
	this.state = newState;
	this.animFrame = -1;
    }

    final void setDirection(byte newDirection) {
	this.direction = newDirection;
	this.facing = newDirection;
    }

    /**
     * Wraps the frame back to 0 once it reaches length.
     */
    final void loopAnimation(int length) {
		if (this.animFrame >= length) {
		    this.animFrame = 0;
		}
    }

    final void addEffect(Timer effect) {
	byte rate = effect.type;
	// a new cardinal effect expires every cardinal effect already present
	if (Timer.isCardinal(rate)) {

		    Timer existing;
		for (int index = this.effects.size() - 1; index >= 0; --index) {
		    	    if (Timer.isCardinal((existing = (Timer)this.effects.elementAt(index)).type)) {
				existing.expired = true;
		    	}
		}
	}

	// Cardinal effects marked expired stay in the list until applyEffects removes them.
	this.effects.addElement(effect);
    }

    /**
     * As with the other queue methods, a second order of the same type is dropped; queueOrder and
     * queueOrderValued report that by returning false.
     */
    void addStatus(byte rate, int duration) {
	if (this.isNotQueued(rate)) {
	    this.orders.addElement(new MoveOrder(rate, duration));
	}
    }

    void queueDual(byte rate, byte second, int duration) {
	if (this.isNotQueued(rate)) {
	    this.orders.addElement(new Actor(rate, second, duration));
	}
    }

    boolean queueOrder(byte rate) {
	if (this.isNotQueued(rate)) {
	    this.orders.addElement(new FrameAnimation(rate));
	    return true;
	} else {
	    return false;
	}
    }

    boolean queueOrderValued(byte rate, int maxDuration) {
	if (this.isNotQueued(rate)) {
	    this.orders.addElement(new FrameAnimation(rate, maxDuration));
	    return true;
	} else {
	    return false;
	}
    }

    final boolean isNotQueued(byte rate) {

	for (int index = this.orders.size() - 1; index >= 0; --index) {
	    if (((Timer)this.orders.elementAt(index)).type == rate) {
		return false;
	    }
	}

	return true;
    }

    /**
     * Walks backwards so that a removal never shifts an element not yet visited; expired orders go
     * to onOrderDone and are removed, and the rest go to onOrderTick.
     */
    protected final void processOrders() {

	Timer order;
	for (int index = this.orders.size() - 1; index >= 0; --index) {

	    	    if ((order = (Timer)this.orders.elementAt(index)).expired) {
		this.onOrderDone(order);
		this.orders.removeElementAt(index);
	    	    } else {
		this.onOrderTick(order);
	    	    }
	}

    }

    protected void onOrderTick(Timer order) {
    }

    protected void onOrderDone(Timer order) {
    }

    void update() {
	if (this.slowTimer > 0) {
	    --this.slowTimer;
	}

	this.restoreSpeed();
    }

    /**
     * Returns true after a move; when the unit is blocked, stopIfBlocked has already set state 1
     * and onBlocked then runs.
     */
    final boolean tryAdvance() {
	if (this.state == 2 || this.state == 5) {
	    if (!this.stopIfBlocked()) {
	
		this.moveSteps(this.moveSpeed);
		return true;
	    }

	    this.onBlocked();
	}

	return false;
    }

    /**
     * The grid check runs only when the unit is aligned to a tile, so a unit between tiles keeps
     * moving.
     */
    protected boolean stopIfBlocked() {
	if (!this.hasSubTileX && !this.hasSubTileY) {
	    if (!GameState.worldView.canMove(this, this.facing)) {
		this.setState((byte)1);
		return true;
	    } else {
		return false;
	    }
	} else {
	    return false;
	}
    }

    protected final void moveSteps(int steps) {
	this.vacateCells();
	this.posX += rpg.dirs.dx[this.facing] * steps;
	this.posY += rpg.dirs.dy[this.facing] * steps;
	this.updateTileCoords();
	this.occupyCells();
    }

    abstract void onBlocked();

    /**
     * Marks size cells along the row starting at tileX, plus the row below when the unit is
     * between rows, or one more column to the right when it is between columns; e.g. size 2
     * between columns fills tileX to tileX+2.
     */
    protected void occupyCells() {

	Board world = GameState.worldView;
	for (byte offset = 0; offset < this.size; ++offset) {
	    world.cells[this.tileY][this.tileX + offset] = this;
	    if (this.hasSubTileY) {
		world.cells[this.tileY + 1][this.tileX + offset] = this;
	    } else if (this.hasSubTileX) {
		world.cells[this.tileY][this.tileX + 1 + offset] = this;
	    }
	}

    }

    protected void vacateCells() {
	Board world = GameState.worldView;
	for (byte offset = 0; offset < this.size; ++offset) {
	    world.cells[this.tileY][this.tileX + offset] = null;
	    if (this.hasSubTileY) {
		world.cells[this.tileY + 1][this.tileX + offset] = null;
	    } else if (this.hasSubTileX) {
		world.cells[this.tileY][this.tileX + 1 + offset] = null;
	    }
	}

    }

    protected final void applyEffects(int x, int y) {
		    Timer effect;
		for (int index = this.effects.size() - 1; index >= 0; --index) {
	    	    (effect = (Timer)this.effects.elementAt(index)).tryDraw(x, y, true);
		    	    if (effect.expired) {
				this.effects.removeElementAt(index);
		    	    }
		}

    }

    protected final void updateOrders(int x, int y, boolean active) {

	for (int index = this.orders.size() - 1; index >= 0; --index) {
	    ((Timer)this.orders.elementAt(index)).tryDraw(x, y, active);
	}

    }

    /**
     * Looks one step in direction across the unit's width; e.g. size 2 at tileX 5 with dx +1
     * checks columns 6 and 7. It returns the first other occupant, or only stopBefore when one is
     * given. An off-board row gives null, and the scan stops at the first off-board column.
     */
    protected final Entity2 findNeighbor(byte direction, Entity2 stopBefore) {
	    int ny;
		if ((ny = this.tileY + rpg.dirs.dy[direction]) >= 0 && ny < Board.height) {

		Board world = GameState.worldView;
		int nx;
		for (int ox = 0; ox < this.size && (nx = this.tileX + rpg.dirs.dx[direction] + ox) >= 0 && nx < Board.width; ++ox) {
		    Entity2 found;
		    	    if ((found = world.cells[ny][nx]) != this && found != null && (stopBefore == null || stopBefore != null && found == stopBefore)) {
			return found;
		    }
		}

		return null;
	    } else {
		return null;
	    }
    }

    protected final boolean canMoveFacing() {
	return this.tryStep(this.facing);
    }

    // a diagonal step is made as two straight moves; the first leg is tried in either order
    protected final boolean tryStep(byte target) {
	int nx = this.tileX + rpg.dirs.dx[target];
	int ny = this.tileY + rpg.dirs.dy[target];
	if (nx < Board.width && ny < Board.height && nx >= 0 && ny >= 0) {

	    if (GameState.worldView.isFree(nx, ny)) {
		Board world = GameState.worldView;
		byte firstA = rpg.Layout.turnA[target];
		byte firstB = rpg.Layout.turnB[target];
		byte secondA = rpg.Layout.turnC[target];
		byte secondB = rpg.Layout.turnD[target];
		// The B pair is tried before the A pair; either way lastMove keeps the target for
		// clearPendingDirection.
		if (world.canMove(this, firstB) && world.canMove(this, secondB)) {
		    this.lastMove = target;
		    this.setState((byte)2);
		    this.setDirection(firstB);
		    return true;
		} else if (world.canMove(this, firstA) && world.canMove(this, secondA)) {
		    this.lastMove = target;
		    this.setState((byte)2);
		    this.setDirection(firstA);
		    return true;
		} else {
		    return false;
		}
	    } else {
		return false;
	    }
	} else {
	    return false;
	}
    }

    /**
     * Turns to the stored target once the unit is tile-aligned, then clears it.
     */
    protected final void clearPendingDirection() {
	if (this.lastMove != 0 && !this.hasSubTileX && !this.hasSubTileY) {
	    this.setDirection(this.lastMove);
	    this.lastMove = 0;
	}

    }

    /**
     * Jumps 16 units at once only when canMove allows it; otherwise nothing changes.
     */
    protected void moveFast(byte direction) {
	if (GameState.worldView.canMove(this, direction)) {
	    this.vacateCells();
	    this.posX += rpg.dirs.dx[direction] << 4;
	    this.posY += rpg.dirs.dy[direction] << 4;
	    this.updateTileCoords();
	    this.occupyCells();
	}

    }

    /**
     * The defaults below suit units without stats: they allow any cell sharing, give 0 for every
     * value and level 1, and report attacks as not taken.
     */
    public boolean canShareCell(Unit other) {
	return true;
    }

    public int getStat(byte index) {
	return 0;
    }

    public int getBaseValue() {
	return 0;
    }

    public byte getLevel() {
	return 1;
    }

    public int getBonusFor(byte bonusType) {
	return 0;
    }

    public int getRange() {
	return 0;
    }

    boolean takeAttack(Unit attacker, int damage, byte direction) {
	return false;
    }

    boolean takeHeroAttack(Hero2 hero, byte type, int damage, boolean pushBack, byte direction, byte attackMode, boolean testHit, boolean dodgeable, boolean noSlashEffect) {
	return false;
    }

    protected final void setSpeed(byte speed) {
	this.moveSpeed = speed;
    }

    protected final Monster getMonsterAt(byte direction) {
	    Entity2 neighbor;
		// Outpost units are excluded.
		if ((neighbor = this.findNeighbor(direction, null)) != null && neighbor instanceof Monster && !(neighbor instanceof Outpost)) {
	    return (Monster)neighbor;
	} else {
	    return null;
	}
    }

    // halves the speed until the slow timer runs out (0: run out, the speed comes back on the next tile)
    protected final void slowDown(int duration) {
	// A call made while the unit is already slowed or waiting to restore is ignored, so the speed
	// is halved only once, e.g. from 8 to 4, and later doubled back to 8.
	if (this.slowTimer >= 0) {
	} else {
	    this.slowTimer = duration;
	    this.moveSpeed = (byte)(this.moveSpeed >> 1);
	}
    }

    protected void restoreSpeed() {
	// Runs only once the timer has reached 0 and the unit is tile-aligned.
	if (this.slowTimer == 0 && !this.hasSubTileX && !this.hasSubTileY) {
	    this.slowTimer = -1;
	    this.moveSpeed = (byte)(this.moveSpeed << 1);
	}
    }

    protected void takeHit(Unit attacker, int damage, byte direction, byte mode) {}

    public boolean isActive() {
	return true;
    }

    public boolean isHidden() {
	return false;
    }

    public void applyPoison(int duration, int damage) {
    }

    public void weaken(int duration) {
    }

    /**
     * Expires, reports and removes every order, and returns true if there was at least one.
     */
    protected final boolean cancelOrders() {
	int removed = 0;

	    Timer order;
		for (int index = this.orders.size() - 1; index >= 0; --index) {
	    	    if ((order = (Timer)this.orders.elementAt(index)) != null) {
	
				order.expired = true;
				this.onOrderDone(order);
				this.orders.removeElementAt(index);
				++removed;
		    	    }
		}

	    	
	    return removed > 0;
    }

    /**
     * Collects units in a 9 by 9 square centred on the unit's tile, clamped to the board; e.g.
     * tileX 2 scans columns 0 to 6. A unit that covers several cells is added once for each cell.
     */
    protected final Vector findNearbyUnits(byte type) {
	Vector found = new Vector(4);
	Board world = GameState.worldView;
	int left;
	if ((left = this.tileX - 4) < 0) {
	    left = 0;
	}

	int top;
	if ((top = this.tileY - 4) < 0) {
	    top = 0;
	}

	int right;
	if ((right = this.tileX + 4 + 1) > world.cells[0].length) {
	    right = world.cells[0].length;
	}

	int bottom;
	if ((bottom = this.tileY + 4 + 1) > world.cells.length) {
	    bottom = world.cells.length;
	}

	for (int y = top; y < bottom; ++y) {
	    for (int x = left; x < right; ++x) {
		if (world.cells[y][x] != null && world.cells[y][x] != this && world.cells[y][x] instanceof Unit) {
		    found.addElement(world.cells[y][x]);
		}
	    }
	}

	return found;
    }
}
