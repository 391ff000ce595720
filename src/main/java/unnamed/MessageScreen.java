/*
 * Centred modal message box that shows a byte-encoded text and reports to its parent through
 * onChoice. The first constructor wraps the text to Layout.textWidth and sizes the box from the
 * line count, and the tier constructor also sets the tag reported on close. The single-argument
 * constructor instead sizes the box to one line of measured text and animates it. Keys reach a
 * child first. In choiceMode, actions -6 and -7 report 0 or 1 with tag 3; otherwise confirm or
 * cancel report the tag with -1, and every key is consumed.
 */
package unnamed;

import rpg.Flags;
import rpg.Layout;

class MessageScreen extends BorderedPanel {
    public boolean choiceMode = false;
    private boolean animated;
    private int frame;
    private byte[] payload;
    
    public MessageScreen(final Draw parent, final byte[] payload, final char tag) {
        super(parent, 0, 0, 0, (byte)1);
        this.payload = payload;
        this.layout(TextRenderer.countLines(this.payload, Layout.textWidth));
        this.animated = false;
    }
    
    public MessageScreen(final Draw parent, final byte[] payload, final byte tier) {
        this(parent, payload, '\0');
        this.tag = tier;
    }
    
    protected final void layout(final int lines) {
        this.lineCount = lines;
        this.frameWidth = Layout.boxWidth;
        // Each line takes 12 px, with 2 px between lines and 18 px of padding, so three lines give
        // 18 + 36 + 4 = 58.
        this.frameHeight = 18 + this.lineCount * 12 + (this.lineCount - 1 << 1);
        this.originX = Flags.centerX - (this.frameWidth >> 1);
        this.originY = Flags.centerY - (this.frameHeight >> 1);
    }
    
    public MessageScreen(final Draw parent, final byte[] payload) {
        this(parent, payload, '\0');
        // Eight pixels of padding on each side, matching the text drawn at originX + 8.
        this.frameWidth = TextRenderer.measureWidth(payload) + 16;
        this.originX = Flags.centerX - (this.frameWidth >> 1);
        this.animated = true;
    }
    
    boolean handleKey(final int action, final int raw) {
        if (this.handleChild(action, raw)) {
            return true;
        }
        if (this.choiceMode) {
            if (action == -6) {
                this.parent.onChoice((byte)3, (byte)0);
            }
            else if (action == -7) {
                this.parent.onChoice((byte)3, (byte)1);
            }
            return true;
        }
        // An animated box cannot be closed by keys: it consumes them and reports nothing.
        if (this.animated) {
            return true;
        }
        if (this.parent != null && (Draw.isConfirmKey(action, raw) || Draw.isCancelKey(action, raw))) {
            this.parent.onChoice(this.tag, (byte)(-1));
        }
        return true;
    }
    
    @Override
    protected void paint(final Canvas2 g) {
        g.setColor(7228201);
        g.drawRect(this.originX - 3, this.originY - 3, this.frameWidth + 5, this.frameHeight + 5);
        g.setColor(10646341);
        g.drawRect(this.originX - 2, this.originY - 2, this.frameWidth + 3, this.frameHeight + 3);
        BorderedPanel.drawFrame(g, this.originX, this.originY, this.frameWidth, this.frameHeight);
        g.setColor(7228201);
        g.drawRect(this.originX - 1, this.originY - 1, this.frameWidth + 1, this.frameHeight + 1);
        final int textY = this.originY + 9;
        g.setColor(3550755);
        if (this.animated) {
            // frame counts up to 101, then restarts at 0.
            if (this.frame > 100) {
                this.frame = 0;
            }
            else {
                ++this.frame;
            }
            // trailing characters cycle to animate the text
            final int len = this.payload.length - this.frame % 4;
            final byte[] text = new byte[len];
            System.arraycopy(this.payload, 0, text, 0, len);
            TextRenderer.drawText(g, this.originX + 8, textY, text, 0);
            // Requests another paint so the animation keeps running.
            this.needsRedraw = true;
        }
        else if (this.lineCount == 1) {
            TextRenderer.drawTextAligned(g, Flags.centerX, textY, this.payload, 1, 1);
        }
        else {
            TextRenderer.drawTextScaled(g, this.originX + 8, textY, Layout.textWidth, 1, this.payload);
        }
        if (this.choiceMode) {
            Draw.drawSoftKeys(g, 3); // the left soft key answers yes, the right one no
        }
    }
}
