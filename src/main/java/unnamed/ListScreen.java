/*
 * Edits a number copied from the parent NameEditScreen's amount when the box opens: key presses
 * change a local value, and only FIRE writes it back before the box closes.
 */
package unnamed;

import rpg.Flags;
import rpg.Layout;

/**
 * The send form's number box: digit keys type the number, LEFT deletes the last digit,
 * FIRE hands it to the form, back leaves it unchanged.
 */
final class ListScreen extends Draw {
    private final byte[] title;
    private int value;

    ListScreen(Draw parent, byte[] title) {
        super(parent, (byte) 0);
        this.title = title;
        // The parent must be a NameEditScreen, or this cast throws.
        value = ((NameEditScreen) parent).amount;
    }

    final boolean handleKey(int action, int raw) {
        if (raw >= 48 && raw <= 57) {
            // Digits are added only while the value is below 1000000, so it stops at seven digits:
            // 999999 then 9 gives 9999999, and later digits are ignored.
            if (value < 1000000) {
                value = value * 10 + raw - 48;
            }
        } else if (Draw.isCancelKey(action, raw)) {
            parent.closeChild();
        } else if (Draw.isConfirmKey(action, raw)) {
            ((NameEditScreen) parent).amount = value;
            parent.closeChild();
        } else if (Draw.isPrev(action, raw)) {
            value /= 10;
        }
        refresh();
        // Every key is consumed, so none reaches the form behind the box.
        return true;
    }

    protected final void paint(Canvas2 g) {
        int x = Flags.centerX - (Layout.boxWidth >> 1);
        // Starting 23 px above centre centres the 46 px frame vertically.
        int y = Flags.centerY - 23;
        BorderedPanel.drawFrame(g, x, y, Layout.boxWidth, 46);
        g.setColor(3550755);
        TextRenderer.drawTextAligned(g, Flags.centerX, y + 6, title, 0, 1);
        Draw.drawBox(g, x + 8, y + 24, Layout.boxWidth - 16, 14, 6684672, 12386304);
        Draw.drawNumber(g, value, Flags.centerX, y + 28, 1, 0);
    }
}
