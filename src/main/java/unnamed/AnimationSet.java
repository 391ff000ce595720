/*
 * Parses a packed animation table and draws animation frames as stacks of image cells. parse must
 * run first: it keeps each part's list of cells that also get a mirrored image, and copies the
 * frame section into data with a start offset and frame count per animation. loadFrame,
 * loadFromResource or create then build a part's cells with FrameBuilder, optionally recoloured,
 * into frames. drawFrame walks data to the chosen frame and direction and draws each listed cell
 * at its offset on Flags.graphics.
 */
package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;
import rpg.Rand;

public class AnimationSet implements Layout
{
    /**
     * Frame section of the parsed bytes; each animation is a frame-count byte followed by its
     * frames, and offsets point at that byte.
     */
    private byte[] data;
    private int[] offsets;
    private byte[] counts;
    protected byte partCount;
    public byte[][] mirroredCells;
    protected Font2[][] frames;

    /**
     * colourData is a pair count followed by that many 4-byte from/to values, all added to the
     * builder before build; null means no recolouring. The mirrored array has builder.count()
     * slots, but only those listed in mirroredCells are filled, and drawFrame skips the null ones.
     */
    public final void loadFrame(int slot, String path, byte[] colourData)
    {
        FrameBuilder builder = new FrameBuilder(path);
        if (colourData != null)
        {
            int pos = 0;
            int pairCount = colourData[pos++];

            for (byte i = 0; i < pairCount; i++)
            {
                int from = Rand.readInt(colourData, pos);
                pos += 4;
                int to = Rand.readInt(colourData, pos);
                pos += 4;
                builder.addRecolour(from, to);
            }

        }
        frames[slot] = builder.build();
        byte[] mirrored;
        if ((mirrored = mirroredCells[slot]) != null)
        {
            frames[slot + partCount] = new Font2[builder.count()];
            for (int i = 0; i < mirrored.length; i++)
            {
                frames[slot + partCount][mirrored[i]] = builder.mirrored(mirrored[i]);
            }
        }
    }

    /**
     * Layout: part count n, then n bytes that are skipped, then per part a mirrored-cell count, a
     * count of bytes to skip, and the cell indices; then the animation count and the animation
     * blocks. The walk over the blocks only measures them, e.g. a list of 2 entries takes 1 + 8
     * bytes.
     */
    public final void parse(byte[] bytes, boolean withMirrored)
    {
        int count = bytes[0];
        int pos = count + 1;
        partCount = (byte)count;
        frames = new Font2[count * (withMirrored ? 2 : 1)][];
        mirroredCells = new byte[count][];
        for (int i = 0; i < count; i++)
        {
            byte mirroredCount = bytes[pos++];
            byte skipped = bytes[pos++];
            mirroredCells[i] = new byte[mirroredCount];
            System.arraycopy(bytes, pos, mirroredCells[i], 0, mirroredCount);
            pos += mirroredCount + skipped;
        }

        int spriteCount = bytes[pos++];
        offsets = new int[spriteCount];
        counts = new byte[spriteCount];
        int start = pos;
        for (int i = 0; i < spriteCount; i++)
        {
            offsets[i] = pos - start;
            counts[i] = bytes[pos];
            pos++;
            // each frame holds four counted lists of 4-byte entries
            for (int k = 0; k < counts[i]; k++)
            {

                for (int j = 0; j < 4; j++)
                {
                    int size = bytes[pos] * 4;
                    pos++;
                    pos+=size;

                }
            }

        }
        int size = pos - start;
        data = new byte[size];
        System.arraycopy(bytes, start, data, 0, size);
    }

    /**
     * Frame indices outside 0..count-1 fall back to 0, and the index actually drawn is returned.
     * Each list entry is four bytes: part index, cell index, and signed x and y offsets; entries
     * whose part or cell has no image are skipped.
     */
    public final int drawFrame(byte animation, byte direction, int frameIndex, int x, int y)
    {
        int pos = offsets[animation];
        pos++;
        if (frameIndex >= counts[animation] || frameIndex < 0)
        {
            frameIndex = 0;
        }
        int k;
        for (k = 0; k < frameIndex; k++)
        {

            for (int i = 0; i < 4; i++)
            {
                int count = data[pos] << 2;
                pos++;
                pos+=count;

            }
        }
        // Direction n skips n-1 of the frame's four lists, so 0 and 1 both pick the first.
        for (k = 0; k < direction - 1; k++)
        {
            int count = data[pos] << 2;
            pos++;
            pos+=count;

        }
        byte parts = data[pos];
        pos++;
        Canvas2 g = Flags.graphics;


        for (k = 0; k < parts; k++)
        {
            int idx = data[pos] & 0x7F;
            // the high bit selects the variant frames
            byte set = data[pos] >> 7 == 0 ? 0 : partCount;

            Font2[] cells = frames[idx + set];
            byte cell = data[pos + 1];
            Font2 glyph;
            if (cells == null || (glyph = cells[cell]) == null)
            {
                pos += 4;
                continue;
            }
            g.drawImage(glyph, x + data[pos + 2], y + data[pos + 3], 0x14);
            pos += 4;
        }
        return frameIndex;
    }

    public final byte getCount(byte animation)
    {
        return counts[animation];
    }

    /**
     * Unlike create, reserves no mirrored half and builds part 0 without mirrored cells.
     */
    public final void loadFromResource(String setResource, String source)
    {
        byte[] bytes = Assets.load(setResource);
        parse(bytes, false);
        FrameBuilder builder = new FrameBuilder(source);
        frames[0] = builder.build();
    }

    public static AnimationSet create(String setResource, String source)
    {
        byte[] bytes = Assets.load(setResource);
        AnimationSet set;
        (set=new AnimationSet()).parse(bytes, true);
        set.loadFrame(0, source, null);
        return set;
    }
}
