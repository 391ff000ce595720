/*
 * Shows the player's stats and lets unspent stat points be spent. The constructor binds
 * GameState.player and refreshes its derived stats. paint draws the fixed panel: level, three
 * current/max bars, attack, defense, two chances and a 2x2 grid of stat buttons. paintCursor adds
 * the cursor, the animated sprite and the points badge. handleKey spends one point per confirm on
 * the stat whose index equals selectedIndex, so hasUnspentPoints decides whether the cursor shows
 * and which keys act.
 */
package unnamed;

final class CharacterStatsScreen extends CharacterScreen {
  private static final byte BTN_STR = 0;
  private static final byte BTN_COUNT = 4;


  /**
   * Set only in the constructor and cleared when the last point is spent, so points gained later
   * show only on a new instance.
   */
  private boolean hasUnspentPoints;
  private Hero2 characterState;
  /**
   * Idle animation step, advanced after each paintCursor from the step drawFrame returns.
   */
  private int animationStep = 0;

  public CharacterStatsScreen(Draw parent) {
    // Four buttons in 2 rows by 2 columns: selectedIndex maps to row index/2 and column index%2.
    super(parent, BTN_COUNT, (byte) 2, (byte) 2);
    characterState = GameState.player;
    characterState.recalculateStats();
    if (characterState.statPoints > 0) hasUnspentPoints = true;
    needsRedraw = true;
  }

  private void drawStatButton(final Canvas2 g, int x, int y, byte stat) {
    // Stat 0 uses strip frame 3 and stats 1..3 use frames 0..2.
    int frame = (stat + 3) % 4;
    g.setClip(x, y, 18, 12);
    // The 18x12 clip shows one frame: shifting the strip left by frame*18 puts that frame at x,
    // e.g. frame 2 is drawn from x-36.
    g.drawImage(rpg.Assets.slotFrame, x - frame * 18, y, 20);
    Draw.drawNumber(g, characterState.getStat(stat), x + 46, y + 3, 8, 1);
  }

  private void drawValueAndMax(final Canvas2 g, int x, int y, int curVal, int maxVal, int anchor, int font) {
    int curW = digitWidth(curVal, 1);
    int sx = x;
    // Anchor 8 makes the group (current, 7-px separator, max) end at x, anchor 1 centers it,
    // others start at x; widths 10 and 15 with anchor 8 start at x-32.
    if (anchor == 8) {
      sx -= curW + 7 + digitWidth(maxVal, 1);
    } else if (anchor == 1) {
      sx -= (curW + 7 + digitWidth(maxVal, 1)) >> 1;
    }

    Draw.drawNumber(g, curVal, sx, y, 4, 1);
    // Drawing the strip 7 px left of the clip shows its second 7-px frame.
    g.setClip(sx + curW, y, 7, 7);
    g.drawImage(rpg.Assets.separatorIcon, sx + curW - 7, y, 20);

    Draw.drawNumber(g, maxVal, sx + curW + 7, y, 4, 1);
  }

  /**
   * Each digit adds a tenth of the strip width minus one; the do-while counts 0 as one digit, e.g.
   * a 70-px strip and 305 give 18.
   */
  private static int digitWidth(int number, int font) {
    Font2 f = font == 0 ? rpg.Assets.baseFont : rpg.Assets.digitFonts[font - 1];
    int stripWidth = f.getWidth();
    int width = 0;
    do {
      number /= 10;
      width += stripWidth / 10 - 1;
    } while (number != 0);
    return width;
  }

  private static void drawResist(final Canvas2 g, int value, int bx, int y, int cols) {
    Draw.drawNumber(g, value, bx + 8, y, 8, 1);
    // Image and clip start together, so the first frame shows; the clip is then reset to the whole
    // screen.
    g.setClip(bx + 10, y, 7, 7);
    g.drawImage(rpg.Assets.separatorIcon, bx + 10, y, 20);
    g.setClip(0, 0, rpg.Flags.screenWidth, rpg.Flags.screenHeight);
  }

  /**
   * draws a progress bar
   */
  private static void drawProgressBar(final Canvas2 g, int x, int y, int fillColor, int totalW, int val, int maxVal, byte arrowIdx) {
    g.setColor(0);
    g.fillRect(x, y, totalW, 3);

    int barW = totalW - 2 - 6;
    // E.g. totalW 60, val 25, maxVal 100 give 52*25/100 = 13 filled pixels; the arrow sits at the
    // fill end.
    int blockW = (val * barW) / maxVal;
    if (blockW > 0) {
      g.setColor(fillColor);
      g.drawLine(x + 1, y + 1, x + 1 + blockW, y + 1);
    }

    g.drawImage(rpg.Assets.arrowIcons[arrowIdx], x + 1 + blockW, y, 20);
  }

  final boolean handleKey(int action, int raw) {
    // An open child gets keys first; back resets the parent's cursor and closes this screen.
    if (handleChild(action, raw)) return true;
    if (Draw.isCancelKey(action, raw)) {
      parent.selectedIndex = 0;
      parent.closeChild();
      return true;
    } else if (Draw.isConfirmKey(action, raw)) {
      // With points left, confirm spends one on the stat at selectedIndex and recalculates; with
      // none, confirm closes like back.
      if (hasUnspentPoints) {
        if (hasUnspentPoints && selectedIndex >= BTN_STR && selectedIndex < BTN_COUNT) {
          characterState.statPoints--;
          if (characterState.statPoints <= 0) hasUnspentPoints = false;
          characterState.raiseStatGain(selectedIndex);
          characterState.recalculateStats();
          return true;
        }
        return false;
      }
      parent.selectedIndex = 0;
      parent.closeChild();
      return true;
    } else if (!hasUnspentPoints) {
      return true;
    } else if (navigate(action, raw)) {
      return true;
    } else {
      navigate(action, raw);
      return true;
    }
  }

  /**
   * draws the selection highlight, the character sprite and the unspent points badge
   */
  protected final void paintCursor(final Canvas2 g) {
    int x = originX, y = originY;
    if (hasUnspentPoints) {
      // E.g. selectedIndex 3 is row 1, column 1, placing the highlight at x+178, y+78.
      int row = selectedIndex / 2;
      int col = selectedIndex % 2;
      drawSelection(g,
          x + 45 + (col * 80) + 30 + 23,
          y + 59 + (row * 18) + 1,
          18,
          11);
    }

    // The clip limits the panel redraw to a 40x38 window around the sprite, repainting only that
    // area before the next frame.
    g.setClip(x + 40 - 24, y + 80 - 26, 40, 38);
    Draw.drawPanel(g, x, y + 13, rpg.Layout.panelWidth, 161);

    int px = x + 40;
    int py = y + 80;

    g.drawImage(rpg.Assets.headerIcons[0], px, py + 6, 33);
    animationStep = rpg.Assets.animator.drawFrame(characterState.idleAnim, (byte) 2, animationStep, px, py) + 1;

    if (hasUnspentPoints) {
      int bx = px - 13;
      g.setColor(3550755);
      g.fillRect(bx, py, 26, 12);
      g.setColor(15723216);
      g.drawRect(bx, py, 26, 12);
      g.drawImage(rpg.Assets.buttonIcons[0], bx + 2, py + 2, 20);
      Draw.drawNumber(g, characterState.statPoints, bx + 26 - 2, py + 3, 8, 0);
    }
  }

  /**
   * draws the main character stats screen
   */
  protected final void paint(final Canvas2 g) {
    int x = originX, y = originY;
    // drawCompact returns where content begins; the bands go there and 77 px lower, centered.
    int yOff = drawCompact(g, false, true, true, false);

    for (int i = 0; i < 2; i++) {
      g.setColor(3550755);
      g.fillRect((rpg.Flags.screenWidth - rpg.Layout.panelWidth) >> 1, yOff + i * 77, rpg.Layout.panelWidth, 22);
      g.setColor(15723216);
      g.drawRect((rpg.Flags.screenWidth - rpg.Layout.panelWidth) >> 1, (yOff + i * 77) - 1, rpg.Layout.panelWidth - 1, 23);
    }

    int lx = x + 23;
    int ly = y + 29;
    g.drawImage(rpg.Assets.labelIcons[0], lx, ly, 20);
    Draw.drawNumber(g, characterState.getLevel(), lx + 42, ly + 5, 8, 1);

    // Stat 2 gets the full-width bar; stats 0 and 1 below share halfW each, either side of
    // centerX.
    int current = characterState.getCurrentStat((byte) 2);
    int max = characterState.getMaxStat((byte) 2);
    int barW = rpg.Layout.panelWidth - 46;
    lx = x + 84;
    g.drawImage(rpg.Assets.labelIcons[1], lx, ly, 20);
    drawValueAndMax(g, x + rpg.Layout.panelWidth - 3, ly + 5, current, max, 8, 1);
    drawProgressBar(g, x + 23, ly + 17, 14597755, barW, current, max, (byte) 2);

    int halfW = (rpg.Layout.panelWidth - 3) >> 1;

    current = characterState.getCurrentStat((byte) 0);
    max = characterState.getMaxStat((byte) 0);
    lx = x + 23;
    ly = y + 107;
    g.drawImage(rpg.Assets.labelIcons[2], lx, ly, 20);
    drawValueAndMax(g, rpg.Flags.centerX - 23, ly + 5, current, max, 8, 1);
    drawProgressBar(g, x + 1, ly + 18, 16737370, halfW, current, max, (byte) 0);

    current = characterState.getCurrentStat((byte) 1);
    max = characterState.getMaxStat((byte) 1);
    lx = rpg.Flags.centerX + 23;
    g.drawImage(rpg.Assets.labelIcons[3], lx, ly, 20);
    drawValueAndMax(g, x + rpg.Layout.panelWidth - 23, ly + 5, current, max, 8, 1);
    drawProgressBar(g, rpg.Flags.centerX + 1, ly + 18, 6707967, halfW, current, max, (byte) 1);

    lx = x + 31;
    ly = y + 132;
    g.drawImage(rpg.Assets.labelIcons[4], lx, ly, 20);
    // A special class shows the pair getMaxAttack(false) and getMaxAttack(true); others only the
    // first.
    if (GameState.isSpecialClass()) drawValueAndMax(g, lx + 43 + 1, ly + 5, characterState.getMaxAttack(false), characterState.getMaxAttack(true), 4, 1);
    else Draw.drawNumber(g, characterState.getMaxAttack(false), lx + 43 + 8, ly + 5, 4, 1);

    lx = rpg.Flags.centerX + 15;
    g.drawImage(rpg.Assets.labelIcons[5], lx + 10, ly, 20);
    Draw.drawNumber(g, characterState.defense, lx + 43 + 10, ly + 5, 4, 1);

    ly = y + 152;
    lx = x + 31;
    g.drawImage(rpg.Assets.labelIcons[6], lx, ly, 20);
    drawResist(g, characterState.getChance((byte) 2), x + 43 + 40, ly + 5, 1);

    lx = rpg.Flags.centerX + 15;
    g.drawImage(rpg.Assets.labelIcons[7], lx + 10, ly, 20);
    drawResist(g, characterState.getChance((byte) 0), lx + 43 + 10, ly + 5, 1);

    int bx = x + 45;
    int by = y + 59;

    // Stats 0 and 1 fill the top row and 2 and 3 the row 18 px lower, matching the cursor cells.
    drawStatButton(g, bx + 20, by, (byte) 0);
    drawStatButton(g, rpg.Flags.centerX + 30, by, (byte) 1);

    by += 18;
    drawStatButton(g, bx + 20, by, (byte) 2);
    drawStatButton(g, rpg.Flags.centerX + 30, by, (byte) 3);
  }
}
