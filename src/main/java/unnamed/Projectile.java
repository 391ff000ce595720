package unnamed;

// A shot or strike of a monster or boss: plays record `anim` of its set and hurts the hero and his companion.
// Kinds 3 (shot) and 9 (blast, downward) travel up to `reach` tiles; 4-6 land on the hero; 13 and 14 hit
// where they land; the others (0, 2, 8) only show.
final class Projectile extends Effect {

    private final AnimationSet set;
    private final byte anim;
    private final Monster owner;
    private final int power;
    private byte reach;
    private boolean landed;
    private byte hits;

    Projectile(byte kind, short x, short y, AnimationSet set, byte anim, boolean elevated, Monster owner,
            int power, byte direction, byte reach) {
        super(kind, direction, (byte) (x >> 4), (byte) (y >> 4), elevated);
        moveTo(x, y);
        this.set = set;
        this.anim = anim;
        this.owner = owner;
        this.power = power;
        this.reach = reach;
        if (kind == 9 && direction == 0)
            this.direction = 2;
        if (kind >= 4 && kind <= 6 && GameState.player != null)
            moveTo(GameState.player.posX, GameState.player.posY);
        if (set != null)
            duration = set.getCount(anim);
        if (duration <= 0)
            duration = 1;
        GameState.worldView.add(this);
    }

    void update() {
        boolean travels = kind == 3 || kind == 9;
        boolean hurts = travels || kind == 13 || kind == 14 || (kind >= 4 && kind <= 6);
        if (hurts && owner != null && power > 0 && (travels || !landed))
            strike();
        landed = true;
        if (travels) {
            int x = tileX + rpg.dirs.dx[direction];
            int y = tileY + rpg.dirs.dy[direction];
            if (finished || --reach < 0 || Board.isBlocked(x, y))
                finished = true;
            else
                moveTo((short) (x << 4), (short) (y << 4));
        } else if (frame + 1 >= duration)
            finished = true;
        step();
    }

    // hits each target once on the own tile; a shot stops at its first hit
    private void strike() {
        Unit[] targets = Monster.getTargets();
        for (int i = 0; i < targets.length; i++) {
            Unit victim = targets[i];
            if (victim != null && (hits & (1 << i)) == 0 && victim.tileX == tileX && victim.tileY == tileY) {
                hits |= 1 << i;
                owner.meleeAttack(victim, power, direction);
                if (kind == 3)
                    finished = true;
            }
        }
    }

    public void draw(int x, int y) {
        if (set != null)
            set.drawFrame(anim, Timer.isCardinal(direction) ? direction : (byte) 1, frame,
                    x + posX + offsetX, y + posY + offsetY - (elevated ? elevatedOffset : normalOffset));
    }
}
