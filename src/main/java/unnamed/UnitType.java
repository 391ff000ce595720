/*
 * Holds one unit type's stats and sprite, loaded from an archive record into the static instances
 * table that allocate sizes. load reads the fields in a fixed byte order and builds the main
 * AnimationSet from a path chosen by region and image index. loadSprites then adds per-slot frames
 * before the id arrays are dropped. releaseAll clears this table along with several other static
 * holders.
 */
package unnamed;

public final class UnitType implements Directions {
   public static UnitType[] instances = null;
   AnimationSet sprite = null;
   byte[] name;
   private byte region;
   byte type;
   private byte imageIndex;
   private byte[] extraIds = new byte[4];
   private byte[] subFileIds = new byte[6];
   byte level;
   byte restDelay;
   short maxHp;
   short defense;
   short skillDefense;
   byte reach;
   short attack;
   short rangedDefense;
   short respawnTime;
   boolean isSupport;
   boolean startsHidden;
   boolean poisons;
   byte attackDelay;
   public byte killScript;
   byte[] drops;
   byte attackFrame;
   byte extraSize;
   byte heightOffset;
   byte moveSpeed;
   boolean weakens;


   public static final void allocate(int count) {
      instances = new UnitType[count];
   }

   public static final void load(byte index, short entry, byte[] archive, byte[] homeExtras, byte[] awayExtras) {
      byte[] data;
      // An entry that fails the validity check leaves its table slot null.
      if(!rpg.Assets.isValid(data = rpg.Assets.extract(archive, entry))) {
         instances[index] = null;
      } else {
         UnitType unit = new UnitType();
         // The record starts with a length-prefixed name, so every later offset depends on that
         // length.
         byte nameLength = data[0];
         unit.name = new byte[nameLength];
         System.arraycopy(data, 1, unit.name, 0, nameLength);
         int pos = 1 + nameLength;
         unit.region = data[pos++];
         unit.type = data[pos++];
         unit.imageIndex = data[pos++];
         System.arraycopy(data, pos, unit.extraIds, 0, 4);
         pos += 4;
         System.arraycopy(data, pos, unit.subFileIds, 0, 6);
         pos += 6;
         // All-zero sub-file ids mean there are no extra frames, and null makes loadSprites skip
         // them.
         if(unit.subFileIds[0] == 0 && unit.subFileIds[1] == 0 && unit.subFileIds[2] == 0 && unit.subFileIds[3] == 0 && unit.subFileIds[4] == 0 && unit.subFileIds[5] == 0) {
            unit.subFileIds = null;
         }

         unit.level = data[pos++];
         unit.restDelay = data[pos++];
         // Each short field takes two bytes, read by readShort.
         unit.maxHp = rpg.Rand.readShort(data, pos);
         pos += 2;
         unit.defense = rpg.Rand.readShort(data, pos);
         pos += 2;
         unit.skillDefense = rpg.Rand.readShort(data, pos);
         pos += 2;
         unit.reach = data[pos++];
         unit.attack = rpg.Rand.readShort(data, pos);
         pos += 2;
         unit.rangedDefense = rpg.Rand.readShort(data, pos);
         pos += 2;
         unit.respawnTime = rpg.Rand.readShort(data, pos);
         pos += 2;
         unit.isSupport = data[pos++] == 1;
         unit.startsHidden = data[pos++] == 1;
         unit.poisons = data[pos++] == 1;
         unit.attackDelay = data[pos++];
         unit.drops = new byte[24];
         System.arraycopy(data, pos, unit.drops, 0, 24);
         pos += 24;
         unit.attackFrame = data[pos++];
         unit.extraSize = data[pos++];
         unit.heightOffset = data[pos++];
         unit.moveSpeed = data[pos++];
         if(unit.type == 5) {
            unit.moveSpeed = 0;
         }

         // The final byte is read without advancing, and zero sets weakens.
         unit.weakens = data[pos] == 0;
         instances[index] = unit;
         if(unit.imageIndex >= 0) {
            unit.sprite = new AnimationSet();
            // Region 0 picks the h path and other regions the a path, with the index padded to two
            // digits, so index 7 in region 0 gives /en/cif/h07.
            byte[] imageData = rpg.Assets.load((new StringBuffer()).append(unit.region == 0?"/en/cif/h":"/en/cif/a").append(unit.imageIndex < 10?"0":"").append(unit.imageIndex).toString());
            unit.sprite.parse(imageData, true);
         }

         if(unit.sprite != null) {
            unit.loadSprites(homeExtras, awayExtras);
            unit.sprite.mirroredCells = null;
         }

         // The id arrays are needed only by loadSprites, so they are released once loading ends.
         unit.subFileIds = null;
         unit.extraIds = null;
      }
   }

   /**
    * Each non-zero sub-file id loads a frame into its slot. Region 0 paths put the slot in a
    * folder, so slot 2 with id 15 gives /en/2/15, while other regions give /en/15. Only slots 0 to
    * 3 can take an extra, whose one-based id indexes the region's extras archive.
    */
   private void loadSprites(byte[] homeExtras, byte[] awayExtras) {
      if(this.subFileIds != null) {
         byte[] extras = this.region == 0?homeExtras:awayExtras;

         for(int slot = 0; slot < 6; ++slot) {
            if(this.subFileIds[slot] != 0) {
               String path = "/en/";
               if(this.region == 0) {
                  path = (new StringBuffer()).append(path).append(slot).append("/").toString();
               }

               path = (new StringBuffer()).append(path).append(this.subFileIds[slot] < 10?"0":"").append(this.subFileIds[slot]).toString();
               byte[] frameExtra = null;
               if(slot < this.extraIds.length && this.extraIds[slot] > 0) {
                  frameExtra = rpg.Assets.extract(extras, this.extraIds[slot] - 1);
               }

               this.sprite.loadFrame(slot, path, frameExtra);
            }
         }
      }

   }

   public static final void releaseAll() {
      instances = null;
      Boss.instance = null;
      Boss.slots = null;
      Hero.instance = null;
      ChasingUnit.instance = null;
      SquadUnit.units = null;
   }
}
