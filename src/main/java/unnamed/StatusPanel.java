/*
 * Detail panel for one skill or passive entry. The constructor takes the name and description from
 * skillTexts for types 0 and 2, or from passiveTexts for type 1. paint draws the name, two
 * labelled rows, the description and a bar of total segments, of which the first filled are lit.
 * When no child takes a key, confirm or cancel closes the panel through its parent.
 */
package unnamed;

final class StatusPanel extends Draw
{
	private byte type;
	private byte entry;
	private byte[] nameText;
	private byte[] descriptionText;
	private byte filled;
	private byte total;

	public StatusPanel(Draw parent, byte entry, byte type, byte filled, byte total)
	{
		super(parent, (byte) 0);
		this.type = type;
		this.entry = entry;
		this.filled = filled;
		this.total = total;
		switch (type)
		{
		case 0:
		case 2:
			// Entries are stored as name/description pairs, so entry 3 uses frames 6 and 7.
			nameText = Strings.skillTexts.getFrame(this.entry << 1);
			descriptionText = Strings.skillTexts.getFrame((this.entry << 1) + 1);
			break;
		case 1:
			nameText = Strings.passiveTexts.getFrame(this.entry << 1);
			descriptionText = Strings.passiveTexts.getFrame((this.entry << 1) + 1);
			break;
		}
		return;
	}

	final boolean handleKey(int action, int raw)
	{
		if (handleChild(action, raw))
			return true;
		if (Draw.isCancelKey(action, raw) || Draw.isConfirmKey(action, raw))
			parent.closeChild();
		return true;
	}

	protected final void paint(Canvas2 canvas2d)
	{
		int top = originY, left = originX;
		drawPanel(canvas2d, false, true, rpg.Assets.titles.getFrame(30), false);
		canvas2d.setColor(0);
		int topY = top + 12;
		canvas2d.fillRect(left, topY, rpg.Layout.panelWidth, 16);
		int valueWidth = rpg.Layout.panelWidth - 70 - 6;
		int textWidth = rpg.Layout.panelWidth - 4;
		int labelX = left + 2;
		int valueX = left + 2 + 70 + 2;
		int secondRowY = topY + 16 + 1;
		// Rows start at topY + 17 and topY + 34, each 14 pixels high. The divider lines fall at
		// topY + 32 and + 49, just under each row, and the text box starts at topY + 51.
		secondRowY += 14 + 3;
		int textY = secondRowY + 14 + 3;
		for (int i = 0; i < 2; i++)
		{
			Draw.drawPanel(canvas2d, labelX, topY + 16 + 1 + i * 17, 70, 14);
			Draw.drawPanel(canvas2d, valueX, topY + 16 + 1 + i * 17, valueWidth, 14);
			canvas2d.drawLine(left, secondRowY - 2 + i * 17, left + rpg.Layout.panelWidth, secondRowY - 2 + i * 17);
		}

		Draw.drawPanel(canvas2d, left + 2, textY, textWidth, 102);
		canvas2d.setColor(14597755);
		// Row labels are textTable frames 26 and 27, centred in the 70-pixel label column.
		for (int i = 0; i < 2; i++)
			TextRenderer.drawTextAligned(canvas2d, left + 2 + 35, topY + 16 + 1 + i * 17 + 1, Strings.textTable.getFrame(i + 26), 0, 1);

		canvas2d.setColor(16777215);
		TextRenderer.drawTextAligned(canvas2d, rpg.Flags.centerX, topY + 1, nameText, 0, 1);
		// The first row's value is labels frame 7 plus type.
		TextRenderer.drawTextAligned(canvas2d, valueX + (valueWidth >> 1), topY + 16 + 1 + 1, rpg.Assets.labels.getFrame(7 + type), 0, 1);
		TextRenderer.drawTextScaled(canvas2d, left + 2 + 10, textY + 4, textWidth - 20, 0, descriptionText);
		// Segments share about 44 pixels. With total 4, (44 - 4 + 1) / 4 = 10, and four segments
		// of 10 with 1-pixel gaps span 43.
		int size = (44 - total) + 1;
		size /= total;
		for (int i = 0; i < total; i++)
		{
			canvas2d.setColor(filled > i ? 16755968 : 3550755);
			canvas2d.fillRect(valueX + 15 + i * (size + 1), secondRowY + 4, size, 4);
		}

	}
}
