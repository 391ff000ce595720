package unnamed;

abstract class Timer implements rpg.Layout {

  public byte rate;
  protected int interval;
  protected int counter;
  protected int limit;
  protected byte mode;
  protected boolean expired;
  protected boolean active;

  Timer(byte rate) {
    interval = 1;
    limit = 1;
    mode = 0;
    counter = 0;
    active = true;
    this.rate = rate;
  }

  abstract void apply(int x, int y);

  final void tryApply(int x, int y, boolean required) {
    if (active == required) {
      if (!expired) {
        apply(x, y);

        if (GameState.mode != 5) {
          advance();
        }
      }
    }
  }

  void advance() {
    counter++;
    if (limit != -1 && counter >= interval * limit) {
      expired = true;
    }
  }

  public static final boolean isCardinal(byte direction) {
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
