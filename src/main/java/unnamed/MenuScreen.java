/*
 * Runs the shop: a scrolling list of six priced entries, plus pop-up offer modes 6 to 8 opened by
 * offer or showMessage. handleKey moves the selection and, on confirm, opens a child picker or
 * message. The picker reports back through onChoice, which checks the shop with isPremium and then
 * grants the entry or shows a failure. buildText assembles most prompts from rpg.Layout templates,
 * item names and shop counts, keyed on selectedIndex. scrollOffset, visibleTabs and stripHeight
 * are static, so one scroll position is shared by every instance, and handleKey keeps it within
 * the range paint expects.
 */
package unnamed;

/**
 * Shop menu with six purchasable entries.
 */
final class MenuScreen extends Draw {

	
	 public MenuScreen(Draw parent){
		super(parent,(byte)(6));
	needsRepaint = false;
	}
	
	/**
	 * The open child gets the key first. The offer-mode code below runs only when the child uses
	 * the key, so action -7 in modes 6 to 8 acts only while a child is open. Returns true in every
	 * case except confirm on an index with no entry.
	 */
	final boolean handleKey(int action, int raw) {
		if (handleChild(action,raw)) {
			// Continue offer: once the child has handled action -7, play resumes in mode 3 with
			// the player stunned and the game-over flag cleared.
			if (selectedIndex == 6 && action == -7) {
				GameState.mode = 3;
				GameScreen2.getInstance().enterGame();
				if (action == -7) {
					GameState.player.flagStun();
					Strings.gameOver = false;
				}
			}
			else if ((selectedIndex == 7 || selectedIndex == 8) && action == -7) {
				Strings.gameOver = false;
				parent.onChoice((byte)-1, (byte)-1);
			}
			return true;
		}
		
		// Back closes the open child first. With none open, a game-over offer sends action 7 to
		// GameState, and otherwise the parent closes this screen. The scroll returns to the top in
		// every case.
		if (Draw.isCancelKey(action,raw)) {
			if (child != null) {
				closeChild();
			}
			else if (Strings.gameOver) {
				Strings.gameOver = false;
				GameState.setActionTwo((byte)7,(byte)0);
			}
			else {
				parent.closeChild();
			}
			scrollOffset = 34;
			return true;
		}
		
		else if (Draw.isConfirmKey(action,raw)) {
		// Each entry opens a child: a tag-3 confirmation picker, or a tag-1 message when the entry
		// is already owned. consumed is set only when a child was opened.
		switch (selectedIndex) {
		
		case 0:
			child = new OptionPicker(this, buildText(
        (byte)0, (byte)0),(byte)3,true);
            break;
		case 1:
			// Entries 1 to 3 are one-off unlocks: once their flag is set, the owned message
			// replaces the purchase prompt.
			if (Strings.doubleExp) {
				child = new MessageScreen(this, buildText(
        (byte)1, (byte)1),(byte)1);
			}
			else {
				
        child = new OptionPicker(this, buildText(
        (byte)0, (byte)1),(byte)3,true);
			}
			break;
		case 2:
			if (Strings.extraItemEnabled) {
				child = new MessageScreen(this, buildText(
        (byte)1, (byte)2),(byte)1);
			}
			else {

				child = new OptionPicker(this, buildText(
        (byte)0, (byte)2),(byte)3,true);
				
			}
			break;
		case 3:
			if (Strings.hiddenItemEnabled) {
				child = new MessageScreen(this, buildText(
        (byte)1, (byte)3),(byte)1);
			}
			else {

				child = new OptionPicker(this, buildText(
        (byte)0, (byte)3),(byte)3,true);
				
			}
			
			break;
		case 4:
			// A missing player is treated like a maxed one, so getLevel is never called on null;
			// paint marks the row as owned on the same test.
			if (GameState.player == null
			|| GameState.player.getLevel() >= 99) {
				// level already at maximum
				child = new MessageScreen(this, rpg.Layout.maxLevelText,
					(byte)1);
			}
			else {
				child = new OptionPicker(this, buildText(
        (byte)0, (byte)4),(byte)3,true);
			}
			break;
		case 5:
			// Entry 5 opens a DuelScreen rather than a prompt; onChoice's case 5 grants
			// pendingAction, which only showMessage sets.
			child = new DuelScreen(this, true);
			break;
		// Offer modes 6 to 8 have no list entry, so confirm with no child to take it returns
		// false.
		default:
			return false;
			
		}
		consumed = true;
			return true;
		}
		// key up
		else if (raw == 50 || action == 1) { 
		if (selectedIndex > 0) {
			selectedIndex--;
		}
		
		if (scrollOffset >= 34 - ((6 - visibleTabs) * 42) && selectedIndex <= 6 - visibleTabs) {
			scrollOffset = -selectedIndex * 42 + 34;
		}
		
		return true;
		}
		// key down
		else if (raw == 56 || action == 6) {
		if (selectedIndex < 5) {
			selectedIndex++;
		}

		if (scrollOffset > 34 - ((6 - visibleTabs) * 42)) {
			scrollOffset = -selectedIndex * 42 + 34;
		}

		return true;
		}
			
		// Any other key is swallowed.
		return true;
	}
	
	/**
	 * Builds prompt text by type: 0 confirmation, 1 already owned, 2 purchase failed, 3 purchase
	 * result; any other type gives null. textIndex picks the item name, but offer modes 7 and 8
	 * override it with 0 and 5, and several selections return fixed text or pendingData without
	 * using it.
	 */
	private byte[] buildText(byte type, byte textIndex) {
		byte[] text = null;
		// purchase failed
		if (type == 2) {
			text = rpg.Layout.purchaseFailedText;
		}
		// purchase confirmation
		else if (type == 0) {
			// Confirmation fills two slots: the item name, and the first byte of the shop count
			// for entry textIndex + 1 as a decimal string. Selections 5, 7 and 8 return fixed
			// texts before the template is used.
			byte[][] buffer = new byte[2][];
			if (selectedIndex == 7) {
				textIndex = 0;
			}
			else if (selectedIndex == 8) {
				textIndex = 5;
			}
			buffer[0] = rpg.Layout.itemNames[textIndex];
			byte[] mtxCount = unnamed.GameDisplay.shop.getCount(textIndex + 1);
			buffer[1] = ("" + mtxCount[0]).getBytes();
			if (selectedIndex == 5 || selectedIndex == 8) {
				return rpg.Layout.itemConfirmText;
			} else if (selectedIndex == 7) {
				System.out.println("MTX Confirmation....");
				return rpg.Layout.coinConfirmText;
			}
			text = concatParts(rpg.Layout.confirmTemplate, buffer);
		}
		// purchase result
		else if (type == 3) {
			if (selectedIndex == 5) {
				return pendingData;
			}
			else if (selectedIndex == 4) {
				byte[][] buffer = new byte[1][];
				// Level purchase shows the level five higher, capped at 99: level 50 shows 55,
				// level 97 shows 99.
				buffer[0] = ("" + ((GameState.player.getLevel() + 5 > 99) ? 99 : GameState.player.getLevel() + 5)).getBytes();
				text = concatParts(rpg.Layout.levelUpTemplate, buffer);
				return text;
			}
			else if (selectedIndex == 7) {
				textIndex = 0;
			}
			else if (selectedIndex == 8) {
				return pendingData;
			}
			// The remaining selections, including coin offer 7 with name index 0, report the
			// purchase using the item's name.
			byte[][] buffer = new byte[1][];
			buffer[0] = rpg.Layout.itemNames[textIndex];
			text = concatParts(rpg.Layout.purchasedTemplate, buffer);
		}
		// already owned
		else
		if (type == 1) {
			byte[][] buffer = new byte[1][];
			buffer[0] = rpg.Layout.itemNames[textIndex];
			text = concatParts(rpg.Layout.ownedTemplate, buffer);
		}
		return text;
	}


	/**
	 * Replaces any open child. x 0 just shows data as a message. x 1 remembers the item and its
	 * text for onChoice and buildText, then asks for confirmation, which with selectedIndex 5 or 8
	 * is the fixed item prompt. Any other x only closes the child.
	 */
	public final void showMessage(byte[] data, int x, Item action) {
		closeChild();
		if (x == 0) {
			child = new MessageScreen(this, data,
				(byte)1);
		}
		else if (x == 1) {
			this.pendingAction = action;
			this.pendingData = data;
			// ask for confirmation
			child = new OptionPicker(this, buildText(
				(byte)0, (byte)5),(byte)3,true);
		}
	}
	
/**
 * Set together by showMessage. onChoice grants pendingAction for entries 5 and 8, and buildText
 * returns pendingData as their result text.
 */
private Item pendingAction = null;
private byte[] pendingData = null;

	/**
	 * Receives choices from children. Source 3 is the confirmation picker and index 0 its first
	 * option; index 1, which that picker also sends on back, just closes it. A confirmed purchase
	 * is checked with shop.isPremium for the entry, where offers 7 and 8 use entries 1 and 6. On
	 * success the result message opens before the grant runs; otherwise the failure text is shown.
	 */
	final void onChoice(byte source, byte index) {
		closeChild();
		if (source == 3	&& index == 0) {
			byte textIndex = selectedIndex;
			if (selectedIndex == 7) {
				textIndex = 0;
			}
			else if (selectedIndex == 8) {
				textIndex = 5;
			}
			if (unnamed.GameDisplay.shop.isPremium(textIndex + 1)) {
				child = new MessageScreen(this, buildText(
				(byte)3, selectedIndex),(byte)1);
			
			// grant the purchase
			switch (selectedIndex) {
			// Entries 0 and 7 both add 20000 money and save the game.
			case 0:
				GameState.money += 20000;
				GameState.saveGame();
				break;
			case 1:
				Strings.doubleExp = true;
				GameScreen2.requestRedraw();
				break;
			case 2:
				Strings.extraItemEnabled = true;
				GameScreen2.requestRedraw();
				break;
			case 3:
				Strings.hiddenItemEnabled = true;
				GameScreen2.requestRedraw();
				break;
			// The level grant writes the banks instead of saving the game.
			case 4:
				GameState.player.gainLevels();
				GameState.writeBanks();
				break;
			// Item grants add one pendingAction to the bank for its kind, so showMessage must have
			// set pendingAction first.
			case 5:		
				GameState.getBank(pendingAction.kind).addItem(pendingAction,1);
				GameState.saveGame();
				break;
			// continue playing
			case 6:
				GameState.mode = 3;
				GameScreen2.getInstance().enterGame();
				GameState.player.startRage();
				break;
			case 7:
				GameState.money += 20000;
				GameState.saveGame();
				break;
			case 8:
				GameState.getBank(pendingAction.kind).addItem(pendingAction,1);
				GameState.saveGame();
			return;
			default:
			return;
			}
			}
			else {
				child = new MessageScreen(this, buildText(
				(byte)2, selectedIndex),(byte)1);
			}
		}
		
		else if (source == 1
			&& (selectedIndex == 7 || selectedIndex == 8)) {
			parent.onChoice((byte)-2, (byte)-2);
		}
		else if (selectedIndex == 6 && source == 1) {
			child = new OptionPicker(this, buildText(
			(byte)0, (byte)6),(byte)3,true);
		}
	}
	
	// the store as a pop-up offer: 6 continue after death, 7 coins when gold is short; 8 (an item) opens through showMessage
	static MenuScreen offer(Draw parent, byte mode) {
		MenuScreen store = new MenuScreen(parent);
		store.selectedIndex = mode;
		Strings.gameOver = mode == 6;
		store.child = new OptionPicker(store, store.buildText((byte)0, mode), (byte)3, true);
		return store;
	}

	/**
	 * Resumes play in mode 7 with rage started, then writes the banks.
	 */
	public static void enterGame() {
		GameState.mode = 7;
		GameScreen2.getInstance().enterGame();
		GameState.player.startRage();
		GameState.writeBanks();
	}

	/**
	 * The list is drawn only for rows 0 to 5; the offer modes just set the global redraw flag.
	 * Soft keys are drawn in every mode.
	 */
	protected final void paint(Canvas2 surface) {
		
		if (selectedIndex < 6) {

			// background
			surface.setColor(0);
			surface.setClip(0, 0, rpg.Flags.screenWidth, rpg.Flags.screenHeight);
			surface.setAlpha(255);
			surface.fillRect(0, 0, rpg.Flags.screenWidth, rpg.Flags.screenHeight);

			// top and bottom border strips
			if (rpg.Assets.frameStrip != null)
			{
				// stripHeight is kept for placing the scroll arrows; it stays at its last value, 0
				// at first, when the strip image is missing.
				int stripWidth = rpg.Assets.frameStrip.getWidth();
				stripHeight = rpg.Assets.frameStrip.getHeight();
				int x0 = 0;
				// The strip is tiled across the full width along both the top and bottom edges.
				for ( ; x0 < rpg.Flags.screenWidth; x0 += stripWidth) {
					surface.drawImage(rpg.Assets.frameStrip, x0,1, 20);
					surface.drawImage(rpg.Assets.frameStrip, x0,rpg.Flags.screenHeight - 1, 36);
				}
			}

			// Rows are 42 pixels tall starting at scrollOffset. y2 is the middle of the row, where
			// the tab image goes, and x1 bounds the description and price text.
			int y = scrollOffset;
			int y2 = y + 21;
			int x1 = rpg.Flags.screenWidth - 48 - 8;

			// clip to the scrolling list area
			surface.setClip(0, 34, rpg.Flags.screenWidth, rpg.Flags.screenHeight-68);
			
			// All six rows are drawn; the clip hides those outside the list area.
			for(int j = 0; j < 6; j++) {
			
			surface.drawImage(headerImage, 0, y, 20);
			surface.drawImage(tabImages[j], 24, y2, 3);
			
			// highlight bar
			if (j == selectedIndex) {
				surface.setAlpha(40);
				surface.setColor(16776960);
				surface.fillRect(0, y, rpg.Flags.screenWidth, 42);
				surface.setAlpha(255);
			} 
			
			surface.setColor(16777215);
			TextRenderer.drawTextLayout(surface, 48, (y + 6),
				x1, rpg.Layout.itemDescriptions[j], 0, rpg.Layout.itemDescriptions[j].length,
				4);

			// owned items show a label instead of a price
			boolean locked;
			// The locked tests mirror handleKey: the unlock flags for entries 1 to 3 and the level
			// cap for entry 4. A locked row shows the owned label instead of a price.
			switch( j ) {
			case 1:
				locked = Strings.doubleExp;
				break;
			case 2:
				locked = Strings.extraItemEnabled;
				break;
			case 3:
				locked = Strings.hiddenItemEnabled;
				break;
			case 4:
				locked = !(GameState.player != null && GameState
					.player.getLevel() < 99);
				break;
			case 5:
				locked = false;
				break;
			default:
				locked = false;
			}
			if (locked) {
				surface.setColor(8947848);
				TextRenderer.drawTextLayout(surface, rpg.Flags.screenWidth - 2 - TextRenderer.measureSegment(rpg.Layout.ownedLabel, 0, x1), 
					y + 42 - TextRenderer.lineHeight - 4,
					x1, rpg.Layout.ownedLabel, 0, rpg.Layout.ownedLabel.length, 4);
			}
			else {
				surface.setColor(65535);
				// The price is the first byte of the shop count for entry j + 1, the same lookup
				// the confirmation text uses.
				byte[] price = unnamed.GameDisplay.shop.getCount(j + 1);
				String priceText = "" + price[0];
				byte[][] buffer = new byte[1][];
				buffer[0] = priceText.getBytes();
				byte[] priceLabel = concatParts(rpg.Layout.priceTemplate, buffer);
				
TextRenderer.drawTextLayout(surface, rpg.Flags.screenWidth - 2 - TextRenderer.measureSegment(priceLabel, 0, x1), y + 42 - TextRenderer.lineHeight - 4,
	x1, priceLabel, 0, priceLabel.length, 4);
			}
			y += 42;
			y2 += 42;
			}
			
			// scroll arrows when the list does not fit
			surface.setColor(16765952);
			// Arrows are drawn only when visibleTabs is not 6. At the top offset of 34 only the
			// down arrow appears, at the floor of 34 - (6 - visibleTabs) * 42 only the up arrow,
			// and between them both. Arrows sit against the strips by stripHeight.
			if (visibleTabs != 6) {
				if (scrollOffset == 34) {
					// more below
					surface.fillRect(rpg.Flags.centerX - 8, rpg.Flags.screenHeight - stripHeight, 16,8);
					surface.fillTriangle(rpg.Flags.centerX - 8, rpg.Flags.screenHeight - stripHeight,
									rpg.Flags.centerX + 8, rpg.Flags.screenHeight - stripHeight,
									rpg.Flags.centerX,rpg.Flags.screenHeight - stripHeight + 8);
				} else if (scrollOffset < 34 && scrollOffset > 34 - ((6 - visibleTabs) * 42)) {
					// more above
					surface.fillRect(rpg.Flags.centerX - 8, stripHeight - 8, 16,8);
					surface.fillTriangle(rpg.Flags.centerX - 8, stripHeight,
						rpg.Flags.centerX + 8, stripHeight, rpg.Flags.centerX,stripHeight - 8);
					// more below
					surface.fillRect(rpg.Flags.centerX - 8, rpg.Flags.screenHeight - stripHeight, 16,8);
					surface.fillTriangle(rpg.Flags.centerX - 8, rpg.Flags.screenHeight - stripHeight,
						rpg.Flags.centerX + 8, rpg.Flags.screenHeight - stripHeight, rpg.Flags.centerX,rpg.Flags.screenHeight - stripHeight + 8);
				} else if (scrollOffset == 34 - ((6 - visibleTabs) * 42)) {
					// more above
					surface.fillRect(rpg.Flags.centerX - 8, stripHeight - 8, 16,8);
					surface.fillTriangle(rpg.Flags.centerX - 8, stripHeight,
						rpg.Flags.centerX + 8, stripHeight, rpg.Flags.centerX,stripHeight - 8);
				}
				// Restores the full-screen clip after the list clip.
				surface.setClip(0, 0, rpg.Flags.screenWidth, rpg.Flags.screenHeight);
			}

		}
		else {
			rpg.Flags.redrawAll = true;
		}

		Draw.drawSoftKeys(surface, 3);
	}
	
	/**
	 * These images load once, when the class is initialised; the six row images are named by index
	 * 0 to 5.
	 */
	private static final Font2 headerImage = Font2.load("/mtx.png");
	private static Font2[] tabImages = new Font2[6];
	private static boolean needsRepaint = false;
	private static int scrollOffset;
	private static int visibleTabs;
	private static int stripHeight;

	static {
		int i = 0;
		while (i < 6) {
			tabImages[i] = Font2.load("/mtx" + i + ".png");
			i++;
		}
		// The list starts scrolled to the top. visibleTabs counts the 42-pixel rows that fit
		// between the two 34-pixel strips: a 240-pixel screen gives (240 - 68) / 42 = 4.
		scrollOffset = 34;
		// rows of 42 pixels between the top and bottom strips
		visibleTabs = (rpg.Flags.screenHeight - 68) / 42;
	}

	 // interleaves parts into the template: template[0], parts[0], template[1], ...
	 private static byte[] concatParts(byte[][] template, byte[][] parts)
	 {
		 // Needs exactly one more template piece than parts, else returns null, and null pieces
		 // are skipped: template {A, B} with parts {X} gives A X B.
		 if (template != null && parts != null && template.length == (parts.length + 1))
		 {
			 byte[] message = template[0];
			 
			 for (int i = 0; i < parts.length; i++)
			 {
				 if (parts[i] != null)
					 message = rpg.Rand.concat(message, parts[i]);
				 
				 if (template[i + 1] != null)
					 message = rpg.Rand.concat(message, template[i + 1]);
			 }
			 return message;
		 }
		 return null;
	 }
	
}
