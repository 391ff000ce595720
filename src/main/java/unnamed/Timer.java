/*
 * Base for timed visuals. tryDraw draws only when the requested layer matches above, and then
 * advances the counter unless GameState.mode is 5. The timer expires once the counter reaches
 * interval * limit, and a limit of -1 never expires.
 */
package unnamed;

abstract class Timer implements rpg.Layout {

  public byte type;
  protected int interval;
  protected int counter;
  protected int limit;
  protected byte facing;
  protected boolean expired;
  protected boolean above;

  Timer(byte type) {
    interval = 1;
    limit = 1;
    facing = 0;
    counter = 0;
    above = true;
    this.type = type;
  }

  abstract void draw(int x, int y);

  final void tryDraw(int x, int y, boolean layer) {
    // Each timer is drawn on one of two passes, chosen by above; an expired timer is skipped
    // entirely.
    if (above == layer) {
      if (!expired) {
        draw(x, y);

        if (GameState.mode != 5) {
          advance();
        }
      }
    }
  }

  void advance() {
    counter++;
    // With interval 3 and limit 2, the timer expires on the sixth advance.
    if (limit != -1 && counter >= interval * limit) {
      expired = true;
    }
  }

  public static final boolean isCardinal(byte direction) {
    // Directions 1–4 are cardinal; anything else returns false.
    switch (direction) {
    case 1:
    case 2:
    case 3:
    case 4:
      return true;
    }
    return false;
  }
}
