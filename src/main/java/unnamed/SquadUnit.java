/*
 * Coordinates a squad of up to three combat units kept in the static units array, which all
 * instances share. seekTarget first ends the coordinator when no member is left alive. It then
 * advances the action sequence: actions 0 to 2 start that member's own attack, and action 3 starts
 * a group attack by all members and enters state 3. That state's frames 10 to 14 flash and shake
 * the board and spawn a projectile, and strike hits up to two targets. removeFromMap takes the
 * coordinator and its members off the board and drops the array.
 */
package unnamed;

import rpg.Assets;

class SquadUnit extends Entity {
    /**
     * Shared across instances; setUnit fills it and removeFromMap resets it to null.
     */
    protected static Entity[] units = null;
    /**
     * Static, so it holds the template of the most recently built squad.
     */
    public static byte templateId;

    protected SquadUnit( final short x, final short y, final short code, final byte templateId ) {
        super( x, y, code, templateId, UnitType.instances[ templateId ].sprite );

        this.actionSeq = Assets.load( super.table, 8 );
        this.durations = Assets.load( super.table, 9 );
        SquadUnit.templateId = templateId;
        // Starting at -1 makes the first advanceTurn read entry 0.
        seqIndex = -1;

        if ( units == null ) { units = new Entity[ 3 ]; }
        setDirection( ( byte ) 1 );
    }

    public static final void setUnit( final Entity unit, final byte index ) {
        // Created here as a CombatUnit array when setUnit runs before any constructor; the casts
        // in seekTarget require every member to be a CombatUnit.
        if ( SquadUnit.units == null ) { SquadUnit.units = new CombatUnit[ 3 ]; }
        SquadUnit.units[ index ] = unit;
    }

    protected void updateAnimFrame() {
        switch ( state ) {
            case 3: { animIndex = 14; break; }
            case 6: { animIndex = 7; break; }
            default: { animIndex = 0; break; }
        }

        animLength = animSet.getCount( animIndex );
    }

    protected final boolean dieIfAllDefeated() {
        // A live member, or hasSubTileX, keeps the coordinator alive; null slots count as
        // defeated, and otherwise hp drops to 0 in state 6.
        if ( ( units[ 0 ] != null && !units[ 0 ].isDying() ) ||
            ( units[ 1 ] != null && !units[ 1 ].isDying() ) ||
            ( units[ 2 ] != null && !units[ 2 ].isDying() ) ||
            hasSubTileX ) {
            return false;
        }

        hp = 0;
        setState( ( byte ) 6 );
        return true;
    }

    protected final void seekTarget() {
        if ( dieIfAllDefeated() || moveDelay > 0 || hasSubTileX ) { return; }
        advanceTurn();
        switch ( action ) {
            case 0: case 1: case 2: {
                if ( units[ action ] != null ) {
                    ( ( CombatUnit ) units[ action ] ).startOwnAttack();
                }
                break;
            }
            case 3: {
                for ( int i = 0; i < 3; i++ ) {
                    if ( units[ i ] != null ) { ( ( CombatUnit ) units[ i ] ).startGroupAttack(); }
                }

                setState( ( byte ) 3 );
                break;
            }
        }
    }

    // Skips unit actions whose unit is missing, defeated or held
    private void advanceTurn() {
        do { 
            // Each step also loads moveDelay from durations. Actions of 3 or more always end the
            // loop, so with sequence {0, 3} and unit 0 held, action 3 is picked.
            seqIndex = ( seqIndex + 1 ) % actionSeq.length;
            action = actionSeq[ seqIndex ];
            moveDelay = durations[ action ];
        } while ( ( action >= 0 && action < 3 && ( units[ action ] == null || units[ action ].getHp() <= 0 || units[ action ].isHeld ) ) );
    }

    protected boolean isAtAttackFrame( final int frame ) {
        // Only group action 3 has an attack frame, frame 11, which also spawns a projectile 112
        // units below this one.
        if ( action != 3 ) { return false; }

        switch ( frame ) {
            case 10: { Board.flash( 1 ); break; }
            case 11: {
                GameState.worldView.quake( 2, 2 );
                new Projectile( ( byte ) 0, posX, ( short ) ( posY + 112 ), animSet, ( byte ) 22, false, null, 0, ( byte ) 0, ( byte ) 0 );
                break;
            }
            case 12: { GameState.worldView.quake( 2, 1 ); break; }
            case 13: { GameState.worldView.quake( 2, 3 ); break; }
            case 14: { GameState.worldView.quake( 2, 4 ); break; }
        }

        if ( frame == 11 ) { return true; }
        return false;
    }

    protected void strike() {
        Unit[] targets = Monster.getTargets();
        for ( int i = 0; i < 2; i++ ) {
            // Only the first two targets are checked, and only those whose row is no more than 7
            // below this unit's; each is hit and then pushed by moveFast(2) if still active.
            if ( targets[ i ] != null && targets[ i ].tileY <= ( this.tileY + 7 ) ) {
                meleeAttack( targets[ i ], getAttack(), ( byte ) 2 );
                if ( targets[ i ].isActive() ) { targets[ i ].moveFast( ( byte ) 2 ); }
            }
        }
    }

    protected final void removeFromMap() {
        // Members clear their own map cells first, then all are removed from the board, and the
        // array is dropped so the next squad starts fresh.
        if ( units[ 0 ] != null ) { units[ 0 ].removeFromMap(); } if ( units[ 1 ] != null ) { units[ 1 ].removeFromMap(); } if ( units[ 2 ] != null ) { units[ 2 ].removeFromMap(); }
        GameState.worldView.remove( this );
        if ( units[ 0 ] != null ) { GameState.worldView.remove( units[ 0 ] ); }
        if ( units[ 1 ] != null ) { GameState.worldView.remove( units[ 1 ] ); }
        if ( units[ 2 ] != null ) { GameState.worldView.remove( units[ 2 ] ); }
        units = null;
    }
}
