package unnamed;

/**
 * Frame counter for one animation group.
 */
final class FrameAnimation extends Timer {

	final void apply(int x, int y) {
			rpg.Assets.effectSprites.drawFrame(rate, (byte) 1, counter % interval,
				x,y);
			}
	
	final void advance() {
		counter++;
		if (counter >= limit) {
			expired = true;
		}
	}
	
	FrameAnimation(byte rate) {
		super(rate);
		this.limit = this.interval = rpg.Assets.effectSprites.getCount(this.rate);
	}
	
	/**
	 * @param loopCount number of frames to play before the animation expires
	 */
	FrameAnimation(byte rate, int loopCount) {
		this(rate);
		this.limit = loopCount;
	}
	
}
