/*
 * Wraps an MIDP Image that can be made blank, decoded from bytes or loaded from a resource path.
 * The constructor is private, so instances come only from these factories. mirror and recolour
 * build new instances and leave the source image as it is.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Font2
{
    private Image image = null;
    
    
    
    protected final Image getImage() { return image; }
    
    
    
    private Font2(Image image) { this.image = image; }
    
    
    
    /**
     * In MIDP, getGraphics works only on mutable images such as those from create(); images from
     * bytes or a path throw instead.
     */
    public final Canvas2 getCanvas() { 
        if (image == null)
            return null;
        
        return new Canvas2(image.getGraphics()); }
    
    



    public static Font2 create(int w, int h) {
        Image image = Image.createImage(w, h);
        return new Font2(image); }
    
    
    
    public static Font2 fromBytes(byte[] buffer, int offset, int length) {
        Image image = Image.createImage(buffer, offset, length);
        return new Font2(image); }
    
    
    
    public static Font2 load(String path) {
        Image image;
        // Any load failure returns null rather than throwing.
        try { image = Image.createImage(path); }
        catch (Exception e) { return null; }
        
        return new Font2(image); }
    
    
    
    public final int getWidth() { return image.getWidth(); }
    
    
    
    public final int getHeight() { return image.getHeight(); }
    
    
    
    final Font2 mirror() {
        // TRANS_MIRROR flips the whole image horizontally.
        return new Font2(Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR)); }
    
    
    
    // pairs: RGB from, RGB to; the alpha of each pixel is kept
    final Font2 recolour(int[] pairs) {
        int[] argb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < argb.length; i++) {
            // The first matching pair wins. For example, pairs {0xFF0000, 0x00FF00} turn
            // 0xFFFF0000 into 0xFF00FF00.
            for (int p = 0; p < pairs.length; p += 2) {
                if ((argb[i] & 0xFFFFFF) == (pairs[p] & 0xFFFFFF)) {
                    argb[i] = argb[i] & 0xFF000000 | pairs[p + 1] & 0xFFFFFF;
                    break; } } }
        // true keeps the alpha of each pixel.
        return new Font2(Image.createRGBImage(argb, image.getWidth(), image.getHeight(), true)); } }
