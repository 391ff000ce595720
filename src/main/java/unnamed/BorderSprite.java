package unnamed;

final class BorderSprite extends Timer {
   private int spriteId;
   private boolean vertical = false;
   private int offsetX;
   private int offsetY;
   private byte[] pixels;
   private int drawMode;


   BorderSprite(boolean vertical, int spriteId, byte[] pixels, int x, int y) {
      super((byte)-10);
      this.vertical = vertical;
      this.spriteId = spriteId;
      this.pixels = pixels;
      this.active = false;
      if(vertical) {
         this.offsetX = x + 8;
         this.offsetY = 0;
         this.drawMode = rpg.Flags.screenHeight;
      } else {
         this.offsetY = y - 8 + 2;
         this.offsetX = 0;
         this.drawMode = rpg.Flags.screenWidth;
      }

      this.interval = pixels.length;
   }

   final void apply(int x, int y) {
      x += this.offsetX;
      y += this.offsetY;
      Canvas2 graphics;
      (graphics = rpg.Flags.graphics).setColor(this.spriteId);
      byte thickness = this.pixels[this.counter];
      if(this.vertical) {
         graphics.fillRect(x - (thickness >> 1), 0, thickness, this.drawMode);
      } else {
         graphics.fillRect(0, y - (thickness >> 1), this.drawMode, thickness);
      }

   }
}
