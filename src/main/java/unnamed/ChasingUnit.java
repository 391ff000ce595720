package unnamed;

import rpg.Assets;

final class ChasingUnit extends MovingUnit {
    public static ChasingUnit instance = null;
    private byte[] targetPos = null;

    public ChasingUnit( final short x, final short y, final short z, final byte level ) {
        super( x, y, z, level );

        targetPos = Assets.getBytes( super.table, 19 );
        minRange = 3;
        actionSeq = new byte[] { ( byte ) 0 };
        if ( ( typeId == 112 || typeId == 114 ) ) { instance = this; }
    }

    protected final void updateFrame() {
        if ( state == 6 ) {
            resetFrame();
            return;
        }

        switch ( state ) {
            case 2: { frame = 1; break; }
            case 4: { frame = 2; break; }
            case 3: {
                switch ( action ) {
                    case 2: { frame = 3; frameCount = animations.getCount( frame ); return; }
                    case 0: case 3: { frame = 4; frameCount = animations.getCount( frame ); return; }
                }

                frameCount = animations.getCount( frame );
                return; 
            }
            case 100: { frame = 9; break; }
            default: { frame = 0; break; }
        }

        frameCount = animations.getCount( frame );
    }

    protected final boolean handleCommand( final int status ) {
        boolean success = false;
        switch ( action ) {
            case 0: { success = ( status == 4 ? true : false ); break; }
            case 3: { success = ( status % 3 == 1 ); break; }
            case 2: { success = ( status == 4 ? true : false ); break; }
        }

        return success;
    }

    protected final void attackNearby() {
        switch ( action ) {
            case 0: {
                new Projectile( ( byte ) 3, posX, posY, animations, ( byte ) 7, false, this, getAttackRange(), attackData, layer );
                break;
            }
            case 2: {
                final int dx0 = Math.abs( targetPos[ 0 ] - cellX );
                final int dx1 = Math.abs( targetPos[ 1 ] - cellX );
                final int dy0 = Math.abs( targetPos[ 2 ] - cellY );
                final int dy1 = Math.abs( targetPos[ 3 ] - cellY );
                moveAround( ( dx0 > dx1 ? targetPos[ 0 ] : targetPos[ 1 ] ),
                    ( dy0 > dy1 ? targetPos[ 2 ] : targetPos[ 3 ] ), true );
                break;
            }
            case 3: {
                new Projectile( ( byte ) 13, hero.posX, hero.posY, animations, ( byte ) 5, true, this, getAttackRange(), attackData, ( byte ) 3 );
                break;
            }
        }
    }

    protected final boolean tryEscape() {
        if ( action == 2 ) {
            action = 3;
            setState( ( byte ) 3 );
            return true;
        }

        return false;
    }

    protected final void checkOwner() {
        if ( this.isDelayOver() ) {
            if ( Hero.instance != null && !Hero.instance.isReady() ) {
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
