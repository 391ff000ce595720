package unnamed;

/**
 * The title menu's Extras page. Its text is the MIDlet property "Extras"; without it
 * status is "off" and the title menu skips the entry.
 */
// TODO(wave3): no caller shows what the extras are; the page shows the property's text
final class ExtrasScreen extends AboutScreen {
    static String status = property("Extras").length() == 0 ? "off" : property("Extras");

    ExtrasScreen(Draw parent) {
        super(parent, (byte) 6, new String[] { status });
    }
}
