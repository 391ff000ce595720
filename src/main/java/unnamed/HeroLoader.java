package unnamed;

public final class HeroLoader extends AnimationSet
{
    private Font2[][] sheets;
    
    public final void load() {
        this.sheets = new Font2[4][];
        final FrameBuilder frameBuilder = new FrameBuilder("/hero/0/t");
        this.sheets[0] = frameBuilder.build();
        final Font2[] frameSet = new Font2[frameBuilder.count()];
        for (final byte frameType : this.frameTypes[0]) {
            frameSet[frameType] = frameBuilder.part(frameType);
        }
        this.sheets[1] = frameSet;
    }
    
    // Switches to the hero sheets, keeping the replaced ones in slots 2 and 3 so they can be restored
    public final void setOverride(final boolean useHero) {
        int index = 2;
        if (useHero) {
            if (this.frames[0] != this.sheets[0]) {
                this.sheets[2] = this.frames[0];
                this.sheets[3] = this.frames[0 + this.variantCount];
            }
            index = 0;
        }
        this.frames[0] = this.sheets[index];
        this.frames[0 + this.variantCount] = this.sheets[index + 1];
    }
    
    public final void unload(final int index) {
        if (index >= this.variantCount) {
            return;
        }
        if (this.frames[index] != null) {
            this.frames[index] = null;
        }
        if (this.frames[index + this.variantCount] != null) {
            this.frames[index + this.variantCount] = null;
        }
    }
}
