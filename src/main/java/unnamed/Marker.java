package unnamed;

/**
 * A short-lived marker drawn above a position; its look depends on the category.
 */
final class Marker extends Timer {

    /** active frame index or amount */
    private int value;

    /**
     * Creates a marker of the given category.
     * @param category the category
     */
    Marker(byte category) {
        // Categories without a frame index run for four ticks.
        super(category);
        limit = 4;
    }

    /**
     * Creates a marker of the given category.
     * @param category the category
     * @param frame frame index used by category -6
     */
    Marker(byte category, byte frame) {
        super(category);
        // Category -6 shows a fixed icon frame for two ticks; the other categories keep the
        // default interval and start at value 0.
        if(type == -6){
            limit = 2;
            interval = -1;
            value = frame;
        } else {
            limit = 4;
            value = 0;
        }
    }

    /**
     * Creates a marker of the given category.
     * @param category the category
     * @param frame frame index used by category -6
     * @param amount the amount
     */
    Marker(byte category, byte frame, int amount) {
        this(category, frame);
        if(type == -6){
            // For category -6 the third argument replaces the interval set above; for other
            // categories it is the number to draw.
            interval = amount;
        } else {
            value = amount;
        }
    }

    /**
     * Draws the marker.
     * 
     * @param targetX screen X coordinate
     * @param targetY screen Y coordinate
     */
    final void draw(int targetX, int targetY) {
        Canvas2 canvas = rpg.Flags.graphics;

        switch (type) {
        case -6:
            // Frames below 8 and frame 10 get frame 0 drawn behind them as a backdrop.
            if(value < 8 || value == 10){
                canvas.drawImage(rpg.Assets.iconFrames[0], targetX, targetY - 36, 3);
            }
            // counter % 2 makes the icon bob by one pixel on alternate ticks.
            canvas.drawImage(rpg.Assets.iconFrames[value], targetX, targetY - 38 + (counter % 2), 3);
            break;
        case -5:
            // Numbers rise 4 pixels per tick (counter 3 gives targetY - 47) and switch style once
            // counter reaches 2.
            Draw.drawNumber(canvas, value, targetX, targetY - 35 - (counter << 2), 1, (counter < 2) ? 7 : 5);
            break;
        case -4:
            Draw.drawNumber(canvas, value, targetX, targetY - 35 - (counter << 2), 1, (counter < 2) ? 8 : 6);
            break;
        case -3:
            // Sprites rise 3 pixels per tick and switch frame once counter reaches 2.
            canvas.drawImage(rpg.Assets.pointerSprites[(counter < 2) ? 0 : 1], targetX, targetY - 35 - counter * 3, 17);
            break;
        case -2:
            canvas.drawImage(rpg.Assets.arrowSprites[(counter < 2) ? 1 : 0], targetX, targetY - 35 - counter * 3, 17);
            break;
        case -1:
            canvas.drawImage(rpg.Assets.arrowSprites[(counter < 2) ? 3 : 2], targetX, targetY - 35 - counter * 3, 17);
            break;
        default:
            break;
        }
    }
}
