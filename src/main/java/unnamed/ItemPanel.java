/*
 * Provides shared drawing for panels that show items: an inventory grid with bag tabs and a
 * cursor, an item info block, and a full item card with stat rows and gem sockets. Stat rows are
 * two cells, a label cell slotWidth wide and a value cell rightSlotWidth wide, with a 2-pixel
 * margin and gap. Equipment (ItemData) gets a rarity-coloured name, level, defence or damage rows
 * and gems; other items show their description. Label text comes from Assets.iconData frames at
 * fixed indices.
 */
package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;
import rpg.Rand;

abstract class ItemPanel extends Draw
{
    /**
     * Name colour per ItemData.category, 0 to 3: white, yellow, pink, green; the category must
     * stay in that range.
     */
    public static final int[] rarityColors = new int[]
    {
        0xffffff, 0xffff00, 0xff28e8, 0x00ff00
    };
    /**
     * With the 2-pixel margin and gap the two cells span about the panel width, e.g. a 176-wide
     * panel gives 85-pixel cells ending at 174.
     */
    private static final int slotWidth = Layout.panelWidth / 2 - 3;
    private static final int rightSlotWidth = Layout.panelWidth / 2 - 3;

    public ItemPanel(Draw owner, byte count, byte rows, byte columns)
    {
        super(owner, count, rows, columns);
    }

    public ItemPanel(Draw owner, byte count)
    {
        this( owner, count, (byte)1, (byte)1);
    }

    /**
     * gem -3 draws only an outline with open corners, -2 an empty filled slot, -1 a filled slot
     * with an arrow and a black icon, and 0 or more the gem's centred name plus its icon. Cases
     * that reach drawGemIcon have the clip reset there.
     */
    private void drawSlotFrame(Canvas2 g, int x, int y, byte width, byte gem)
    {
        g.clipRect( originX, originY, Layout.panelWidth, 174);
        if (gem == -3)
        {
            g.setColor( 0xefead0);
            for (int i = 0; i < 2; i++)
            {
                // Horizontal edges at y and y+13, vertical edges at x and x+width-1, each one
                // pixel short at both ends so the corners stay open.
                g.drawLine( x + 1, y + i * ( 11 + 2), (x + width) - 2, y + i * ( 11 + 2));
                g.drawLine( x + i * (width - 1), y + 1, x + i * (width - 1), y + 14 - 2);
            }

            return;
        }
        g.setColor( 0x615648);
        Draw.fillRect( g, x, y, width, 14);
        if (gem == -2)
        {
            return;
        }
        if (gem == -1)
        {
            Draw.drawArrow( g, x + 25, y + 6);
        } else
        {
            g.setColor( 0xffffff);
            TextRenderer.drawTextAligned( g,  x + (width >> 1),  y + 1, getGemText( gem), 1, 1);
        }
        drawGemIcon( g, x + 1, y + 3, gem, false);
    }

    /**
     * Gem names start at iconData frame 35, so gem 0 uses frame 35.
     */
    protected static byte[] getGemText(byte index)
    {
       return Assets.iconData.getFrame( index + 31 + 4 );
    }

    /**
     * Clips to a 6x6 cell; for gem 3 the strip is drawn at x-18 so only its fourth icon lands
     * inside. Negative values draw an outlined box in border mode (with a black centre for -1) or
     * a black square otherwise. The clip is reset at the end.
     */
    private static void drawGemIcon(Canvas2 g, int x, int y, byte gem, boolean border)
    {
        g.clipRect( x, y, 6, 6);
        if(gem >= 0) {
            // icons sit side by side in one strip, 6 pixels apart
            g.drawImage( Assets.iconImage,  x - gem * 6, y, 0x14);
        } else {
            if( border)
            {
                if (gem == -1) {
                    g.setColor( 0);
                    g.fillRect(  x + 1,  y + 1, 4, 4);
                }
                g.setColor( 0xaaa27a);
                g.drawRect( x, y, 5, 5);
            } else
            {
                g.setColor( 0);
                Draw.fillRect( g, x, y, 6,  6);
            }
        }
        Flags.resetClip( g);
    }

    /**
     * byRarity casts to ItemData, so callers set it only for equipment; a null name sets the
     * colour but draws nothing.
     */
    private static void drawItemName(Canvas2 g, int x, int y, Item item, boolean byRarity)
    {
        if( byRarity)
        {
            g.setColor(rarityColors[((ItemData)item).category ]);
        } else
        {
            g.setColor( 0xffffff);
        }
        if( item.name != null)
        {
            TextRenderer.drawText( g, x, y, item.name, 0);
        }
    }

    private final void drawKindName(Canvas2 g, byte kind, int x, int y, int align)
    {
        TextRenderer.drawTextAligned( g, x, y, Assets.iconData.getFrame( kind), 0, align);
    }

    /**
     * Grey 45x8 strip with one bordered icon per socket, 7 pixels apart from x+2, so six sockets
     * end at x+43.
     */
    private void drawGems(Canvas2 g, int x, int y, ItemData item)
    {
        int count = item.socketCount();
        g.setColor( 0x707058);
        Draw.fillRect( g, x, y, 45,  7 + 1);
        for (int i = 0; i < count; i++)
        {
            drawGemIcon( g, x + 2 + i * 7, y + 1, item.gems[i], true);
        }
        Flags.resetClip( g);
    }

    /**
     * Draws the full block for a slot: name, gem strip at the right for equipment, then stat rows
     * or description.
     */
    protected final void drawItemInfo(Canvas2 g, int x, int y, Item item)
    {
        drawItemSlotSelected(g, x, y, item, false);
    }

    protected final void drawItemSlotSelected(Canvas2 g, int x, int y, Item item, boolean expanded)
    {
        drawItemDetails( g, x, y, item, expanded, false);
    }

    /**
     * focused shows the name with the kind right-aligned; detailed adds a divider, the kind and a
     * gem strip under the name, and casts item to ItemData, so it expects equipment; with neither,
     * equipment gets its gem strip on the name line and stat rows follow. A null item draws the
     * grey label from iconData frame 24 and returns before clipping.
     */
    protected final void drawItemDetails(Canvas2 g, int x, int y, Item item, boolean focused, boolean detailed)
    {
        if( detailed)
        {
            Draw.drawDivider( g,originX, y - 2, 30);
        }
        if (item == null)
        {
            g.setColor( 0x7f7f7f);
            TextRenderer.drawText(g,  x + ( 4 + 5),  y, Assets.iconData.getFrame( 24), 0);
            return;
        }
        g.clipRect(  originX,
                originY,  Layout.panelWidth,  174);
        byte kind = item.kind;
        boolean isEquipment = item instanceof ItemData;

         drawItemName(  g, 
                 x + ( 4 + 5), 
                 y, 
                 item, 
                 isEquipment);
        if(focused)
        {
            g.setColor(0xdebe7b);
            drawKindName( g, kind, x + Layout.panelWidth - (4 + 5), y, 8);
        }
        
        else if( detailed)
        {
            g.setColor( 0xdebe7b);
            drawKindName( g, kind, (x + Layout.panelWidth) - (4 + 5), y, 8);
            ItemData equipment;
            if(( equipment = (ItemData)(item)).socketCount() > 0)
            {
                drawGems( g,  x + ( 4 + 5), y + ( 8 + 7), equipment);
            }
        } else if(isEquipment)
        {
            ItemData equipment;
            if(( equipment = (ItemData)(item)).socketCount() > 0)
            {
                drawGems( g, (x + Layout.panelWidth) - 46, y + 2, equipment);
            }
        }
        if(!focused && !detailed)
        {
            // stat rows below the name line
            int rowY = y + ( 8 + 7) + 6;
            // Centre of the value cell: x + 2 margin + slotWidth + 2 gap + half of rightSlotWidth.
            int valueCenterX = x;
            ItemData equipment = null;
            g.setColor( 0);
            if( isEquipment)
            {
                equipment = (ItemData)(item);
            }
            valueCenterX += 2;
            valueCenterX += slotWidth + 2;
            valueCenterX += rightSlotWidth >> 1;
            // First row: label 32 and the kind, in red when CellCheck.canEquip rejects the
            // equipment.
            drawLabelRow( g, x, rowY, rowY,  32);
            if( isEquipment && !CellCheck.canEquip( item))
            {
                g.setColor( 0xff0000);
            } else
            {
                g.setColor( 0xffffff);
            }
            drawKindName( g, kind, valueCenterX, rowY + 1,  1);

            rowY += 8 + 9;
            g.setColor( 0);
            if( isEquipment)
            {
                // Inside this branch the label is always 33; the level is drawn 46 pixels into the
                // value cell and turns red above the player's level.
                drawLabelRow( g, x, rowY - (8 + 9), rowY, isEquipment ?  33 :  34);
                drawValue( g, equipment.requiredLevel, x + 2 + slotWidth + 2 + 46,  rowY + 1, false);
                rowY += 8 + 9;
                // The third row shows defence when above zero; otherwise kind 11 shows maxDamage,
                // or "---" when it is not above zero, and other kinds show min-max/accuracy, e.g.
                // 3, 7 and 80 give "3-7/80%".
                boolean hasDefense = equipment.defence > 0;
                drawLabelRow( g, x, rowY - 2 * (8 + 9), rowY, hasDefense ?  52 :  51);
                String text;
                if( hasDefense)
                {
                    text = new String((new StringBuffer()).append( "").append( equipment.defence )
                            .toString());
                } else
                if( (kind == 11)) {
                    if (equipment.maxDamage > 0) {
                        text = new String((new StringBuffer()).append( "").append( equipment.maxDamage)
                        .toString());
                    } else {
                        text = new String( "---");
                    }
                } else {
                    text = new String(( new StringBuffer()).append(""). append(equipment.minDamage).append("-").append(equipment.maxDamage).
                        append("/").append( equipment.accuracy).append("%")
                        .toString());
                }
                g.setColor( 0xffffff);
                TextRenderer.drawTextAligned( g, valueCenterX,  rowY + 1,
                        text.getBytes(), 1, 1);
            } else
            {
                // Other items get a 43-pixel description box, left empty for ExtendedRecord items.
                int textWidth = Layout.boxWidth - 4;
                Draw.fillRect( g, x + 2, rowY, textWidth, 43);
                g.setColor( 0xffffff);
                if( !(item instanceof ExtendedRecord))
                {
                    if ( item.description != null) {
                        TextRenderer.drawTextScaled(g, x + 2 + 2, rowY + 2, textWidth - 4,  0, item.description);
                    }
                }
            }
        }
    }

    /**
     * Fills both cells 14 high, rules a line across the panel one pixel below them, and centres
     * the label in the left cell; a missing frame leaves the cells blank.
     */
    private final void drawLabelRow(Canvas2 g, int x, int y, int rowY, int label)
    {
        byte[] text = Assets.iconData.getFrame( label);
        int left = x + 2;
        int right = left + slotWidth + 2;
        g.setColor( 0);
        Draw.fillRect( g, left, rowY, slotWidth, 14);
        Draw.fillRect( g, right, rowY, rightSlotWidth, 14);
        g.drawLine( x, rowY + 14 + 1, x + Layout.panelWidth - 1, rowY + 14 + 1);
        g.setColor( 0xdebe7b);
        if( text != null)
        {
            TextRenderer.drawTextAligned( g,  left + (slotWidth >> 1) + 1, rowY + 1, text, 0, 1);
        }
    }

    /**
     * White when the player's level reaches value, red otherwise; the text is Layout.levelPrefix
     * followed by the number.
     */
    protected void drawValue(Canvas2 g, byte value, int x, int y, boolean flag)
    {
        g.setColor( GameState.player.getLevel() >= value ?   0xffffff : 0xff0000);
        TextRenderer.drawText( g, x, y,
                Rand.concat( Layout.levelPrefix, (new StringBuffer()).append( "").append( value)
                .toString()
                .getBytes()),  1);
    }

    /**
     * Expects a non-null item. A 16-pixel header holds the framed icon, the name from x+20 and,
     * for equipment, the rarity label from iconData 28+category at the right. Rows start 17 below
     * the top in 17-pixel steps, with the level at valueX+8, then six gem slots; other items get a
     * 119-pixel description box instead.
     */
    public final void drawItemCard(Canvas2 g, int x, int y, Item item)
    {
        byte kind = item.kind;
        boolean isEquipment = item instanceof ItemData;
        ItemData equipment = null;
        int nameX = x + 20;
        g.setColor( 0);
        g.fillRect( x, y, Layout.panelWidth, 16);
        item.drawIconFramed(  g, x + 1, y + 1, true, true);
        drawItemName( g, nameX, y + 3, item, isEquipment);
        if( isEquipment)
        {
            equipment = (ItemData)item;
            int rarityX = x + Layout.panelWidth - 3;
            int rarity = ( 28 + equipment.category);
            TextRenderer.drawTextAligned( g,  rarityX, y + 3,
                    Assets.iconData.getFrame( rarity),  0, 8);
        }
        int left = x + 2;
        int valueX = left + slotWidth + 2;
        int valueCenterX = valueX + (rightSlotWidth >> 1);
        int rowY = y + 16 + 1;
        drawLabelRow( g, x, y, rowY,  32);
        g.setColor( 0xffffff);
        drawKindName( g, kind, valueCenterX,  rowY + 1,  1);
        rowY += 8 + 9;
        g.setColor( 0);
        if(isEquipment)
        {
            drawLabelRow( g, x, y, rowY, isEquipment ? 33 : 34);
            drawValue( g, equipment.requiredLevel, valueX + 8,  rowY + 1, false);
            rowY += 8 + 9;
            boolean hasDefense = equipment.defence > 0;
            drawLabelRow( g, x, y, rowY, hasDefense ?  52 :  51);

            String text;
            if( hasDefense)
            {
                text = new String((new StringBuffer()).append( "").append( equipment.defence)
                .toString());
            } else
            if( (kind == 11))
            {
                if( equipment.maxDamage > 0) {
                    text = new String((new StringBuffer()).append( "").append( equipment.maxDamage)
                    .toString());
                } else {
                    text = new String( "---");
                }
            } else {
                text = new String((new StringBuffer()).append(""). append(equipment.minDamage).append("-").append(equipment.maxDamage).
                        append("/").append( equipment.accuracy).append("%")
                        .toString());
            }
            g.setColor( 0xffffff);
            TextRenderer.drawTextAligned( g, valueCenterX, rowY + 1, text.getBytes(), 1, 1);
            rowY += 8 + 9;
            // six gem slots in three rows of two
            for( int i = 0; i < 6; i++)
            {
                // e.g. i=3 gives row 1, column 1: the slot starts at left+slotWidth+2, 15 pixels
                // below the first row, with the right cell's width; equipment.gems needs six
                // entries.
                int row = i >> 1;
                int column;
                byte width;
                if( (column = i % 2) > 0) {
                    width = (byte)rightSlotWidth;
                } else {
                    width = (byte)slotWidth;
                }
                drawSlotFrame( g, left +
                column * (slotWidth + 2), rowY + row * 15, width, equipment.gems[i]);
            }

        } else
        {
            int textWidth = Layout.boxWidth - 5;
            Draw.fillRect( g, left, rowY, textWidth,  119);
            g.setColor( 0xffffff);
            if( item.description != null)
            {
                TextRenderer.drawTextScaled( g, left + 2, rowY + 2,
                        textWidth - 4,
                         0, item.description);
            }
        }
    }

    /**
     * Cells are 14 pixels on a 15-pixel pitch from originX+70, originY+17, and slot
     * i*gridColumns+j fills row i, column j. The pale backing is one pixel larger than the cells
     * so the gaps read as grid lines, e.g. 4 columns give 60 pixels plus 1. Stacks above one show
     * their quantity and equipped items get a red outline.
     */
    protected final void drawInventoryGrid(Canvas2 g, Inventory inv, byte bag, boolean onTabs, byte gridColumns, byte gridRows, int gold)
    {
        int y = originY + 80;
        Draw.drawDivider( g, originX, y, 15);
        int x = originX + 70;
        int gridY = originY + 17;
        int width = gridColumns * 14;
        width += gridColumns;
        int height = gridRows * 14;
        height += gridRows;
        g.setColor( 0xefead0);
        Draw.fillRect( g, x - 1, gridY - 1, width + 1,  height + 1);
        for( int i = 0; i < gridRows; i++)
        {
            for( int j = 0; j < gridColumns; j++)
            {
                int cellX = x + j * 15;
                int cellY = gridY + i * 15;
                Item item;
                if( (item = inv.getSlot( i * gridColumns + j)) != null)
                {
                    item.drawIcon( g, cellX, cellY);
                    if( item.quantity > 1)
                    {
                        Draw.drawNumber( g, item.quantity,  cellX + 14 - 1,
                                cellY + 14 - 1 - 6, 8, 0);
                    }
                    if( item.isEquipped())
                    {
                        g.setColor( 0xff0000);
                        g.drawRect( cellX,  cellY, 13,  13);
                    }
                } else {
                    g.setColor( 0);
                    Draw.fillRect( g, cellX, cellY, 14, 14);
                }
            }

        }

        // On the tabs the info area shows the current bag's name (iconData from 25); in the grid
        // it shows the cursor through drawContent and the selected slot's details.
        if( onTabs)
        {
            g.setColor( 0xffffff);
            TextRenderer.drawText( g, originX + ( 4 + 5), y + 2, Assets.iconData.getFrame( bag + 25), 0);
        } else {
            drawContent( g);
            drawItemInfo( g, originX, y + 2, inv.getSlot( selectedIndex));
        }
        g.clipRect(  originX, originY, Layout.panelWidth, 174);

        // Bottom line of the 174-pixel panel: the label from Assets.texts frame 31 and the gold
        // counter at originX+111.
        g.setColor( 0x362e23);
        x = originX + ( 4 + 5);
        y = originY + 174 - 14;
        TextRenderer.drawText( g, x, y + 1, Assets.texts.getFrame( 31), 0);
        drawCounter( g, originX + 111, y + 5, gold);
    }

    protected final void setItemListener(Item source)
    {
        child = new ItemListener( this, source);
    }

    /** The column of count bag tabs left of the grid (names Assets.iconData[25..]); separator = line between them and the grid. */
    protected final void drawBagTabs(Canvas2 g, byte selected, boolean active, int count, boolean separator)
    {
        // Tabs sit 16 pixels apart from originY+17; the selected one is dark red with a bright red
        // border while active, brown with a pale border when not.
        for (int i = 0; i < count; i++)
        {
            int y = originY + 17 + i * 16;
            boolean on = i == selected;
            Draw.drawBox( g, originX + 3, y, 62, 14, on ? (active ? 0x660000 : 0x6b3b00) : 0x362e23, on ? (active ? 0xbd0000 : 0xefead0) : 0x6b3b00);
            g.setColor( on ? 0xffffff : 0xc0b890);
            TextRenderer.drawTextAligned( g, originX + 34, y + 1, Assets.iconData.getFrame( i + 25), 0, 1);
        }
        if (separator)
        {
            g.setColor( 0xefead0);
            g.drawLine( originX + 67, originY + 14, originX + 67, originY + 78);
        }
    }

    /**
     * Hook drawn over the grid when the info area is not on the tabs; the default only draws the
     * cursor.
     */
    protected void drawContent(Canvas2 g)
    {
        drawCursor( g);
    }

    /**
     * Maps selectedIndex to a cell using the panel's columns, which must match the gridColumns the
     * grid was drawn with; e.g. index 5 with 4 columns is row 1, column 1 at originX+85,
     * originY+32. A dark red frame sits just outside the cell and a bright red one inside it with
     * cut corners.
     */
    protected final void drawCursor(Canvas2 g)
    {
        int y = selectedIndex / columns;
        int x = selectedIndex % columns;
        x = originX + 70 + x * 15;
        y = originY + 17 + y * 15;
        g.setColor( 0x660000);
        g.drawRect( x,  y - 1, 13,  15);
        g.drawLine( x - 1, y, x - 1,  y + 14 - 1);
        g.drawLine( x + 14, y, x + 14, y + 14 - 1);
        g.setColor( 0xff0000);
        g.drawLine( x,  y + 1, x,  y + 14 - 1 - 1);
        g.drawLine( x + 14 - 1,  y + 1, x + 14 - 1,  y + 14 - 1 - 1);
        g.drawLine( x + 1, y,  x + 14 - 2, y);
        g.drawLine( x + 1, y + 14 - 1, x + 14 - 2,  y + 14 - 1);
    }
}
