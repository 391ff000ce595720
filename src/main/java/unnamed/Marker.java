package unnamed;

/**
 * A short-lived marker drawn above a position; its look depends on the category.
 */
final class Marker extends Timer {

    /** active frame index or amount */
    private int value;

    /**
     * Creates a marker of the given category.
     * @param magicIdx the category
     */
    Marker(byte magicIdx) {
        super(magicIdx);
        limit = 4;
    }

    /**
     * Creates a marker of the given category.
     * @param magicIdx the category
     * @param skillId frame index used by category -6
     */
    Marker(byte magicIdx, byte skillId) {
        super(magicIdx);
        if(rate == -6){
            limit = (byte) 2;
            interval = -1;
            value = skillId;
        } else {
            limit = 4;
            value = 0;
        }
    }

    /**
     * Creates a marker of the given category.
     * @param magicIdx the category
     * @param skillId frame index used by category -6
     * @param amount the amount
     */
    Marker(byte magicIdx, byte skillId, int amount) {
        this(magicIdx, skillId);
        if(rate == -6){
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
    final void apply(int targetX, int targetY) {
        Canvas2 canvas = rpg.Flags.graphics;

        switch (rate) {
        case -6:
            if(value < 8 || value == 10){
                canvas.drawImage(rpg.Assets.iconFrames[0], targetX, targetY - 36, 3);
            }
            canvas.drawImage(rpg.Assets.iconFrames[value], targetX, targetY - 38 + (counter % 2), 3);
            break;
        case -5:
            Draw.drawNumber(canvas, value, targetX, targetY - 35 - (counter << 2), 1, (counter < 2) ? 7 : 5);
            break;
        case -4:
            Draw.drawNumber(canvas, value, targetX, targetY - 35 - (counter << 2), 1, (counter < 2) ? 8 : 6);
            break;
        case -3:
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
