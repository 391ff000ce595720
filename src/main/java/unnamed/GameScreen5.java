/*
 * Screen for turning the first gem slot marked -2 on an equipment item into -1, paid for with
 * money and with items counted in bank 20. The main view has two focus positions: mode 0 is the
 * item box and mode 1 the button. Confirming mode 0 switches to a list of the main bank.
 * Confirming the button checks the selection, money and stock, and when a -2 slot exists it starts
 * a 15-tick timer. paint counts the timer down and applies the change at 1. selectedRow 15 marks a
 * message panel, which the next key closes.
 */
package unnamed;

public final class GameScreen5 extends ItemListScreen
{
	/**
	 * Panel width minus an 80-pixel label column and 8 pixels of margins.
	 */
	private static final int contentWidth = rpg.Layout.panelWidth - 80 - 6 - 2;
	private Item selected;
	private int cost;
	private int requirement;
	private int stock;
	private boolean choosing;
	private byte mode;
	private Inventory inventory;
	private long timer;
	private byte[] title;
	private Bitmap texts;

	public GameScreen5(Draw parent)
	{
		super(null);
		selected = null;
		cost = 0;
		requirement = 0;
		stock = 0;
		choosing = false;
		mode = 0;
		inventory = null;
		timer = 0L;
		title = null;
		texts = null;
		texts = new Bitmap("/t/nb");
		inventory = GameState.getMainBank();
		title = texts.getFrame(0);
		// stock is the count of item (20, 0) in bank 20; it is recounted after each payment.
		stock = GameState.getBank((byte) 20).countItems((byte) 20, (byte) 0);
		GameScreen2.needsRedraw = true;
	}

	protected final boolean isEnabled(Item item)
	{
		if (item != null)
			return item.isEquipment();
		return false;
	}

	// amount needed for the first slot marked -2, or -1 if there is none
	private static int findRequirement(Item item)
	{
		ItemData itemData = (ItemData) item;
		// Scanning stops at -3, so for gems {-1, -2, -3} the -2 sits at index 1 and needs 2 * 2 =
		// 4 items.
		for (int i = 0; i < itemData.gems.length && itemData.gems[i] != -3; i++)
			if (itemData.gems[i] == -2)
				return (i + 1) * (i + 1);
		return -1;
	}

	// score cost of the first slot marked -2, or -1 if there is none
	private static int findCost(Item item)
	{
		ItemData itemData = (ItemData) item;
		// With the -2 at index 1 and category 2, the cost is 2 * 100 * 3 = 600.
		for (int i = 0; i < itemData.gems.length && itemData.gems[i] != -3; i++)
			if (itemData.gems[i] == -2)
				return (i + 1) * 100 * (itemData.category + 1);
		return -1;
	}

	/**
	 * Handles a child menu's answer. Values -1,-1 show titleLabel frame 5. Values -2,-2 repeat the
	 * money, stock and -2 slot checks of handleKey and may start the timer. Any other answer just
	 * closes the child and refreshes.
	 */
	final void onChoice(byte tag, byte value)
	{
		closeChild();
		refresh();
		if (tag == -1 && value == -1)
		{
			super.selectedRow = 15;
			iconData = titleLabel.getFrame(5);
		}
		else if (tag == -2 && value == -2)
		{
			if (cost > GameState.money)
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
				iconData = texts.getFrame(4);
				return;
			}
			ItemData itemData = (ItemData) selected;
			boolean hasSealed = false;
			for (int i = 0; i < itemData.gems.length; i++)
				if (itemData.gems[i] == -2)
					hasSealed = true;

			if (hasSealed)
			{
				timer = 15L;
				iconData = texts.getFrame(5);
			}
			else
			{
				super.selectedRow = 15;
				iconData = titleLabel.getFrame(8);
			}
		}
		return;
	}

	final boolean handleKey(int action, int raw)
	{
		// an open menu gets the key first
		if (child != null && child instanceof MenuScreen && handleChild(action, raw))
			return true;
		// Every key is swallowed while the timer runs, so the result is applied before input
		// resumes.
		if (timer > 0L)
			return true;
		// Any key closes an open message panel, clearing its icon and timer.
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
			if (Draw.isCancelKey(action, raw))
			{
				choosing = false;
				return true;
			}
			if (Draw.isConfirmKey(action, raw))
			{
				// An empty or non-equipment slot clears the selection and keeps the list open.
				selected = inventory.getSlot(selectedIndex);
				if (!isEnabled(selected))
				{
					selected = null;
					return true;
				}
				if (selected != null)
				{
					cost = findCost(selected);
					requirement = findRequirement(selected);
				}
				choosing = false;
				return true;
			}
			navigate(action, raw);
		}
		else
		{
			// Key 50 or action 1, and key 56 or action 6, both flip mode between 0 and 1, so the
			// two positions wrap either way.
			if (raw != 50 && action != 1)
			{
				if (raw == 56 || action == 6)
					mode = (byte) ((mode + 1) % 2);
			}
			else
			{
				mode = (byte) ((mode + 1) % 2);
			}
			// Confirm in mode 0 opens the list. In mode 1 it checks, in this order, that an item
			// is selected, that money covers cost, that stock covers requirement, and that a -2
			// slot exists.
			if (Draw.isConfirmKey(action, raw))
			{
				if (mode == 0)
				{
					choosing = true;
				}
				else if (selected == null)
				{
					super.selectedRow = 15;
					iconData = texts.getFrame(6);
				}
				else if (cost > GameState.money)
				{
					if (BorderedPanel.active)
					{
						// When BorderedPanel.active is set, a lack of money opens a MenuScreen
						// child instead of the message.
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
					iconData = texts.getFrame(4);
				}
				else
				{
					ItemData itemData = (ItemData) selected;
					boolean hasSealed = false;
					for (int k = 0; k < itemData.gems.length; k++)
						if (itemData.gems[k] == -2)
							hasSealed = true;

					if (hasSealed)
					{
						timer = 15L;
						iconData = texts.getFrame(5);
					}
					else
					{
						super.selectedRow = 15;
						iconData = titleLabel.getFrame(8);
					}
				}
			}
			else if (Draw.isCancelKey(action, raw))
			{
				// Cancel in the main view clears the script state and flags GameScreen2 for a
				// redraw.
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
		// The world view is redrawn under the panel on every paint.
		GameState.worldView.drawView();
		drawPanel(canvas2d, false, true, title, false);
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
			// The 14-pixel item box is centred: x is left + (panelWidth - 14) / 2.
			Draw.fillFrame(canvas2d, left + (rpg.Layout.panelWidth - 14 >> 1), top + 15, 14, 14, 0);
			if (selected != null)
				selected.drawIcon(canvas2d, left + (rpg.Layout.panelWidth - 14 >> 1), top + 15);
			if (mode == 0)
				ItemListScreen.drawSelectionBox(canvas2d, left + (rpg.Layout.panelWidth - 14 >> 1), top + 15);
			Draw.drawDivider(canvas2d, left, top + 31, 15);
			drawItemInfo(canvas2d, left, top + 31 + 2, selected);
			int midY = top + 31 + 2 + 80;
			drawInfo(canvas2d, left, midY, texts.getFrame(1), stock, requirement);
			int lowerY = top + 31 + 2 + 80 + 15;
			drawInfo(canvas2d, left, lowerY, texts.getFrame(2), GameState.money, cost);
			drawButton(canvas2d, left + 3, top + 174 - 16, rpg.Layout.panelWidth - 6, texts.getFrame(3), mode == 1);
		}
		// The timer only moves while painting, one tick per paint. Set to 15, it takes 14 paints
		// to reach 1, and the next paint applies the change.
		if (timer > 0L || super.selectedRow > 0)
		{
			if (timer == 1L)
			{
				// fill the first slot marked -2; 5 when there is none
				int result = 5;
				ItemData itemData = (ItemData) selected;
				for (int k = 0; k < itemData.gems.length && itemData.gems[k] != -3; k++)
				{
					if (itemData.gems[k] == -2)
					{
						itemData.gems[k] = -1;
						result = 0;
						break;
					}
				}
				// Shows titleLabel frame 3 when a slot was filled and frame 8 when none was.
				iconData = titleLabel.getFrame(result + 3);
				// Pays requirement items and cost money first, then recomputes both for the next
				// -2 slot, or -1 when none remains. Recomputing first would charge the next slot's
				// price.
				GameState.getBank((byte) 20).removeItem((byte) 20, (byte) 0, requirement);
				stock = GameState.getBank((byte) 20).countItems((byte) 20, (byte) 0);
				GameState.money -= cost;
				cost = findCost(selected);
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

	/**
	 * Draws a label, the available amount in red when it is below needed, and the needed amount.
	 * When needed is zero or less, as the -1 for no marked slot is, titleLabel frame 2 appears in
	 * both columns instead of numbers.
	 */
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
