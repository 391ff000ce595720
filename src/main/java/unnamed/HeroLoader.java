/*
 * Loads the hero frame sheet and its mirrored cells, then swaps them into the inherited frames
 * array at part 0 and its mirror slot 0 + partCount. setOverride(true) saves whatever was there
 * into sheets 2 and 3, and setOverride(false) puts those back. load must run before setOverride,
 * since the sheets array is created there.
 */
package unnamed;

public final class HeroLoader extends AnimationSet
{
    private Font2[][] sheets;
    
    public final void load() {
        this.sheets = new Font2[4][];
        final FrameBuilder frameBuilder = new FrameBuilder("/hero/0/t");
        this.sheets[0] = frameBuilder.build();
        final Font2[] mirroredSet = new Font2[frameBuilder.count()];
        // Only cells listed in mirroredCells[0] get mirrored frames; every other entry of the set
        // stays null.
        for (final byte cell : this.mirroredCells[0]) {
            mirroredSet[cell] = frameBuilder.mirrored(cell);
        }
        this.sheets[1] = mirroredSet;
    }
    
    // Switches to the hero sheets, keeping the replaced ones in slots 2 and 3 so they can be restored
    public final void setOverride(final boolean useHero) {
        int index = 2;
        if (useHero) {
            // Saving only when the hero sheet is not already installed keeps a second
            // setOverride(true) from overwriting the saved originals with the hero sheets.
            if (this.frames[0] != this.sheets[0]) {
                this.sheets[2] = this.frames[0];
                this.sheets[3] = this.frames[0 + this.partCount];
            }
            index = 0;
        }
        this.frames[0] = this.sheets[index];
        this.frames[0 + this.partCount] = this.sheets[index + 1];
    }
    
    public final void unload(final int index) {
        // Indices at or past partCount are ignored, because each part's mirror lives at index +
        // partCount.
        if (index >= this.partCount) {
            return;
        }
        if (this.frames[index] != null) {
            this.frames[index] = null;
        }
        if (this.frames[index + this.partCount] != null) {
            this.frames[index + this.partCount] = null;
        }
    }
}
