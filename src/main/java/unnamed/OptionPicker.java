/*
 * Shows a titled option panel centred on screen and reports the choice to its parent as
 * onChoice(tag, index). The general constructor sizes the frame from the widest option and the
 * title, wrapping the title once the frame reaches panelMaxWidth. The other constructors call it
 * and then adjust tag, alignment, back-key handling or position. handleKey lets a child or
 * navigate use the key first, and paint draws either a highlighted vertical list or a row of
 * buttons 60 pixels apart.
 */
package unnamed;

/**
 * Bordered panel with a title and a list of options, laid out either as a
 * vertical list or as a row of buttons.
 */
final class OptionPicker extends BorderedPanel {

	private byte[][] options = null;
	private byte[] title = null;
	
	private int listX = 0;
	private int textAlign;
	
	private int headerRows = 1;
	private boolean lightTheme = true;
	private boolean cancelable = false;
	private boolean verticalList = true;
	private boolean closable; // the titleless list: back closes it
	
	// options come from the dialog table, the tag is passed back with the choice
	OptionPicker(Draw listener, byte[] header, byte tag, boolean light) {
		// The tagged form always lays its options out as a button row.
		this (listener, header, rpg.Assets.sprites.getFrames(2, 3), false);
		this.tag = tag;
		textAlign = 1;
		listX = rpg.Flags.centerX + 1;
		lightTheme = light;
		// preselect the second option
		if (this.tag == 4) {
			selectedIndex = 1;
		}
		// Tag 3 makes back answer with option 1.
		if (tag == 3) {
			cancelable = true;
		}
	}

	OptionPicker(Draw listener, byte[] header, byte tag, boolean light, boolean withCancel) {
		this (listener, header, tag, light);
		// Back is enabled whatever value withCancel holds.
		cancelable = true;
	}
	
	// general constructor
	OptionPicker (Draw listener, byte[] header, byte[][] list,
		boolean verticalList) {
		super(listener, list.length,list.length, 1,(byte) 6);
		this.verticalList = verticalList;
		title = header;
		options = list;
		
		// widest option
		int w = 0;
		int i = lineCount = list.length;
		while (--i >= 0)
		{
			if ((w = TextRenderer.measureWidth(list[i])) > frameWidth) {
				frameWidth = w;
			}
		}
		if (verticalList == false && frameWidth < rpg.Layout.panelMaxWidth - 5) {
			frameWidth = rpg.Layout.panelMaxWidth;
		}
		else {
			frameWidth += 5;
		}
		headerRows = 2;
		// oldWidth keeps the options' width before the title can widen the frame, so listX centres
		// the options by their own width.
		int oldWidth = frameWidth;
		if ((w = TextRenderer.measureWidth(title)) > frameWidth) {
			frameWidth = w;
		}
		frameWidth += 11;
		// wrap the title if it does not fit
		if (frameWidth > rpg.Layout.panelMaxWidth) {
			frameWidth = rpg.Layout.panelMaxWidth;
			headerRows = TextRenderer.countLines(title, (frameWidth - 10));
		}
		// Each line is 16 pixels, plus 13 for borders: three options under a two-row title give (3
		// + 2) * 16 + 13 = 93, or 77 as a button row.
		frameHeight =  ((lineCount + headerRows) << 4) + 3 + 10;
		// a row of buttons takes one line less
		if (verticalList == false)
			frameHeight -= 16;
		originY = rpg.Flags.centerY - (frameHeight >> 1);
		originX = rpg.Flags.centerX - (frameWidth >> 1);
		textAlign = 4;
		listX = rpg.Flags.centerX - (oldWidth >> 1);
		cancelable = false;
	}

	OptionPicker (Draw listener, byte[] title,byte[][] list) {
		this (listener, title, list, true);
	}

	// titleless popup list beside the panel's item: anchor 1 centred, 4 at the panel's left, 8 at its right
	OptionPicker (Draw listener, byte[][] list, int anchor) {
		// Drops the two header rows: frameHeight loses 32 and is re-centred. The horizontal shift
		// from the anchor is also added to listX, so the options move with the frame.
		this (listener, rpg.Layout.emptyText, list, true);
		headerRows = 0;
		closable = true;
		frameHeight -= 32;
		originY = rpg.Flags.centerY - (frameHeight >> 1);
		int x = originX;
		if (anchor == 4) {
			originX = ((rpg.Flags.screenWidth - rpg.Layout.panelWidth) >> 1) + 4;
		} else if (anchor == 8) {
			originX = ((rpg.Flags.screenWidth + rpg.Layout.panelWidth) >> 1) - 4 - frameWidth;
		}
		listX += originX - x;
	}


	/**
	 * Confirm sends the highlighted index. Back sends index 1 when cancelable, or closes this
	 * picker when closable. Every key returns true.
	 */
	final boolean handleKey(int action, int raw) {
	
		if (verticalList) {
		if (handleChild(action, raw) || navigate(action, raw)) {
			consumed = true;
			return true;
		}
		}
		else if (handleChild(action, raw) || navigate(action, raw)) {
			consumed = true;
			return true;
		}

		if (Draw.isConfirmKey(action,raw))
			parent.onChoice(tag, selectedIndex);
		// back picks the second option
		else if (cancelable && Draw.isCancelKey(action,raw))
			parent.onChoice(tag, (byte)1);
		else if (closable && Draw.isCancelKey(action,raw))
			parent.closeChild();
		return true;
	}

	protected final void paint(Canvas2 g) {
		if (lightTheme) {
			BorderedPanel.drawFrame(g, originX,originY, frameWidth,frameHeight);
			g.setColor(15723216);
			g.drawRect(originX,originY, frameWidth - 1,frameHeight - 1);
			g.setColor(3550755);
		}
		else {
			g.setClip(originX - 1,originY - 1, frameWidth + 2,frameHeight + 2);
			g.setColor(3550755);
			g.fillRect(originX - 1,originY - 1, frameWidth + 2,frameHeight + 2);
			g.setColor(7027456);
			g.drawRect(originX,originY, frameWidth - 1,frameHeight - 1);
			g.setColor(6684672);
		}

		// selection bar
		if (verticalList) {
			// The bar sits under row selectedIndex + headerRows at 16 pixels per row: row 0 under
			// a one-row title starts at originY + 24.
			g.fillRect(originX + 2,originY + 5 + ((selectedIndex + headerRows) << 4) + 3,frameWidth-4,16);
		}

		if (!lightTheme) {
			g.setColor(16777215);
		}

		// With one header row the title is drawn as a single centred line; otherwise it wraps
		// inside the frame.
		if (headerRows == 1) {
			TextRenderer.drawTextAligned(g, rpg.Flags.centerX + 1, originY + 5 + 1, title,
				0, 1);
		}
		else {
			TextRenderer.drawTextScaled(g, originX + 5, originY + 5 + 1,
				(frameWidth - 10), 0, title);
		}
		if (verticalList) {
			int i = 0;
			for ( ; i < lineCount; i++) {
				g.setColor(i == selectedIndex ? 16777215 
					: 	lightTheme ? 0 : 12630160);
				TextRenderer.drawTextAligned(g, listX,originY + 5 + 1 + ((i + headerRows) << 4) + 3,
				options[i], 0, textAlign);
			}
		}
		else
		{
			// buttons side by side, 60 pixels apart
			int rowY = originY + 5 + 1 + (headerRows << 4) + 3;
			int i = 0;
			for ( ; i < lineCount; i++) {
			// Button i is centred at centerX - 30 + 60 * i, so two buttons sit 30 pixels either
			// side of centre, each with a 52-pixel highlight.
			int buttonX = rpg.Flags.centerX - 30 + i * 60;
				if (i == selectedIndex) {
				g.setColor(6684672);
				g.fillRect(buttonX - 26,rowY - 1,52,15);
				}

					g.setColor(i == selectedIndex ? 16777215
						: 	lightTheme ? 0 : 12630160);
				TextRenderer.drawTextAligned(g, buttonX,rowY, options[i],
					0, 1);
			}
		}

	}
	
	
}
