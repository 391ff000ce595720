/*
 * Reads a ".tdf" asset of length-prefixed byte blocks once, at construction, and hands them out by
 * index as raw byte arrays. The first byte holds the block count.
 */
package unnamed;

public final class Bitmap
{
    private Object[] frames;
    private short frameCount;
    
    
    public Bitmap(String name) {
        byte[] raw = rpg.Assets.load(name.concat(".tdf"));
        int bufferOffset = 0;
        
        // The count is read unsigned, so one file holds at most 255 blocks.
        frameCount = (short) (raw[bufferOffset++] & 255);
        frames = new Object[frameCount];
        
        // Each entry: two-byte big-endian length, then the data
        for (int i = 0; i < frameCount; i++) {
            int bufferSize;
            
            bufferSize = (raw[bufferOffset++] & 255) << 8;
            bufferSize += raw[bufferOffset++] & 255;
            
            frames[i] = new byte[bufferSize];
            System.arraycopy(raw, bufferOffset, frames[i], 0, bufferSize);
            bufferOffset += bufferSize; } }
    
    
    
    /**
     * Indices at or past the count give null instead of throwing.
     */
    public final byte[] getFrame(int index) { return index < frameCount ? (byte[]) frames[index] : null; }
    
    
    
    public final byte[][] getFrames(int a, int b) {
        int[] ids = new int[] { a, b };
        return getFrames(ids); }
    
    
    
    public final byte[][] getFrames(int a, int b, int c) {
        int[] ids = new int[] { a, b, c };
        return getFrames(ids); }
    
    
    
    public final byte[][] getFrames(int a, int b, int c, int d) {
        int[] ids = new int[] { a, b, c, d };
        return getFrames(ids); }
    
    
    
    /**
     * The result has one slot per id. A negative id leaves its slot null, so callers can skip a
     * position.
     */
    public final byte[][] getFrames(int[] ids) {
        byte[][] frames = new byte[ids.length][];
        
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] < 0) {
                frames[i] = null;
                continue; }
            
            frames[i] = getFrame(ids[i]); }
        
        return frames; } }
