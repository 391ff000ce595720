package unnamed;

import javax.microedition.lcdui.Image;

public final class Font2
{
    private Image image = null;
    
    
    
    protected final Image getImage() { return image; }
    
    
    
    private Font2(Image image) { this.image = image; }
    
    
    
    public final Canvas2 createPainter() { 
        if (image == null)
            return null;
        
        return new Canvas2(image.getGraphics()); }
    
    



    public static Font2 createBlank(int w, int h) {
        Image image = Image.createImage(w, h);
        return new Font2(image); }
    
    
    
    public static Font2 fromBytes(byte[] buffer, int offset, int length) {
        Image image = Image.createImage(buffer, 0, length);
        return new Font2(image); }
    
    
    
    public static Font2 fromFile(String path) {
        Image image;
        try { image = Image.createImage(path); }
        catch (Exception e) { return null; }
        
        return new Font2(image); }
    
    
    
    public final int getWidth() { return image.getWidth(); }
    
    
    
    public final int getHeight() { return image.getHeight(); } }
