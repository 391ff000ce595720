package unnamed;

final class Enemy extends MovingUnit
{
	public Enemy(short i, short j, short k, byte variant)
	{
		super(i, j, k, variant);
		actions = rpg.assets.getActions(Tile.actionTable, 21);
	}

	protected final void updateState()
	{
		if (state == 6)
		{
			resetFrame();
			return;
		}
		switch (state)
		{
		case 3: // '\003'
			switch (currentAction)
			{
			case 1: // '\001'
				anim = 7;
				break;

			case 4: // '\004'
				anim = 3;
				break;

			case 5: // '\005'
				anim = 4;
				break;

			case 6: // '\006'
				anim = 5;
				break;

			case 7: // '\007'
				anim = 6;
				break;
			}
			break;

		case 2: // '\002'
			anim = 1;
			break;

		case 4: // '\004'
			anim = 2;
			break;

		default:
			anim = 0;
			break;
		}
		frameCount = sprite.getFrameCount(anim);
	}

	protected final boolean canTarget(int i)
	{
		boolean flag = false;
		switch (currentAction)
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
		int next = (actionIndex + 1) % actions.length;
		byte action = actions[next];
		boolean flag = false;
		switch (action)
		{
		case 1: // '\001'
			if (distanceTo(target) < 3)
			{
				actionIndex = next;
				currentAction = (byte) action;
				break;
			}
			flag = true;
			actionIndex = next;
			currentAction = (byte) action;
			setState((byte) 3);
			break;

		case 6: // '\006'
		case 7: // '\007'
			flag = true;
			actionIndex = next;
			currentAction = (byte) action;
			setState((byte) 3);
			break;

		case 10: // '\n'
			flag = true;
			actionIndex = next;
			currentAction = (byte) action;
			maxRange = 3;
			break;

		case 11: // '\013'
			flag = true;
			actionIndex = next;
			currentAction = (byte) action;
			maxRange = 100;
			break;
		}
		return flag;
	}

	protected final void performAction()
	{
		switch (currentAction)
		{
		case 1: // '\001'
			moveTowards(target.tileX, target.tileY, false);
			break;

		case 5: // '\005'
		case 4: // '\004'
			target.lastDamage = 0;
			boolean flag = false;
			if (moveTimer == 2)
				flag = tryRangedMove();
			else
				flag = tryFlankMove();
			if (flag)
				switch (currentAction)
				{
				case 4: // '\004'
					if (!target.isHidden())
						target.onTurnStart(50);
					if (!target.isHidden())
						target.onPointer(60, 30);
					target.addEffect(new Effect(sprite, (byte) 9));
					break;

				case 5: // '\005'
					restoreHealth(target.lastDamage);
					target.addEffect(new Effect(sprite, (byte) 8));
					break;
				}
			break;

		case 6: // '\006'
			for (int k = 0; k < 15; k++)
			{
				int col = tileX + (Math.abs(Unit.random.nextInt()) & 0xff) % 7 - 3;
				int row = tileY + (Math.abs(Unit.random.nextInt()) & 0xff) % 7 - 3;
				if (!Board.isBlocked(col, row))
					new Projectile((byte) 13, (short) (col << 4), (short) (row << 4), sprite, (byte) 10, true, this, attackPower(), faction, (byte) 3);
			}
			break;

		case 7: // '\007'
			new Projectile((byte) 13, ((Entity2) target).x, ((Entity2) target).y, sprite, (byte) 11, true, this, attackPower(), faction, (byte) 3);
			break;
		}
	}

	protected final void drawAt(int i, int j)
	{
		switch (state)
		{
		case 6: // '\006'
			rpg.assets.effectSprite.draw((byte) 0, (byte) 1, moveTimer, i, j);
			break;

		default:
			sprite.draw(anim, anim != 5 ? facing : 1, moveTimer, i, j);
			break;
		}
	}

}
