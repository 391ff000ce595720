/*
 * Base for framed panels. The constructor narrows its sizes to bytes for Draw and stores the tag.
 * drawFrame paints a tiled background and a two-line border.
 */
package unnamed;

public abstract class BorderedPanel extends Draw
{
	public byte tag;
	protected int originX;
	protected int originY;
	protected int frameWidth;
	protected int frameHeight;
	protected int lineCount;
	public static boolean active;
	public static boolean easyMode;
	public static byte level;

	public BorderedPanel(Draw parent, int count, int rows, int columns, byte tag)
	{
		super(parent, (byte) count, (byte) rows, (byte) columns);
		originX = 0;
		originY = 0;
		frameWidth = 0;
		this.tag = tag;
	}

	public final byte getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * There are w/20 plus one columns, so w 45 gives 3. The clip, one pixel larger all round,
	 * trims the overhanging tiles while still letting the outer border line show.
	 */
	public static void drawFrame(Canvas2 canvas2d, int x, int y, int w, int h)
	{
		canvas2d.setClip(x - 1, y - 1, w + 2, h + 2);
		int cols = (w / 20) + 1;
		int rows = (h / 20) + 1;

		for (int col = 0; col < cols; col++)
		{
			for (int row = 0; row < rows; row++)
				canvas2d.drawImage(rpg.Assets.backgroundTile, x + (col * 20), y + (row * 20), 20);

		}

		canvas2d.setColor(15723216);
		canvas2d.drawRect(x, y, w - 1, h - 1);
		canvas2d.setColor(3550755);
		canvas2d.drawRect(x - 1, y - 1, w + 1, h + 1);
	}

}
