/*
 * Loads one creature's sprite into a slot of the shared static arrays, which must be allocated
 * before the first call. Header byte 0 names the head file, bytes 1–4 give frame indices and bytes
 * 5–8 give folders for four parts, byte 9 holds the speed and byte 10 the direction mask.
 */
package unnamed;

public final class CreatureData implements Directions {

    public static AnimationSet[] sprites;
    public static byte[] speeds;
    public static byte[] directionMasks;

    public static final void loadSprite(byte[] header, byte slot, byte[] frameData) {
	byte headId = header[0];
	// Ids below 10 get a leading zero, so 7 becomes "07".
	byte[] data = rpg.Assets.load(new StringBuffer().append("/en/cif/h").append(headId < 10 ? "0" : "").append(headId).toString());
	sprites[slot] = new AnimationSet();
	sprites[slot].parse(data, true);
	byte[] frameIndices = new byte[4];
	System.arraycopy(header, 1, frameIndices, 0, 4);
	byte[] folders = new byte[4];
	System.arraycopy(header, 5, folders, 0, 4);
	loadFrames(sprites[slot], frameIndices, folders, frameData);
	sprites[slot].mirroredCells = null;
	speeds[slot] = header[9];
	directionMasks[slot] = header[10];
    }

    /**
     * Parts whose folder is 0 are skipped; a frame index of 0 loads the part with no frame data,
     * and index n extracts entry n-1.
     */
    private static void loadFrames(AnimationSet set, byte[] frameIndices, byte[] folders, byte[] frameData) {

	byte[] frame;
	for (int part = 0; part < folders.length; ++part) {
	    if (folders[part] != 0) {
		String path = new StringBuffer().append("/en/").append(part).append("/").append(folders[part] < 10 ? "0" : "").append(folders[part]).toString();
		frame = null;

		if (frameIndices[part] > 0) {
		    frame = rpg.Assets.extract(frameData, frameIndices[part] - 1);
		    
		}

		set.loadFrame(part, path, frame);
	    }
	}

	set.mirroredCells = null;
    }
}
