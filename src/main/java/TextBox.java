/*
 * Shows wrapped text one page at a time with a system Font. The constructor wraps the text to the
 * inner width through Util.wrapText. It then works out how many whole lines fit, centres them
 * vertically in the leftover space, and rounds the page count up. handleKey turns pages and draw
 * renders only the current page's lines. isFirstPage and isLastPage let a caller decide which
 * scroll arrows to show.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBox {

	public int textColor = 0xFFFFFF;
	public int backgroundColor = 0;

	public int x;
	public int y;
	public int width;
	public int height;

	private CompatibilityCanvas skin;
	private Font font;
	private int alignment;
	private int paddingLeft = 0;
	private int paddingTop = 0;

	private Vector lines = new Vector();
	private int pageCount = 0;
	private int currentPage = 0;
	private int linesPerPage = 0;
	private int topOffset = 0;
	// bottom of the first text line, where the scroll-up arrow is anchored
	public int arrowY;

	public TextBox(int x, int y, int width, int height, String text, Font font, CompatibilityCanvas skin, int alignment) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.font = font;
		this.skin = skin;
		this.alignment = alignment;
		this.paddingLeft = this.skin == null ? 0 : this.skin.getHorizontalPadding();
		this.paddingTop = this.skin == null ? 0 : this.skin.getVerticalPadding();
		lines = Util.wrapText(text.toCharArray(), this.font, this.width - this.paddingLeft * 2);
		linesPerPage = height / font.getHeight();
		// Leftover pixels are split above and below: height 100 and font height 14 give 7 lines,
		// 98 pixels, offset 1.
		topOffset = (height - linesPerPage * font.getHeight()) / 2;
		arrowY = y + paddingTop + topOffset + font.getHeight();
		pageCount = lines.size() / linesPerPage;
		// Rounds up, e.g. 15 lines at 7 per page give 2 pages plus 1 for the remainder.
		pageCount += lines.size() % linesPerPage == 0 ? 0 : 1;
	}

	public final boolean handleKey(int keyCode) {
		boolean result = false;
		// The key is compared with the Canvas.UP and Canvas.DOWN game-action constants, so the
		// caller must pass a game action.
		if (keyCode == Canvas.UP) {
			result = true;
			if (currentPage > 0)
				currentPage--;
		} else if (keyCode == Canvas.DOWN) {
			result = true;
			if (currentPage < pageCount -1)
				currentPage++;
		}
		return result;
	}

	public final void draw(Graphics g) {
		if (skin != null)
			skin.drawFocusBorder(g, x, y, width, height, false);
		else {
			g.setColor(backgroundColor);
			g.fillRect(x, y, width, height);
		}
		g.setColor(textColor);
		g.setFont(font);
		int lineY = y + paddingTop + topOffset;
		for (int i = 0; i < linesPerPage; i++) {
			// On a partly filled last page the loop stops at the final line.
			if (i + currentPage * linesPerPage >= lines.size())
				break;
			if ((alignment & Graphics.HCENTER) == Graphics.HCENTER)
				g.drawString((String)lines.elementAt(i + currentPage * linesPerPage), x + width / 2, lineY, Graphics.HCENTER|Graphics.TOP);
			else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT)
				g.drawString((String)lines.elementAt(i + currentPage * linesPerPage), x + width - paddingLeft, lineY, Graphics.RIGHT|Graphics.TOP);
			else
				g.drawString((String)lines.elementAt(i + currentPage * linesPerPage), x + paddingLeft, lineY, Graphics.LEFT|Graphics.TOP);
			lineY += font.getHeight();
		}
	}

	public final boolean isLastPage() {
		// With no lines pageCount is 0, so neither this nor any page index matches and it returns
		// false.
		if (currentPage == pageCount - 1)
			return true;
		return false;
	}

	public final boolean isFirstPage() {
		if (currentPage == 0)
			return true;
		return false;
	}

}
