package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: runs the game in MicroEmulator with no window, in this JVM, and drives it as a player does.
 * MicroEmulator loads the MIDlet's classes in its own class loader (a fresh one at each start), so the game's
 * state is read and called through reflection: get("GameState.mode"), call("GameState", "saveGame").
 */
final class Game {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private Game() { }

    /** Starts the MIDlet anew (its classes and statics are fresh; record stores stay), with JAD properties "Key: value". */
    static void start(String... properties) throws Exception {
        java.util.ArrayList args = new java.util.ArrayList();
        // record stores in files (under user.home, target/home in the pom) so that they outlive a restart
        args.add("--rms");
        args.add("file");
        args.add("--resizableDevice");
        args.add("240");
        args.add("320");
        if (properties.length > 0) {
            java.io.File jad = java.io.File.createTempFile("game", ".jad");
            jad.deleteOnExit();
            java.io.PrintWriter out = new java.io.PrintWriter(jad, "UTF-8");
            for (int i = 0; i < properties.length; i++) {
                out.println(properties[i]);
            }
            out.close();
            args.add("--propertiesjad");
            args.add(jad.getPath());
        }
        args.add("rpg.RPGHeroEx");
        // Taken before the start so the wait below can tell the new MIDlet from one a previous
        // start left current. Without it, the old MIDlet and its display would satisfy the wait at
        // once.
        final Object before = MIDletBridge.getCurrentMIDlet();
        org.microemu.app.Headless.main((String[]) args.toArray(new String[0]));
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return MIDletBridge.getCurrentMIDlet() != before && display() != null;
            }
        }, 10000);
    }

    /** Starts the game with these JAD properties, answers No to the sound question and presses a key: the title menu. */
    static void toTitle(String... properties) throws Exception {
        start(properties);
        waitFor("SplashScreen.instance.state", new Integer(4), 15000);
        key(RIGHT_SOFT);
        waitFor("SplashScreen.instance.state", new Integer(2), 10000);
        key(FIRE);
        waitFor("GameState.mode", new Integer(2), 5000);
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return get("Engine.instance") != null;
            }
        }, 5000);
    }

    /** Ends the running MIDlet as the phone would. */
    static void stop() throws Exception {
        call("rpg.RPGHeroEx", "instance", "destroyApp", new Object[] { Boolean.TRUE });
        // Time for the MIDlet to wind down before a restart or the next class.
        Thread.sleep(300);
    }

    static DisplayAccess display() {
        // Null before a MIDlet runs, so the wait in start can poll it.
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, then lets the game run a few frames. */
    static void key(int code) throws Exception {
        display().keyPressed(code);
        Thread.sleep(120);
        display().keyReleased(code);
        // the game loop takes one key a frame (GameCanvas.dispatchKeys): on a slow frame, wait until it has taken this one
        for (int i = 0; i < 40 && (getInt("GameCanvas.pendingKey") != 0 || getInt("GameCanvas.releasedKey") != 0); i++) {
            Thread.sleep(50);
        }
        // Frames for the game to act on the key before the caller reads its state.
        Thread.sleep(350);
    }

    /**
     * A direction key held as a player holds it: until the hero sets off (state 2; a release before that is lost and he walks
     * on), at most 1 s when something stops him; then it waits until he stands again.
     */
    static void step(int code) throws Exception {
        display().keyPressed(code);
        // At most 50 x 20 ms = 1 s.
        for (int i = 0; i < 50 && getInt("GameState.player.state") != 2; i++) {
            Thread.sleep(20);
        }
        display().keyReleased(code);
        // At most 60 x 50 ms = 3 s for him to stand (state 1) with the release taken.
        for (int i = 0; i < 60 && (getInt("GameState.player.state") != 1 || getInt("GameCanvas.releasedKey") != 0); i++) {
            Thread.sleep(50);
        }
    }

    static void keys(int[] codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    /**
     * Reads on until play goes on (mode 3): '#' closes the hint box, 5 the texts. A 5 that lands once play is back may talk
     * to the shopkeeper in front of the start tile: his screen is left with the back key.
     */
    static void readOn() throws Exception {
        for (int i = 0; i < 20 && getInt("GameState.mode") != 3; i++) {
            key(get("ScriptRunner.screen") != null ? RIGHT_SOFT : ((Boolean) get("GameState.hintActive")).booleanValue() ? 35 : 53);
        }
        // After 20 keys the test fails here rather than carrying on outside play.
        org.junit.Assert.assertEquals(3, getInt("GameState.mode"));
    }

    /** A game class as the running MIDlet loaded it: "GameState" is unnamed.GameState, "rpg.Flags" stays as is. */
    static Class type(String name) throws Exception {
        if (name.indexOf('.') < 0) {
            name = "unnamed." + name;
        }
        // Resolved through the running MIDlet's loader at every call, because each start makes a
        // fresh loader. A Class kept from an earlier start would read that game's old statics.
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /** A static field, "GameState.mode", or a field of it, "GameState.player.level". */
    static Object get(String path) throws Exception {
        String[] parts = split(path);
        int i = 0;
        Class c = null;
        String name = "";
        // Tries ever longer prefixes until one names a class. For "rpg.Flags.x", "rpg" (tried as
        // unnamed.rpg) fails and "rpg.Flags" is found. A path naming no class, or only a class,
        // gives null.
        for (; i < parts.length; i++) {
            name = name.length() == 0 ? parts[i] : name + "." + parts[i];
            try {
                c = type(name);
                break;
            }
            catch (ClassNotFoundException e) {
                // not a class yet
            }
        }
        Object value = null;
        for (i++; i < parts.length; i++) {
            Field f = field(c, parts[i]);
            // value is null on the first pass, so the first field is read as a static.
            value = f.get(value);
            // A null link ends the path with null rather than a NullPointerException, so waitFor
            // can poll fields not set yet.
            if (value == null) {
                return null;
            }
            // Uses the runtime class, so fields declared in a subclass of the field's type are
            // found.
            c = value.getClass();
        }
        return value;
    }

    static int getInt(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    static void set(String classAndField, Object value) throws Exception {
        int dot = classAndField.lastIndexOf('.');
        field(type(classAndField.substring(0, dot)), classAndField.substring(dot + 1)).set(null, value);
    }

    /** Calls a method on a static field's object ("GameState", "player", "gainLevels", args) or, field null, a static one. */
    static Object call(String className, String staticField, String method, Object[] args) throws Exception {
        Class c = type(className);
        // c is a Class, so this picks the private field(Class, String), and the static is read
        // with get(null).
        return invoke(staticField == null ? c : field(c, staticField).get(null), method, args);
    }

    /** Calls a method of an object, or a static one when target is a Class; the first overload that takes the args. */
    static Object invoke(Object target, String method, Object[] args) throws Exception {
        boolean isStatic = target instanceof Class;
        for (Class on = isStatic ? (Class) target : target.getClass(); on != null; on = on.getSuperclass()) {
            Method[] methods = on.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                // Methods are matched by name and argument count only. Among same-count overloads,
                // the first that accepts the boxed args wins.
                if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == args.length) {
                    // Needed even for package members: classes of another class loader are in
                    // another runtime package, whatever their package name.
                    methods[i].setAccessible(true);
                    try {
                        return methods[i].invoke(isStatic ? null : target, args);
                    }
                    catch (IllegalArgumentException e) {
                        // another overload
                    }
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** A field of an object, declared in its class or a superclass. */
    static Object field(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    static int number(Object o, String name) throws Exception {
        return ((Number) field(o, name)).intValue();
    }

    static void setField(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    static Object call(String className, String method) throws Exception {
        return call(className, null, method, new Object[0]);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitUntil(Condition condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The condition is tested at least once, even with ms 0, and polled every 50 ms.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there in " + ms + " ms");
            }
            Thread.sleep(50);
        }
    }

    /** Waits until a static field (path as in get) equals the value. */
    static void waitFor(final String path, final Object value, long ms) throws Exception {
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                Object v = get(path);
                // Compares numbers by value: a byte field holding 4 must match new Integer(4),
                // which Byte.equals would reject.
                if (v instanceof Number && value instanceof Number) {
                    return ((Number) v).longValue() == ((Number) value).longValue();
                }
                return value == null ? v == null : value.equals(v);
            }
        }, ms);
    }

    /** The screen as the phone shows it, 240 x 320 RGB pixels. */
    static int[] screen() {
        Image image = Image.createImage(240, 320);
        display().paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        // Scan length 240: pixel (x, y) is rgb[y * 240 + x]. The top byte is alpha, which callers
        // mask off.
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    private static Field field(Class c, String name) throws Exception {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    private static String[] split(String path) {
        java.util.Vector parts = new java.util.Vector();
        int start = 0;
        // Runs to i == length so the last part is added: "GameState.mode" gives {"GameState",
        // "mode"}.
        for (int i = 0; i <= path.length(); i++) {
            if (i == path.length() || path.charAt(i) == '.') {
                parts.addElement(path.substring(start, i));
                start = i + 1;
            }
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }
}
