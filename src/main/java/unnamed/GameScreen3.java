/*
 * Shows one of three banks as a row of tabs above a grid seven cells wide, and routes keys between
 * the two. Keys go first to any open child picker; otherwise the tab row cycles through the banks
 * or enters the grid, and the grid opens a menu for the chosen item. Menu answers come back
 * through onChoice, where the tag tells which picker answered: 6 is the item menu, 4 the discard
 * confirmation and 5 the town confirmation. Changing tabs builds a new screen for that bank and
 * puts it in the parent.
 */
package unnamed;

final class GameScreen3 extends ItemPanel {

	private Inventory bank = null;
	private Item selectedItem = null;

	private byte bag;
	private boolean onTabs;
	private byte nextBag;

	public GameScreen3(Draw parent, byte bag) {
		super(parent, (byte) 28, (byte) 4, (byte) 7);

		// A bag outside 0-2 leaves bank null.
		switch (bag) {
		case 0: bank = GameState.getMainBank(); break;
		case 1: bank = GameState.getBankB(); break;
		case 2: bank = GameState.getBankC(); break;
		}

		this.bag = bag;
		nextBag = bag;
		onTabs = true;
	}

	final boolean handleKey(int action, int raw) {
		if (handleChild(action, raw))
			return true;
		if (Draw.isCancelKey(action, raw)) {
			parent.closeChild();
			return true;
		}

		if (onTabs) {
			if (raw == 50 || action == 1) {
				// Steps back one bank with wraparound; adding 2 mod 3 keeps the result
				// non-negative, so bag 0 goes to 2 and bag 2 goes to 1.
				nextBag = (byte)((nextBag + 2) % 3);
			} else if (raw == 56 || action == 6) {
				nextBag = (byte)((nextBag + 1) % 3);
			} else if (raw == 54 || action == 5 || Draw.isConfirmKey(action, raw)) {
				selectedIndex = 0;
				onTabs = false;
				return true;
			} else {
				// Other keys are consumed on the tabs so they never reach the grid.
				return true;
			}
			// Replace this screen in the parent with one for the newly selected bag
			parent.child = new GameScreen3(parent, nextBag);
			return true;
		}

		if (Draw.isConfirmKey(action, raw)) {
			selectedItem = bank.getSlot(selectedIndex);
			if (selectedItem == null)
				return true;
			// Each menu lists different options, and onChoice repeats these same tests in this
			// same order to map the picked index back to an action.
			if (selectedItem.isPremium())
				child = new OptionPicker(this, Strings.textTable.getFrames(43, 44, 42, 25), 1);
			else if (selectedItem.isEquipment() &&
				 !selectedItem.isEquipped() && CellCheck.canEquip(selectedItem))
				child = new OptionPicker(this, Strings.textTable.getFrames(65, 42, 25), 1);
			else if (isReturnScroll(selectedItem))
				child = new OptionPicker(this, Strings.textTable.getFrames(41, 42, 25), 1);
			else if (selectedItem.isEnabled())
				child = new OptionPicker(this, Strings.textTable.getFrames(42, 25), 1);
			else
				setItemListener(selectedItem);
			return true;
		}

		// In a grid seven cells wide, an index divisible by 7 is in the left column, so moving
		// left from there returns to the tabs.
		if ((raw == 52 || action == 2) && selectedIndex % 7 == 0) {
			onTabs = true;
			return true;
		}

		navigate(action, raw);
		return true;
	}

	final void onChoice(byte tag, byte option) {
		closeChild();
		if (tag == 6) {
			if (selectedItem.isPremium()) {
				switch (option) {
				case 0:
				case 1:
					// Options 0 and 1 both store the item's variant, and this flag tells the two
					// targets apart.
					boolean keyZero = (option == 0);
					GameState.setSlotItem(keyZero, selectedItem.variant);
					return;
				case 2:
					confirmDiscard();
					return;
				case 3:
					setItemListener(selectedItem);
				default: return;
				}
			} else if (selectedItem.isEquipment() &&
				 !selectedItem.isEquipped() && CellCheck.canEquip(selectedItem)) {
				if (option == 0) {
					child = new CellCheck(this);
					return;
				} else if (option == 1) {
					confirmDiscard();
					return;
				} else if (option == 2) {
					setItemListener(selectedItem);
					return;
				}
			} else if (isReturnScroll(selectedItem)) {
				if (option == 0) {
					if (GameState.worldView.canReturnToTown) {
						// The town move asks for confirmation with tag 5, which is handled in the
						// last branch below.
						child = new OptionPicker(this, Strings.textTable.getFrame(48), (byte) 5, true);
						return;
					} else {
						showMessage(Strings.textTable.getFrame(45));
						return;
					}
				} else if (option == 1) {
					confirmDiscard();
					return;
				} else if (option == 2) {
					setItemListener(selectedItem);
					return;
				}
			} else if (selectedItem.isEnabled()) {
				if (option == 0) {
					confirmDiscard();
					return;
				} else if (option == 1) {
					setItemListener(selectedItem);
					return;
				}
			}
			return;
		} else if (tag == 4 && option == 0) {
			// Tag 4 confirms a discard; removing the slot changes the bank, so buttonsDirty is
			// raised.
			bank.removeSlot(selectedIndex);
			GameScreen2.buttonsDirty = true;
			return;
		} else if (tag == 5 && option == 0) {
			// Tag 5 confirms the town move: one unit is taken from the scroll's slot before the
			// action is set.
			bank.reduceSlot(selectedIndex, 1);
			GameState.setActionTwo((byte) 7, (byte) 2);
		}
	}

	private void confirmDiscard() {
		// An equipped item can't be discarded, so a message is shown in place of the confirmation.
		if (selectedItem.isEquipped()) {
			showMessage(Strings.textTable.getFrame(47));
			return;
		}
		child = new OptionPicker(this, Strings.textTable.getFrame(46), (byte) 4, true, true);
	}

	protected final void paint(Canvas2 g) {
		drawPanel(g, false, true, true, false);
		drawBagTabs(g, bag, onTabs, 3, true);
		drawInventoryGrid(g, bank, bag, onTabs, (byte) 7, (byte) 4, GameState.money);
	}

	/**
	 * Kind 20 with variant 1 is the only item offered the town option.
	 */
	private static boolean isReturnScroll(Item item) {
		return (item.kind == 20 && item.variant == 1);
	}
}
