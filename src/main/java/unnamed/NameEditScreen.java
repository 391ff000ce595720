package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

final class NameEditScreen extends SaveDataScreen {
  private String nameText = null;
  protected int numberValue = 0;
  public Item linkedFriend = null;
  private String noteText = null;

  public NameEditScreen(Draw parent, Item entry) {
    super(parent, (byte) 5);
    if (null == slots || isFresh) requestLoad();
  }

  final boolean handleClick(int wx, int wy) {
    if (handleBaseInput(wx, wy)) {
      // handled
    } else if (Draw.isBackPressed(wx, wy)) {
      closeDialog();
      owner.refresh();
    } else if (Draw.isConfirmPressed(wx, wy)) {
      switch (selectedIndex) {
        case 0:
          dialog = new NameInputDialog(this, (byte) 0, rpg.assets.strings.getText(61));
          break;
        case 1:
          dialog = new ListScreen(this, rpg.assets.strings.getText(65));
          break;
        case 2:
          dialog = new ChoiceScreen(this, rpg.assets.strings.getText(66, 67));
          break;
        case 3:
          dialog = new NameInputDialog(this, (byte) 1, rpg.assets.strings.getText(63));
          break;
        case 4:
          if (null == nameText || nameText.length() == 0) {
            dialog = new MessageScreen(this, rpg.assets.strings.getText(38), '\0');
          } else {
            if (numberValue != 0 || null != linkedFriend || null != noteText && noteText.trim().length() != 0) {
              dialog = new OptionPicker(this, rpg.assets.strings.getText(64), (byte) 3, false, true);
            } else {
              dialog = new MessageScreen(this, rpg.assets.strings.getText(26), '\0');
            }
          }
      }
    } else {
      return handleDefaultClick(wx, wy);
    }
    return true;
  }

  final void handleAction(byte action, byte param) {
    closeDialog();
    if (action != 10) {
      if (action == 6) {
        if (param == 0) {
          dialog = new PopupScreen(this, (byte) 1);
        } else {
          linkedFriend = null;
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
    if (action != 3) return;
    if (param == 0) {
      dialog = new MessageScreen(this, rpg.assets.strings.getText(4));
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      byte[] result = null;

      try {
        byte[] b;
        if (nameText == null) {
          dos.writeByte(0);
        } else {
          b = nameText.getBytes();
          dos.writeByte(b.length);
          dos.write(b);
        }
        dos.writeInt(numberValue);
        if (linkedFriend == null) {
          dos.writeLong(0L);
        } else {
          dos.writeLong(linkedFriend.timestamp);
        }
        if (noteText == null) {
          dos.writeByte(0);
        } else {
          b = noteText.getBytes();
          dos.writeByte(b.length);
          dos.write(b);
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

      if (null == result) {
        closeDialog();
      } else {
        showMessage(Message2.build((byte) 24, result), false, false);
      }

    }
  }

  protected final void drawContents(final Canvas2 g) {
    drawTitle(g, rpg.assets.strings.getText(2), true, false);
    int lx = x + 4;
    int lx2 = x + 22;
    int tx = x + 68;
    int ly = y + 18;
    Draw.drawFrame(g, lx, ly, 14, 12, selectedIndex == 0 ? 6684672 : 3550755, selectedIndex == 0 ? 12386304 : 7027456);
    Draw.drawFrame(g, lx2, ly, 93, 12, selectedIndex == 0 ? 6684672 : 3550755, selectedIndex == 0 ? 12386304 : 7027456);
    if (null == nameText || nameText.length() == 0) {
      g.setColor(selectedIndex == 0 ? 16775602 : 12630160);
      TextRenderer.drawText(g, tx, ly, rpg.assets.strings.getText(57), 0, 1);
    } else {
      g.setColor(16777215);
      TextRenderer.drawText(g, tx, ly, nameText.getBytes(), 0, 1);
    }
    TextRenderer.drawText(g, x + 5, ly, rpg.assets.strings.getText(46), 0);
    ly += 14;
    Draw.drawFrame(g, lx, ly, 14, 12, selectedIndex == 1 ? 6684672 : 3550755, selectedIndex == 1 ? 12386304 : 7027456);
    g.drawImage(rpg.assets.tabMarker, lx + 7, ly + 5, 3);
    Draw.drawFrame(g, lx2, ly, 93, 12, selectedIndex == 1 ? 6684672 : 3550755, selectedIndex == 1 ? 12386304 : 7027456);
    if (numberValue > 0) {
      Draw.drawNumber(g, numberValue, tx, ly + 2, 1, 0);
    } else {
      g.setColor(selectedIndex == 1 ? 16775602 : 12630160);
      TextRenderer.drawText(g, tx, ly, rpg.assets.strings.getText(58), 0, 1);
    }
    ly += 14;
    Draw.drawFrame(g, lx, ly, 14, 14, selectedIndex == 2 ? 6684672 : 3550755, selectedIndex == 2 ? 12386304 : 7027456);
    Draw.drawFrame(g, lx2, ly, 93, 12, selectedIndex == 2 ? 6684672 : 3550755, selectedIndex == 2 ? 12386304 : 7027456);
    if (null != linkedFriend) {
      linkedFriend.drawIconFramed(g, lx, ly - 1, true, true);
      g.setColor(16777215);
      TextRenderer.drawText(g, tx, ly, linkedFriend.payload, 0, 1);
    } else {
      g.setColor(selectedIndex == 2 ? 16775602 : 12630160);
      TextRenderer.drawText(g, tx, ly, rpg.assets.strings.getText(59), 0, 1);
    }
    ly += 14;
    Draw.drawFrame(g, lx2, ly, 93, 41, selectedIndex == 3 ? 6684672 : 3550755, selectedIndex == 3 ? 12386304 : 7027456);
    if (null != noteText && noteText.length() > 0) {
      g.setColor(16777215);
      TextRenderer.drawWrappedText(g, lx2 + 2, ly + 2, 89, 0, noteText.getBytes());
    } else {
      g.setColor(selectedIndex == 3 ? 16775602 : 12630160);
      TextRenderer.drawText(g, tx, ly, rpg.assets.strings.getText(60), 0, 1);
    }
    ly += 43;
    Draw.drawFrame(g, lx, ly, 111, 12, selectedIndex == 4 ? 6684672 : 3550755, selectedIndex == 4 ? 12386304 : 7027456);
    g.setColor(selectedIndex == 4 ? 16775602 : 12630160);
    TextRenderer.drawText(g, rpg.screen.centerX, ly, rpg.assets.strings.getText(2), 0, 1);
  }
}
