package unnamed;

final class TileSprite extends Entity2
{
	private byte kind;
	private int tileId = -1;

	TileSprite(byte kind, short i, short j)
	{
		super(i, j, (byte) 0, (byte) 0);
		this.kind = kind;
		tileId = GameState.worldView.getTile(i - 8 >> 4, j - 16 >> 4);
		if (tileId != -1 && tileId < 0)
		{
			tileId = 256 + tileId;
			return;
		}
	}

	final void setKind(byte kind)
	{
		this.kind = kind;
	}

	public final void draw(int i, int j)
	{
		if (Board.hideTiles || !visible)
			return;
		int screenY = j + posY + offsetY;
		if (screenY + 16 < 0)
			return;
		int screenX = i + posX + offsetX;
		// tiles 9 and 19-21 depend on an item count, the others on a task bit
		if (tileId >= 19 && tileId <= 21 || tileId == 9 ? (GameState
						.getBank((byte) 19).countItems((byte) 19, (byte) tileId) > 0)
						: (tileId > 0 && GameState.isTaskBitSet(tileId)))
		{
			Board.drawCollected(screenX, screenY);
		}
		else
		{
			GameState.worldView.drawTile(kind, screenX, screenY);
		}
		return;
	}
}
