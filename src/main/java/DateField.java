/*
 * Holds a number edited by keypad digits or stepped with up and down, always within minValue to
 * maxValue. The value is shown as decimal text in textBuffer, rebuilt after every change. A typed
 * digit overwrites the position at cursorPos in a maxDigits-wide, zero-filled copy and is kept
 * only if the result stays in range. The cursor then moves on and wraps. draw paints the border
 * through the skin or plain rectangles, then renders the text with the BitmapFont at an anchor
 * fixed in the constructor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DateField {

	public int borderColor = 0xFFFFFF;
	public int fillColor = 0;
	public int focusColor = 0xFF0000;

	private int x;
	private int y;
	private int width;
	private int height;
	private int minValue;

	private int maxDigits;

	private int maxValue;
	private int textX;
	private int textY;
	private int alignment;
	private int cursorPos = 0;

	private CompatibilityCanvas skin;
	private BitmapFont renderer;
	private StringBuffer textBuffer;
	private boolean zeroPadded;
	private int value;

	public DateField(int x, int y, int width, int height, int minValue, int maxValue, int value, BitmapFont r, CompatibilityCanvas skin, int alignment, boolean zeroPadded) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.value = value;
		renderer = r;
		this.skin = skin;
		this.alignment = alignment;
		this.zeroPadded = zeroPadded;
		// Digit count of maxValue, e.g. 2099 gives 4, fixes both the buffer size and the editable
		// positions.
		maxDigits = String.valueOf(maxValue).length();
		textBuffer = new StringBuffer(maxDigits);
		refreshText();
		int hPadding = 2;
		int vPadding = 2;
		if (this.skin != null) {
			hPadding = this.skin.getHorizontalPadding();
			vPadding = this.skin.getVerticalPadding();
		}
		this.textX = x + hPadding;
		if ((alignment & Graphics.HCENTER) == Graphics.HCENTER)
			textX = x + width / 2;
		else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT)
			textX = x + width - hPadding;
		textY = y;
		if ((alignment & Graphics.VCENTER) == Graphics.VCENTER)
			textY = y + height / 2;
		else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM)
			textY = y + height - vPadding;
	}

	private void refreshText() {
		textBuffer.delete(0, textBuffer.length());
		textBuffer.insert(0, value);
		// Padding fills up to the buffer's capacity, which starts at maxDigits: value 7 with
		// maxValue 12 shows "07".
		if (zeroPadded)
			while (textBuffer.length() < textBuffer.capacity())
				textBuffer.insert(0, '0');
	}

	public final boolean handleKey(int keyCode, int gameAction) {
		boolean result = false;
		// Digit keys are tried first; a digit that would leave the range falls through to the up
		// and down checks.
		if (tryDigit(digitToChar(keyCode))) {
			result = true;
			refreshText();
		} else if (gameAction == Canvas.DOWN) {
			result = true;
			// At the minimum, DOWN is still consumed but leaves the value unchanged.
			if (minValue < value)
				value--;
			refreshText();
		} else if (gameAction == Canvas.UP) {
			result = true;
			if (maxValue > value)
				value++;
			refreshText();
		} else
			return result;
		return result;
	}

	private static char digitToChar(int keyCode) {
		// A space marks a non-digit key, which tryDigit rejects.
		char ch = ' ';
		switch(keyCode) {
			case Canvas.KEY_NUM0: ch = '0'; break;
			case Canvas.KEY_NUM1: ch = '1'; break;
			case Canvas.KEY_NUM2: ch = '2'; break;
			case Canvas.KEY_NUM3: ch = '3'; break;
			case Canvas.KEY_NUM4: ch = '4'; break;
			case Canvas.KEY_NUM5: ch = '5'; break;
			case Canvas.KEY_NUM6: ch = '6'; break;
			case Canvas.KEY_NUM7: ch = '7'; break;
			case Canvas.KEY_NUM8: ch = '8'; break;
			case Canvas.KEY_NUM9: ch = '9'; break;
		}
		return ch;
	}

	private boolean tryDigit(char ch) {
		if (ch == ' ') return false;
		StringBuffer newValue = new StringBuffer(maxDigits);
		newValue.insert(0, textBuffer.toString());
		// A field without zero padding may show fewer digits than the cursor spans.
		while (newValue.length() < maxDigits)
			newValue.insert(0, '0');
		// E.g. maxDigits 2 and text "5" pad to "05"; '1' at cursorPos 0 gives "15", accepted if 15
		// is in range.
		newValue.setCharAt(cursorPos, ch);
		int newCandidate = Integer.parseInt(newValue.toString());
		if (minValue <= newCandidate && maxValue >= newCandidate) {
			value = newCandidate;
			cursorPos++;
			// After the last position the cursor returns to the first digit.
			if (cursorPos == newValue.capacity())
				cursorPos = 0;
			return true;
		}
		return false;
	}

	public final void draw(Graphics g, boolean selected) {
		if (skin != null)
			skin.drawFocusBorder(g, x, y, width, height, selected);
		else {
			if (selected)
				g.setColor(focusColor);
			else
				g.setColor(fillColor);
			// The fill is inset by one pixel so the outline drawn next frames it.
			g.fillRect(x + 1, y + 1, width - 1, height - 1);
			g.setColor(borderColor);
			g.drawRect(x, y, width, height);
		}
		renderer.drawText(g, textBuffer.toString().toCharArray(), textX, textY, alignment);
	}

	public final int getValue() {
		return value;
	}

}
