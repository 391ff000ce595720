/*
 * Base for board entities. It keeps a pixel position with a tile position derived on a 16-pixel
 * grid, flags for positions between tiles, a width in tiles, and links to neighbouring entities.
 * The static lookup steps across the board's cells grid from a tile, and the gap helpers measure
 * tile distances that account for width.
 */
package unnamed;

abstract class Entity2 implements rpg.Layout {
   protected short posX;
   protected short posY;
   protected byte offsetX;
   protected byte offsetY;
   protected byte tileX;
   protected byte tileY;
   boolean hasSubTileX;
   boolean hasSubTileY;
   byte size = 1;
   boolean visible = true;
   public Entity2 nextEntity;
   public Entity2 prevEntity;
   boolean locked = false;


   public abstract void draw(int x, int y);

   Entity2(short x, short y, byte offsetX, byte offsetY) {
      this.setPosition(x, y);
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.updateTileCoords();
      this.visible = true;
   }

   /**
    * setPosition does not call this, so the tile fields are stale until it runs. posX 37 gives
    * tileX 2, and since 37 & 15 is 5, hasSubTileX is true.
    */
   protected final void updateTileCoords() {
      this.tileX = (byte)(this.posX >> 4);
      this.tileY = (byte)(this.posY >> 4);
      this.hasSubTileX = (this.posX & 15) != 0;
      this.hasSubTileY = (this.posY & 15) != 0;
   }

   final void setPosition(short x, short y) {
      this.posX = x;
      this.posY = y;
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   final Entity2 getEntityInDirection(byte direction, byte secondDirection, byte distance) {
      return getAdjacentEntity(this.tileX, this.tileY, direction, secondDirection, distance);
   }

   /**
    * Steps one tile in direction, then shifts up, down, left or right by distance for
    * secondDirection 1 to 4. Any other non-zero secondDirection adds a second one-tile step, and
    * only with distance 0. Off-board targets give null.
    */
   public static Entity2 getAdjacentEntity(byte tileX, byte tileY, byte direction, byte secondDirection, byte distance) {
      Board board = GameState.worldView;
      int x = tileX + rpg.dirs.dx[direction];
      int y = tileY + rpg.dirs.dy[direction];
      switch(secondDirection) {
      case 1:
         if((y -= distance) < 0) {
            return null;
         }
         break;
      case 2:
         if((y += distance) >= Board.height) {
            return null;
         }
         break;
      case 3:
         if((x -= distance) < 0) {
            return null;
         }
         break;
      case 4:
         if((x += distance) >= Board.width) {
            return null;
         }
         break;
      default:
         if(distance > 0) {
            return null;
         }

         x += rpg.dirs.dx[secondDirection];
         y += rpg.dirs.dy[secondDirection];
      case 0:
         if(x < 0 || y < 0 || x >= Board.width || y >= Board.height) {
            return null;
         }
      }

      return x < 0 || y < 0 || x >= Board.width || y >= Board.height ? null : board.cells[y][x];
   }

   protected final byte minHorizontalGap(Entity2 other) {
      // Taking the smaller gap in both directions lets either width count: this at tileX 4 with
      // size 2 and other at 7 with size 1 give 2 and 3, so 2.
      return (byte)Math.min(this.horizontalGap(other), other.horizontalGap(this));
   }

   private int horizontalGap(Entity2 other) {
      return Math.min(Math.abs(other.tileX - this.tileX), Math.abs(other.tileX - (this.tileX + this.size - 1)));
   }

   protected final byte verticalGap(Entity2 other) {
      return (byte)Math.abs(other.tileY - this.tileY);
   }

   protected final int manhattanDistance(Entity2 other) {
      return this.minHorizontalGap(other) + this.verticalGap(other);
   }
}
