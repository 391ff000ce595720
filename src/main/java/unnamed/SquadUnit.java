package unnamed;

import rpg.Assets;

class SquadUnit extends Entity {
    protected static Entity[] units = null;
    public static byte level;

    protected SquadUnit( final short x, final short y, final short z, final byte level ) {
        super( x, y, z, level, UnitType.types[ level ].baseStats );

        this.actionSeq = Assets.getBytes( super.table, 8 );
        this.durations = Assets.getBytes( super.table, 9 );
        SquadUnit.level = level;
        seqIndex = -1;

        if ( units == null ) { units = new Entity[ 3 ]; }
        setDirection( ( byte ) 1 );
    }

    public static final void setUnit( final Entity unit, final byte index ) {
        if ( SquadUnit.units == null ) { SquadUnit.units = new CombatUnit[ 3 ]; }
        SquadUnit.units[ index ] = unit;
    }

    protected void updateFrame() {
        switch ( state ) {
            case 3: { frame = 14; break; }
            case 6: { frame = 7; break; }
            default: { frame = 0; break; }
        }

        frameCount = animations.getCount( frame );
    }

    protected final boolean tryActivate() {
        if ( ( units[ 0 ] != null && !units[ 0 ].isReady() ) ||
            ( units[ 1 ] != null && !units[ 1 ].isReady() ) ||
            ( units[ 2 ] != null && !units[ 2 ].isReady() ) ||
            busy ) {
            return false;
        }

        progress = 0;
        setState( ( byte ) 6 );
        return true;
    }

    protected final void act() {
        if ( tryActivate() || cooldown > 0 || busy ) { return; }
        advanceTurn();
        switch ( action ) {
            case 0: case 1: case 2: {
                if ( units[ action ] != null ) {
                    ( ( CombatUnit ) units[ action ] ).takeTurn();
                }
                break;
            }
            case 3: {
                for ( int i = 0; i < 3; i++ ) {
                    if ( units[ i ] != null ) { ( ( CombatUnit ) units[ i ] ).startAction(); }
                }

                setState( ( byte ) 3 );
                break;
            }
        }
    }

    // Skips unit actions whose unit is missing, defeated or held
    private void advanceTurn() {
        do { 
            seqIndex = ( seqIndex + 1 ) % actionSeq.length;
            action = actionSeq[ seqIndex ];
            cooldown = ( short ) durations[ action ];
        } while ( ( action >= 0 && action < 3 && ( units[ action ] == null || units[ action ].getHp() <= 0 || units[ action ].isHeld ) ) );
    }

    protected boolean handleCommand( final int status ) {
        if ( action != 3 ) { return false; }

        switch ( status ) {
            case 10: { Board.pulse( 1 ); break; }
            case 11: {
                GameState.worldView.setTile( 2, 2 );
                new Projectile( ( byte ) 0, posX, ( short ) ( posY + 112 ), animations, ( byte ) 22, false, null, 0, ( byte ) 0, ( byte ) 0 );
                break;
            }
            case 12: { GameState.worldView.setTile( 2, 1 ); break; }
            case 13: { GameState.worldView.markTile( 2, 3 ); break; }
            case 14: { GameState.worldView.setTile( 2, 4 ); break; }
        }

        if ( status == 11 ) { return true; }
        return false;
    }

    protected void attackNearby() {
        Unit[] targets = Monster.getTargets();
        for ( int i = 0; i < 2; i++ ) {
            if ( targets[ i ] != null && targets[ i ].time <= ( this.cellY + 7 ) ) {
                meleeAttack( targets[ i ], getAttackRange(), ( byte ) 2 );
                if ( targets[ i ].isActive() ) { targets[ i ].moveFast( ( byte ) 2 ); }
            }
        }
    }

    protected final void release() {
        units[ 0 ].release(); units[ 1 ].release(); units[ 2 ].release();
        GameState.worldView.removeEntity( this );
        GameState.worldView.removeEntity( units[ 0 ] );
        GameState.worldView.removeEntity( units[ 1 ] );
        GameState.worldView.removeEntity( units[ 2 ] );
        units = null;
    }
}
