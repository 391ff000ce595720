/*
 * Enemy unit driven by a loaded action sequence. tryNextAction steps through actionSeq and sets
 * action, state or maxRange. updateAnimFrame maps state and action to an animation.
 * isAtAttackFrame tells which frames of each action hit, and strike applies each action's effect.
 * drawSprite draws the current frame and switches to effect sprites in state 6.
 */
package unnamed;

final class Enemy extends MovingUnit
{
	public Enemy(short x, short y, short code, byte templateId)
	{
		super(x, y, code, templateId);
		actionSeq = rpg.Assets.load(Entity.table, 21);
	}

	protected final void updateAnimFrame()
	{
		// State 6 resets the frame and returns early, so animLength keeps its previous value.
		if (state == 6)
		{
			resetFrame();
			return;
		}
		switch (state)
		{
		case 3:
			switch (action)
			{
			case 1:
				animIndex = 7;
				break;

			case 4:
				animIndex = 3;
				break;

			case 5:
				animIndex = 4;
				break;

			case 6:
				animIndex = 5;
				break;

			case 7:
				animIndex = 6;
				break;
			}
			break;

		case 2:
			animIndex = 1;
			break;

		case 4:
			animIndex = 2;
			break;

		default:
			animIndex = 0;
			break;
		}
		animLength = animSet.getCount(animIndex);
	}

	/**
	 * Action 7 hits on frames 4, 6, 8 and onward. Actions 4 and 5 hit on frames 2, 5 and 7, action
	 * 1 on frame 4 and action 6 on frame 15. Every other action never hits.
	 */
	protected final boolean isAtAttackFrame(int frame)
	{
		boolean hit = false;
		switch (action)
		{
		case 1:
			hit = frame == 4;
			break;

		case 4:
		case 5:
			hit = frame == 2 || frame == 5 || frame == 7;
			break;

		case 6:
		{
			hit = frame == 15;
			break;
		}
		case 7:
			hit = frame >= 3 && frame % 2 == 0;
			break;
		}
		return hit;
	}

	protected final boolean tryNextAction()
	{
		// Wraps to the start, so with 5 entries a seqIndex of 4 gives 0.
		int next = (seqIndex + 1) % actionSeq.length;
		byte nextAction = actionSeq[next];
		boolean found = false;
		// An unlisted action leaves seqIndex unchanged and returns false.
		switch (nextAction)
		{
		case 1:
			// Action 1 within distance 3 of the target is recorded but returns false and does not
			// enter state 3.
			if (manhattanDistance(target) < 3)
			{
				seqIndex = next;
				this.action = nextAction;
				break;
			}
			found = true;
			seqIndex = next;
			this.action = nextAction;
			setState((byte) 3);
			break;

		case 6:
		case 7:
			found = true;
			seqIndex = next;
			this.action = nextAction;
			setState((byte) 3);
			break;

		// Actions 10 and 11 only set maxRange, to 3 or 100, and leave the state unchanged.
		case 10:
			found = true;
			seqIndex = next;
			this.action = nextAction;
			maxRange = 3;
			break;

		case 11:
			found = true;
			seqIndex = next;
			this.action = nextAction;
			maxRange = 100;
			break;
		}
		return found;
	}

	protected final void strike()
	{
		switch (action)
		{
		case 1:
			teleportNear(target.tileX, target.tileY, false);
			break;

		case 5:
		case 4:
			// Cleared before the attack, so heal for action 5 reads the value as it stands after
			// this strike rather than an earlier one.
			hero.lastDamage = 0;
			boolean hit = false;
			// Frame 2 uses attackLine; any other frame uses attackArc.
			if (animFrame == 2)
				hit = attackLine();
			else
				hit = attackArc();
			if (hit)
				switch (action)
				{
				case 4:
					if (!target.isHidden())
						target.weaken(50);
					if (!target.isHidden())
						target.applyPoison(60, 30);
					target.addEffect(new MoveOrder(animSet, (byte) 9));
					break;

				case 5:
					heal(hero.lastDamage);
					target.addEffect(new MoveOrder(animSet, (byte) 8));
					break;
				}
			break;

		case 6:
			for (int k = 0; k < 15; k++)
			{
				// Picks a tile within 3 of the enemy on each axis: (r & 0xff) % 7 gives 0 to 6,
				// and minus 3 gives -3 to 3. Blocked tiles get no projectile, so at most 15 are
				// made.
				int col = tileX + (Math.abs(Unit.random.nextInt()) & 0xff) % 7 - 3;
				int row = tileY + (Math.abs(Unit.random.nextInt()) & 0xff) % 7 - 3;
				if (!Board.isBlocked(col, row))
					new Projectile((byte) 13, (short) (col << 4), (short) (row << 4), animSet, (byte) 10, true, this, getAttack(), direction, (byte) 3);
			}
			break;

		case 7:
			new Projectile((byte) 13, target.posX, target.posY, animSet, (byte) 11, true, this, getAttack(), direction, (byte) 3);
			break;
		}
	}

	protected final void drawSprite(int x, int y)
	{
		switch (state)
		{
		case 6:
			rpg.Assets.effectSprites.drawFrame((byte) 0, (byte) 1, animFrame, x, y);
			break;

		default:
			// Animation 5 is always drawn with facing 1.
			animSet.drawFrame(animIndex, animIndex != 5 ? facing : 1, animFrame, x, y);
			break;
		}
	}

}
