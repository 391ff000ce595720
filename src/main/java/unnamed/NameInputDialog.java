/*
 * Prompts for typed text in one of three modes: 0 and 2 take a short name on one row, and mode 1
 * takes longer text wrapped over several lines. The text field is a static TextButton created
 * lazily on first paint, with 8 or 25 as its argument by mode. It is cleared whenever the dialog
 * closes or submits, so the next dialog starts fresh. handleKey handles, in order, a child
 * message, cancel on an empty field and confirmation; confirmation checks the characters and
 * length, stores the result in SaveDataScreen.pendingInput and reports choice 10 to the parent.
 * All other keys go to the field.
 */
package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;

public final class NameInputDialog extends MessageScreen {
    private byte mode;
    private static TextButton inputField = null;

    public NameInputDialog( final Draw parent, final byte mode, final byte[] prompt ) {
        super( parent, prompt, '\0' );
        // Cleared first so that a cancelled dialog leaves an empty result.
        SaveDataScreen.pendingInput = "";
        this.mode = mode;
        switch ( this.mode ) {
            case 0: case 2: {
                // Reserves extra rows below the prompt: 2 for the single-line field and 5 for the
                // multi-line box.
                layout( super.lineCount + 2 );
                break;
            }
            case 1: {
                layout( super.lineCount + 5 );
                break;
            }
        }
    }

    protected final void paint( final Canvas2 g ) {
        if ( NameInputDialog.inputField == null ) {
            switch ( mode ) {
                case 0: case 2: {
                    inputField = new TextButton( 8 );
                    break;
                }
                case 1: {
                    inputField = new TextButton( 25 );
                    break;
                }
            }
        }

        // Any other mode leaves the field null, and the dialog is not painted.
        if ( NameInputDialog.inputField == null ) { return; }
        super.paint( g );
        
        final int x = originX + 4;
        final int w = frameWidth - 8;
        final int y = originY + 38;
        // A small box above the field shows the field's mode label.
        Draw.drawBox( g, x + 89, y - 11, 20, 12, 6684672, 12386304 ); g.setColor( 16777215 ); TextRenderer.drawTextAligned( g, x + 100, y - 11, NameInputDialog.inputField.getModeLabel(), 0, 1 );
        switch ( mode ) {
            case 0: case 2: {
                Draw.drawBox( g, x, y, w, 17, 6684672, 12386304 );
                g.setColor( 16777215 );
                g.drawText( NameInputDialog.inputField.getText(), Flags.centerX, y + 1, 17 );
                break;
            }
            case 1: {
                int posY = y;
                Draw.drawBox( g, x, y, w, 59, 6684672, 12386304 );
                g.setColor( 16777215 );
                String line = NameInputDialog.inputField.getText();
                // Wraps the text: len shrinks until the prefix is narrower than Layout.textWidth,
                // that prefix is drawn, and the loop continues on the rest 15 pixels lower.
                for ( int len = line.length(); len > 0; len = ( line = line.substring( len ) ).length() ) {
                    while ( FontMetrics.getInstance().measureWidth( line, 0, len ) >= Layout.textWidth ) {
                        len--;
                    }
                    
                    g.drawText( line.substring( 0, len ), super.originX + 5, posY, 20 );
                    posY += 15;
                }

                break;
            }
        }
    }
    
    final boolean handleKey( final int action, final int raw ) {
        if ( super.handleChild( action, raw ) ) { return true; }

        // Cancel closes the dialog only when the field is empty. Mode 2 also shuts SaveDataScreen
        // down and closes the engine's child rather than the parent's.
        if ( Draw.isCancelKey( action, raw ) && NameInputDialog.inputField.getText().length() == 0 ) {
            if ( this.mode == 2 ) {
                NameInputDialog.inputField = null;
                SaveDataScreen.shutdown();
                Engine.getInstance().closeChild();
                Message2.setEnabled( false );
            } else {
                NameInputDialog.inputField = null;
                parent.closeChild();
            }

            return true;
        }

        // Action 8 confirms unless raw is 53; that key drops through to the text field.
        if ( action == 8 && raw != 53 ) {
            boolean valid = false;
            String text = NameInputDialog.inputField.getText();
            if ( text != null ) {
                valid = true;
                // Only digits, capitals, spaces and Hangul syllables are accepted
                scan: for ( int i = 0; i < text.length(); i++ ) {
                    final String part = text.substring( i, i + 1 );
                    final char ch = part.charAt( 0 );
                    // ASCII 0 to 9 and A to Z pass, while a to z fail at once.
                    if ( ( ch > '/' && ch < ':' )
                     || ( ch > '@' && ch < '[' ) ) { continue; }
                    if ( ch > '`' && ch < '{' ) { valid = false; break scan; }
                    switch ( ch ) {
                        case ' ': { continue; }
                        default: {
                            // Any other character passes only if it lies from U+AC00 to U+D7A3;
                            // punctuation and everything else fail.
                            if ( !( ch > '\u3130' && ch < '\u3164' )
                             && ( ch > '\uabff' && ch < '\ud7a4' ) ) {
                                continue;
                            }

                            valid = false;
                            break scan;
                        }
                    }
                }
            }
                
            if ( valid ) {
                if ( this.mode == 0 || this.mode == 2 ) {
                    // Short modes trim the text first. More than 5 characters shows message 73,
                    // and an empty result does nothing and leaves the dialog open. Mode 1 accepts
                    // any valid text untrimmed.
                    text = text.trim();
                    if ( text.length() > 5 ) {
                        super.child = new MessageScreen( this, Assets.texts.getFrame( 73 ), '\0' );
                    } else if ( text.length() > 0 ) {
                        SaveDataScreen.pendingInput = text;
                        NameInputDialog.inputField = null;
                        parent.onChoice( ( byte ) 10, super.tag );
                    }
                } else {
                    SaveDataScreen.pendingInput = text;
                    NameInputDialog.inputField = null;
                    parent.onChoice( ( byte ) 10, super.tag );
                }
            } else {
                // Invalid characters open message 62 as a child, which then takes keys through
                // handleChild.
                super.child = new MessageScreen( this, Assets.texts.getFrame( 62 ), '\0' );
            }

            return true;
        }

        // Every key that is not handled above is passed to the text field.
        refresh();
        return NameInputDialog.inputField.handleKey( action, raw );
    }
}
