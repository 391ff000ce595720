package unnamed;

// A timer on a unit: a status that lasts `duration` ticks (type = the status, see onOrderTick/onOrderDone),
// or a hit effect that plays record `type` of an effect set once, turned to `facing`
final class MoveOrder extends Timer {

    private AnimationSet set;

    MoveOrder(byte type, int duration) {
        super(type);
        limit = duration;
    }

    MoveOrder(byte type) {
        // A one-argument hit effect faces direction 1.
        this(type, (byte) 1);
    }

    MoveOrder(byte type, byte direction) {
        this(rpg.Assets.effectSprites, type);
        // Only a cardinal direction is kept; any other value falls back to facing 1.
        facing = Timer.isCardinal(direction) ? direction : 1;
    }

    MoveOrder(AnimationSet set, byte type) {
        super(type);
        this.set = set;
        facing = 1;
        if (set != null)
            interval = Math.max(1, set.getCount(type));
    }

    void draw(int x, int y) {
        // Status orders from the first constructor have no set and draw nothing.
        if (set != null)
            set.drawFrame(type, facing, counter % interval, x, y);
    }
}
