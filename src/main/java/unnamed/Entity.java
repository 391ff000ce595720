package unnamed;

// Base of the bosses and the squad: a Monster that runs an action sequence read from the boss data file
abstract class Entity extends Monster {

    // the boss data file, an archive of byte[] entries: shapes, action sequences, durations
    public static String table = "/en/bd";
    protected byte action;
    protected int seqIndex;
    protected byte[] actionSeq;
    protected byte[] durations;
    protected Hero2 hero;

    Entity(short x, short y, short code, byte templateId, AnimationSet set) {
        super(x, y, code, templateId, set, false);
    }

    protected void reset() {
        super.reset();
        // The hero and the target are taken from the current player on every reset.
        hero = GameState.player;
        target = hero;
    }

    // the parts of a boss keep acting and are drawn when they are off screen
    protected boolean canAct() {
        return true;
    }

    // after an action: wait its duration, keep the target
    protected void endAttack() {
        // durations is indexed by the current action; null means no wait.
        setDelay(durations != null ? durations[action] : 0);
    }

    // the cells of a multi-tile body: (dx, dy) pairs from the own tile
    protected final void attachTiles(byte[] shape) {
        markTiles(shape, this);
    }

    protected final void detachTiles(byte[] shape) {
        markTiles(shape, null);
    }

    private void markTiles(byte[] shape, Entity2 owner) {
        Entity2[][] cells = GameState.worldView.cells;
        // shape is read in (dx, dy) pairs. A trailing odd byte is ignored, and a null shape marks
        // nothing.
        for (int i = 0; shape != null && i + 1 < shape.length; i += 2) {
            int x = tileX + shape[i];
            int y = tileY + shape[i + 1];
            // Cells off the board are skipped. A cell held by another entity is never overwritten
            // or cleared, so detaching frees only this entity's cells.
            if (x >= 0 && y >= 0 && x < Board.width && y < Board.height
                    && (cells[y][x] == null || cells[y][x] == this)) {
                cells[y][x] = owner;
            }
        }
    }

    // a squad partner has fallen
    void onPartnerDefeated(Entity partner) {
    }
}
