/*
 * Draws text from one glyph image whose glyphs sit in rows, row breaks marked by '\n' in the glyph
 * character list. The constructor splits that list into rows of equal height and records each
 * glyph's pixel position by summing the widths before it on its row. drawText finds each
 * character's glyph, clips to that glyph's cell and draws the whole image shifted so only the cell
 * shows. It restores the caller's clip before each glyph and at the end. Characters not in the
 * glyph set advance the pen by spaceWidth.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	private Image glyphImage = null;
	private short[] charWidths = null;
	private short[] glyphX = null;
	private short[] glyphY = null;
	private char[] glyphChars = null;
	private int lineHeight = 0;
	private int spaceWidth = 0;
	private int letterSpacing = 0;

	public BitmapFont(Image glyphImage, char[] glyphCharsRaw, short[] charWidths, int letterSpacing, int spaceWidth) {
		this.glyphImage = glyphImage;
		this.charWidths = charWidths;
		this.spaceWidth = spaceWidth;
		this.letterSpacing = letterSpacing;
		int lines = 1;
		for (int i = 0; i < glyphCharsRaw.length; i++)
			if (glyphCharsRaw[i] == '\n')
				lines++;
		// Every row gets the same height, e.g. a 40-pixel image with glyph list "ab\ncd" has two
		// rows of 20 pixels.
		this.lineHeight = glyphImage.getHeight() / lines;
		// Newlines take no slot, so "ab\ncd" gives four glyphs.
		this.glyphChars = new char[glyphCharsRaw.length - (lines - 1)];
		this.glyphX = new short[this.glyphChars.length];
		this.glyphY = new short[this.glyphChars.length];
		int counter = 0;
		int x = 0;
		int y = 0;
		for (int i = 0; i < glyphCharsRaw.length; i++)
			if (glyphCharsRaw[i] == '\n') {
				x = 0;
				y += lineHeight;
			} else {
				this.glyphChars[counter] = glyphCharsRaw[i];
				this.glyphX[counter] = (short) x;
				this.glyphY[counter] = (short) y;
				// charWidths is indexed by glyph, not by raw character, so it must hold one width
				// per non-newline character in order.
				x += charWidths[counter];
				counter++;
			}
	}

	public final void drawText(Graphics g, char[] text, int x, int y, int alignment) {
		int length = text.length;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// Glyphs are drawn from their top edge, so BOTTOM moves up a whole line and VCENTER half a
		// line.
		if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM)
			y -= lineHeight;
		else if ((alignment & Graphics.VCENTER) == Graphics.VCENTER)
			y -= lineHeight / 2;
		int c = 0;
		// Only alignments containing LEFT, HCENTER or RIGHT draw anything. With RIGHT, x is the right
		// edge and the text is laid out backwards.
		if ((alignment & Graphics.LEFT) == Graphics.LEFT || (alignment & Graphics.HCENTER) == Graphics.HCENTER) {
			if ((alignment & Graphics.HCENTER) == Graphics.HCENTER)
				x -= measureText(text) / 2;
			for (int i = 0; i < length; i++)
				if ((c = indexOfChar(text[i])) == -1)
					x += spaceWidth;
				else {
					// drawGlyph narrows the clip with clipRect, so the caller's clip is put back
					// before every glyph.
					g.setClip(clipX, clipY, clipW, clipH);
					drawGlyph(g, x, y, c);
					x += charWidths[c] + letterSpacing;
				}
		} else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT)
			for (int i = length - 1; i >= 0; i--) {
				c = indexOfChar(text[i]);
				if (c == -1) {
					x -= spaceWidth;
				} else {
					// x is the right edge here, so the glyph's width is taken off before it is
					// drawn.
					x -= charWidths[c];
					g.setClip(clipX, clipY, clipW, clipH);
					drawGlyph(g, x, y, c);
					x -= letterSpacing;
				}
			}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	private int indexOfChar(char ch) {
		// Searching from the end means a character listed twice resolves to its last occurrence.
		for (int i = glyphChars.length - 1; i >= 0; i--)
			 if (glyphChars[i] == ch) return i;
		return -1;
	}

	/**
	 * Spacing is counted after every glyph, including the last: widths 5 and 6 with spacing 1 give
	 * 13.
	 */
	private int measureText(char[] text) {
		int w = 0;
		int c = 0;
		for (int i = text.length - 1; i >= 0; i--)
			if ((c = indexOfChar(text[i])) == -1)
				w += spaceWidth;
			else
				w += charWidths[c] + letterSpacing;
		return w;
	}

	private void drawGlyph(Graphics g, int x, int y, int index) {
		// Only the glyph's cell, within the caller's clip, is visible; the whole image is shifted so
		// that cell lands at x, y.
		g.clipRect(x, y, charWidths[index], lineHeight);
		g.drawImage(glyphImage, x - glyphX[index], y - glyphY[index], Graphics.LEFT|Graphics.TOP);
	}

}
