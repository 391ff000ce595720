package rpg;

import java.io.IOException;
import java.util.Vector;

import unnamed.AnimationSet;
import unnamed.Bitmap;
import unnamed.Font2;
import unnamed.HeroLoader;
import unnamed.ResourceReader;
import unnamed.TextRenderer;

/**
 * The resources of the game: byte loaders, text tables, images and animation sets.
 * Text tables are "/t/<name>.tdf", images "/i/<name>.png" (arrays "/i/<name><n>.png" up to the first missing one).
 */
public final class Assets
{
    private static Assets instance;

    // text tables
    public static Bitmap labels;
    public static Bitmap messages;
    public static Bitmap strings;
    public static Bitmap textData;
    public static Bitmap texts;
    public static Bitmap menuText;
    public static Bitmap panelText;
    public static Bitmap titles;
    public static Bitmap iconData;
    public static Bitmap iconSet;
    public static Bitmap pool;
    public static Bitmap archive;
    public static Bitmap blocks;
    public static Bitmap gameText;
    public static Bitmap saveText;
    public static Bitmap optionText;
    public static Bitmap sprites;

    // boot and menu images
    public static Font2 backdrop;
    public static Font2 tileA;
    public static Font2 tileB;
    public static Font2 logo;
    public static Font2 titleImage;
    public static Font2 backgroundTile;
    public static Font2 lifeIcon;
    public static Font2 tabMarker;
    public static Font2 frameStrip;
    public static Font2[] modeIcons;
    public static Font2[] itemIcons;

    // in-game images
    public static Font2 background;
    public static Font2 barFrame;
    public static Font2 coinIcon;
    public static Font2 statusIcon;
    public static Font2 iconSmall;
    public static Font2 fontIcon;
    public static Font2 moreIcon;
    public static Font2 emptyTierImage;
    public static Font2 noneIcon;
    public static Font2 iconImage;
    public static Font2 slotFrame;
    public static Font2 separatorIcon;
    public static Font2 baseFont;
    public static Font2[] numberIcons;
    public static Font2[] slotIcons;
    public static Font2[] buttonIcons;
    public static Font2[] portraits;
    public static Font2[] tierImages;
    public static Font2[] alertIcons;
    public static Font2[] iconFrames;
    public static Font2[] pointerSprites;
    public static Font2[] arrowSprites;
    public static Font2[] markerImages;
    public static Font2[] images;
    public static Font2[] digitFonts;
    public static Font2[] arrowIcons;
    public static Font2[] headerIcons;
    public static Font2[] labelIcons;

    // animation sets
    public static AnimationSet[] animations = new AnimationSet[11];
    public static AnimationSet effectSprites;
    public static AnimationSet scene;
    public static AnimationSet sharedSprite;
    public static AnimationSet companionSprite;
    public static HeroLoader animator;
    /** The sheet number of each of the hero's sprite parts. */
    public static byte[] partSheets = new byte[6];

    private Assets() { }

    public static Assets getInstance() {
        if (instance == null) {
            instance = new Assets();
        }
        return instance;
    }

    /** A resource file's bytes, or null when it is missing. Each file loaded moves the loading bar on. */
    public static byte[] load(String name) {
        // Every call moves the loading bar on, including a call for a missing file.
        Flags.advanceLoadProgress();
        try {
            return new ResourceReader(name, (byte) 1).data;
        }
        catch (IOException e) {
            // A missing or unreadable file gives null. extract() passes null on, so a missing
            // archive gives a null entry rather than an exception.
            return null;
        }
    }

    /** Entry `entry` of an archive file. */
    public static byte[] load(String file, int entry) {
        return extract(load(file), entry);
    }

    /** Entry `entry` of an archive: u8 count, then per entry a big-endian u16 length and its bytes (the .tdf layout). */
    public static byte[] extract(byte[] archive, int entry) {
        // The entry count is the unsigned first byte. A null archive, a negative entry or an entry
        // at or past the count gives null.
        if (archive == null || entry < 0 || entry >= (archive[0] & 255)) {
            return null;
        }
        int pos = 1;
        for (int i = 0; i < entry; i++) {
            // Skips one entry: its two length bytes plus its length. For {2, 0,3, a,b,c, 0,1, d},
            // entry 1 starts at pos 1 + 3 + 2 = 6 and has length 1, so the result is {d}.
            pos += ((archive[pos] & 255) << 8 | archive[pos + 1] & 255) + 2;
        }
        byte[] data = new byte[(archive[pos] & 255) << 8 | archive[pos + 1] & 255];
        System.arraycopy(archive, pos + 2, data, 0, data.length);
        return data;
    }

    public static boolean isValid(byte[] data) {
        return data != null && data.length > 0;
    }

    /** Boot: the font, the text tables and the loading screen's images; the first call comes before the splash. */
    public static void load() {
        // Boot calls this in stages. The first call loads the font, two tables and the splash
        // images, then returns. The second call loads the other tables. Later calls load nothing,
        // because both fields are already set.
        if (labels == null) {
            TextRenderer.loadFont();
            labels = new Bitmap("/t/labels");
            messages = new Bitmap("/t/messages");
            backdrop = image("backdrop");
            tileA = image("tileA");
            tileB = image("tileB");
            logo = image("logo");
            return;
        }
        if (strings == null) {
            strings = new Bitmap("/t/strings");
            textData = new Bitmap("/t/textData");
            texts = new Bitmap("/t/texts");
            menuText = new Bitmap("/t/menuText");
            panelText = new Bitmap("/t/panelText");
            titles = new Bitmap("/t/titles");
            iconData = new Bitmap("/t/iconData");
            iconSet = new Bitmap("/t/iconSet");
            pool = new Bitmap("/t/pool");
            archive = new Bitmap("/t/archive");
            blocks = new Bitmap("/t/blocks");
            gameText = new Bitmap("/t/gameText");
            saveText = new Bitmap("/t/saveText");
            optionText = new Bitmap("/t/optionText");
            sprites = new Bitmap("/t/sprites");
        }
    }

    /** Boot: the images of the menus and the item icons. */
    public final void preloadAll() {
        // reload() runs first so that the title image is present and no hero set is left over.
        reload();
        itemIcons = images("itemIcons");
        backgroundTile = image("backgroundTile");
        lifeIcon = image("lifeIcon");
        tabMarker = image("tabMarker");
        baseFont = image("baseFont");
        iconImage = image("iconImage");
        frameStrip = image("frameStrip");
        modeIcons = images("modeIcons");
        tierImages = images("tierImages");
        emptyTierImage = image("emptyTierImage");
    }

    /** Back to the title: the menu images again, the game's sets dropped. */
    public final void reload() {
        // The title image is kept between reloads. release() drops it, and the next reload loads
        // it again.
        if (titleImage == null) {
            titleImage = image("titleImage");
        }
        animator = null;
    }

    /** The hero's animation set for the class GameState.heroClass: parts "/hero/<part>/<sheet>", highlight sheet last. */
    public final HeroLoader createLoader() {
        HeroLoader hero = new HeroLoader();
        hero.parse(load("/hero/cif/h" + unnamed.GameState.heroClass), true);
        // The field must be set before the parts load, because loadHeroPart() does nothing while
        // animator is null.
        animator = hero;
        for (int part = 0; part < partSheets.length; part++) {
            // Sheet numbers start at 1 because 0 means "none". With heroClass 2, part 0 gets sheet
            // 3 and the other parts get 0.
            partSheets[part] = (byte) (part == 0 ? unnamed.GameState.heroClass + 1 : 0);
        }
        // Because partSheets is passed as its own source, only part 0 (the body) loads here. The
        // loading happens before hero.load().
        loadHeroParts(partSheets);
        hero.load();
        // the sheets per class and equipment are data; part 0 = the class body, others unset
        return hero;
    }

    /** Loads the hero's sprite parts: parts[i] = sheet number of part i, 0 = none (script command 0x15). */
    public final void loadHeroParts(byte[] parts) {
        for (int part = 0; part < partSheets.length; part++) {
            // A 0 entry leaves that part's current sheet and frames as they are; it does not clear
            // them.
            if (parts[part] != 0) {
                partSheets[part] = parts[part];
                loadHeroPart(partSheets, part);
            }
        }
    }

    /** Reloads the hero's sprite part `part` from sheet table[part] (after equipping). */
    public static void loadHeroPart(byte[] table, int part) {
        if (animator != null && table[part] > 0) {
            // The sheet number is padded to two digits: part 1 with sheet 7 reads "/hero/1/07". A
            // sheet byte of 0 or below loads nothing.
            animator.loadFrame(part, "/hero/" + part + "/" + (table[part] < 10 ? "0" : "") + table[part], null);
            // which sheet an equipped item shows is data (ItemData); the table keeps the class's sheets
        }
    }

    /** Leaving a mode: the title image and the map's sets (portraits, scene) are dropped. */
    public final void release() {
        titleImage = null;
        portraits = null;
        scene = null;
        // The dropped images and sets can be collected only once nothing else refers to them.
        System.gc();
    }

    /** Map start: the in-game images and the common effect set (the map itself is Board.load). */
    public static void loadAll() {
        // Each group is guarded by a null check, so this can run at every map start and load each
        // group once. The portraits are checked on their own because release() drops them.
        if (background == null) {
            background = image("background");
            barFrame = image("barFrame");
            coinIcon = image("coinIcon");
            statusIcon = image("statusIcon");
            iconSmall = image("iconSmall");
            fontIcon = image("fontIcon");
            moreIcon = image("moreIcon");
            noneIcon = image("noneIcon");
            slotFrame = image("slotFrame");
            separatorIcon = image("separatorIcon");
            numberIcons = images("numberIcons");
            slotIcons = images("slotIcons");
            buttonIcons = images("buttonIcons");
            alertIcons = images("alertIcons");
            iconFrames = images("iconFrames");
            pointerSprites = images("pointerSprites");
            arrowSprites = images("arrowSprites");
            markerImages = images("markerImages");
            images = images("images");
            digitFonts = images("digitFonts");
            arrowIcons = images("arrowIcons");
            headerIcons = images("headerIcons");
            labelIcons = images("labelIcons");
        }
        if (effectSprites == null) {
            effectSprites = AnimationSet.create("/e/cif/0", "/e/0");
            sharedSprite = AnimationSet.create("/e/cif/1", "/e/1");
            companionSprite = AnimationSet.create("/e/cif/2", "/e/2");
        }
        if (portraits == null) {
            portraits = images("portraits");
        }
    }

    /** The full-screen animation set of a story scene (maps 60 and 61). */
    public static void loadScene(int index) {
        // This replaces the previous scene set; there is one scene at a time.
        scene = AnimationSet.create("/sc/cif/" + index, "/sc/" + index);
    }

    private static Font2 image(String name) {
        Flags.advanceLoadProgress();
        return Font2.load("/i/" + name + ".png");
    }

    private static Font2[] images(String name) {
        Vector list = new Vector();
        Font2 image;
        // Tries name0, name1 and so on, stopping at the first missing file, so a gap ends the
        // array. Each try, including the last failed one, moves the loading bar on. If name0 is
        // missing, the result is an empty array, not null.
        while ((image = image(name + list.size())) != null) {
            list.addElement(image);
        }
        Font2[] array = new Font2[list.size()];
        list.copyInto(array);
        return array;
    }
}
