/*
 * Lets the player pick an item for one equipment slot from the items that fit it, shown 12 per
 * page in rows of 4, with left and right arrows to change page. Moving the cursor sets
 * needsRefresh, and the next paint equips the item under the cursor on the player as a preview and
 * recomputes stats. Confirm on a filled cell opens a picker: choice 0 keeps the item and closes,
 * and choice 1 opens an ItemListener. Cancel drops the preview and re-equips the slot's mapped
 * item.
 */
package unnamed;

final class SlotScreen
  extends GameScreen4
{
  private byte slotIndex = 0;
  private ItemData heldItem = null;
  private ItemData cursorItem;
  private boolean needsRefresh = false;
  
  public SlotScreen(Draw parent, byte slot)
  {
    super(parent, (byte)12, (byte)3, (byte)4);
    slotIndex = slot;
    page = 0;
    // Makes the first paint preview the item at the cursor right away.
    needsRefresh = true;
  }
  
  final boolean handleKey(int action, int raw)
  {
    // An open child screen gets keys first.
    if (handleChild(action, raw)) {
      return true;
    }
    if (Draw.isCancelKey(action, raw))
    {
      Hero2 hero = GameState.player;
      if (heldItem != null)
      {
        hero.unequip(heldItem);
        heldItem = null;
      }
      // A negative mapped slot means nothing is re-equipped after the preview is removed.
      byte slot = slotMap[slotIndex];
      if (slot >= 0)
      {
        ItemData item = (ItemData)GameState.getMainBank().getSlot(slot);
        hero.equip(slotIndex, item);
      }
      hero.recalculateStats();
      ((GameScreen4) parent).cursor = slotIndex;
      parent.closeChild();
      return true;
    }
    if (Draw.isConfirmKey(action, raw))
    {
      // Items are indexed across pages: page 1, cursor 2 is index 14.
      if (findItemAt(cursor + page * 12) == null) {
        return true;
      }
      child = new OptionPicker(this, 
        Strings.textTable.getFrames(39, 25), 1);
      return true;
    }
    // key 52 / action 2 moves left, key 54 / action 5 moves right
    if ((raw != 52) && (action != 2)) {
      if ((raw == 54) || (action == 5))
      {
        if (onLeftArrow)
        {
          onLeftArrow = false;
        }
        else if (onRightArrow)
        {
          // Pages wrap, with columns used as the page count.
          page = (page + 1) % columns;
        }
        else if ((columns > 1) && (cursor % 4 == 3))
        {
          onRightArrow = true;
        }
        else
        {
          moveCursor((byte)4);
          needsRefresh = true;
        }
      }
      else if (moveRow(action, raw))
      {
        needsRefresh = true;
      }
      else
      {
        // Other keys are still consumed.
        return true;
      }
    }
    else if (onLeftArrow)
    {
      // Page 0 with three pages wraps back to page 2.
      page = (page + columns - 1) % columns;
    }
    else if (onRightArrow)
    {
      onRightArrow = false;
    }
    else if ((columns > 1) && (cursor % 4 == 0))
    {
      onLeftArrow = true;
    }
    else
    {
      moveCursor((byte)3);
      needsRefresh = true;
    }
    return true;
  }
  
  final void onChoice(byte tag, byte value)
  {
    closeChild();
    if (tag == 6)
    {
      if (value == 0)
      {
        child = new MessageScreen(this, Strings.textTable.getFrame(57), '\000');
        
        Hero2 hero = GameState.player;
        hero.equip(slotIndex, heldItem);
        hero.recalculateStats();
        // Slots whose sprite part is non-negative reload that part of the hero sheets.
        byte part = spriteParts[slotIndex];
        if (part >= 0) {
          rpg.Assets.loadHeroPart(rpg.Assets.partSheets, part);
        }
        needsReload = true;
        
        parent.closeChild();
        return;
      }
      if (value == 1) {
        child = new ItemListener(this, heldItem);
      }
    }
  }
  
  protected final void paint(Canvas2 canvas)
  {
    if (needsRefresh)
    {
      cursorItem = findItemAt(cursor + page * 12);
      if (cursorItem != null)
      {
        // heldItem changes only on a filled cell, so an empty cell keeps the last previewed item
        // equipped.
        heldItem = cursorItem;
        
        Hero2 hero = GameState.player;
        hero.equip(slotIndex, heldItem);
        hero.recalculateStats();
        colorTable = new int[7];
        colorTable = buildColors();
      }
      needsRefresh = false;
    }
    drawEquipment(canvas, 
      
      slotIndex, cursorItem, cursorItem != null, slotIndex == 5);
  }
  
  protected final void paintCursor(Canvas2 canvas)
  {
    if (onLeftArrow)
    {
      drawArrowLeft(canvas, Draw.palette[phase], 
        originX + (rpg.Layout.panelWidth - 122 >> 1) + 56, originY + 17 + 21);
      return;
    }
    if (onRightArrow)
    {
      drawArrowRight(canvas, Draw.palette[phase], 
        originX + 105 + 73 - 11, originY + 17 + 21);
      return;
    }
    int row = cursor / rowLength;
    int col = cursor % rowLength;
    
    drawSelection(canvas, 
    
      originX + (rpg.Layout.panelWidth - 122 >> 1) + 56 + col * 15, 
      originY + 17 + row * 15, 13, 13);
  }
  
  private ItemData findItemAt(int index)
  {
    byte[] slotList = fittingItems[slotIndex];
    ItemData item = null;
    // Indices past the fitting list, or a slot with no list, give null.
    if ((slotList != null) && (index < slotList.length)) {
      item = (ItemData)GameState.getMainBank().getSlot(slotList[index]);
    }
    return item;
  }
}
