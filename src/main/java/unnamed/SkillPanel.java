package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;
import rpg.Metrics;

final class SkillPanel extends Scene
{
    private boolean sideMode;
    private byte selectedIndex;
    private byte[] descriptionBytes;
    private byte[] levelBytes;
    private short[] offsets;
    private int textWidth;
    private boolean dirty;

    SkillPanel(Draw owner, boolean sideMode)
    {
        super(owner, (byte)7);
        this.sideMode = sideMode;
        cursor = 0;
        selectedIndex = 0;
        if(this.sideMode || Flags.screenWidth < 176)
        {
            textWidth = Metrics.listWidth;
        } else if(Flags.screenWidth < 240)
        {
            textWidth = 120;
        } else
        {
            textWidth = Metrics.listWidth;
        }
        reload(selectedIndex);
    }

    final boolean handleKey(int keyCode, int game)
    {
        if (handleCommonKey(keyCode, game))
            return true;
        if (Draw.isSoftKey(keyCode, game) || Draw.isNavKey(keyCode, game))
        {
            if (keyCode == -7)
            {
                owner.mode = sideMode ? (byte) 2 : (byte) 4;
                owner.refresh();
                Draw.needsRedraw = false;
            }
            return true;
        }
        else if (keyCode != 2 && game != 52)
        {
            if (keyCode == 5 || game == 54)
            {
                selectedIndex = (byte) ((selectedIndex + 1) % 7);
                dirty = true;
                return true;
            }
            else
                return handleExtraKey(keyCode, game);
        }
        else
        {
            selectedIndex = (byte) ((selectedIndex + 7 - 1) % 7);
            dirty = true;
            return true;
        }
    }

    private void reload(byte card)
    {
        dirty = false;
        descriptionBytes = Assets.blocks.getBlock(card);
        levelBytes = Assets.blocks.getBlock(card + 7);
        short[] positions = new short[20];
        int count = 0;
        int pos = 0;
        while (pos < levelBytes.length)
        {
            positions[count++] = (short) pos;
            pos += TextRenderer.measureLine(levelBytes, pos, textWidth, 5);
        }
        offsets = new short[count];
        System.arraycopy(positions, 0, offsets, 0, offsets.length);
        entryCount = (byte) offsets.length;
        cursor = 0;
    }

    protected final void drawEntries(Canvas2 g)
    {
        if (dirty)
            reload(selectedIndex);
        int yBase = Flags.baseY;
        if (sideMode)
        {
            drawPanel(g, false, false, true, false);
            int filled = originY + 14;
            if (selectedIndex == 9)
                g.setColor(0x405a17);
            else
                g.setColor(0);
            Draw.fillRect(g, originX + 2, filled, Layout.panelWidth - 4, 14);
            filled += 15;
            g.drawLine(originX, filled, originX + Layout.panelWidth - 1, filled);
            filled += 2;
            Draw.fillRect(g, originX + 2, filled, Layout.panelWidth - 4, 134);
            yBase -= 43;
        }
        else
        {
            Flags.drawBackground(g, true);
            yBase -= 36;
            if (selectedIndex == 9)
            {
                int panelH = 94;
                g.setColor(0x405a17);
                Draw.fillRect(g, Flags.screenWidth - textWidth - 8 >> 1, yBase + 27 - 2, textWidth + 8, panelH);
            }
        }
        g.setColor(0xdebe7b);
        TextRenderer.drawText(g, Flags.centerX, Metrics.headerY, Assets.texts.getText(8), 0, 1);
        TextRenderer.drawText(g, Flags.centerX, Metrics.headerY +  15, descriptionBytes, 0, 1);
        Draw.drawBox(g, Flags.centerX - (Metrics.labelWidth >> 1), Metrics.headerY + 20, 
                Metrics.labelWidth, 16777215, false);
        g.setColor(0xcccccc);
        short lineStart = offsets[cursor];
        short lineEnd = cursor == entryCount - 1 ? (short) levelBytes.length : offsets[cursor + 1];
        // a leading '!' is not drawn
        if (levelBytes[0] == 33)
        {
            if (lineStart == 0)
                lineStart = 1;
            TextRenderer.mirrored = false;
        }
        int drawX = Flags.screenWidth - textWidth >> 1;
        TextRenderer.drawSegment(g, drawX, yBase + 27, textWidth, 1, levelBytes, lineStart, 0, lineEnd - lineStart);
        TextRenderer.mirrored = true;
        drawScrollbar(g, originX + Layout.panelWidth - 10, yBase + 17, cursor + 1, entryCount, 8);
        drawPageIndicator(g, drawX + textWidth + 2, yBase +  25, cursor, entryCount);
        Draw.drawMarker(g, 2);
    }
}
