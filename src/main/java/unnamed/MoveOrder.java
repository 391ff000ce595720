package unnamed;

// A timer on a unit: a status that lasts `duration` ticks (rate = the status, see onOrderTick/onOrderDone),
// or a hit effect that plays record `rate` of an effect set once, facing `mode`
final class MoveOrder extends Timer {

    private AnimationSet set;

    MoveOrder(byte rate, int duration) {
        super(rate);
        limit = duration;
    }

    MoveOrder(byte rate) {
        this(rate, (byte) 1);
    }

    MoveOrder(byte rate, byte direction) {
        this(rpg.Assets.effectSprites, rate);
        mode = Timer.isCardinal(direction) ? direction : 1;
    }

    MoveOrder(AnimationSet set, byte rate) {
        super(rate);
        this.set = set;
        mode = 1;
        if (set != null)
            interval = Math.max(1, set.getCount(rate));
    }

    void apply(int x, int y) {
        if (set != null)
            set.drawFrame(rate, mode, counter % interval, x, y);
    }
}
