/*
 * Draws, measures and wraps text in a bitmap font. loadFont must run once first, and
 * drawTextLayout draws nothing until it sets initialized. loadFont reads glyph bitmaps from
 * dotFontSmall.dat and trims each glyph to its used columns to get a per-glyph offset and advance.
 * It then loads further byte tables into static arrays. Drawing, fitting and measuring share the
 * same rules: ';' ends a line, markup symbols take no width, and a character missing from the
 * charset advances a quarter of glyphWidth. The measuring methods treat bytes with the high bit
 * set as two-byte characters.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import rpg.Assets;

public final class TextRenderer {

	private static boolean initialized = false;
	public static boolean markupEnabled = true;

	// Markup characters that switch the pen colour; each maps to the colour at the same index
	private static final byte[] symbolChars = { '&', '|', '$', '{', '}', '^', '\\' };
	private static final int[] symbolColors = { 0x00ffffff, 0x00ffff00, 0x0018dfff, 0x00ff9f3f, 0x00debe7b, 0x0000ff00, 0x007f7f7f };

	/**
	 * loadFont fills these three tables from consecutive slices of the /ftd/kor asset.
	 */
	private static byte[] korGlyphs;
	private static byte[] korGlyphsB;
	private static byte[] korGlyphsC;
	/**
	 * loadFont fills these four tables in order from one stream over the /ftd/etc asset.
	 */
	private static byte[] etcTable1 = new byte[93];
	private static byte[] etcTable2 = new byte[44];
	private static byte[] etcTable3 = new byte[40];
	private static byte[] etcTable4 = new byte[22];

	public static int lineHeight;

	private static int glyphWidth;
	private static String glyphCharset;
	/**
	 * glyphCount is the length of the full charset string and the number of bitmaps read.
	 * loadedGlyphs comes first in the file and sizes the advance and offset arrays. The charset is
	 * cut to loadedGlyphs characters, so only those glyphs are trimmed and drawn.
	 */
	private static int glyphCount;
	private static byte[][] glyphBitmaps;
	/**
	 * glyphWidth rounded up to whole bytes, for example 10 pixels gives 2.
	 */
	private static int bytesPerRow;
	/**
	 * Holds one entry per pixel of a single glyph and is reused for each glyph while trimming.
	 */
	private static int[] scratchBits;
	private static byte[] glyphAdvance;
	private static byte[] glyphOffset;
	private static int loadedGlyphs = 0;

	public static void drawText(Canvas2 canvas, int x, int y, byte[] text, int color) {
		drawTextWrapped(canvas, x, y, 1000, color, text, 0, 0, text.length);
	}

	public static void drawTextScaled(Canvas2 canvas, int x, int y, int maxWidth, int color, byte[] text) {
		drawTextWrapped(canvas, x, y, maxWidth, color, text, 0, 0, text.length);
	}

	/**
	 * Align 4 draws from x, align 1 centres on x, and any other value right-aligns. For example,
	 * width 40 at x 100 with align 1 starts at 80.
	 */
	public static void drawTextAligned(Canvas2 canvas, int x, int y, byte[] text, int color, int align) {
		int width = measureSegment(text, 0, 0);
		switch (align) {
		case 4:
			width = 0;
			break;
		case 1:
			width /= 2;
			break;
		}
		drawTextWrapped(canvas, x - width, y, 1000, color, text, 0, 0, text.length);
	}

	public static void drawTextWrapped(Canvas2 canvas, int x, int y, int maxWidth, int color, byte[] text, int offset, int skip, int length) {
		drawTextLayout(canvas, x, y, maxWidth, text, offset, length, 4);
	}

	/**
	 * Pixels are drawn in the canvas's current colour, which markup characters change as they are
	 * met.
	 */
	public static void drawTextLayout(Canvas2 canvas, int x, int y, int maxWidth, byte[] text, int offset, int length, int align) {
		try {
			if (!initialized)
				return;
			int pos = offset;
			int lineX = x;
			int lineY = y;
			switch (align) {
			case 4:
				lineX = x;
				break;
			case 1:
				lineX = x - (measureSegment(text, offset, maxWidth) >> 1);
				break;
			}
			int lineUsed = 0;
			int penX = lineX;
			while (pos < text.length && pos < offset + length) {
				byte ch = text[pos];
				int k = 0;
				int markupColor;
				while (true) {
					if (k >= symbolChars.length) {
						markupColor = -1;
						break;
					}
					if (ch == symbolChars[k]) {
						markupColor = symbolColors[k];
						break;
					}
					k++;
				}
				if (markupColor != -1 && markupEnabled) {
					canvas.setColor(markupColor);
					++pos;
					continue;
				}
				// Spaces at the start of a line are dropped. A line broken at a space keeps pos on
				// that space, so this step consumes it.
				if (lineUsed == 0 && text[pos] == 32) {
					++pos;
					continue;
				}
				int advance = glyphWidth >> 2;
				int idx;
				if ((idx = glyphCharset.indexOf((char) text[pos])) >= 0 && idx < glyphAdvance.length) {
					advance = glyphAdvance[idx];
				}
				boolean tooWide = false;
				// At a space, look ahead to see whether the next word still fits on this line
				if (text[pos] == 32) {
					int w = lineUsed;
					// The look-ahead stops at the next space or ';' and keeps a 7-pixel margin. If
					// the word would overflow, tooWide makes this space break the line.
					for (int q = pos + 1; q < text.length && text[q] != 32 && text[q] != 59; ++q) {
						int adv2 = glyphWidth >> 2;
						int idx2;
						if ((idx2 = glyphCharset.indexOf((char) text[q])) >= 0 && idx2 < glyphAdvance.length) {
							adv2 = glyphAdvance[idx2];
						}
						if (w + adv2 > maxWidth - 7) {
							tooWide = true;
							break;
						}
						w += adv2;
					}
				}
				if (lineUsed + advance <= maxWidth && text[pos] != 59 && !tooWide) {
					// Characters outside the loaded glyphs, or missing from the charset, only move
					// the pen.
					if (idx >= 0 && idx < loadedGlyphs) {
						int rowY = 0;
						int colX = 0;
						int byteIdx = 0;
						while (byteIdx < glyphBitmaps[idx].length) {
							// Each row starts at bit 7 minus the glyph's offset, so trimmed left
							// columns are skipped and only advance pixels are plotted.
							int bitIdx = 7 - glyphOffset[idx];
							int remaining = glyphAdvance[idx];
							while (remaining > 0) {
								if (bitIdx < 0) {
									++byteIdx;
									bitIdx = 7;
								}
								if ((glyphBitmaps[idx][byteIdx] & 1 << bitIdx) != 0) {
									canvas.drawLine(penX + colX, lineY + rowY, penX + colX, lineY + rowY);
								}
								++colX;
								--remaining;
								--bitIdx;
							}
							// Moves to the next even byte, so rows are read at a two-byte stride.
							// Byte 0 goes to 2, and byte 1 after spilling also goes to 2.
							byteIdx += byteIdx + 1 & 1;
							++byteIdx;
							++rowY;
							colX = 0;
						}
					}
					penX += advance;
					lineUsed += advance;
					++pos;
				} else {
					// A wrapped line moves down by lineHeight plus 2. A ';' that caused the break
					// is consumed here.
					lineUsed = 0;
					lineY += lineHeight + 2;
					if (text[pos] == 59) {
						++pos;
					}
					switch (align) {
					case 4:
						penX = x;
						break;
					case 1:
						penX = x - (measureSegment(text, pos, maxWidth) >> 1);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns how many bytes from start fit in maxLines lines of maxWidth, so maxLines 0 returns
	 * 0. When an ordinary character overflows, pos rewinds to the last space seen and scanning
	 * goes on from there on a new line.
	 */
	public static final int fitCharCount(byte[] text, int start, int maxWidth, int maxLines) {
		int pos = start;
		int lines = 0;
		int lastSpace = 0;
		int used = 0;
		while (lines < maxLines && pos < text.length) {
			if (text[pos] == 32) {
				lastSpace = pos;
			}
			if (text[pos] == 32 && used == 0) {
				++pos;
				continue;
			}
			// Bytes whose top nibble is 0xF0 take glyphWidth plus 1, and other high-bit bytes take
			// 9. Both consume two bytes.
			if ((text[pos] & 0xF0) == 240) {
				if (used + glyphWidth > maxWidth) {
					++lines;
					used = 0;
					continue;
				}
				used += glyphWidth + 1;
				pos += 2;
				continue;
			}
			if ((text[pos] & 0x80) != 0) {
				if (used + 8 > maxWidth) {
					++lines;
					used = 0;
					continue;
				}
				used += 9;
				pos += 2;
				continue;
			}
			if (isSeparator(text[pos])) {
				if (text[pos] == 59) {
					++lines;
					used = 0;
				}
				++pos;
				continue;
			}
			int idx;
			int adv = glyphWidth >> 2;
			if ((idx = glyphCharset.indexOf((char) text[pos])) >= 0 && idx < glyphAdvance.length) {
				adv = glyphAdvance[idx];
			}
			if (used + adv > maxWidth - 7) {
				++lines;
				used = 0;
				pos = lastSpace;
				continue;
			}
			used += adv;
			++pos;
		}
		return pos - start;
	}

	/**
	 * Skips spaces and separators and returns the span from start through the second visible
	 * character. For "ab" with skip 0, 'a' sets state and 'b' returns 2. If no second character
	 * exists, the rest of the text is returned.
	 */
	public static final int measureWordLength(byte[] text, int start, int skip) {
		int pos = start + skip;
		int state = 0;
		while (pos < text.length) {
			if (text[pos] == 32 || isSeparator(text[pos])) {
				++pos;
				continue;
			}
			if ((text[pos] & 0x80) != 0) {
				if (state == 1) {
					return pos + 2 - start;
				}
				state = 1;
				pos += 2;
				continue;
			}
			if (state == 1) {
				return pos + 1 - start;
			}
			state = 1;
			++pos;
		}
		return text.length - start;
	}

	public static final int countLines(byte[] text, int maxWidth) {
		int lines = 0;
		// The first call with maxLines 0 returns 0, so lines grows until that many lines hold the
		// whole text. Empty text gives 0.
		for (int next = fitCharCount(text, 0, maxWidth, 0); next < text.length; next = fitCharCount(text, 0, maxWidth, lines)) {
			++lines;
		}
		return lines;
	}

	public static final int measureWidth(byte[] text) {
		return measureSegment(text, 0, 0);
	}

	/**
	 * Width starts at 1 so that empty or markup-only text returns 0. Stops at ';'. With a positive
	 * maxWidth it returns the width before the overflowing character, for example sums of 1, 7,
	 * 13, 19 and 25 with maxWidth 20 return 19.
	 */
	public static final int measureSegment(byte[] text, int start, int maxWidth) {
		int width = 1;
		while (start < text.length) {
			int prev = width;
			if ((text[start] & 0xF0) == 240) {
				width += glyphWidth + 1;
				start += 2;
			} else if ((text[start] & 0x80) != 0) {
				width += 9;
				start += 2;
			} else {
				if (text[start] == 59) {
					break;
				}
				if (isSeparator(text[start])) {
					++start;
				} else {
					int idx;
					int adv = glyphWidth >> 2;
					if ((idx = glyphCharset.indexOf((char) text[start])) >= 0 && idx < glyphAdvance.length) {
						adv = glyphAdvance[idx];
					}
					width += adv;
					++start;
				}
			}
			if (maxWidth > 0 && width > maxWidth) {
				return prev;
			}
		}
		if (width == 1) {
			return 0;
		}
		return width;
	}

	private static final boolean isSeparator(byte b) {
		if (b == 59) {
			return true;
		}
		for (int i = 0; i < symbolChars.length; ++i) {
			if (b == symbolChars[i]) {
				return true;
			}
		}
		return false;
	}

	public static final void loadFont() {
		if (initialized) {
			return;
		}
		DataInputStream font = null;
		try {
			DataInputStream stream = font = new DataInputStream("".getClass().getResourceAsStream("/dotFontSmall.dat"));
			// The file holds an int glyph count, a UTF charset, an int byte count, bytes for glyph
			// width and line height, and then the bitmaps.
			glyphAdvance = new byte[loadedGlyphs = stream.readInt()];
			glyphOffset = new byte[loadedGlyphs];
			glyphCount = (glyphCharset = stream.readUTF()).length();
			glyphCharset = glyphCharset.substring(0, loadedGlyphs);
			int expected = stream.readInt() - 2;
			glyphWidth = stream.readByte();
			lineHeight = stream.readByte();
			scratchBits = new int[glyphWidth * lineHeight];
			bytesPerRow = (glyphWidth >> 3) + ((glyphWidth & 7) == 0 ? 0 : 1);
			int total;
			// Bitmaps are read only when their total size matches the stated byte count. On a
			// mismatch a message is printed instead.
			if ((total = lineHeight * bytesPerRow) * glyphCount != expected) {
				System.out.println("************************************\n");
				System.out.println("       DOT FONT LOAD ERROR!!!");
				System.out.println("\n************************************");
			} else {
				glyphBitmaps = new byte[glyphCount][total];
				for (int glyph = 0; glyph < glyphCount; ++glyph) {
					stream.readFully(glyphBitmaps[glyph]);
				}
				// Trim each glyph to its leftmost and rightmost used columns
				for (int glyph = 0; glyph < loadedGlyphs; ++glyph) {
					int bit = 0;
					// row indexes bytes, not pixel rows. The inner loop moves it forward when a
					// pixel row continues into the next byte.
					for (int row = 0; row < glyphBitmaps[glyph].length; ++row) {
						int shift = 7;
						int bits = glyphWidth;
						while (bits > 0) {
							if (shift < 0) {
								++row;
								shift = 7;
							}
							if ((glyphBitmaps[glyph][row] & 1 << shift) != 0) {
								scratchBits[bit] = 1;
							} else {
								scratchBits[bit] = 0;
							}
							++bit;
							--bits;
							--shift;
						}
					}
					// A blank glyph keeps first 0 and last glyphWidth-1.
					int first = 0;
					int last = glyphWidth - 1;
					int found;
					for (int col = 0; col < glyphWidth; ++col) {
						found = 0;
						for (int r = 0; r < scratchBits.length; r += glyphWidth) {
							if (scratchBits[col + r] == 1) {
								found = 1;
								break;
							}
						}
						if (found != 0) {
							first = col;
							break;
						}
					}
					for (int col = glyphWidth - 1; col >= 0; --col) {
						found = 0;
						for (int r = 0; r < scratchBits.length; r += glyphWidth) {
							if (scratchBits[col + r] == 1) {
								found = 1;
								break;
							}
						}
						if (found != 0) {
							last = col;
							break;
						}
					}
					glyphOffset[glyph] = (byte) first;
					// The advance is the used width plus one gap column, clipped to the cell. For
					// example, columns 2 to 5 give offset 2 and advance 5.
					glyphAdvance[glyph] = (byte) (last - first + 2);
					if (glyphOffset[glyph] + glyphAdvance[glyph] > glyphWidth) {
						glyphAdvance[glyph] = (byte) (glyphWidth - glyphOffset[glyph]);
					}
					// A period starts one column earlier and gets 3 more columns, and a space
					// always gets a fixed advance of 6.
					if (glyphCharset.substring(glyph, glyph + 1).equals(".")) {
						glyphOffset[glyph]--;
						glyphAdvance[glyph] += 3;
					} else if (glyphCharset.substring(glyph, glyph + 1).equals(" ")) {
						glyphOffset[glyph] = 0;
						glyphAdvance[glyph] = 6;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			font.close();
		} catch (Exception e) {
		}
		Assets.load("/ftd/table");
		byte[] kor = Assets.load("/ftd/kor");
		// The kor asset is split into 1600, 880 and 1120 consecutive bytes starting at offset 0.
		korGlyphs = new byte[1600];
		korGlyphsB = new byte[880];
		korGlyphsC = new byte[1120];
		System.arraycopy(kor, 0, korGlyphs, 0, korGlyphs.length);
		int offset = 0 + korGlyphs.length;
		System.arraycopy(kor, offset, korGlyphsB, 0, korGlyphsB.length);
		System.arraycopy(kor, offset + korGlyphsB.length, korGlyphsC, 0, korGlyphsC.length);
		Assets.load("/ftd/eng7");
		Assets.load("/ftd/eng5");
		try {
			InputStream stream;
			(stream = new ByteArrayInputStream(Assets.load("/ftd/etc"))).read(etcTable1);
			stream.read(etcTable2);
			stream.read(etcTable3);
			stream.read(etcTable4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is set last, so drawing stays a no-op until every load step has run.
		initialized = true;
	}
}
