package unnamed;

import java.util.Vector;

/**
 * The map: cells, tiles, the people and objects on it, the camera.
 * Tiles are indexed y * width + x; tileFlags bits: 0x80 solid (stops units and shots),
 * 0x40 stops units, 0x20 no fighting on this tile.
 */
public final class Board
{
    // map size in tiles
    public static int width;
    public static int height;
    // the map allows fighting (attacks, slot skills)
    public static boolean combatMode;
    public static boolean muted;
    public static boolean forceStep;
    public static boolean hideObjects;
    public static boolean ticking;
    public static boolean inputBlocked;
    public static int cooldownTimer;
    public static int stepCounter;
    private static int flashFrames;
    private static int shakeFrames;

    public byte mapId;
    public byte musicId;
    // occupancy, [row][column]
    public Entity2[][] cells;
    public Creature[] creatures;
    public Entity2[] objects;
    public Entity2[] decorations;
    public byte[] tileFlags;
    // trigger script id of each tile (0 = none)
    private byte[] scripts;
    // picture of each tile (a cell of the map's tile sheet)
    private byte[] tiles;
    private Font2[] pictures;
    // the object pictures (TileSprite kinds; cell 0 = an opened chest), "/m/o"
    private static Font2[] objectPictures;
    private byte[] name;
    public boolean frozen;
    public boolean dialogFlag;
    public boolean canReturnToTown;
    public int shakeX;
    public int shakeY;
    public int cameraX;
    public int cameraY;
    public int viewWidth;
    public int viewHeight;
    // draw and tick list (Entity2.nextEntity/prevEntity), sorted by posY
    private Entity2 first;
    private final Vector effects = new Vector(4);
    // monster loot on the ground: {int[] {tile x, tile y, gold}, Item or null for gold}
    private final Vector drops = new Vector(4);
    private int lastTile = -1;

    Board(byte mapId, int columns, int rows)
    {
        this.mapId = mapId;
        // Width and height are static, so isBlocked(), inside() and the other static helpers use
        // the size of the board built last.
        width = columns;
        height = rows;
        cells = new Entity2[rows][columns];
        tileFlags = new byte[rows * columns];
        scripts = new byte[rows * columns];
        creatures = new Creature[0];
        objects = new Entity2[0];
        decorations = new Entity2[0];
    }

    /**
     * Builds map mapId from "/m/NN" and makes it GameState.worldView. The file (all counts u8, shorts big-endian):
     * width, height, flags (1 fighting, 2 muted, 4 forceStep, 8 canReturnToTown, 16 hideObjects, 32 inputBlocked), s8 music,
     * tile sheet number ("/m/tNN"), u8 name length + name; width*height bytes each of tile pictures, tileFlags and
     * trigger script ids; u16 length + the frame-extras archive; people's sprites: n x 11-byte CreatureData headers;
     * people: n x {x, y, role, sprite, talk script}; objects, then decorations: n x {picture, x, y} (TileSprite);
     * monster types: n x {s16 entry of "/en/ut", the script its kill counter runs}; monsters: n x {s16 pixel x, s16 pixel y, code, type}; the script blob.
     */
    public static void load(int mapId)
    {
        // The previous map's monsters and unit types are released before the new file is read.
        Monster.clearAll();
        UnitType.releaseAll();
        // The map number is padded to two digits: map 5 reads "/m/05".
        byte[] data = rpg.Assets.load("/m/" + (mapId < 10 ? "0" : "") + mapId);
        Board board = new Board((byte) mapId, data[0] & 255, data[1] & 255);
        // The board becomes the current one before anything is placed on it.
        GameState.worldView = board;
        combatMode = (data[2] & 1) != 0;
        muted = (data[2] & 2) != 0;
        forceStep = (data[2] & 4) != 0;
        board.canReturnToTown = (data[2] & 8) != 0;
        hideObjects = (data[2] & 16) != 0;
        inputBlocked = (data[2] & 32) != 0;
        board.musicId = data[3];
        board.pictures = new FrameBuilder("/m/t" + (data[4] < 10 ? "0" : "") + data[4]).build();
        int pos = 5;
        board.name = new byte[data[pos++]];
        pos = copy(data, pos, board.name);
        board.tiles = new byte[width * height];
        pos = copy(data, pos, board.tiles);
        pos = copy(data, pos, board.tileFlags);
        pos = copy(data, pos, board.scripts);
        // The extras archive has a big-endian u16 length, followed by that many bytes.
        byte[] extras = new byte[(data[pos] & 255) << 8 | data[pos + 1] & 255];
        pos = copy(data, pos + 2, extras);
        int count = data[pos++];
        CreatureData.sprites = new AnimationSet[count];
        CreatureData.speeds = new byte[count];
        CreatureData.directionMasks = new byte[count];
        for (int i = 0; i < count; i++) {
            byte[] header = new byte[11];
            pos = copy(data, pos, header);
            CreatureData.loadSprite(header, (byte) i, extras);
        }
        board.creatures = new Creature[data[pos++]];
        for (int i = 0; i < board.creatures.length; i++, pos += 5) {
            // Tile coordinates become pixels with 16-pixel tiles: tile 22 gives 352.
            Creature person = new Creature((short) (data[pos] << 4), (short) (data[pos + 1] << 4), data[pos + 2], data[pos + 3]);
            person.setTalkScript(data[pos + 4]);
            person.occupyCells();
            board.add(person);
            board.creatures[i] = person;
        }
        board.objects = new Entity2[data[pos++]];
        pos = placeObjects(board, data, pos, board.objects);
        board.decorations = new Entity2[data[pos++]];
        pos = placeObjects(board, data, pos, board.decorations);
        count = data[pos++];
        UnitType.allocate(count);
        // The unit-type file is read only when the map has monster types.
        byte[] types = count > 0 ? rpg.Assets.load("/en/ut") : null;
        for (int i = 0; i < count; i++, pos += 3) {
            UnitType.load((byte) i, rpg.Rand.readShort(data, pos), types, extras, extras);
            // load() may leave a slot empty; the kill script is set only on types that loaded.
            if (UnitType.instances[i] != null) {
                UnitType.instances[i].killScript = data[pos + 2];
            }
        }
        // Six bytes per monster: s16 pixel x, s16 pixel y, code, type.
        for (count = data[pos++]; count > 0; count--, pos += 6) {
            Monster.spawn(rpg.Rand.readShort(data, pos), rpg.Rand.readShort(data, pos + 2), data[pos + 4], data[pos + 5]);
        }
        // The rest of the file, from pos on, is the script blob.
        ScriptRunner.loadScripts(data, pos);
    }

    private static int copy(byte[] data, int pos, byte[] into)
    {
        System.arraycopy(data, pos, into, 0, into.length);
        return pos + into.length;
    }

    // TileSprites (picture, tile x, tile y) drawn with their bottom centre at the bottom centre of their tile
    private static int placeObjects(Board board, byte[] data, int pos, Entity2[] into)
    {
        for (int i = 0; i < into.length; i++, pos += 3) {
            // The point is the bottom centre of the tile: tile 3,2 gives 3*16+8 = 56 and 2*16+16 =
            // 48.
            into[i] = new TileSprite(data[pos], (short) ((data[pos + 1] << 4) + 8), (short) ((data[pos + 2] << 4) + 16));
            board.add(into[i]);
        }
        return pos;
    }

    public static boolean isPaused()
    {
        return GameState.hintActive;
    }

    public static boolean isBlocked(int x, int y)
    {
        // Tiles outside the map count as blocked. Inside the map, only the 0x80 bit blocks here.
        return x < 0 || y < 0 || x >= width || y >= height || (GameState.worldView.tileFlags[y * width + x] & 0x80) != 0;
    }

    /** The screen flashes white for the given number of frames; 0 stops it. */
    public static void flash(int frames)
    {
        flashFrames = frames;
    }

    public static void shake(int frames)
    {
        shakeFrames = frames;
    }

    /** Moves the view amount pixels toward direction for one frame. */
    public void quake(int amount, int direction)
    {
        shakeX = rpg.dirs.dx[direction] * amount;
        shakeY = rpg.dirs.dy[direction] * amount;
    }

    public void setPlayer(Hero2 player)
    {
        add(player);
    }

    public void syncPlayer(Hero2 player)
    {
        clearCells(player);
        player.occupyCells();
        refresh(player);
    }

    /**
     * Sets the map's screen rectangle around the hero's point x,y (used to clip the view on screens wider than 240).
     * The view itself follows GameState.targetX/targetY: it is not kept inside the map, outside is drawn black.
     */
    public void centerOn(int x, int y)
    {
        // The view is the map's pixel size capped at the field. When the map is smaller, it is
        // centred: a 10-tile map is 160 pixels, so on a 240-wide field cameraX = 40.
        viewWidth = Math.min(width << 4, GameScreen2.fieldWidth);
        viewHeight = Math.min(height << 4, GameScreen2.fieldHeight);
        cameraX = GameScreen2.fieldWidth - viewWidth >> 1;
        cameraY = GameScreen2.fieldHeight - viewHeight >> 1;
    }

    /** One frame of the people, monsters and board effects (the hero ticks in GameState). */
    public void step()
    {
        Entity2 entity = first;
        while (entity != null) {
            // The next entity is read before the update, because removing a finished Effect clears
            // its links.
            Entity2 next = entity.nextEntity;
            if (entity instanceof Unit && entity != GameState.player) {
                ((Unit) entity).update();
            } else if (entity instanceof Effect) {
                ((Effect) entity).update();
                if (((Effect) entity).finished) {
                    remove(entity);
                }
            }
            entity = next;
        }
        // keep the draw order by posY after the moves
        for (entity = first; entity != null; ) {
            Entity2 next = entity.nextEntity;
            // This pass re-links an entity whose predecessor now lies lower. refresh() re-inserts
            // it from the head of the list.
            if (entity.prevEntity != null && entity.prevEntity.posY > entity.posY) {
                refresh(entity);
            }
            entity = next;
        }
    }

    /** End of a play frame: map effects, counters, hero steps. */
    public void endTurn()
    {
        // The loop runs backwards, so removing an entry does not skip the next one.
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (((Timer) effects.elementAt(i)).expired) {
                effects.removeElementAt(i);
            }
        }
        if (cooldownTimer > 0) {
            cooldownTimer--;
        }
        Hero2 player = GameState.player;
        // Step counting and pickups happen only while the hero stands exactly on a tile, not
        // between two tiles.
        if (player != null && !player.hasSubTileX && !player.hasSubTileY) {
            int tile = player.tileY * width + player.tileX;
            // stepCounter counts tile changes, not frames spent on a tile.
            if (tile != lastTile) {
                lastTile = tile;
                stepCounter++;
            }
            if (!drops.isEmpty()) {
                pickUp(player.tileX, player.tileY);
            }
        }
    }

    /** Draws the map, its entities and effects at the view origin. */
    public void drawView()
    {
        Canvas2 g = rpg.Flags.graphics;
        int x = GameState.viewX + shakeX;
        int y = GameState.viewY + shakeY;
        if (shakeFrames > 0) {
            shakeFrames--;
            // While shakeFrames counts down, the view alternates 2 pixels left and right each
            // frame.
            x += (shakeFrames & 1) == 0 ? 2 : -2;
        }
        GameScreen2.clipToField(g);
        // the view is not kept inside the map: outside it is black
        g.setColor(0);
        g.fillRect(0, 0, GameScreen2.fieldWidth, GameScreen2.fieldHeight);
        // Starts at the first visible row: with y = -40, the first row is 2 (pixels -8..8). The
        // loop stops at the map's end or the field's bottom.
        for (int row = Math.max(0, -y >> 4); row < height && y + (row << 4) < GameScreen2.fieldHeight; row++) {
            for (int col = Math.max(0, -x >> 4); col < width && x + (col << 4) < GameScreen2.fieldWidth; col++) {
                // Anchor 20 is TOP|LEFT.
                g.drawImage(pictures[tiles[row * width + col]], x + (col << 4), y + (row << 4), 20);
            }
        }
        // Draw order, bottom to top: tiles, drops, lower-layer effects, entities in posY order,
        // upper-layer effects, then the white flash.
        drawDrops(g, x, y);
        drawEffects(x, y, false);
        for (Entity2 entity = first; entity != null; entity = entity.nextEntity) {
            entity.draw(x, y);
        }
        drawEffects(x, y, true);
        if (flashFrames > 0) {
            flashFrames--;
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GameScreen2.fieldWidth, GameScreen2.fieldHeight);
        }
        // The quake() offset lasts one drawn frame.
        shakeX = 0;
        shakeY = 0;
    }

    private void drawEffects(int x, int y, boolean layer)
    {
        for (int i = effects.size() - 1; i >= 0; i--) {
            ((Timer) effects.elementAt(i)).tryDraw(x, y, layer);
        }
    }

    /** The whole-map view (mode 8): one block per tile, the hero in red. */
    public void draw(Canvas2 g)
    {
        // The scale is at least 1, so a map with more tiles than the field has pixels spills past
        // the field. A 40-tile-wide map on a 240-wide field gets 6 pixels per tile.
        int scale = Math.max(1, Math.min(GameScreen2.fieldWidth / width, GameScreen2.fieldHeight / height));
        int left = GameScreen2.fieldWidth - width * scale >> 1;
        int top = GameScreen2.fieldHeight - height * scale >> 1;
        g.setClip(0, 0, GameScreen2.fieldWidth, GameScreen2.fieldHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameScreen2.fieldWidth, GameScreen2.fieldHeight);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int flags = tileFlags[row * width + col];
                // Tiles with either blocking bit are grey, trigger tiles are yellow, and the rest
                // are green.
                g.setColor((flags & 0xC0) != 0 ? 0x404040 : scripts[row * width + col] != 0 ? 0xE0E040 : 0x90A060);
                g.fillRect(left + col * scale, top + row * scale, scale, scale);
            }
        }
        Hero2 player = GameState.player;
        if (player != null) {
            g.setColor(0xFF0000);
            g.fillRect(left + player.tileX * scale, top + player.tileY * scale, scale, scale);
        }
    }

    /** Re-sorts an entity in the draw order after it moved. */
    public void refresh(Entity2 entity)
    {
        unlink(entity);
        link(entity);
    }

    /** {mapId, hero tile x, hero tile y, hero facing}: read back by GameState.readSaveFile. */
    public byte[] saveBytes()
    {
        Hero2 player = GameState.player;
        return new byte[] { mapId, player.tileX, player.tileY, player.facing };
    }

    /** The location text shown in the slot list. */
    public byte[] getName()
    {
        return name;
    }

    public boolean canMove(Unit unit, byte direction)
    {
        return canPlace(unit, unit.tileX + rpg.dirs.dx[direction], unit.tileY + rpg.dirs.dy[direction]);
    }

    /** canMove for wandering units: they also keep off trigger tiles and tiles with no fighting. */
    public boolean canEnter(Unit unit, byte direction)
    {
        int x = unit.tileX + rpg.dirs.dx[direction];
        int y = unit.tileY + rpg.dirs.dy[direction];
        // Wandering units also keep off trigger tiles and no-fighting tiles, so they never stand
        // where the hero's scripts run.
        return canPlace(unit, x, y) && getScript(x, y) == 0 && !isPeaceful(x, y);
    }

    /** The unit fits with its left tile at x,y: in the map, not blocked, cells free or its own. */
    public boolean canPlace(Unit unit, int x, int y)
    {
        // The unit covers `size` tiles in a row from x. Each one must be inside the map, have
        // neither bit 0x80 nor 0x40 set, and be empty or already held by this unit.
        for (int i = 0; i < unit.size; i++) {
            if (!inside(x + i, y) || (tileFlags[y * width + x + i] & 0xC0) != 0) {
                return false;
            }
            Entity2 occupant = cells[y][x + i];
            if (occupant != null && occupant != unit) {
                return false;
            }
        }
        return true;
    }

    public boolean isFree(int x, int y)
    {
        return inside(x, y) && (tileFlags[y * width + x] & 0xC0) == 0 && cells[y][x] == null;
    }

    public boolean isOccupied(Entity2 entity, int x, int y)
    {
        return inside(x, y) && cells[y][x] != null && cells[y][x] != entity;
    }

    public boolean isWall(int x, int y)
    {
        // Only bit 0x40 counts here. Outside the map is not a wall, unlike isBlocked().
        return inside(x, y) && (tileFlags[y * width + x] & 0x40) != 0;
    }

    /** A tile where key 5 does not attack. */
    public boolean isPeaceful(int x, int y)
    {
        return inside(x, y) && (tileFlags[y * width + x] & 0x20) != 0;
    }

    private static boolean inside(int x, int y)
    {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    /** The person in front of the hero. */
    public Creature findCreatureInFront()
    {
        Hero2 player = GameState.player;
        Entity2 entity = player.getEntityInDirection(player.facing, (byte) 0, (byte) 0);
        return entity instanceof Creature ? (Creature) entity : null;
    }

    public byte getScript(int x, int y)
    {
        // Outside the map there is no script (0).
        return inside(x, y) ? scripts[y * width + x] : 0;
    }

    public void setScript(int x, int y, int script)
    {
        scripts[y * width + x] = (byte) script;
    }

    public void replaceScript(byte newScript, byte oldScript)
    {
        // Every tile that had oldScript is changed, not only the first one.
        for (int i = scripts.length - 1; i >= 0; i--) {
            if (scripts[i] == oldScript) {
                scripts[i] = newScript;
            }
        }
    }

    public void setObjectState(byte object, byte kind)
    {
        ((TileSprite) objects[object]).setKind(kind);
    }

    /** Draws object picture kind with its bottom centre at x,y. */
    public void drawObject(byte kind, int x, int y)
    {
        if (objectPictures == null) {
            // Loaded once on first use and shared by every later board.
            objectPictures = new FrameBuilder("/m/o").build();
        }
        // Anchor 33 is HCENTER|BOTTOM.
        rpg.Flags.graphics.drawImage(objectPictures[kind], x, y, 33);
    }

    /** The opened-chest picture (object picture 0). */
    public static void drawCollected(int x, int y)
    {
        GameState.worldView.drawObject((byte) 0, x, y);
    }

    public void add(Entity2 entity)
    {
        // Unlinking first means adding an entity that is already listed moves it instead of
        // listing it twice.
        unlink(entity);
        link(entity);
    }

    public void remove(Entity2 entity)
    {
        unlink(entity);
        clearCells(entity);
    }

    public void addEffect(Timer effect)
    {
        effects.addElement(effect);
    }

    /** An item left on tile x,y (a monster's loot): the hero picks it up by standing on the tile. */
    public void dropItem(byte x, byte y, byte kind, byte variant)
    {
        Item item = Item.create(kind, variant);
        if (item != null) {
            // If Item.create gives null, nothing is dropped. Items keep gold 0.
            drops.addElement(new Object[] { new int[] { x, y, 0 }, item });
        }
    }

    /** Gold left on tile x,y, picked up as dropItem's items are. */
    public void dropMoney(byte x, byte y, int amount)
    {
        drops.addElement(new Object[] { new int[] { x, y, amount }, null });
    }

    // the hero standing on tile x,y takes what lies there; an item stays while its bag is full
    private void pickUp(int x, int y)
    {
        // The loop runs backwards for removal; every drop on the tile is taken in one call.
        for (int i = drops.size() - 1; i >= 0; i--) {
            Object[] drop = (Object[]) drops.elementAt(i);
            int[] at = (int[]) drop[0];
            Item item = (Item) drop[1];
            if (at[0] != x || at[1] != y) {
                continue;
            }
            if (item == null) {
                GameState.addMoney(at[2]);
            } else if (GameState.getBank(item.kind).addItem(item, 1) == 0) {
                continue;
            }
            drops.removeElementAt(i);
            // One sound for each drop taken.
            Audio.playSound();
        }
    }

    // the drops under the units: a gold coin or the item's icon in the middle of the tile
    private void drawDrops(Canvas2 g, int x, int y)
    {
        for (int i = 0; i < drops.size(); i++) {
            Object[] drop = (Object[]) drops.elementAt(i);
            int[] at = (int[]) drop[0];
            int left = x + (at[0] << 4);
            int top = y + (at[1] << 4);
            if (drop[1] == null) {
                g.setColor(0xFFD040);
                // A 6-pixel square with 5 pixels on each side, centred in the 16-pixel tile.
                g.fillRect(left + 5, top + 5, 6, 6);
            } else {
                ((Item) drop[1]).drawIcon(g, left + 1, top + 1);
                // The field clip is set again after each icon.
                GameScreen2.clipToField(g);
            }
        }
    }

    // inserts in posY order
    private void link(Entity2 entity)
    {
        Entity2 before = null;
        Entity2 after = first;
        // Using <= puts a new entity after others with the same posY, so equal entities keep the
        // order they were added in and the later one draws on top.
        while (after != null && after.posY <= entity.posY) {
            before = after;
            after = after.nextEntity;
        }
        entity.prevEntity = before;
        entity.nextEntity = after;
        if (before == null) {
            first = entity;
        } else {
            before.nextEntity = entity;
        }
        if (after != null) {
            after.prevEntity = entity;
        }
    }

    private void unlink(Entity2 entity)
    {
        if (entity.prevEntity != null) {
            entity.prevEntity.nextEntity = entity.nextEntity;
        } else if (first == entity) {
            first = entity.nextEntity;
        } else {
            // An entity that is in no list (no predecessor and not the head) is left as it is.
            return;
        }
        if (entity.nextEntity != null) {
            entity.nextEntity.prevEntity = entity.prevEntity;
        }
        entity.prevEntity = null;
        entity.nextEntity = null;
    }

    // frees the cells (own row and the next, own columns and the next) that hold the entity
    private void clearCells(Entity2 entity)
    {
        for (int row = entity.tileY; row <= entity.tileY + 1; row++) {
            for (int col = entity.tileX; col <= entity.tileX + entity.size; col++) {
                // Only cells holding this entity are cleared. Cells outside the map at the right
                // or bottom edge are skipped.
                if (inside(col, row) && cells[row][col] == entity) {
                    cells[row][col] = null;
                }
            }
        }
    }
}
