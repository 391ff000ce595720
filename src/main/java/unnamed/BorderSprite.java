/*
 * Draws a single-colour bar across the whole screen, either vertical at full screen height or
 * horizontal at full width, whose thickness on each draw is read from the thicknesses array at the
 * inherited counter.
 */
package unnamed;

final class BorderSprite extends Timer {
   private int color;
   private boolean vertical = false;
   private int offsetX;
   private int offsetY;
   private byte[] thicknesses;
   private int length;


   BorderSprite(boolean vertical, int color, byte[] thicknesses, int x, int y) {
      super((byte)-10);
      this.vertical = vertical;
      this.color = color;
      this.thicknesses = thicknesses;
      this.above = false;
      if(vertical) {
         this.offsetX = x + 8;
         this.offsetY = 0;
         this.length = rpg.Flags.screenHeight;
      } else {
         this.offsetY = y - 8 + 2;
         this.offsetX = 0;
         this.length = rpg.Flags.screenWidth;
      }

      // The interval is the number of thickness entries, and draw indexes thicknesses by counter,
      // so counter has to stay below that count.
      this.interval = thicknesses.length;
   }

   final void draw(int x, int y) {
      x += this.offsetX;
      y += this.offsetY;
      Canvas2 graphics;
      (graphics = rpg.Flags.graphics).setColor(this.color);
      byte thickness = this.thicknesses[this.counter];
      if(this.vertical) {
         // The bar is centred on the offset line: a thickness of 5 starts 2 pixels before it.
         graphics.fillRect(x - (thickness >> 1), 0, thickness, this.length);
      } else {
         graphics.fillRect(0, y - (thickness >> 1), this.length, thickness);
      }

   }
}
