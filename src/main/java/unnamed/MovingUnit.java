package unnamed;

import rpg.Assets;
import rpg.Layout;

abstract class MovingUnit extends Entity {
    protected boolean moved = false;
    protected byte minRange = -1;
    protected byte maxRange = 100;

    public MovingUnit( final short x, final short y, final short z, final byte level ) {
        super( x, y, z, level, UnitType.types[ level ].baseStats );

        super.locked = false;
        super.durations = Assets.getBytes( super.table, 18 );
        this.occupyCells();
    }

    protected final void syncTarget() {
        super.target = hero;
    }

    protected final void act() {
        if ( cooldown <= 0 && !busy ) {
            syncTarget();
            int dist = 0;
            if ( ( dist = distanceTo( hero ) ) < minRange ) {
                action = 2;
                setState( ( byte ) 3 );
                return;
            }

            if ( dist > maxRange ) {
                action = 1;
                setState( ( byte ) 3 );
                return;
            }

            if ( !tryEscape() && !canAttackTarget( ( WorldObject ) target, super.layer ) && isTargetInRange( target ) ) {
                seqIndex = ( seqIndex + 1 ) % actionSeq.length;
                action = actionSeq[ seqIndex ];
                setState( ( byte ) 3 );
            }
        }
    }

    protected abstract boolean tryEscape();

    protected void drawAt( final int x, final int y ) {
        switch ( state ) {
            case 0: case 1: case 2: case 3: case 4: {
                animations.drawFrame( frame, facing, variant, x, y );
                break;
            }
            case 6: {
                Assets.sharedSprite.drawFrame( frame, ( byte ) 1, variant, x, y );
                break;
            }
            case 100: {
                animations.drawFrame( frame, ( byte ) 1, variant, x, y );
                break;
            }
        }
    }

    // Tries the cells around the given one until a free one is found
    protected final void moveAround( final byte x, final byte y, final boolean pick ) {
        final Board board = GameState.worldView;
        byte dir = pick ? ( byte ) 0 : this.hero.facing;
        int tries = 0;

        do {
            final byte nx = ( byte ) ( x + Layout.dirX[ dir ] );
            final byte ny = ( byte ) ( y + Layout.dirY[  dir ] );

            if ( board.canEnter( this, nx, ny ) ) {
                vacateCells();
                setPosition( ( short ) ( nx << 4 ), ( short ) ( ny << 4 ) );
                endMove();
                occupyCells();

                setDirection( Layout.opposite[ pick ? facing : hero.facing ] );
                return;
            }

            if ( ++dir > 4 ) { dir = 1; }
        } while ( tries++ < 5 );
    }

    protected final boolean tryRangedMove() {
        return tryPath( new byte[] { Layout.dirX[ facing ], Layout.dirY[ facing ], ( byte ) ( Layout.dirX[ facing ] << 1 ), ( byte ) ( Layout.dirY[ facing ] << 1 ), ( byte ) ( Layout.dirX[ facing ] * 3 ), ( byte ) ( Layout.dirY[ facing ] * 3 ) }, getAttackRange(), moved );
    }

    protected final boolean tryFlankMove() {
        return tryPath( new byte[] { Layout.dirX[ facing ], Layout.dirY[ facing ], Layout.dirX[ Layout.leftOf[ facing ] ], Layout.dirY[ Layout.leftOf[ facing ] ], Layout.dirX[ Layout.rightOf[ facing ] ], Layout.dirY[ Layout.rightOf[ facing ] ] }, getAttackRange(), moved );
    }

    protected final boolean isReady() {
        if ( super.isReady() || state == 100 ) { return true; }
        return false;
    }

    final void onCommand( final byte action, final int status ) {
        if ( !isReady() ) { super.onCommand( action, status ); }
    }

    final void applyHit( final byte cellX, final byte cellY, final int hitPoints ) {
        if ( !isReady() ) { super.applyHit( cellX, cellY, hitPoints ); }
    }

    final boolean tryUse( final byte type, final int status ) {
        if ( !isReady() ) { return super.tryUse( type, status ); }
        return true;
    }

    final boolean checkStatus( final byte status ) {
        if ( !isReady() ) { return super.checkStatus( status ); }
        return true;
    }

    protected final void resetFrame() {
        frame = 0;
        frameCount = animations.getCount( frame );
    }
}
