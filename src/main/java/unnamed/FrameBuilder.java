package unnamed;

import rpg.Assets;

/**
 * The image cells of one sprite sheet. The sheet file is an archive (rpg.Assets.extract) of PNG cells;
 * addRecolour(from, to) pairs recolour the cells (RGB from -> to), mirrored(cell) is the cell mirrored left-right.
 */
final class FrameBuilder
{
    private final String path;
    private int[] colours = new int[0];
    private Font2[] cells;

    FrameBuilder(String path) {
        this.path = path;
    }

    final void addRecolour(int from, int to) {
        // Pairs are stored flat: from at an even index, to right after it. Two calls give [from1,
        // to1, from2, to2].
        int[] grown = new int[colours.length + 2];
        System.arraycopy(colours, 0, grown, 0, colours.length);
        grown[colours.length] = from;
        grown[colours.length + 1] = to;
        colours = grown;
    }

    final Font2[] build() {
        byte[] sheet = Assets.load(path);
        // The first byte of the sheet is the cell count, read unsigned (0..255).
        cells = new Font2[sheet[0] & 255];
        for (int i = 0; i < cells.length; i++) {
            byte[] png = Assets.extract(sheet, i);
            cells[i] = Font2.fromBytes(png, 0, png.length);
            // Only pairs added before build() take effect.
            if (colours.length > 0) {
                cells[i] = cells[i].recolour(colours);
            }
        }
        return cells;
    }

    final int count() {
        // count() and mirrored() need build() to have run, since cells is null before that.
        return cells.length;
    }

    final Font2 mirrored(int cell) {
        return cells[cell].mirror();
    }
}
