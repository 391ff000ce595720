package unnamed;

// An effect on the board (a skill wave, a shot): the map steps it with update() and drops it when finished
abstract class Effect extends Entity2 {

    // lift of the picture above its tile
    static byte elevatedOffset = 8;
    static byte normalOffset = 0;
    protected byte kind;
    protected byte direction;
    protected short duration = 1;
    protected int frame;
    protected boolean finished;
    protected boolean elevated;

    Effect(byte kind, byte direction, byte tileX, byte tileY, boolean elevated) {
        super((short) (tileX << 4), (short) (tileY << 4), (byte) 8, (byte) 7);
        this.kind = kind;
        this.direction = direction;
        this.elevated = elevated;
    }

    // one step of the effect
    abstract void update();

    // the next frame of the animation
    protected final void step() {
        if (++frame >= duration) {
            frame = 0;
        }
    }

    protected final void moveTo(short x, short y) {
        setPosition(x, y);
        updateTileCoords();
    }
}
