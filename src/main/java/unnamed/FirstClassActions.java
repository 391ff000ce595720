package unnamed;

/** Class 0 (sword, no off-hand): the combo hits 0-3 and the skills 4-9. */
final class FirstClassActions extends ActionHandler {
    // frame of each action's hit
    private final byte[] hitFrames = { 2, 2, 2, 3, 3, 2, 3, 4, 3, 4 };
    // cells each action reaches (Hero2.getTargets pattern)
    private final byte[] patterns = { 0, 0, 2, 1, 3, 1, 2, 4, 3, 0 };

    FirstClassActions(Hero2 hero) {
        super(hero);
    }

    public final boolean performFrame(byte action, int frame) {
        // Only the action's hit frame does anything; every other frame just lets the action go on.
        if (frame != hitFrames[action]) {
            return true;
        }
        // Action 9 does not use patterns[9]. It strikes through attackAll, and the board shakes
        // only when that succeeds.
        if (action == 9) {
            // whirlwind: every monster within two cells
            if (!owner.attackAll(getHitEffect(), computeTotal(action, false), getHitEffect())) {
                // A failed hit stops here, so no sound plays.
                return false;
            }
            Board.shake(1);
        } else if (!applyToAll(patterns[action], action, -1, false, false, false)) {
            return false;
        }
        playHitSound(action);
        return true;
    }

    protected final byte getHitEffect() {
        return 2;
    }

    public final boolean isEquippedFor(byte action) {
        // Every action needs a weapon, whatever the action.
        return hasWeapon();
    }

    public final boolean turnsToTarget(byte action) {
        return true;
    }

    protected final void playActionSound(byte action) {
        Audio.playSound();
    }
}
