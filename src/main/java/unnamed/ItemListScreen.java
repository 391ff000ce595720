/*
 * Base for screens that show a 28-slot inventory as 4 rows of 7 cells at a 15-pixel pitch,
 * starting 70 and 17 pixels from the panel origin. paintItems and drawListCursor share that
 * geometry, so the cursor frames the slot at selectedIndex. Subclasses override isEnabled to dim
 * items. The static helpers draw lettered rows, buttons and a message panel.
 */
package unnamed;

public abstract class ItemListScreen
  extends ItemPanel
{
  protected Bitmap titleLabel = null;
  protected byte[] iconData = null;
  protected byte selectedRow = 0;
  
  public ItemListScreen(Draw parent)
  {
    super(parent, (byte)28, (byte)4, (byte)7);
    titleLabel = new Bitmap("/t/n");
    
    // Short screens centre the 207-pixel layout: height 220 gives (220-207)>>1 = 6, and any height
    // under 207 goes negative and is clamped to 0.
    originY = (rpg.Flags.screenHeight < 240 ? (rpg.Flags.screenHeight - 174 - 33 >> 1) : originY);
    originY = (originY < 0 ? 0 : originY);
  }
  
  protected boolean isEnabled(Item item)
  {
    return true;
  }
  
  protected final void paintItems(Canvas2 canvas, Inventory inventory)
  {
    int px = originX + 70;
    int py = originY + 17;
    
    canvas.setColor(15723216);
    
    // The backing rectangle frames the 105 by 60 pixel grid with a one-pixel margin.
    Draw.fillRect(canvas, px - 1, py - 1, 106, 61);
    for (int i = 0; i < 28; i++)
    {
      Item item = inventory.getSlot(i);
      int row = i / 7;
      // Slot 10 lands in row 1, column 3, at px+45, py+15.
      int col = i - row * 7;
      int slotX = px + col * 15;
      int slotY = py + row * 15;
      if (item != null)
      {
        boolean enabled = isEnabled(item);
        if (!enabled) {
          // Disabled items are drawn at half alpha, then full alpha is restored for the next cell.
          canvas.setAlpha(127);
        }
        item.drawIcon(canvas, slotX, slotY);
        if (!enabled) {
          canvas.setAlpha(255);
        }
        if (item.quantity > 1) {
          Draw.drawNumber(canvas, item.quantity, slotX + 14 - 1, slotY + 14 - 7, 8, 0);
        }
        if (item.isEquipped())
        {
          canvas.setColor(16711680);
          canvas.drawRect(slotX, slotY, 13, 13);
        }
      }
      else
      {
        canvas.setColor(0);
        Draw.fillRect(canvas, slotX, slotY, 14, 14);
      }
    }
  }
  
  protected final void drawListCursor(Canvas2 canvas)
  {
    int row = selectedIndex / 7;
    int col = selectedIndex % 7;
    
    drawSelectionBox(canvas, originX + 70 + col * 15, originY + 17 + row * 15);
  }
  
  protected static void drawSelectionBox(Canvas2 canvas, int x, int y)
  {
    canvas.setColor(6684672);
    // Two-tone frame: a dark outline around the 14-pixel cell and a red one just inside it.
    canvas.drawRect(x, y - 1, 13, 15);
    canvas.drawLine(x - 1, y, x - 1, y + 14 - 1);
    canvas.drawLine(x + 14, y, x + 14, y + 14 - 1);
    canvas.setColor(16711680);
    canvas.drawLine(x, y + 1, x, y + 14 - 1 - 1);
    canvas.drawLine(x + 14 - 1, y + 1, x + 14 - 1, 
      y + 14 - 1 - 1);
    canvas.drawLine(x + 1, y, x + 14 - 2, y);
    canvas.drawLine(x + 1, y + 14 - 1, x + 14 - 2, y + 14 - 1);
  }
  
  protected final void paintRows(Canvas2 canvas, byte count, byte selected, boolean active)
  {
    int baseY = originY + 16;
    // row labels start at 'A'
    byte[] letter = new byte[1];
    letter[0] = 65;
    for (int i = 0; i < count; i++)
    {
      // The selected row is red when the list is active and light when it isn't; other rows are
      // dark. The label turns dark only on the selected row of an inactive list.
      canvas.setColor(i == selected ? active ? 16711680 : 15723216 : 3550755);
      int top = baseY + i * 10 + 3;
      canvas.fillRect(originX + 50, top, 11, 12);
      canvas.drawLine(originX + 11 + 50, top + 1, originX + 11 + 50, top + 9 - 2);
      canvas.setColor(!active && i == selected ? 3550755 : 16777215);
      // The letter is bumped after each row, so rows read A, B, C and so on.
      TextRenderer.drawText(canvas, originX + 2 + 50, top - 2, letter, 0);letter[0]++;
    }
  }
  
  /** A button across the panel, red when selected. */
  protected static void drawButton(Canvas2 canvas, int x, int y, int w, byte[] label, boolean selected)
  {
    Draw.drawBox(canvas, x, y, w, 14, selected ? 6684672 : 3550755, selected ? 12386304 : 7027456);
    canvas.setColor(selected ? 16777215 : 12630160);
    TextRenderer.drawTextAligned(canvas, x + (w >> 1), y + 1, label, 0, 1);
  }
  
  static void drawPanel(Canvas2 canvas, int x, int y, byte[] text, int lines)
  {
    // Height grows 15 pixels per line and the top sits at y + (h+174)/2, e.g. one line gives h =
    // 18 and a top of y+96.
    int h = 3 + lines * 15;
    canvas.setClip(x + 10, y + (h + 174 >> 1), rpg.Layout.panelWidth - 20, h);
    BorderedPanel.drawFrame(canvas, x + 10, y + (h + 174 >> 1), rpg.Layout.panelWidth - 20, h);
    canvas.setColor(0);
    canvas.drawRect(x + 10, y + (h + 174 >> 1), rpg.Layout.panelWidth - 20 - 1, h - 1);
    canvas.setColor(16777215);
    canvas.drawRect(x + 10 + 1, y + (h + 174 >> 1) + 1, 
      rpg.Layout.panelWidth - 20 - 3, h - 3);
    canvas.setColor(0);
    if (lines < 2) {
      TextRenderer.drawTextAligned(canvas, x + (rpg.Layout.panelWidth >> 1), 
        y + (h + 174 >> 1) + 2, text, 0, 1);
    } else {
      TextRenderer.drawTextAligned(canvas, x + 10 + 5, y + (h + 174 >> 1) + 2, 
        text, 0, 4);
    }
  }
}
