package unnamed;

/** A special skill's animation played once on the map at a pixel position (ActionScheduler's skills 4, 6, 8). */
final class MoveEvent extends Actor {
    private final int px;
    private final int py;

    // above: drawn over the units (else under them)
    MoveEvent(byte type, byte setIndex, int limit, int px, int py, boolean above) {
        super(type, setIndex, limit);
        this.px = px;
        this.py = py;
        this.above = above;
    }

    // x, y: the view origin; the animation is centred on the tile at px, py as units centre their effects
    void draw(int x, int y) {
        // The same 8 px shift on both axes that units use for their effects, so a skill lands
        // where a unit's effect would.
        super.draw(x + px + 8, y + py + 8);
    }
}
