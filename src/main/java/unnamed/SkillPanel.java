package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;

final class SkillPanel extends Draw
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
        super.selectedIndex = 0;
        selectedIndex = 0;
        if(this.sideMode || Flags.screenWidth < 176)
        {
            textWidth = Layout.listWidth;
        } else if(Flags.screenWidth < 240)
        {
            textWidth = 120;
        } else
        {
            textWidth = Layout.listWidth;
        }
        reload(selectedIndex);
    }

    final boolean handleKey(int keyCode, int game)
    {
        if (handleChild(keyCode, game))
            return true;
        if (Draw.isCancelKey(keyCode, game) || Draw.isConfirmKey(keyCode, game))
        {
            if (keyCode == -7)
            {
                parent.selectedIndex = sideMode ? (byte) 2 : (byte) 4;
                parent.closeChild();
                Draw.needsRedraw = false;
                // the menu under the help is painted again
                parent.refresh();
            }
            return true;
        }
        else if (keyCode != 2 && game != 52)
        {
            if (keyCode == 5 || game == 54)
            {
                selectedIndex = (byte) ((selectedIndex + 1) % 7);
                dirty = true;
                refresh();
                return true;
            }
            else
                return navigate(keyCode, game);
        }
        else
        {
            selectedIndex = (byte) ((selectedIndex + 7 - 1) % 7);
            dirty = true;
            refresh();
            return true;
        }
    }

    private void reload(byte card)
    {
        dirty = false;
        descriptionBytes = Assets.blocks.getFrame(card);
        levelBytes = Assets.blocks.getFrame(card + 7);
        short[] positions = new short[20];
        int count = 0;
        int pos = 0;
        while (pos < levelBytes.length)
        {
            positions[count++] = (short) pos;
            pos += TextRenderer.fitCharCount(levelBytes, pos, textWidth, 5);
        }
        offsets = new short[count];
        System.arraycopy(positions, 0, offsets, 0, offsets.length);
        super.count = (byte) offsets.length;
        super.selectedIndex = 0;
    }

    protected final void paint(Canvas2 g)
    {
        if (dirty)
            reload(selectedIndex);
        int yBase = Layout.baseY;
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
        TextRenderer.drawTextAligned(g, Flags.centerX, Layout.headerY, Assets.texts.getFrame(8), 0, 1);
        TextRenderer.drawTextAligned(g, Flags.centerX, Layout.headerY +  15, descriptionBytes, 0, 1);
        Draw.drawBox(g, Flags.centerX - (Layout.labelWidth >> 1), Layout.headerY + 20, 
                Layout.labelWidth, 16777215, false);
        g.setColor(0xcccccc);
        short lineStart = offsets[super.selectedIndex];
        short lineEnd = super.selectedIndex == count - 1 ? (short) levelBytes.length : offsets[super.selectedIndex + 1];
        // a leading '!' is not drawn
        if (levelBytes[0] == 33)
        {
            if (lineStart == 0)
                lineStart = 1;
            TextRenderer.enabled = false;
        }
        int drawX = Flags.screenWidth - textWidth >> 1;
        TextRenderer.drawTextWrapped(g, drawX, yBase + 27, textWidth, 1, levelBytes, lineStart, 0, lineEnd - lineStart);
        TextRenderer.enabled = true;
        drawScrollbar(g, originX + Layout.panelWidth - 10, yBase + 17, super.selectedIndex + 1, count, 8);
        drawPageIndicator(g, drawX + textWidth + 2, yBase +  25, super.selectedIndex, count);
        Draw.drawSoftKeys(g, 2);
    }
}
