/*
 * Pages through seven text topics, each a title from Assets.blocks frame t and a body from frame
 * t+7. reload splits the body into pieces that fit textWidth and sets count, so the inherited
 * selection steps through pieces while handleKey cycles topics. A topic change only marks the
 * panel dirty and paint reloads before drawing. inGame chooses a boxed panel or a full-screen
 * background, and which parent row closing returns to.
 */
package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;

final class SkillPanel extends Draw
{
    private boolean inGame;
    private byte topic;
    private byte[] titleBytes;
    private byte[] bodyBytes;
    private short[] offsets;
    private int textWidth;
    private boolean dirty;

    /**
     * Outside the game, screens 176 to 239 pixels wide use a width of 120; all other cases use
     * Layout.listWidth.
     */
    SkillPanel(Draw owner, boolean inGame)
    {
        super(owner, (byte)7);
        this.inGame = inGame;
        super.selectedIndex = 0;
        topic = 0;
        if(this.inGame || Flags.screenWidth < 176)
        {
            textWidth = Layout.listWidth;
        } else if(Flags.screenWidth < 240)
        {
            textWidth = 120;
        } else
        {
            textWidth = Layout.listWidth;
        }
        reload(topic);
    }

    /**
     * Child handlers get the key first. Cancel and confirm are always consumed but close only for
     * action -7, putting the parent back on its help row in game or on entry 4, and repainting it.
     * Action 5 or key '6' moves to the next topic and action 2 or key '4' to the previous one,
     * wrapping 6 to 0 and 0 to 6; other keys page through the text via navigate.
     */
    final boolean handleKey(int action, int raw)
    {
        if (handleChild(action, raw))
            return true;
        if (Draw.isCancelKey(action, raw) || Draw.isConfirmKey(action, raw))
        {
            if (action == -7)
            {
                parent.selectedIndex = inGame ? Strings.ROW_HELP : (byte) 4;
                parent.closeChild();
                Draw.needsRedraw = false;
                // the menu under the help is painted again
                parent.refresh();
            }
            return true;
        }
        else if (action != 2 && raw != 52)
        {
            if (action == 5 || raw == 54)
            {
                topic = (byte) ((topic + 1) % 7);
                dirty = true;
                refresh();
                return true;
            }
            else
                return navigate(action, raw);
        }
        else
        {
            topic = (byte) ((topic + 7 - 1) % 7);
            dirty = true;
            refresh();
            return true;
        }
    }

    /**
     * Each piece starts where fitCharCount says the previous one ends; the scratch array holds 20
     * starts, so a body must split into at most 20 pieces. The selection goes back to the first
     * piece.
     */
    private void reload(byte card)
    {
        dirty = false;
        titleBytes = Assets.blocks.getFrame(card);
        bodyBytes = Assets.blocks.getFrame(card + 7);
        short[] positions = new short[20];
        int count = 0;
        int pos = 0;
        while (pos < bodyBytes.length)
        {
            positions[count++] = (short) pos;
            pos += TextRenderer.fitCharCount(bodyBytes, pos, textWidth, 5);
        }
        offsets = new short[count];
        System.arraycopy(positions, 0, offsets, 0, offsets.length);
        super.count = (byte) offsets.length;
        super.selectedIndex = 0;
    }

    protected final void paint(Canvas2 g)
    {
        if (dirty)
            reload(topic);
        int yBase = Layout.baseY;
        if (inGame)
        {
            drawPanel(g, false, false, true, false);
            int y = originY + 14;
            if (topic == 9)
                g.setColor(0x405a17);
            else
                g.setColor(0);
            Draw.fillRect(g, originX + 2, y, Layout.panelWidth - 4, 14);
            y += 15;
            g.drawLine(originX, y, originX + Layout.panelWidth - 1, y);
            y += 2;
            Draw.fillRect(g, originX + 2, y, Layout.panelWidth - 4, 134);
            yBase -= 43;
        }
        else
        {
            Flags.drawBackground(g, true);
            yBase -= 36;
            if (topic == 9)
            {
                int panelH = 94;
                g.setColor(0x405a17);
                Draw.fillRect(g, Flags.screenWidth - textWidth - 8 >> 1, yBase + 27 - 2, textWidth + 8, panelH);
            }
        }
        g.setColor(0xdebe7b);
        TextRenderer.drawTextAligned(g, Flags.centerX, Layout.headerY, Assets.texts.getFrame(8), 0, 1);
        TextRenderer.drawTextAligned(g, Flags.centerX, Layout.headerY +  15, titleBytes, 0, 1);
        Draw.drawArrows(g, Flags.centerX - (Layout.labelWidth >> 1), Layout.headerY + 20, 
                Layout.labelWidth, 16777215, false);
        g.setColor(0xcccccc);
        // The last piece ends at the body's end, the others where the next piece starts.
        short lineStart = offsets[super.selectedIndex];
        short lineEnd = super.selectedIndex == count - 1 ? (short) bodyBytes.length : offsets[super.selectedIndex + 1];
        // a leading '!' is not drawn
        if (bodyBytes[0] == 33)
        {
            if (lineStart == 0)
                lineStart = 1;
            TextRenderer.markupEnabled = false;
        }
        int drawX = Flags.screenWidth - textWidth >> 1;
        TextRenderer.drawTextWrapped(g, drawX, yBase + 27, textWidth, 1, bodyBytes, lineStart, 0, lineEnd - lineStart);
        // Restores markup, which a leading '!' switches off for the body draw only.
        TextRenderer.markupEnabled = true;
        drawPageCount(g, originX + Layout.panelWidth - 10, yBase + 17, super.selectedIndex + 1, count, 8);
        drawPageIndicator(g, drawX + textWidth + 2, yBase +  25, super.selectedIndex, count);
        Draw.drawSoftKeys(g, 2);
    }
}
