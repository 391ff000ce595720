package unnamed;

/**
 * Frame counter for one animation group.
 */
final class FrameAnimation extends Timer {

	final void draw(int x, int y) {
			// Frames wrap at the group's frame count, so 4 frames with loopCount 10 play 0-3, 0-3,
			// 0-1.
			rpg.Assets.effectSprites.drawFrame(type, (byte) 1, counter % interval,
				x,y);
			}
	
	final void advance() {
		counter++;
		if (counter >= limit) {
			expired = true;
		}
	}
	
	FrameAnimation(byte type) {
		super(type);
		// By default the animation expires after one pass through the group's frames.
		this.limit = this.interval = rpg.Assets.effectSprites.getCount(this.type);
	}
	
	/**
	 * @param loopCount number of frames to play before the animation expires
	 */
	FrameAnimation(byte type, int loopCount) {
		this(type);
		this.limit = loopCount;
	}
	
}
