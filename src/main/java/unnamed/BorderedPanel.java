package unnamed;

public abstract class BorderedPanel extends Draw
{
	public byte tier;
	protected int originX;
	protected int originY;
	protected int marginX;
	protected int innerWidth;
	protected int innerHeight;
	public static boolean active;
	public static boolean easyMode;
	public static byte level;

	public BorderedPanel(Draw parent, int x, int y, int dir, byte tier)
	{
		super(parent, (byte) x, (byte) y, (byte) dir);
		originX = 0;
		originY = 0;
		marginX = 0;
		this.tier = tier;
	}

	public final byte getState()
	{
		return selectedIndex;
	}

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
