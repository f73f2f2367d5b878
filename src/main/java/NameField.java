/*
 * Provides multi-tap text entry for a name. Each keypad key maps to a string of characters. A
 * press of a different key, or one after multiTapTimeout milliseconds, adds a new character. A
 * quick repeat of the same key replaces the last character with the next one in that key's string.
 * Text only grows or shrinks at its end, and cursorIndex always indexes the last character.
 * clearKey removes that character. Letters-only mode maps keys 2 to 9 to letters; otherwise keys 1
 * to 0 also yield digits.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class NameField {

	public int borderColor = 0xFFFFFF;
	public int fillColor = 0;
	public int focusColor = 0xFF0000;
	public int multiTapTimeout = 1500;

	private int x;
	private int y;
	private int width;
	private int height;
	int maxLength;
	private int textX;
	private int textY;
	private int alignment;
	/**
	 * -1 means empty; otherwise it equals textBuffer.length() - 1.
	 */
	private int cursorIndex = -1;

	private CompatibilityCanvas skin;
	private BitmapFont renderer;
	private StringBuffer textBuffer;

	/**
	 * Stores an index into keyCodes, not a key code; -1 after a clear forces the next press to
	 * start a new character.
	 */
	private int lastKey;

	/**
	 * Starting at 0 makes the first press count as timed out, so it always adds a character.
	 */
	private long lastKeyTime = 0;
	public int clearKey = Canvas.KEY_POUND;

	public String[] keyLetters = null;
	private int pressCount;
	private int[] keyCodes = null;

	public NameField(int x, int y, int width, int height, int maxLength, BitmapFont r, CompatibilityCanvas skin, int alignment, boolean lettersOnly) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.maxLength = maxLength;
		renderer = r;
		this.skin = skin;
		textBuffer = new StringBuffer(maxLength);
		this.alignment = alignment;
		int hPadding = 2;
		int vPadding = 2;
		if (this.skin != null) {
			hPadding = this.skin.getHorizontalPadding();
			vPadding = this.skin.getVerticalPadding();
		}
		this.textX = x + hPadding;
		// HCENTER centres, RIGHT right-aligns, and otherwise the left edge plus padding is used;
		// VCENTER and BOTTOM do the same vertically.
		if ((alignment & Graphics.HCENTER) == Graphics.HCENTER)
			textX = x + width / 2;
		else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT)
			textX = x + width - hPadding;
		textY = y;
		if ((alignment & Graphics.VCENTER) == Graphics.VCENTER)
			textY = y + height / 2;
		else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM)
			textY = y + height - vPadding;
		if (lettersOnly) {
			// keyLetters and keyCodes are parallel: the key at keyCodes[i] cycles through
			// keyLetters[i].
			keyLetters = new String[] { "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };
			keyCodes = new int[] { Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9 };
		} else {
			keyLetters = new String[] { "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", "0" };
			keyCodes = new int[] { Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_NUM0 };
		}
	}

	public final boolean handleKey(int key) {
		boolean result = false;
		int index;
		if ((index = indexOf(keyCodes, key)) > -1) {
			result = true;
			// a different key or an expired timeout starts a new character, otherwise the last one cycles
			if (lastKeyTime + multiTapTimeout < System.currentTimeMillis() || index != lastKey) {
				pressCount = 0;
				// With maxLength 8, a ninth new character replaces the eighth instead of
				// lengthening the text.
				if (cursorIndex < maxLength - 1)
					cursorIndex++;
				else
					textBuffer.deleteCharAt(cursorIndex);
			} else {
				pressCount++;
				// Cycling wraps: presses on "abc" give a, b, c, then a again.
				if (pressCount == keyLetters[index].length())
					pressCount = 0;
				// The last character is removed so the append below can put the next candidate in
				// its place.
				textBuffer.deleteCharAt(cursorIndex);
			}
			textBuffer.append(keyLetters[index].charAt(pressCount));
			lastKey = index;
			lastKeyTime = System.currentTimeMillis();
		} else if (key == clearKey) {
			result = true;
			// Clearing an empty field does nothing to the text but still resets lastKey.
			if (cursorIndex >= 0) {
				textBuffer.deleteCharAt(cursorIndex);
				cursorIndex--;
			}
			lastKey = -1;
		}
		return result;
	}

	private static int indexOf(int[] array, int value) {
		for (int i = 0; i < array.length; i++)
			if (array[i] == value)
				return i;
		return -1;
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

	public final String getText() {
		return textBuffer.toString();
	}

}
