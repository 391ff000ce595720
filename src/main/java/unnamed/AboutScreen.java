package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.RPGHeroEx;

/**
 * The title menu's About page: the game's name, version and maker from the MIDlet's
 * properties under the entry's title. Back or FIRE returns to the menu.
 */
class AboutScreen extends Draw {
    private final byte title;
    private final String[] lines;

    AboutScreen(Draw parent) {
        this(parent, (byte) 5, new String[] {
            property("MIDlet-Name"), property("MIDlet-Version"), property("MIDlet-Vendor") });
    }

    AboutScreen(Draw parent, byte title, String[] lines) {
        super(parent, (byte) 0);
        this.title = title;
        this.lines = lines;
    }

    static String property(String key) {
        String value = null;
        try {
            value = RPGHeroEx.app.getAppProperty(key);
        } catch (Exception e) {
        }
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
        for (int i = 0; i < lines.length; i++) {
            TextRenderer.drawTextAligned(g, Flags.centerX, Flags.centerY - 30 + i * 15, lines[i].getBytes(), 0, 1);
        }
        Draw.drawSoftKeys(g, 2);
    }
}
