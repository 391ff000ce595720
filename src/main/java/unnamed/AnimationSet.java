package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;
import rpg.Rand;

public class AnimationSet implements Layout
{
    private byte[] data;
    private int[] offsets;
    private byte[] counts;
    protected byte variantCount;
    public byte[][] frameTypes;
    protected Font2[][] frames;

    public final void loadFrame(int slot, String type, byte[] typeData)
    {
        FrameBuilder builder = new FrameBuilder(type);
        if (typeData != null)
        {
            int pos = 0;
            int pairCount = typeData[pos++];

            for (byte i = 0; i < pairCount; i++)
            {
                int first = Rand.readInt(typeData, pos);
                pos += 4;
                int second = Rand.readInt(typeData, pos);
                pos += 4;
                builder.addPart(first, second);
            }

        }
        frames[slot] = builder.build();
        byte[] isArmorType;
        if ((isArmorType = frameTypes[slot]) != null)
        {
            frames[slot + variantCount] = new Font2[builder.count()];
            for (int i = 0; i < isArmorType.length; i++)
            {
                frames[slot + variantCount][isArmorType[i]] = builder.part(isArmorType[i]);
            }
        }
    }

    public final void parse(byte[] bytes, boolean pushDown)
    {
        int count = bytes[0];
        int pos = count + 1;
        variantCount = (byte)count;
        frames = new Font2[count * (pushDown ? 2 : 1)][];
        frameTypes = new byte[count][];
        for (int i = 0; i < count; i++)
        {
            byte extraDataSize = bytes[pos++];
            byte count2 = bytes[pos++];
            frameTypes[i] = new byte[extraDataSize];
            System.arraycopy(bytes, pos, frameTypes[i], 0, extraDataSize);
            pos += extraDataSize + count2;
        }

        int spriteCount = bytes[pos++];
        offsets = new int[spriteCount];
        counts = new byte[spriteCount];
        int rPos = pos;
        for (int i = 0; i < spriteCount; i++)
        {
            offsets[i] = pos - rPos;
            counts[i] = bytes[pos];
            pos++;
            // each frame holds four counted lists of 4-byte entries
            for (int k = 0; k < counts[i]; k++)
            {

                for (int j = 0; j < 4; j++)
                {
                    int count3 = bytes[pos] * 4;
                    pos++;
                    pos+=count3;

                }
            }

        }
        int size = pos - rPos;
        data = new byte[size];
        System.arraycopy(bytes, rPos, data, 0, size);
    }

    public final int drawFrame(byte record, byte frame, int animate, int x, int y)
    {
        int pos = offsets[record];
        pos++;
        if (animate >= counts[record] || animate < 0)
        {
            animate = 0;
        }
        int k;
        for (k = 0; k < animate; k++)
        {

            for (int i = 0; i < 4; i++)
            {
                int count = data[pos] << 2;
                pos++;
                pos+=count;

            }
        }
        for (k = 0; k < frame - 1; k++)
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
            byte set = (byte)(data[pos] >> 7 == 0 ? 0 : variantCount);

            Font2[] isf = frames[idx + set];
            byte cell = data[pos + 1];
            Font2 glyph;
            if (isf == null || (glyph = isf[cell]) == null)
            {
                pos += 4;
                continue;
            }
            g.drawImage(glyph, x + data[pos + 2], y + data[pos + 3], 0x14);
            pos += 4;
        }
        return animate;
    }

    public final byte getCount(byte type)
    {
        return counts[type];
    }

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
