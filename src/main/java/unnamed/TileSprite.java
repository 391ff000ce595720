/*
 * Map object whose look depends on a script id read from the world tile under it. When that id's
 * condition holds, a collected marker is drawn instead of the object.
 */
package unnamed;

final class TileSprite extends Entity2
{
	private byte kind;
	private int scriptId = -1;

	TileSprite(byte kind, short x, short y)
	{
		super(x, y, (byte) 0, (byte) 0);
		this.kind = kind;
		// Subtracting 8 and 16, then shifting by 4, turns the position into tile coordinates.
		scriptId = GameState.worldView.getScript(x - 8 >> 4, y - 16 >> 4);
		// Negative ids other than -1 are taken as unsigned bytes, so -2 becomes 254.
		if (scriptId != -1 && scriptId < 0)
		{
			scriptId = 256 + scriptId;
			return;
		}
	}

	final void setKind(byte kind)
	{
		this.kind = kind;
	}

	public final void draw(int x, int y)
	{
		if (Board.hideObjects || !visible)
			return;
		int screenY = y + posY + offsetY;
		if (screenY + 16 < 0)
			return;
		int screenX = x + posX + offsetX;
		// scripts 9 and 19-21 depend on an item count, the others on a task bit
		if (scriptId >= 19 && scriptId <= 21 || scriptId == 9 ? (GameState
						.getBank((byte) 19).countItems((byte) 19, (byte) scriptId) > 0)
						: (scriptId > 0 && GameState.isTaskBitSet(scriptId)))
		{
			Board.drawCollected(screenX, screenY);
		}
		else
		{
			GameState.worldView.drawObject(kind, screenX, screenY);
		}
		return;
	}
}
