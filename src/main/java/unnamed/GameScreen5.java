package unnamed;

public final class GameScreen5 extends ItemListScreen
{
	private static final int contentWidth = rpg.Layout.panelWidth - 80 - 6 - 2;
	private Item selected;
	private int durability;
	private int requirement;
	private int stock;
	private boolean choosing;
	private byte mode;
	private Inventory inventory;
	private long timer;
	private byte[] titleImage;
	private Bitmap images;

	public GameScreen5(Draw widget)
	{
		super(null);
		selected = null;
		durability = 0;
		requirement = 0;
		stock = 0;
		choosing = false;
		mode = 0;
		inventory = null;
		timer = 0L;
		titleImage = null;
		images = null;
		images = new Bitmap("/t/nb");
		inventory = GameState.getMainBank();
		titleImage = images.getFrame(0);
		stock = GameState.getBank((byte) 20).countItems((byte) 20, (byte) 0);
		GameScreen2.needsRedraw = true;
	}

	protected final boolean isEnabled(Item item)
	{
		if (item != null)
			return item.isWeapon();
		return false;
	}

	// amount needed for the first slot marked -2, or -1 if there is none
	private static int findRequirement(Item item)
	{
		ItemData itemData = (ItemData) item;
		for (int i = 0; i < itemData.gems.length && itemData.gems[i] != -3; i++)
			if (itemData.gems[i] == -2)
				return (i + 1) * (i + 1);
		return -1;
	}

	// score cost of the first slot marked -2, or -1 if there is none
	private static int findDurability(Item item)
	{
		ItemData itemData = (ItemData) item;
		for (int i = 0; i < itemData.gems.length && itemData.gems[i] != -3; i++)
			if (itemData.gems[i] == -2)
				return (i + 1) * 100 * (itemData.category + 1);
		return -1;
	}

	final void onChoice(byte first, byte second)
	{
		closeChild();
		refresh();
		if (first == -1 && second == -1)
		{
			super.selectedRow = 15;
			iconData = titleLabel.getFrame(5);
		}
		else if (first == -2 && second == -2)
		{
			if (durability > GameState.money)
			{
				if (BorderedPanel.active)
				{
					super.selectedRow = 15;
					iconData = titleLabel.getFrame(5);
					return;
				}
				else
				{
					super.selectedRow = 15;
					iconData = titleLabel.getFrame(5);
					return;
				}
			}
			if (requirement > stock)
			{
				super.selectedRow = 15;
				iconData = images.getFrame(4);
				return;
			}
			ItemData itemData = (ItemData) selected;
			boolean flag = false;
			for (int i = 0; i < itemData.gems.length; i++)
				if (itemData.gems[i] == -2)
					flag = true;

			if (flag)
			{
				timer = 15L;
				iconData = images.getFrame(5);
			}
			else
			{
				super.selectedRow = 15;
				iconData = titleLabel.getFrame(8);
			}
		}
		return;
	}

	final boolean handleKey(int i, int j)
	{
		// an open menu gets the key first
		if (child != null && child instanceof MenuScreen && handleChild(i, j))
			return true;
		if (timer > 0L)
			return true;
		if (super.selectedRow > 0)
		{
			iconData = null;
			timer = 0L;
			super.selectedRow = 0;
			refresh();
			return true;
		}
		refresh();
		if (choosing)
		{
			if (Draw.isCancelKey(i, j))
			{
				choosing = false;
				return true;
			}
			if (Draw.isConfirmKey(i, j))
			{
				selected = inventory.getSlot(selectedIndex);
				if (!isEnabled(selected))
				{
					selected = null;
					return true;
				}
				if (selected != null)
				{
					durability = findDurability(selected);
					requirement = findRequirement(selected);
				}
				choosing = false;
				return true;
			}
			navigate(i, j);
		}
		else
		{
			if (j != 50 && i != 1)
			{
				if (j == 56 || i == 6)
					mode = (byte) ((mode + 1) % 2);
			}
			else
			{
				mode = (byte) ((mode + 1) % 2);
			}
			if (Draw.isConfirmKey(i, j))
			{
				if (mode == 0)
				{
					choosing = true;
				}
				else if (selected == null)
				{
					super.selectedRow = 15;
					iconData = images.getFrame(6);
				}
				else if (durability > GameState.money)
				{
					if (BorderedPanel.active)
					{
						child = MenuScreen.offer(this, (byte) 7);
					}
					else
					{
						super.selectedRow = 15;
						iconData = titleLabel.getFrame(5);
					}
				}
				else if (requirement > stock)
				{
					super.selectedRow = 15;
					iconData = images.getFrame(4);
				}
				else
				{
					ItemData itemData = (ItemData) selected;
					boolean flag = false;
					for (int k = 0; k < itemData.gems.length; k++)
						if (itemData.gems[k] == -2)
							flag = true;

					if (flag)
					{
						timer = 15L;
						iconData = images.getFrame(5);
					}
					else
					{
						super.selectedRow = 15;
						iconData = titleLabel.getFrame(8);
					}
				}
			}
			else if (Draw.isCancelKey(i, j))
			{
				ScriptRunner.clearState();
				GameScreen2.needsRedraw = true;
			}
		}
		return true;
	}

	public final void refresh()
	{
		super.refresh();
		rpg.Flags.redrawAll = true;
	}

	protected final void paint(Canvas2 canvas2d)
	{
		int left = originX, top = originY;
		GameState.worldView.drawView();
		drawPanel(canvas2d, false, true, titleImage, false);
		Draw.drawSoftKeys(canvas2d, 3);
		if (choosing)
		{
			drawBagTabs(canvas2d, (byte) 0, false, 1, true);
			int footerY = top + 80;
			Draw.drawDivider(canvas2d, left, footerY, 15);
			paintItems(canvas2d, inventory);
			int topY = top + 174 - 11;
			drawContent(canvas2d);
			Item item;
			if ((item = inventory.getSlot(selectedIndex)) != null)
			{
				drawItemInfo(canvas2d, left, footerY + 2, item);
			}
			canvas2d.setClip(left, top, rpg.Layout.panelWidth, 174);
			canvas2d.setColor(3550755);
			drawCounter(canvas2d, left + 111, topY + 2, GameState.money);
		}
		else
		{
			Draw.fillFrame(canvas2d, left + (rpg.Layout.panelWidth - 14 >> 1), top + 15, 14, 14, 0);
			if (selected != null)
				selected.drawIcon(canvas2d, left + (rpg.Layout.panelWidth - 14 >> 1), top + 15);
			if (mode == 0)
				ItemListScreen.drawSelectionBox(canvas2d, left + (rpg.Layout.panelWidth - 14 >> 1), top + 15);
			Draw.drawDivider(canvas2d, left, top + 31, 15);
			drawItemInfo(canvas2d, left, top + 31 + 2, selected);
			int midY = top + 31 + 2 + 80;
			drawInfo(canvas2d, left, midY, images.getFrame(1), stock, requirement);
			int lowerY = top + 31 + 2 + 80 + 15;
			drawInfo(canvas2d, left, lowerY, images.getFrame(2), GameState.money, durability);
			drawButton(canvas2d, left + 3, top + 174 - 16, rpg.Layout.panelWidth - 6, images.getFrame(3), mode == 1);
		}
		if (timer > 0L || super.selectedRow > 0)
		{
			if (timer == 1L)
			{
				// fill the first slot marked -2; 5 when there is none
				int i = 5;
				ItemData itemData = (ItemData) selected;
				for (int k = 0; k < itemData.gems.length && itemData.gems[k] != -3; k++)
				{
					if (itemData.gems[k] == -2)
					{
						itemData.gems[k] = -1;
						i = 0;
						break;
					}
				}
				iconData = titleLabel.getFrame(i + 3);
				GameState.getBank((byte) 20).removeItem((byte) 20, (byte) 0, requirement);
				stock = GameState.getBank((byte) 20).countItems((byte) 20, (byte) 0);
				GameState.money -= durability;
				durability = findDurability(selected);
				requirement = findRequirement(selected);
				timer = 0L;
				super.selectedRow = 15;
			}
			else if (timer > 0L)
			{
				timer--;
			}
			ItemListScreen.drawPanel(canvas2d, left, top, iconData, 1);
			refresh();
		}
	}

	private void drawInfo(Canvas2 canvas2d, int x, int y, byte[] label, int available, int needed)
	{
		Draw.fillFrame(canvas2d, x + 3, y, 120, 14, 3550755);
		canvas2d.setColor(15723216);
		TextRenderer.drawText(canvas2d, x + 3 + 2, y, label, 0);
		if (needed > 0)
		{
			canvas2d.setColor(available < needed ? 16711680 : 15723216);
			Draw.drawNumber(canvas2d, available, x + 80 + 30, y + 2, 8, 0);
		}
		else
		{
			TextRenderer.drawTextAligned(canvas2d, x + 80 + 30, y + 2, titleLabel.getFrame(2), 0, 8);
		}
		Draw.fillFrame(canvas2d, x + 3 + 80 + 42, y, contentWidth - 42, 14, 3550755);
		canvas2d.setColor(15723216);
		if (needed > 0)
			Draw.drawNumber(canvas2d, needed, x + 3 + 80 + 2 + contentWidth - 3, y + 2, 8, 0);
		else
			TextRenderer.drawTextAligned(canvas2d, x + 3 + 80 + 2 + contentWidth - 3, y + 2, titleLabel.getFrame(2), 0, 8);
	}
}
