package unnamed;

final class MainMenu extends SaveDataScreen {
    private boolean resetPending = false;
    private static byte optionCount = 5;
    private byte[] optionKeys = new byte[]{0, 2, 31, 29, 1, 30};

    public MainMenu(Draw draw) {
	super(draw, optionCount);
	super.selectedIndex = 0;
	this.initOptions();
	MainMenu menu = this;
	if (this.resetPending) {
	    menu.selectedIndex = 0;
	    menu.resetPending = false;
	    optionCount = 5;

	    if (menu.resetPending) {
		++optionCount;
	    }

	    menu.rowCount = optionCount;
	}

	(new Thread(this)).start();
    }

    final boolean handleClick(int x, int y) {
	if (super.handleDefault(x, y)) {
	    return true;
	} else if (Draw.isSelectTap(x, y)) {
	    SaveDataScreen.shutdown();
	    Engine.getInstance().reset();
	    Audio.stopMusic();
	    return true;
	} else {
	    if (Draw.isMenuTap(x, y)) {
		switch (super.selectedIndex) {
		case 0:
		    super.currentScreen = new OptionsMenu(this);
		    break;
		case 1:
		    super.currentScreen = new NameEditScreen(this, null);
		    break;
		case 2:
		    super.currentScreen = new SlotScreen(this);
		    break;
		case 3:
		    super.currentScreen = new OptionPicker(this, rpg.Assets.texts.getString(70), (byte) 11, false, true);
		    break;
		case 4:
		    super.showMessage(Message2.create((byte) 50, null), true, false);
		    break;
		case 5:
		    super.currentScreen = new OptionPicker(this, rpg.Assets.texts.getString(86), (byte) 13, false, true);
		    break;
		default:
		    break;
		}

		return true;
	    }

	    return super.handleOther(x, y);
	}
    }

    final void handleServerMessage(byte type, byte result) {
	this.clearPending();
	Draw engine;
	if (SaveDataScreen.loaded && type == 3) {
	    if (result == 0) {
		(engine = Engine.getInstance()).reset();
		engine.currentScreen = new MainMenu(engine);
		return;
	    }

	    SaveDataScreen.shutdown();
	    Engine.getInstance().reset();
	    return;
	}

	if (type == 13) {
	    if (result == 0) {
		super.showMessage(Message2.create((byte) 61, null), true, false);
		return;
	    }
	} else if (type == 11) {
	    if (super.selectedIndex == 3 && result == 0) {
		byte[] data = new byte[2 + ((Object[])null).length + 2 + ((Object[])null).length];
		short firstLength;
		rpg.Rand.writeShort(firstLength = (short) ((Object[])null).length, data, 0);
		System.arraycopy(null, 0, data, 2, firstLength);
		int offset = firstLength + 2;
		short secondLength;
		rpg.Rand.writeShort(secondLength = (short) ((Object[])null).length, data, offset);
		offset += 2;
		System.arraycopy(null, 0, data, offset, secondLength);
		super.showMessage(Message2.create((byte) 60, data), true, false);
		return;
	    }

	    if (super.selectedIndex == 5 && result == 0) {
		super.showMessage(Message2.create((byte) 62, null), true, false);
		return;
	    }
	} else if (type == 10) {
	    byte[] input = SaveDataScreen.pendingInput.getBytes();
	    byte[] payload;
	    (payload = new byte[1 + input.length])[0] = (byte) input.length;
	    System.arraycopy(input, 0, payload, 1, payload[0]);
	    super.showMessage(Message2.create((byte)3, payload), true, false);
	}
    }

    protected final void drawMenu(Graphics2 graphics) {
	rpg.Flags.drawBackground(graphics, true);
	graphics.setColor(14597755);
	TextRenderer.drawText(graphics, rpg.Flags.originX, rpg.Flags.originY - 58, rpg.Assets.titles.getString(9), 0, 1);

	for (byte option = 0; option < optionCount; ++option) {
	    int rowY = super.baseY + 16 + option * 13;
	    Draw.drawBox(graphics, super.baseX + 3, rowY, 113, 12, super.selectedIndex == option ? 6684672 : 3550755, super.selectedIndex == option ? 12386304 : 7027456);
	    graphics.setColor(super.selectedIndex == option ? 16777215 : 12630160);
	    TextRenderer.drawText(graphics, rpg.Flags.originX, rowY, rpg.Assets.texts.getString(this.optionKeys[option]), 0, 1);
	}

    }
}
