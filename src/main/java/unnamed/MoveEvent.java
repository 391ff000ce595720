package unnamed;

/** A special skill's animation played once on the map at a pixel position (ActionScheduler's skills 4, 6, 8). */
final class MoveEvent extends Actor {
    private final int px;
    private final int py;

    // above: drawn over the units (else under them)
    MoveEvent(byte type, byte side, int limit, int px, int py, boolean above) {
        super(type, side, limit);
        this.px = px;
        this.py = py;
        active = above;
    }

    // x, y: the view origin; the animation is centred on the tile at px, py as units centre their effects
    void apply(int x, int y) {
        super.apply(x + px + 8, y + py + 8);
    }
}
