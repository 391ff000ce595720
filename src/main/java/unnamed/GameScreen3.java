package unnamed;

final class GameScreen3 extends ItemPanel {

	private Inventory view = null;
	private Item currentCell = null;

	private byte mode;
	private boolean waiting;
	private byte phase;

	public GameScreen3(Draw prev, byte mode) {
		super(prev, (byte) 28, (byte) 4, (byte) 7);

		switch (mode) {
		case 0: view = GameState.getMainBank(); break;
		case 1: view = GameState.getBankB(); break;
		case 2: view = GameState.getBankC(); break;
		}

		this.mode = mode;
		phase = mode;
		waiting = true;
	}

	final boolean handleKey(int act, int key) {
		if (handleChild(act, key))
			return true;
		if (Draw.isCancelKey(act, key)) {
			parent.closeChild();
			return true;
		}

		if (waiting) {
			if (key == 50 || act == 1) {
				phase = (byte)((phase + 2) % 3);
			} else if (key == 56 || act == 6) {
				phase = (byte)((phase + 1) % 3);
			} else if (key == 54 || act == 5 || Draw.isConfirmKey(act, key)) {
				selectedIndex = 0;
				waiting = false;
				return true;
			} else {
				return true;
			}
			// Replace this screen in the parent with one for the newly selected mode
			parent.child = new GameScreen3(parent, phase);
			return true;
		}

		if (Draw.isConfirmKey(act, key)) {
			currentCell = view.getSlot(selectedIndex);
			if (currentCell == null)
				return true;
			if (currentCell.isPremium())
				child = new OptionPicker(this, Strings.textTable.getFrames(43, 44, 42, 25), 1);
			else if (currentCell.isWeapon() &&
				 !currentCell.isCharged() && CellCheck.canEquip(currentCell))
				child = new OptionPicker(this, Strings.textTable.getFrames(65, 42, 25), 1);
			else if (isSpecialCell(currentCell))
				child = new OptionPicker(this, Strings.textTable.getFrames(41, 42, 25), 1);
			else if (currentCell.isEnabled())
				child = new OptionPicker(this, Strings.textTable.getFrames(42, 25), 1);
			else
				setItemListener(currentCell);
			return true;
		}

		if ((key == 52 || act == 2) && selectedIndex % 7 == 0) {
			waiting = true;
			return true;
		}

		navigate(act, key);
		return true;
	}

	final void onChoice(byte target, byte option) {
		closeChild();
		if (target == 6) {
			if (currentCell.isPremium()) {
				switch (option) {
				case 0:
				case 1:
					boolean isPushed = (option == 0);
					GameState.setSlotItem(isPushed, currentCell.variant);
					return;
				case 2:
					showConfirm();
					return;
				case 3:
					setItemListener(currentCell);
				default: return;
				}
			} else if (currentCell.isWeapon() &&
				 !currentCell.isCharged() && CellCheck.canEquip(currentCell)) {
				if (option == 0) {
					child = new CellCheck(this);
					return;
				} else if (option == 1) {
					showConfirm();
					return;
				} else if (option == 2) {
					setItemListener(currentCell);
					return;
				}
			} else if (isSpecialCell(currentCell)) {
				if (option == 0) {
					if (GameState.worldView.canReturnToTown) {
						child = new OptionPicker(this, Strings.textTable.getFrame(48), (byte) 5, true);
						return;
					} else {
						showMessage(Strings.textTable.getFrame(45));
						return;
					}
				} else if (option == 1) {
					showConfirm();
					return;
				} else if (option == 2) {
					setItemListener(currentCell);
					return;
				}
			} else if (currentCell.isEnabled()) {
				if (option == 0) {
					showConfirm();
					return;
				} else if (option == 1) {
					setItemListener(currentCell);
					return;
				}
			}
			return;
		} else if (target == 4 && option == 0) {
			view.removeSlot(selectedIndex);
			GameScreen2.buttonsDirty = true;
			return;
		} else if (target == 5 && option == 0) {
			view.reduceSlot(selectedIndex, 1);
			GameState.setActionTwo((byte) 7, (byte) 2);
		}
	}

	private void showConfirm() {
		if (currentCell.isCharged()) {
			showMessage(Strings.textTable.getFrame(47));
			return;
		}
		child = new OptionPicker(this, Strings.textTable.getFrame(46), (byte) 4, true, true);
	}

	protected final void paint(Canvas2 g) {
		drawPanel(g, false, true, true, false);
		drawBagTabs(g, mode, waiting, 3, true);
		drawInventoryGrid(g, view, mode, waiting, (byte) 7, (byte) 4, GameState.money);
	}

	private static boolean isSpecialCell(Item c) {
		return (c.kind == 20 && c.variant == 1);
	}
}
