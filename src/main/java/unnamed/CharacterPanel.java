/*
 * Draws a six-entry character selection panel: a description box and a title bar for the
 * highlighted character, with full or placeholder text depending on whether it is unlocked. Unlock
 * state is copied from GameState flags 0 to 5 when the panel is built, and the UnlockAllCharacters
 * application property, checked on each isUnlocked call, can unlock every character.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;
import rpg.RPGHeroEx;

abstract class CharacterPanel extends CharacterScreen
{

    private Bitmap classTexts = null;
    private boolean[] unlockedFlags;
    private static String unlockAllProperty = null;

    /**
     * The count, rows and columns arguments are ignored; the list always has six entries. Unlock
     * flags are read only here, so later GameState changes need a new panel.
     */
    CharacterPanel(Draw owner, byte count, byte rows, byte columns)
    {
        super( owner, (byte)6, (byte)1, (byte)1);
        if( classTexts == null)
        {
            classTexts = new Bitmap( "/t/jd");
        }
        unlockedFlags = new boolean[6];
        for( byte i = 0; i < 6; i++)
        {
            unlockedFlags[i] = GameState.isFlagSet( i);
        }
    }

    /**
     * Indices 6 and up draw the panel with its last flag set and then use the character at index
     * minus six. An unlocked character shows four lines from classTexts starting at index*4, e.g.
     * index 2 uses frames 8 to 11; a locked one shows the shared frames 24 and 25.
     */
    protected final int drawCharacterSlot(Canvas2 g, byte index)
    {
        int slotY;
        if( index >= 6)
        {
            slotY = drawPanel( g, false, false, true, false, true);
            index -= 6;
        } else
        {
            slotY = drawPanel( g, false, false, true, false, false);
        }
        int panelY = originY + 174 - 60;
        g.setColor( 0x362e23);
        g.fillRect( originX, panelY, Layout.panelWidth, 60);
        boolean unlocked = isUnlocked( index);
        g.setColor( 0xffffff);
        int lineCount = unlocked ? 4 : 2;
        for( int i = 0; i < lineCount; i++)
        {
            TextRenderer.drawTextAligned( g, Flags.centerX, panelY +  4 + i * ( 13 + 1), classTexts.getFrame(unlocked?(i + ( index << 2)):i+24),  1, 1);
        }
        panelY -= 14;
        Draw.drawGradient( g, originX + (Layout.panelWidth - 114) / 2, panelY, 114,  14, 0x660000, 0x810000);
         Draw.drawArrows( g, originX + (Layout.panelWidth - 75) / 2, panelY +  5, 75,  16777215, false);
        if( unlocked)
        {
            g.setColor( 0xffffff);
        } else
        {
            g.setColor( 0x7f7f7f);
        }
        TextRenderer.drawTextAligned( g, Flags.centerX, panelY,
                Assets.labels.getFrame(index + 1),  1, 1);
        return slotY;
    }

    /**
     * The property is read again on every call; any exception counts as unset, and only the exact
     * value "true" unlocks every character.
     */
    protected final boolean isUnlocked(byte character)
    {
        try
        {
            unlockAllProperty = ((MIDlet)RPGHeroEx.app).getAppProperty("UnlockAllCharacters");
        } catch(Exception e)
        {
            unlockAllProperty = null;
        }
        if ((unlockAllProperty != null) && unlockAllProperty.equals("true"))
        return true;
        return unlockedFlags[character];
    }
}
