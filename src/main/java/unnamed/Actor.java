/*
 * Plays a one-off animation from a shared animation set: the constructor picks the set, a row and
 * the row's frame count, and draw cycles frames by the inherited counter.
 */
package unnamed;

import rpg.Assets;

class Actor extends Timer {
    protected byte kind;
    protected AnimationSet sprite;
    private byte setIndex;

    private static final byte[] kindTable = { 0, 0, 1, 0, 1, 0, 0, 0, 1, 2, 0, 0, 1, 0, 0, 0, 1 };

    Actor( final byte type, final byte setIndex, final int limit ) {
        super( type );

        super.limit = ( byte ) limit;
        // type must lie between 30 and 46, the 17 entries of kindTable; for example, type 32 reads
        // entry 2 and gives row 1.
        kind = kindTable[ type - 30 ];
        this.setIndex = setIndex;
        sprite = Assets.animations[ this.setIndex ];
        interval = sprite.getCount( kind );

        if ( type == 41 || type == 37 ) { above = false; }
    }

    void draw( final int x, final int y ) {
        if ( sprite == null ) { expired = true; return; }
        sprite.drawFrame( kind, ( byte ) 1, counter % interval, x, y );
    }
}
