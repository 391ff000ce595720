package unnamed;

import rpg.Assets;

class Actor extends Timer {
    protected byte kind;
    protected AnimationSet sprite;
    private byte side;

    private static final byte[] kindTable = { 0, 0, 1, 0, 1, 0, 0, 0, 1, 2, 0, 0, 1, 0, 0, 0, 1 };

    Actor( final byte type, final byte side, final int limit ) {
        super( type );

        super.limit = ( byte ) limit;
        kind = kindTable[ type - 30 ];
        this.side = side;
        sprite = Assets.animations[ this.side ];
        interval = sprite.getCount( kind );

        if ( type == 41 || type == 37 ) { active = false; }
    }

    void apply( final int x, final int y ) {
        if ( sprite == null ) { expired = true; return; }
        sprite.drawFrame( kind, ( byte ) 1, counter % interval, x, y );
    }
}
