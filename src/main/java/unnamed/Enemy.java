package unnamed;

final class Enemy extends MovingUnit
{
	public Enemy(short i, short j, short k, byte variant)
	{
		super(i, j, k, variant);
		actionSeq = rpg.Assets.load(Entity.table, 21);
	}

	protected final void updateAnimFrame()
	{
		if (state == 6)
		{
			resetFrame();
			return;
		}
		switch (state)
		{
		case 3: // '\003'
			switch (action)
			{
			case 1: // '\001'
				animIndex = 7;
				break;

			case 4: // '\004'
				animIndex = 3;
				break;

			case 5: // '\005'
				animIndex = 4;
				break;

			case 6: // '\006'
				animIndex = 5;
				break;

			case 7: // '\007'
				animIndex = 6;
				break;
			}
			break;

		case 2: // '\002'
			animIndex = 1;
			break;

		case 4: // '\004'
			animIndex = 2;
			break;

		default:
			animIndex = 0;
			break;
		}
		animLength = animSet.getCount(animIndex);
	}

	protected final boolean isAtAttackFrame(int i)
	{
		boolean flag = false;
		switch (action)
		{
		case 1: // '\001'
			flag = i == 4;
			break;

		case 4: // '\004'
		case 5: // '\005'
			flag = i == 2 || i == 5 || i == 7;
			break;

		case 6: // '\006'
		{
			flag = i == 15;
			break;
		}
		case 7: // '\007'
			flag = i >= 3 && i % 2 == 0;
			break;
		}
		return flag;
	}

	protected final boolean tryEscape()
	{
		int next = (seqIndex + 1) % actionSeq.length;
		byte action = actionSeq[next];
		boolean flag = false;
		switch (action)
		{
		case 1: // '\001'
			if (manhattanDistance(target) < 3)
			{
				seqIndex = next;
				this.action = (byte) action;
				break;
			}
			flag = true;
			seqIndex = next;
			this.action = (byte) action;
			setState((byte) 3);
			break;

		case 6: // '\006'
		case 7: // '\007'
			flag = true;
			seqIndex = next;
			this.action = (byte) action;
			setState((byte) 3);
			break;

		case 10: // '\n'
			flag = true;
			seqIndex = next;
			this.action = (byte) action;
			maxRange = 3;
			break;

		case 11: // '\013'
			flag = true;
			seqIndex = next;
			this.action = (byte) action;
			maxRange = 100;
			break;
		}
		return flag;
	}

	protected final void strike()
	{
		switch (action)
		{
		case 1: // '\001'
			moveAround(target.tileX, target.tileY, false);
			break;

		case 5: // '\005'
		case 4: // '\004'
			hero.lastDamage = 0;
			boolean flag = false;
			if (animFrame == 2)
				flag = tryRangedMove();
			else
				flag = tryFlankMove();
			if (flag)
				switch (action)
				{
				case 4: // '\004'
					if (!target.isHidden())
						target.weaken(50);
					if (!target.isHidden())
						target.applyPoison(60, 30);
					target.addEffect(new MoveOrder(animSet, (byte) 9));
					break;

				case 5: // '\005'
					heal(hero.lastDamage);
					target.addEffect(new MoveOrder(animSet, (byte) 8));
					break;
				}
			break;

		case 6: // '\006'
			for (int k = 0; k < 15; k++)
			{
				int col = tileX + (Math.abs(Unit.random.nextInt()) & 0xff) % 7 - 3;
				int row = tileY + (Math.abs(Unit.random.nextInt()) & 0xff) % 7 - 3;
				if (!Board.isBlocked(col, row))
					new Projectile((byte) 13, (short) (col << 4), (short) (row << 4), animSet, (byte) 10, true, this, getAttack(), direction, (byte) 3);
			}
			break;

		case 7: // '\007'
			new Projectile((byte) 13, target.posX, target.posY, animSet, (byte) 11, true, this, getAttack(), direction, (byte) 3);
			break;
		}
	}

	protected final void drawSprite(int i, int j)
	{
		switch (state)
		{
		case 6: // '\006'
			rpg.Assets.effectSprites.drawFrame((byte) 0, (byte) 1, animFrame, i, j);
			break;

		default:
			animSet.drawFrame(animIndex, animIndex != 5 ? facing : 1, animFrame, i, j);
			break;
		}
	}

}
