/*
 * Enemy unit that chases the hero through MovingUnit.seekTarget and uses three actions. Action 0
 * fires a projectile. Action 2 is chosen when the hero is closer than minRange and teleports the
 * unit to the far corner. Action 3 always follows 2 through tryNextAction and drops a projectile
 * on the hero. updateAnimFrame maps state and action to an animation row. isAtAttackFrame and
 * strike give the hit frames and the hit for each action. checkDeath either moves to state 100 or
 * ends both the hero and this unit.
 */
package unnamed;

import rpg.Assets;

final class ChasingUnit extends MovingUnit {
    /**
     * Set only by units built from template 112 or 114, and cleared in checkDeath.
     */
    public static ChasingUnit instance = null;
    private byte[] corners = null;

    public ChasingUnit( final short x, final short y, final short code, final byte templateId ) {
        super( x, y, code, templateId );

        // Four bytes from table entry 19: entries 0 and 1 are x candidates and entries 2 and 3 are
        // y candidates for the teleport in strike.
        corners = Assets.load( super.table, 19 );
        minRange = 3;
        // A single-entry sequence, so seekTarget's in-range pick is always action 0.
        actionSeq = new byte[] { ( byte ) 0 };
        if ( ( templateId == 112 || templateId == 114 ) ) { instance = this; }
    }

    protected final void updateAnimFrame() {
        // State 6 is drawn from Assets.sharedSprite by MovingUnit.drawSprite, so its row and
        // length come from resetFrame rather than animSet.
        if ( state == 6 ) {
            resetFrame();
            return;
        }

        switch ( state ) {
            case 2: { animIndex = 1; break; }
            case 4: { animIndex = 2; break; }
            // Action 2 and actions 0 and 3 get their own rows; any other action keeps the previous
            // animIndex and only refreshes its length.
            case 3: {
                switch ( action ) {
                    case 2: { animIndex = 3; animLength = animSet.getCount( animIndex ); return; }
                    case 0: case 3: { animIndex = 4; animLength = animSet.getCount( animIndex ); return; }
                }

                animLength = animSet.getCount( animIndex );
                return; 
            }
            case 100: { animIndex = 9; break; }
            default: { animIndex = 0; break; }
        }

        animLength = animSet.getCount( animIndex );
    }

    protected final boolean isAtAttackFrame( final int frame ) {
        boolean success = false;
        switch ( action ) {
            case 0: { success = ( frame == 4 ? true : false ); break; }
            // Action 3 acts on frames 1, 4, 7 and so on, while actions 0 and 2 act only on frame
            // 4.
            case 3: { success = ( frame % 3 == 1 ); break; }
            case 2: { success = ( frame == 4 ? true : false ); break; }
        }

        return success;
    }

    protected final void strike() {
        switch ( action ) {
            case 0: {
                new Projectile( ( byte ) 3, posX, posY, animSet, ( byte ) 7, false, this, getAttack(), direction, reach );
                break;
            }
            case 2: {
                // On each axis it picks the corner coordinate farther from the current tile. For
                // example, tileX 5 with corners 2 and 12 gives dx0 3 and dx1 7, so x is 12.
                final int dx0 = Math.abs( corners[ 0 ] - tileX );
                final int dx1 = Math.abs( corners[ 1 ] - tileX );
                final int dy0 = Math.abs( corners[ 2 ] - tileY );
                final int dy1 = Math.abs( corners[ 3 ] - tileY );
                teleportNear( ( dx0 > dx1 ? corners[ 0 ] : corners[ 1 ] ),
                    ( dy0 > dy1 ? corners[ 2 ] : corners[ 3 ] ), true );
                break;
            }
            case 3: {
                // Spawns at the hero's position rather than this unit's, with a fixed reach of 3.
                new Projectile( ( byte ) 13, hero.posX, hero.posY, animSet, ( byte ) 5, true, this, getAttack(), direction, ( byte ) 3 );
                break;
            }
        }
    }

    protected final boolean tryNextAction() {
        // Chains the teleport (2) straight into the drop attack (3); seekTarget only goes on to
        // approach or pick from actionSeq when this returns false.
        if ( action == 2 ) {
            action = 3;
            setState( ( byte ) 3 );
            return true;
        }

        return false;
    }

    protected final void checkDeath() {
        // Once the delay is over, a living hero sends this unit to state 100. Otherwise the hero
        // and this unit both die and both static references are cleared.
        if ( this.isDelayOver() ) {
            if ( Hero.instance != null && !Hero.instance.isDying() ) {
                setState( ( byte ) 100 );
            } else {
                if ( Hero.instance != null ) {
                    Hero.instance.die();
                    Hero.instance = null;
                }

                instance = null;
                this.die();
            }
        }
    }
}
