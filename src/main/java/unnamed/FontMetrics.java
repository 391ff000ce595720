/*
 * Holds one shared wrapper, built at class load, around the platform default font, and measures
 * substring widths in pixels with Font.substringWidth.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontMetrics
{
  private Font font = null;
  private static final FontMetrics INSTANCE = new FontMetrics(Font.getDefaultFont());
  
  private FontMetrics(Font argFont)
  {
    font = argFont;
  }
  
  public static FontMetrics getInstance()
  {
    return INSTANCE;
  }
  
  public final int measureWidth(String text, int start, int length)
  {
    return font.substringWidth(text, start, length);
  }
}
