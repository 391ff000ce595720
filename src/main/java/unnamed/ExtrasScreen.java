package unnamed;

/**
 * The title menu's Extras page: the text of the MIDlet property "Extras". Without that property
 * status is "off" and the title menu skips the entry.
 */
final class ExtrasScreen extends AboutScreen {
    static String status = property("Extras").length() == 0 ? "off" : property("Extras");

    ExtrasScreen(Draw parent) {
        super(parent, (byte) 6, status.getBytes());
    }
}
