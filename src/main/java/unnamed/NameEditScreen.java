/*
 * Edits four fields (name, amount, attached item, note) and submits them as one serialized
 * request. handleKey opens a child per row and, on the last row, checks the fields before asking
 * for confirmation. onChoice takes the children's results by tag, storing typed text from
 * SaveDataScreen.pendingInput and building the request when confirmation returns 0. paint shows
 * each row's value or a placeholder and highlights the row at selectedIndex.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

final class NameEditScreen extends SaveDataScreen {
  private String nameText = null;
  protected int amount = 0;
  public Item attachedItem = null;
  private String noteText = null;

  public NameEditScreen(Draw parent, Item entry) {
    super(parent, (byte) 5);
    // Asks for a load when no bags are loaded or the screen is new; requestLoad opens a waiting
    // message.
    if (null == slots || isFresh) requestLoad();
  }

  final boolean handleKey(int action, int raw) {
    if (handleChild(action, raw)) {
      // handled
    } else if (Draw.isCancelKey(action, raw)) {
      closeChild();
      parent.closeChild();
    } else if (Draw.isConfirmKey(action, raw)) {
      switch (selectedIndex) {
        case 0:
          child = new NameInputDialog(this, (byte) 0, rpg.Assets.strings.getFrame(61));
          break;
        case 1:
          child = new ListScreen(this, rpg.Assets.strings.getFrame(65));
          break;
        case 2:
          child = new OptionPicker(this, rpg.Assets.strings.getFrames(66, 67), 1);
          break;
        case 3:
          child = new NameInputDialog(this, (byte) 1, rpg.Assets.strings.getFrame(63));
          break;
        case 4:
          // Submit needs a non-empty name plus a nonzero amount, an attached item or non-blank
          // note; each failure has its own message.
          if (null == nameText || nameText.length() == 0) {
            child = new MessageScreen(this, rpg.Assets.strings.getFrame(38), '\0');
          } else {
            if (amount != 0 || null != attachedItem || null != noteText && noteText.trim().length() != 0) {
              child = new OptionPicker(this, rpg.Assets.strings.getFrame(64), (byte) 3, false, true);
            } else {
              child = new MessageScreen(this, rpg.Assets.strings.getFrame(68), '\0');
            }
          }
      }
    } else {
      // Only unhandled keys can return false, passing on navigate's result.
      return navigate(action, raw);
    }
    return true;
  }

  final void onChoice(byte tag, byte value) {
    closeChild();
    // Tag 10 is finished text input: pendingInput goes to the selected row's field (0 name, 3
    // note) and is reset to empty.
    if (tag != 10) {
      // Tag 6 with value 0 opens a popup; any other value drops the item.
      if (tag == 6) {
        if (value == 0) {
          child = new PopupScreen(this, (byte) 1);
        } else {
          attachedItem = null;
        }
      }
    } else {
      switch (selectedIndex) {
        case 0:
          nameText = SaveDataScreen.pendingInput;
          break;
        case 3:
          noteText = SaveDataScreen.pendingInput;
        default:
          break;
      }
      SaveDataScreen.pendingInput = "";
    }
    // Only tag 3 with value 0 builds and sends the request.
    if (tag != 3) return;
    if (value == 0) {
      child = new MessageScreen(this, rpg.Assets.strings.getFrame(4));
      // Layout: length byte and name bytes (a zero byte when null), int amount, long item
      // timestamp or 0, then the note like the name; writeByte keeps only the low 8 bits of each
      // length.
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      byte[] result = null;

      try {
        byte[] bytes;
        if (nameText == null) {
          dos.writeByte(0);
        } else {
          bytes = nameText.getBytes();
          dos.writeByte(bytes.length);
          dos.write(bytes);
        }
        dos.writeInt(amount);
        if (attachedItem == null) {
          dos.writeLong(0L);
        } else {
          dos.writeLong(attachedItem.timestamp);
        }
        if (noteText == null) {
          dos.writeByte(0);
        } else {
          bytes = noteText.getBytes();
          dos.writeByte(bytes.length);
          dos.write(bytes);
        }
        result = bos.toByteArray();
      } catch (Exception e) {
        result = null;
      } finally {
        try {
          dos.close();
        } catch (Exception closeError) {}

        try {
          bos.close();
        } catch (Exception closeError) {}

      }

      // On a write failure the waiting message is closed instead.
      if (null == result) {
        closeChild();
      } else {
        // No new dialog, since one is already open. With Message2 off, showMessage calls onChoice
        // with the request's byte at index 4 and value -1, which closes the child and, unless that
        // byte is 6 or 10, does nothing more.
        showMessage(Message2.create((byte) 24, result), false, false);
      }

    }
  }

  protected final void paint(final Canvas2 g) {
    drawPanel(g, false, true, rpg.Assets.strings.getFrame(2), false);
    int boxX = originX + 4;
    int fieldX = originX + 22;
    int textX = originX + 68;
    int rowY = originY + 18;
    // Each row's boxes take the highlight colors when its index equals selectedIndex.
    Draw.drawBox(g, boxX, rowY, 14, 12, selectedIndex == 0 ? 6684672 : 3550755, selectedIndex == 0 ? 12386304 : 7027456);
    Draw.drawBox(g, fieldX, rowY, 93, 12, selectedIndex == 0 ? 6684672 : 3550755, selectedIndex == 0 ? 12386304 : 7027456);
    if (null == nameText || nameText.length() == 0) {
      g.setColor(selectedIndex == 0 ? 16775602 : 12630160);
      TextRenderer.drawTextAligned(g, textX, rowY, rpg.Assets.strings.getFrame(57), 0, 1);
    } else {
      g.setColor(16777215);
      TextRenderer.drawTextAligned(g, textX, rowY, nameText.getBytes(), 0, 1);
    }
    TextRenderer.drawText(g, originX + 5, rowY, rpg.Assets.strings.getFrame(46), 0);
    rowY += 14;
    Draw.drawBox(g, boxX, rowY, 14, 12, selectedIndex == 1 ? 6684672 : 3550755, selectedIndex == 1 ? 12386304 : 7027456);
    g.drawImage(rpg.Assets.tabMarker, boxX + 7, rowY + 5, 3);
    Draw.drawBox(g, fieldX, rowY, 93, 12, selectedIndex == 1 ? 6684672 : 3550755, selectedIndex == 1 ? 12386304 : 7027456);
    // Zero or a negative amount shows the placeholder.
    if (amount > 0) {
      Draw.drawNumber(g, amount, textX, rowY + 2, 1, 0);
    } else {
      g.setColor(selectedIndex == 1 ? 16775602 : 12630160);
      TextRenderer.drawTextAligned(g, textX, rowY, rpg.Assets.strings.getFrame(58), 0, 1);
    }
    rowY += 14;
    Draw.drawBox(g, boxX, rowY, 14, 14, selectedIndex == 2 ? 6684672 : 3550755, selectedIndex == 2 ? 12386304 : 7027456);
    Draw.drawBox(g, fieldX, rowY, 93, 12, selectedIndex == 2 ? 6684672 : 3550755, selectedIndex == 2 ? 12386304 : 7027456);
    if (null != attachedItem) {
      attachedItem.drawIconFramed(g, boxX, rowY - 1, true, true);
      g.setColor(16777215);
      TextRenderer.drawTextAligned(g, textX, rowY, attachedItem.name, 0, 1);
    } else {
      g.setColor(selectedIndex == 2 ? 16775602 : 12630160);
      TextRenderer.drawTextAligned(g, textX, rowY, rpg.Assets.strings.getFrame(59), 0, 1);
    }
    rowY += 14;
    // The note box is 41 px tall, hence the 43 px step to the submit row.
    Draw.drawBox(g, fieldX, rowY, 93, 41, selectedIndex == 3 ? 6684672 : 3550755, selectedIndex == 3 ? 12386304 : 7027456);
    if (null != noteText && noteText.length() > 0) {
      g.setColor(16777215);
      TextRenderer.drawTextScaled(g, fieldX + 2, rowY + 2, 89, 0, noteText.getBytes());
    } else {
      g.setColor(selectedIndex == 3 ? 16775602 : 12630160);
      TextRenderer.drawTextAligned(g, textX, rowY, rpg.Assets.strings.getFrame(60), 0, 1);
    }
    rowY += 43;
    Draw.drawBox(g, boxX, rowY, 111, 12, selectedIndex == 4 ? 6684672 : 3550755, selectedIndex == 4 ? 12386304 : 7027456);
    g.setColor(selectedIndex == 4 ? 16775602 : 12630160);
    TextRenderer.drawTextAligned(g, rpg.Flags.centerX, rowY, rpg.Assets.strings.getFrame(2), 0, 1);
  }
}
