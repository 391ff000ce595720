package unnamed;

/**
 * One resource handed to ResourceReader before it is asked for (read once, then dropped).
 */
public final class PreloadCache
{
    public static String cachedName;
    public static byte[] cachedData;

    private PreloadCache() { }

    public static void reset() {
        cachedName = null;
        cachedData = null;
    }
}
