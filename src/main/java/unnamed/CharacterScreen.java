/*
 * Base for menu screens that draw a framed header with the hero's class badge and a list of up to
 * eight selectable rows. drawPanel lays out the header and returns the first free y below its
 * separator, and drawList draws rows and returns the list top. drawList arms blinkTimer when a
 * stat or skill alert icon is due, and tick counts it down and flips blinkVisible, so both alert
 * icons blink in step.
 */
package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;

abstract class CharacterScreen extends Draw {
    // blinking alert icon of drawList: started when an alert is drawn, toggled every 10 frames
    protected int blinkTimer = -1;
    protected boolean blinkVisible = true;

    protected void tick() {
        // only while no screen is open over the list: a blink repaints the whole chain
        if (child == null && blinkTimer >= 0 && --blinkTimer < 0) {
            // The flip happens on the tick that takes the timer below zero; it then stays at -1
            // until drawList rearms it at 10, so blinking stops once no alert is drawn.
            blinkVisible = !blinkVisible;
            needsRedraw = true;
        }
    }

    protected final int drawCompact(Canvas2 canvas, boolean dim, boolean border, boolean header, boolean arrows) {
        return drawPanel(canvas, false, true, true, false, false);
    }

    /**
     * Draws the inherited base panel, then the class badge, the title, the class name and a
     * separator, and returns one pixel below the separator. With originY 0 the badge sits at y 14,
     * the line at 26 and 27 is returned; a scroll screen moves the badge to 27 and the class name
     * to 41 and adds a second line at 39, yet still returns 27.
     */
    protected final int drawPanel(Canvas2 canvas, boolean dim, boolean border, boolean header, boolean arrows, boolean isScrollScreen) {
        this.drawPanel(canvas, dim, border, header, arrows);
        int y = this.originY + 13;
        int titleY = y + 1;
        if (isScrollScreen) {
            titleY += 13;
        }

        drawFrame(canvas, GameState.heroClass, Flags.centerX, titleY, Draw.classColors[GameState.heroClass], 15723216, true, true);
        canvas.setColor(0);
        int titleAnchorX = this.originX + 12;
        int titleAnchor = 4;
        if (isScrollScreen) {
            titleAnchorX = Flags.centerX;
            titleAnchor = 1;
        }

        titleY = y;
        if (isScrollScreen) {
            titleY = y + 28;
        }

        TextRenderer.drawTextAligned(canvas, titleAnchorX, y, Assets.panelText.getFrame(0), 1, titleAnchor);
        if (!isScrollScreen) {
            // The class name goes near the right edge: with the -10 below, its anchor x is originX
            // + boxWidth - 33.
            titleAnchorX = this.originX + Layout.boxWidth - 30 + 7;
        }

        TextRenderer.drawTextAligned(canvas, titleAnchorX - 10, titleY, Assets.panelText.getFrame(1 + GameState.heroClass), 1, 1);
        canvas.setColor(15723216);
        y += 13;
        canvas.drawLine(this.originX, y, this.originX + Layout.boxWidth - 1, y);
        if (isScrollScreen) {
            canvas.drawLine(this.originX, y + 13, this.originX + Layout.boxWidth - 1, y + 13);
        }

        return y + 1;
    }

    /**
     * Fills a 28 by 12 box spanning x - 15 to x + 12 and draws the tier image at x, y + 1. The two
     * bordered outlines are offset by one pixel, so together they leave the corners cut. tier must
     * index Assets.tierImages; drawPanel passes the hero class.
     */
    protected static void drawFrame(Canvas2 canvas, byte tier, int x, int y, int boxColor, int borderColor, boolean bordered, boolean showTier) {
        int baseX = x - 15 - 1;
        if(bordered) {
            canvas.setColor(borderColor);
            canvas.drawRect(baseX + 1, y - 1, 27, 13);
            canvas.drawRect(baseX, y, 29, 11);
        }

        canvas.setColor(boxColor);
        Draw.fillRect(canvas, baseX + 1, y, 28, 12);
        canvas.drawImage(showTier?Assets.tierImages[tier]:Assets.emptyTierImage, x, y + 1, 17);
    }

    public CharacterScreen(Draw parent, byte kind) {
        super(parent, kind);
    }

    CharacterScreen(Draw parent, byte kind, byte first, byte second) {
        super(parent, kind, first, second);
    }

    /**
     * Draws count filled rows, 14 pixels tall and 15 apart, then outlines free slots up to eight;
     * with count above eight no outline is drawn. When textBase is not negative, labels come from
     * frame textBase + row of Strings.textTable, and the selected row is skipped in the loop and
     * drawn last in white. Returns the top of the first row, 31 pixels below originY.
     */
    protected int drawList(Canvas2 canvas, int textBase, int width, boolean numbered) {
        byte count = this.count;
        int headerY = this.originY + 3;
        // Centres the boxes: width 120 and centerX 88 give boxX 28.
        int boxX = Flags.centerX - (width >> 1);
        int textX = Flags.centerX + (numbered?5:0);
        int listTop;
        int rowY = listTop = headerY + 24 + 4;

        for(int row = 0; row < count; row++) {
            byte selected = this.selectedIndex;
            // The outer fill and the fill inset by one pixel leave a one-pixel border.
            canvas.setColor(row != selected?7027456:8454144);
            Draw.fillRect(canvas, boxX, rowY, width, 14);
            canvas.setColor(row != selected?3550755:6684672);
            canvas.fillRect(boxX + 1, rowY + 1, width - 2, 12);
            rowY += 15;
        }

        // unused slots up to eight are drawn as empty outlines
        for(int row = count; row < 8; row++) {
            canvas.setColor(15723216);
            canvas.drawLine(boxX + 1, rowY, boxX + width - 2, rowY);
            canvas.drawLine(boxX + 1, rowY + 14 - 1, boxX + width - 2, rowY + 14 - 1);
            canvas.drawLine(boxX, rowY + 1, boxX, rowY + 14 - 2);
            canvas.drawLine(boxX + width - 1, rowY + 1, boxX + width - 1, rowY + 14 - 2);
            rowY += 15;
        }

        if(textBase >= 0) {
            int textY = listTop + 1;
            for(int row = 0; row < count; row++) {
                if(row != this.selectedIndex) {
                    // In a numbered list row 4 keeps whatever colour was set last when
                    // Strings.extraItemEnabled is false, instead of the usual label colour.
                    if(!numbered || (row != -1 || !BorderedPanel.active) && (row != -2 || Strings.hiddenItemEnabled) && (row != 4 || Strings.extraItemEnabled)) {
                        canvas.setColor(12630160);
                    }

                    TextRenderer.drawTextAligned(canvas, textX, textY, Strings.textTable.getFrame(textBase + row), 0, 1);
                    if(numbered) {
                        // Shows row + 1, so row 0 reads "1." and a tenth row reads "0.".
                        TextRenderer.drawTextAligned(canvas, boxX + 5, textY, ("" + (row == 9?0:row + 1) + ".").getBytes(), 0, 4);
                    }
                }

                if(numbered) {
                    // Alert checks sit outside the selected test, so the selected row can show an
                    // icon too; row 0 flags unspent stat points, row 3 (and row 4 when the extra
                    // item is enabled) flags skill points.
                    if(row == 0 && GameState.player.statPoints > 0) {
                        if(blinkTimer < 0) {
                            blinkTimer = 10;
                        }

                        if(blinkVisible) {
                            canvas.drawImage(Assets.alertIcons[0], textX + 50, textY + 2, 20);
                        }
                    } else if((row == 3 || row == 4 && Strings.extraItemEnabled) && GameState.player.skillPoints > 0) {
                        if(blinkTimer < 0) {
                            blinkTimer = 10;
                        }

                        if(blinkVisible) {
                            canvas.drawImage(Assets.alertIcons[1], textX + 50, textY + 2, 20);
                        }
                    }
                }

                textY += 15;
            }

            canvas.setColor(16777215);
            int selectedY = listTop + 1 + 15 * this.selectedIndex;
            TextRenderer.drawTextAligned(canvas, textX, selectedY, Strings.textTable.getFrame(textBase + this.selectedIndex), 0, 1);
            if(numbered) {
                TextRenderer.drawTextAligned(canvas, boxX + 5, selectedY, ("" + (this.selectedIndex == 9?0:this.selectedIndex + 1) + ".").getBytes(), 0, 4);
            }
        }

        return listTop;
    }
}
