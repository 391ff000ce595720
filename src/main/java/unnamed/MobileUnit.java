/*
 * Base for units that move over GameState.worldView one tile step at a time. moveToward turns the
 * unit and, for a positive step count, enters state 2 with moveDelay sized from moveSpeed.
 * chooseDirection wanders randomly, and approach closes in on a target, falling back to wandering
 * when boxed in. A nonzero lockCount stops random wandering and the far-range part of approach,
 * and reset clears it along with queued orders and effects.
 */
package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;

// Unit that walks the board step by step with a movement delay
public abstract class MobileUnit extends Unit {
    protected short moveDelay = 0;
    protected int lockCount = 0;
    protected boolean onScreen = false;

    public MobileUnit(short x, short y, byte sizeX, byte sizeY) {
        super(x, y, sizeX, sizeY);
    }

    protected void onBlocked() {
    }

    protected void reset() {
        this.setDelay(0);
        orders.removeAllElements();
        this.effects.removeAllElements();
        if (this.lockCount > 0) {
            this.lockCount = 0;
        }
    }

    /**
     * About one call in six only turns the unit, since zero steps skip state 2. Otherwise up to
     * five random directions are tried, and if all are blocked the last one is still used. A short
     * walk is 1 or 2 steps, a long one 1 + size or 2 + size, e.g. 3 or 4 for size 2.
     */
    protected final void chooseDirection(boolean longStep) {
        byte attempts;
        if (this.lockCount == 0) {
            // now and then only turn without moving
            if ((Unit.random.nextInt() & 255) % 6 == 0) {
                this.moveToward((byte)((Unit.random.nextInt() & 255) % 4 + 1), 0);
            } else {
                attempts = 0;

                byte direction;
                do {
                    direction = (byte)((Unit.random.nextInt() & 255) % 4 + 1);
                    if (GameState.worldView.canEnter(this, direction)) {
                        break;
                    }
                } while(++attempts < 5);

                this.moveToward(direction, (Unit.random.nextInt() & 15) % 2 + (longStep ? 1 + this.size : 1));
            }
        }
    }

    protected final void moveToward(byte direction, int steps) {
        if (this.moveSpeed > 0) {
            // Integer division comes first: speed 3 and 2 steps give 16 / 3 * 2 = 10; a speed of 0
            // leaves the old delay.
            this.moveDelay = (short)(16 / this.moveSpeed * steps);
        }

        this.setDirection(direction);
        if (steps > 0) {
            this.setState((byte)2);
        }
    }

    protected void setDelay(int delay) {
        this.moveDelay = (short)delay;
        this.setState((byte)1);
    }

    /**
     * Returns true when a step toward the target was started. Each axis gap yields a direction
     * code, 1 or 2 vertically and 3 or 4 horizontally, by which side the target lies on; the axis
     * with the larger gap leads, horizontal on a tie. Within range the unit tries to line up along
     * the smaller gap, or just faces the target and returns false. Beyond range, and only when
     * unlocked, it keeps its facing if that points toward the target and is open, then tries
     * secondary and primary without reversing, then tryStep, then random wandering.
     */
    protected final boolean approach(Entity2 target, byte range) {
        byte gapX = this.minHorizontalGap(target);
        byte gapY = this.verticalGap(target);
        int dx = gapX;
        int dy = gapY;
        if (target.tileX > this.tileX) {
            dx = 0 - gapX;
        }

        if (target.tileY > this.tileY) {
            dy = 0 - gapY;
        }

        byte primary = 0;
        if (dy != 0) {
            if (dy > 0) {
                primary = 1;
            } else {
                primary = 2;
            }
        }

        byte secondary = 0;
        if (dx != 0) {
            if (dx > 0) {
                secondary = 3;
            } else {
                secondary = 4;
            }
        }

        byte primaryDir;
        byte secondaryDir;
        if (gapX < gapY) {
            primaryDir = primary;
            secondaryDir = secondary;
        } else {
            primaryDir = secondary;
            secondaryDir = primary;
        }

        byte startDir = 0;
        Board board = GameState.worldView;
        if (gapX + gapY <= range) {
            if (range > 1 && gapX != gapY && gapX * gapY != 0) {
                if (board.canEnter(this, secondaryDir)) {
                    this.moveToward(secondaryDir, 1);
                    return true;
                }

                if (board.canEnter(this, primaryDir)) {
                    this.moveToward(primaryDir, 1);
                    return true;
                }
            } else {
                this.setDirection(primaryDir);
                if (gapX == gapY) {
                    // On an exact diagonal both codes combine: primary 1 and secondary 3 give
                    // direction 5.
                    this.direction = (byte)((primary << 1) + secondary);
                }

                return false;
            }
        } else if (this.lockCount == 0) {
            boolean hasDirection = false;
            boolean canGoFacing = board.canEnter(this, this.facing);
            if ((this.facing == primaryDir || this.facing == secondaryDir) && this.facing != 0 && canGoFacing) {
                startDir = this.facing;
                hasDirection = true;
            } else if (secondaryDir != 0 && rpg.dirs.oppositeOf[this.facing] != secondaryDir && board.canEnter(this, secondaryDir)) {
                startDir = secondaryDir;
                hasDirection = true;
            } else if (primaryDir != 0 && rpg.dirs.oppositeOf[this.facing] != primaryDir && board.canEnter(this, primaryDir)) {
                startDir = primaryDir;
                hasDirection = true;
            } else {
                if (this.tryStep(primaryDir)) {
                    if (this.moveSpeed > 0) {
                        // A forced step waits twice the single-step delay: speed 4 gives 8.
                        this.moveDelay = (short)((16 / this.moveSpeed) << 1);
                    }
                    return true;
                }

                if (this.tryStep(secondaryDir)) {
                    if (this.moveSpeed > 0) {
                        this.moveDelay = (short)((16 / this.moveSpeed) << 1);
                    }
                    return true;
                }
            }

            if (hasDirection) {
                if (this instanceof Creature && ((Creature)this).isFollower()) {
                    boolean horizontal = (startDir == 3 || startDir == 4);
                    // Followers cover the whole gap bar range - 1 in one move: a horizontal gap of
                    // 5 with range 2 gives 4 steps.
                    this.moveToward(startDir, horizontal ? gapX - (range - 1) : gapY - (range - 1));
                } else {
                    this.moveToward(startDir, 1);
                }
            } else {
                this.chooseDirection(true);
            }

            return hasDirection;
        }

        return false;
    }

    protected final void advanceMove() {
        if (this.moveDelay > 0) {
            this.clearPendingDirection();
        }

        this.tryAdvance();
    }

    protected void chooseMove() {
        this.chooseDirection(false);
    }

    public final void setLockCount(int count) {
        this.lockCount = count;
    }

    protected boolean isDying() {
        return this.state == 7 || this.state == 6;
    }

    /**
     * Dying units get no shadow; a size-1 unit gets one marker 6 pixels below, a larger one two
     * markers 4 pixels apart.
     */
    protected void drawShadow(int x, int y, boolean airborne) {
        if (!this.isDying()) {
            Canvas2 canvas = Flags.graphics;
            byte index = airborne ? (byte)1 : (byte)0;
            if (this.size == 1) {
                canvas.drawImage(Assets.markerImages[index], x, y + 6, 33);
            } else {
                canvas.drawImage(Assets.markerImages[index], x - 2, y + 6, 33);
                canvas.drawImage(Assets.markerImages[index], x + 2, y + 6, 33);
            }
        }
    }
}
