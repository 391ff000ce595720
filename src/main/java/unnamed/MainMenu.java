/*
 * Shows the main menu as a column of boxed rows and dispatches the chosen row. handleKey gives an
 * open child screen the key first, then treats cancel as leaving the menu and confirm as opening
 * the screen or message for selectedIndex; other keys move the selection. Child pickers report
 * back through onChoice, which closes the child and then acts on the choice type and result.
 */
package unnamed;

final class MainMenu extends SaveDataScreen {
    private boolean resetPending = false;
    /**
     * Static, so every instance shares one row count; optionKeys has six text keys, so a sixth row
     * also has a label.
     */
    private static byte optionCount = 5;
    private byte[] optionKeys = new byte[]{0, 2, 31, 29, 1, 30};

    public MainMenu(Draw parent) {
	super(parent, optionCount);
	super.selectedIndex = 0;
	// the rows start under the title (drawn at centerY - 58), centred
	super.originX = rpg.Flags.centerX - 59;
	super.originY = rpg.Flags.centerY - 58;
	this.refresh();
	if (this.resetPending) {
	    this.selectedIndex = 0;
	    this.resetPending = false;
	    optionCount = 5;

	    if (this.resetPending) {
		++optionCount;
	    }

	    this.count = optionCount;
	}

	(new Thread(this)).start();
    }

    final boolean handleKey(int action, int raw) {
	if (super.handleChild(action, raw)) {
	    return true;
	} else if (Draw.isCancelKey(action, raw)) {
	    SaveDataScreen.shutdown();
	    Engine.getInstance().closeChild();
	    Audio.stop();
	    return true;
	} else {
	    if (Draw.isConfirmKey(action, raw)) {
		switch (super.selectedIndex) {
		case 0:
		    super.child = new OptionsMenu(this);
		    break;
		case 1:
		    super.child = new NameEditScreen(this, null);
		    break;
		case 2:
		    super.child = new SubScreen(this);
		    break;
		case 3:
		    super.child = new OptionPicker(this, rpg.Assets.texts.getFrame(70), (byte) 11, false, true);
		    break;
		case 4:
		    // Index 4 shows a message instead of opening a child screen.
		    super.showMessage(Message2.create((byte) 50, null), true, false);
		    break;
		case 5:
		    super.child = new OptionPicker(this, rpg.Assets.texts.getFrame(86), (byte) 13, false, true);
		    break;
		default:
		    break;
		}

		return true;
	    }

	    return super.navigate(action, raw);
	}
    }

    final void onChoice(byte type, byte result) {
	this.closeChild();
	Draw engine;
	// With save data loaded, type 3 with result 0 reopens a fresh main menu on the engine; any
	// other result shuts the save data down and closes it.
	if (SaveDataScreen.loadedFlag && type == 3) {
	    if (result == 0) {
		(engine = Engine.getInstance()).closeChild();
		engine.child = new MainMenu(engine);
		return;
	    }

	    SaveDataScreen.shutdown();
	    Engine.getInstance().closeChild();
	    return;
	}

	// Types 13 and 11 act only on result 0; type 11 also depends on which row opened the picker.
	if (type == 13) {
	    if (result == 0) {
		super.showMessage(Message2.create((byte) 61, null), true, false);
		return;
	    }
	} else if (type == 11) {
	    if (super.selectedIndex == 3 && result == 0) {
		if (!Message2.isEnabled()) {
		    // messaging off: the request goes without its two strings
		    super.showMessage(Message2.create((byte) 60, null), true, false);
		    return;
		}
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
	    // The payload is one length byte followed by the input bytes, e.g. "abc" gives {3, 'a',
	    // 'b', 'c'}.
	    byte[] input = SaveDataScreen.pendingInput.getBytes();
	    byte[] payload;
	    (payload = new byte[1 + input.length])[0] = (byte) input.length;
	    System.arraycopy(input, 0, payload, 1, payload[0]);
	    super.showMessage(Message2.create((byte)3, payload), true, false);
	}
    }

    protected final void paint(Canvas2 graphics) {
	rpg.Flags.drawBackground(graphics, true);
	graphics.setColor(14597755);
	TextRenderer.drawTextAligned(graphics, rpg.Flags.centerX, rpg.Flags.centerY - 58, rpg.Assets.titles.getFrame(9), 0, 1);

	for (byte option = 0; option < optionCount; ++option) {
	    // Rows are 13 pixels apart starting 16 below originY, so row 2 sits at originY + 42; the
	    // selected row gets brighter box colours and white text.
	    int rowY = super.originY + 16 + option * 13;
	    Draw.drawBox(graphics, super.originX + 3, rowY, 113, 12, super.selectedIndex == option ? 6684672 : 3550755, super.selectedIndex == option ? 12386304 : 7027456);
	    graphics.setColor(super.selectedIndex == option ? 16777215 : 12630160);
	    TextRenderer.drawTextAligned(graphics, rpg.Flags.centerX, rowY, rpg.Assets.texts.getFrame(this.optionKeys[option]), 0, 1);
	}

    }
}
