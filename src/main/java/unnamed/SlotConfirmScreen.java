package unnamed;

/**
 * The new-game class picker, shown after a slot is chosen: LEFT/RIGHT browse the six
 * classes, FIRE starts the new game with the shown class (a locked class can't be taken),
 * back returns to the slot list.
 */
final class SlotConfirmScreen extends CharacterPanel {

    SlotConfirmScreen(Draw parent) {
        super(parent, (byte) 6, (byte) 1, (byte) 1);
    }

    final boolean handleKey(int action, int raw) {
        if (handleChild(action, raw)) {
            return true;
        }
        if (Draw.isCancelKey(action, raw)) {
            parent.closeChild();
            return true;
        }
        if (Draw.isConfirmKey(action, raw)) {
            // FIRE on a locked class still consumes the key, but nothing starts.
            if (isUnlocked(selectedIndex)) {
                GameState.heroClass = selectedIndex;
                // heroClass is set before the start is queued, so the new game takes this class.
                GameState.queueGameStart(0);
            }
            return true;
        }
        return navigate(action, raw);
    }

    protected final void paint(Canvas2 g) {
        // the panel's header shows the class of GameState.heroClass (the slot list below sets it too)
        GameState.heroClass = selectedIndex;
        drawCharacterSlot(g, selectedIndex);
    }
}
