/*
 * Wraps an MIDP Graphics and imitates translucency with a per-instance alpha mask. The default
 * constructor and the shared instance draw into one static off-screen image, sized to
 * GameDisplay.canvas when the class is first loaded. While the mask is fully opaque, calls pass
 * straight through. Otherwise images and filled rectangles are rebuilt as ARGB pixels with the
 * mask's alpha, and outlines, lines and text are skipped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Canvas2
{
    public static final Image buffer;
    /**
     * buffer is assigned inside this initializer, so the image and its Graphics come from the same
     * object; GameDisplay.canvas must already exist when the class is loaded.
     */
    private static final Graphics bufferGraphics = 
        (buffer = Image.createImage(
            GameDisplay.canvas.getWidth(), 
            GameDisplay.canvas.getHeight())).getGraphics();
    
    private static final Canvas2 shared = new Canvas2();
    
    
    private Graphics graphics = null;
    /**
     * 0xFFFFFFFF means no translucency; setAlpha changes only the top byte.
     */
    private int alphaMask = 0xFFFFFFFF;
    /**
     * Kept because fillRect needs the current RGB to build its own ARGB pixels.
     */
    private int color = 0;
    
    
    
    public Canvas2() { graphics = bufferGraphics; }
    
    
    public Canvas2(Graphics g) { graphics = g; }
    
    
    
    public static Canvas2 getShared() {
        return shared; }
    
    
    
    /**
     * Any exception is printed and the draw is skipped.
     */
    public final void drawImage(Font2 src, int x, int y, int anchor) {
        try {
            if (alphaMask == 0xFFFFFFFF) {
                /* No alpha mask, no need to modify
                the image */
                graphics.drawImage(
                    src.getImage(), x, y, anchor);
                return; }
            
            /* Yes we have alpha, so modify the image */
            int width = src.getImage().getWidth();
            int height = src.getImage().getHeight();
            // Each translucent draw allocates width * height ints and a new image.
            int[] argb = new int[width * height];
            
            src.getImage().getRGB(argb, 0, width, 0, 0, width, height);
            
            for (int i = argb.length - 1; i >= 0; i--) {
                /* If the pixel has any alpha at all, 
                apply the mask. The mask is simply
                and-ed to each of the pixels in the
                source image */
                
                if ((argb[i] >>> 24) == 0) continue;
                argb[i] &= alphaMask; }
            
            Image image = 
                Image.createRGBImage(
                    argb, width, height, true);
            
            graphics.drawImage(image, x, y, anchor); }
        
        catch (Exception e) { e.printStackTrace(); } }
    
    
    
    public final void setColor(int rgb) {
        graphics.setColor(rgb);
        color = rgb; }
    
    
    
    public final void setColor(int r, int g, int b) {
        graphics.setColor(r, g, b);
        // Packs the three parts into 0xRRGGBB; for example, 255, 128, 0 gives 0xFF8000.
        color = ((r & 255) << 16) | ((g & 255) << 8) | (b & 255); }
    
    
    
    public final void fillRect(int x, int y, int width, int height) {
        /* Without an alpha mask, fill directly */
        
        if (alphaMask == 0xFFFFFFFF) {
            graphics.fillRect(x, y, width, height);
            return; }
        
        int[] argb = new int[width * height];
        // Forcing full alpha first makes the pixel's alpha equal to the mask's. For example,
        // setAlpha(128) with colour 0xFF8000 gives 0x80FF8000.
        final int alpha = (color | 0xFF000000) & alphaMask;
        
        for (int i = argb.length - 1; i >= 0; i--)
            argb[i] = alpha;
        
        // The final true makes drawRGB blend by each pixel's alpha.
        graphics.drawRGB(argb, 0, width, x, y, width, height, true); }
    
    
    
    public final void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height); }
    
    
    
    public final void clipRect(int x, int y, int width, int height) {
        graphics.clipRect(x, y, width, height); }
    
    
    
    public final void drawRect(int x, int y, int width, int height) {
        /* Only drawn if we have no alpha mask */
        
        if (alphaMask == 0xFFFFFFFF)
            graphics.drawRect(x, y, width, height); }
    
    
    
    public final void drawLine(int x1, int y1, int x2, int y2) {
        /* Only drawn if we have no alpha mask */
        
        if (alphaMask == 0xFFFFFFFF)
            graphics.drawLine(x1, y1, x2, y2); }
    
    
    
    public final void drawText(String text, int x, int y, int anchor) {
        /* Only drawn if we have no alpha mask */
        
        if (alphaMask == 0xFFFFFFFF)
            graphics.drawString(text, x, y, anchor); }
    
    
    
    public final void setAlpha(int alpha) {
        // Only the low 8 bits of alpha are used. setAlpha(255) restores 0xFFFFFFFF and the direct
        // drawing path, and 300 acts as 44.
        alphaMask = 0xFFFFFF | ((alpha & 255) << 24); }
    
    
    
    public final int getClipX() { return graphics.getClipX(); }
    
    
    public final int getClipY() { return graphics.getClipY(); }
    
    
    public final int getClipWidth() { return graphics.getClipWidth(); }
    
    
    public final int getClipHeight() { return graphics.getClipHeight(); }
    
    
    
    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    } }
