package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.RPGHeroEx;

/**
 * The title menu's About page: its title menuText[5] and the text menuText[8] (';' breaks a line).
 * Back or FIRE returns to the menu.
 */
class AboutScreen extends Draw {
    private final byte title;
    private final byte[] text;

    AboutScreen(Draw parent) {
        this(parent, (byte) 5, Assets.menuText.getFrame(8));
    }

    AboutScreen(Draw parent, byte title, byte[] text) {
        super(parent, (byte) 0);
        this.title = title;
        this.text = text;
    }

    /** A property of the MIDlet (JAD or manifest), "" when it has none. */
    static String property(String key) {
        String value = RPGHeroEx.app.getAppProperty(key);
        return value == null ? "" : value;
    }

    final boolean handleKey(int action, int raw) {
        if (Draw.isCancelKey(action, raw) || Draw.isConfirmKey(action, raw)) {
            parent.closeChild();
        }
        return true;
    }

    protected final void paint(Canvas2 g) {
        Flags.drawBackground(g, true);
        g.setColor(14597755);
        TextRenderer.drawTextAligned(g, Flags.centerX, Flags.centerY - 64, Assets.menuText.getFrame(title), 0, 1);
        g.setColor(16777215);
        TextRenderer.drawTextScaled(g, Flags.centerX - 80, Flags.centerY - 40, 160, 0, text);
        Draw.drawSoftKeys(g, 2);
    }
}
