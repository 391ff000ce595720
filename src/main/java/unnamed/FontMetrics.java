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
  
  public final int measureWidth(String t, int b, int c)
  {
    return font.substringWidth(t, b, c);
  }
}
