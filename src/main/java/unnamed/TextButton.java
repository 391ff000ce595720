package unnamed;

/**
 * Keypad text field, typed as on a phone: pressing a number key again within a second
 * cycles the letter it just typed (2 = A B C 2, ... 0 = space 0), '#' switches between
 * letters and digits, LEFT or the back soft key deletes the last character.
 */
final class TextButton
{
    /**
     * Indexed by the key's digit. The first character is what a first press types, and the rest
     * come by pressing again. Key 1 only ever types '1'.
     */
    private static final String[] letters = { " 0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
    private static final byte[] letterLabel = "AB".getBytes();
    private static final byte[] digitLabel = "12".getBytes();

    private final int maxLength;
    private final StringBuffer text = new StringBuffer();
    private boolean digits;
    private int lastKey = -1;
    private int tapIndex;
    private long lastTime;

    TextButton(int maxLength) {
        this.maxLength = maxLength;
    }

    String getText() {
        return text.toString();
    }

    /** The label of the input mode. */
    byte[] getModeLabel() {
        return digits ? digitLabel : letterLabel;
    }

    /** Types, cycles or deletes with the key; true when the key was used. */
    boolean handleKey(int action, int raw) {
        long now = System.currentTimeMillis();
        if (raw >= 48 && raw <= 57) {
            int key = raw - 48;
            if (digits) {
                // In digit mode a key never cycles, and append still keeps to maxLength.
                append((char) raw);
            } else if (key == lastKey && now - lastTime < 1000) {
                String set = letters[key];
                // Wraps after the last entry: A, B, C, 2, then A again.
                tapIndex = (tapIndex + 1) % set.length();
                // Cycling never changes the length, so it needs no maxLength check. The text
                // cannot be empty here, because lastKey is set only after a successful append.
                text.setCharAt(text.length() - 1, set.charAt(tapIndex));
            } else if (append(letters[key].charAt(0))) {
                tapIndex = 0;
                lastKey = key;
            }
            // Updated on every digit, so each tap restarts the one-second window.
            lastTime = now;
            return true;
        }
        // Any other key, '#' and delete included, ends cycling. The next tap of the same key then
        // types a new letter.
        lastKey = -1;
        if (raw == 35) {
            digits = !digits;
            return true;
        }
        if (action == 2 || action == -7) {
            if (text.length() > 0) {
                text.setLength(text.length() - 1);
            }
            return true;
        }
        // Action 5 is claimed without typing anything. All other keys return false to the caller.
        return action == 5;
    }

    private boolean append(char c) {
        if (text.length() >= maxLength) {
            // A full field also stops cycling, so the next tap does not overwrite the last letter.
            lastKey = -1;
            return false;
        }
        text.append(c);
        return true;
    }
}
