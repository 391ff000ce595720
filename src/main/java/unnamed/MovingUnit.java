/*
 * Base class for enemy units that move on the tile board and attack the hero. seekTarget runs once
 * moveDelay is spent and hasSubTileX is false, and measures the Manhattan distance to the hero. It
 * picks action 2 below minRange and action 1 above maxRange. Otherwise it tries the subclass's
 * tryNextAction, then an approach step, then the next actionSeq entry when the hero is in range.
 * Helpers move the unit with teleportNear, strike tile patterns in the facing direction, and
 * ignore status orders once the unit is dying.
 */
package unnamed;

import rpg.Assets;
import rpg.Layout;

abstract class MovingUnit extends Entity {
    protected boolean pushesBack = false;
    protected byte minRange = -1;
    /**
     * Subclasses override these bounds; ChasingUnit sets minRange to 3.
     */
    protected byte maxRange = 100;

    public MovingUnit( final short x, final short y, final short code, final byte templateId ) {
        super( x, y, code, templateId, UnitType.instances[ templateId ].sprite );

        super.locked = false;
        super.durations = Assets.load( super.table, 18 );
        // Claims the unit's board cells at once; teleportNear vacates them and claims the new ones
        // on every move.
        this.occupyCells();
    }

    protected final void syncTarget() {
        super.target = hero;
    }

    protected final void seekTarget() {
        if ( moveDelay <= 0 && !hasSubTileX ) {
            syncTarget();
            int dist = 0;
            if ( ( dist = manhattanDistance( hero ) ) < minRange ) {
                action = 2;
                setState( ( byte ) 3 );
                return;
            }

            if ( dist > maxRange ) {
                action = 1;
                setState( ( byte ) 3 );
                return;
            }

            // Short-circuit order: actionSeq advances cyclically only if the subclass declines,
            // approach makes no move and the target is in range.
            if ( !tryNextAction() && !approach( target, super.reach ) && isTargetInRange( target ) ) {
                seqIndex = ( seqIndex + 1 ) % actionSeq.length;
                action = actionSeq[ seqIndex ];
                setState( ( byte ) 3 );
            }
        }
    }

    protected abstract boolean tryNextAction();

    protected void drawSprite( final int x, final int y ) {
        switch ( state ) {
            case 0: case 1: case 2: case 3: case 4: {
                animSet.drawFrame( animIndex, facing, animFrame, x, y );
                break;
            }
            case 6: {
                // State 6 draws from the shared sprite set to match resetFrame, and state 100
                // draws row 1 of its own set; other states draw nothing.
                Assets.sharedSprite.drawFrame( animIndex, ( byte ) 1, animFrame, x, y );
                break;
            }
            case 100: {
                animSet.drawFrame( animIndex, ( byte ) 1, animFrame, x, y );
                break;
            }
        }
    }

    // Tries the cells around the given one until a free one is found
    protected final void teleportNear( final byte x, final byte y, final boolean pick ) {
        final Board board = GameState.worldView;
        // With pick the search starts at direction 0, otherwise at the hero's facing. It then
        // cycles through directions 1 to 4 for at most 6 tries, and if no cell fits the unit stays
        // where it is.
        byte dir = pick ? ( byte ) 0 : this.hero.facing;
        int tries = 0;

        do {
            final byte nx = ( byte ) ( x + rpg.dirs.dx[ dir ] );
            final byte ny = ( byte ) ( y + rpg.dirs.dy[  dir ] );

            if ( board.canPlace( this, nx, ny ) ) {
                vacateCells();
                // Shifting by 4 gives 16 position units per tile, so tile (3, 2) becomes (48, 32);
                // the cells are vacated before the move and claimed after it.
                setPosition( ( short ) ( nx << 4 ), ( short ) ( ny << 4 ) );
                updateTileCoords();
                occupyCells();

                setDirection( rpg.dirs.oppositeOf[ pick ? facing : hero.facing ] );
                return;
            }

            if ( ++dir > 4 ) { dir = 1; }
        } while ( tries++ < 5 );
    }

    protected final boolean attackLine() {
        // x,y offset pairs for the tiles 1, 2 and 3 steps straight ahead.
        return attackTiles( new byte[] { rpg.dirs.dx[ facing ], rpg.dirs.dy[ facing ], ( byte ) ( rpg.dirs.dx[ facing ] << 1 ), ( byte ) ( rpg.dirs.dy[ facing ] << 1 ), ( byte ) ( rpg.dirs.dx[ facing ] * 3 ), ( byte ) ( rpg.dirs.dy[ facing ] * 3 ) }, getAttack(), pushesBack );
    }

    protected final boolean attackArc() {
        // x,y offset pairs for the tile ahead and the tiles left and right of the facing.
        return attackTiles( new byte[] { rpg.dirs.dx[ facing ], rpg.dirs.dy[ facing ], rpg.dirs.dx[ rpg.dirs.leftOf[ facing ] ], rpg.dirs.dy[ rpg.dirs.leftOf[ facing ] ], rpg.dirs.dx[ rpg.dirs.rightOf[ facing ] ], rpg.dirs.dy[ rpg.dirs.rightOf[ facing ] ] }, getAttack(), pushesBack );
    }

    protected final boolean isDying() {
        // State 100 counts as dying, so the overrides below do nothing then, and the queue ones
        // report true.
        if ( super.isDying() || state == 100 ) { return true; }
        return false;
    }

    final void addStatus( final byte rate, final int duration ) {
        if ( !isDying() ) { super.addStatus( rate, duration ); }
    }

    final void queueDual( final byte rate, final byte side, final int limit ) {
        if ( !isDying() ) { super.queueDual( rate, side, limit ); }
    }

    final boolean queueOrderValued( final byte rate, final int maxDuration ) {
        if ( !isDying() ) { return super.queueOrderValued( rate, maxDuration ); }
        return true;
    }

    final boolean queueOrder( final byte rate ) {
        if ( !isDying() ) { return super.queueOrder( rate ); }
        return true;
    }

    protected final void resetFrame() {
        animIndex = 0;
        animLength = Assets.sharedSprite.getCount( animIndex );
    }
}
