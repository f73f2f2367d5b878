import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class Util {

	/**
	 * Stays -1 until init() parses the size string.
	 */
	public static int screenWidth = -1;
	public static int screenHeight = -1;
	/**
	 * Defaults before init(), which replaces them with -1 and -4.
	 */
	public static int softKeyLeft = -6;
	public static int softKeyRight = -7;
	public static int clearKey = Canvas.KEY_POUND;
	// letters a name field holds: eight of the widest glyph (21 pixels) fit inside its 172-pixel border
	public static int maxLength = 8;

	static Hashtable stringCache = null;

	/**
	 * Sets the soft keys to -1 and -4, the values Phone.LEFT_SOFT and Phone.RIGHT_SOFT send in the
	 * tests.
	 */
	public static final void init() {
		String sizeStr = "240x320";
		try {
			// Width and height are the text on either side of 'x'. On a parse error the fields
			// keep their earlier values.
			screenWidth = Integer.valueOf(sizeStr.substring(0, sizeStr.indexOf("x")));
			screenHeight = Integer.valueOf(sizeStr.substring(sizeStr.indexOf("x") + 1));
		} catch (NumberFormatException ex) {
		}
		// The soft key codes are set even when parsing fails.
		softKeyLeft = -1;
		softKeyRight = -4;
		clearKey = Canvas.KEY_POUND;
	}

	/**
	 * Empty text gives an empty Vector; a null text or font throws.
	 */
	public static final Vector wrapText(char[] text, Font font, int maxWidth) {
		Vector lines = new Vector();
		int length = text.length;
		int prev = 0;
		int lineStart = 0;
		for (int i = 0; i < length; i++)
			if (text[i] == ' ' || text[i] == '\n') {
				// The width test is strict, so a line exactly maxWidth wide is wrapped. prev keeps
				// the last break that still fits.
				if (font.charsWidth(text, lineStart, i - lineStart) < maxWidth) {
					if (text[i] == '\n') {
						lines.addElement(new String(text, lineStart, i - lineStart));
						prev = i + 1;
						lineStart = prev;
					} else
						prev = i;
				} else {
					// Emits the text up to the last fitting space and restarts after it.
					lines.addElement(new String(text, lineStart, prev - lineStart));
					lineStart = prev + 1;
					prev = i;
					// Steps back so the newline is checked again against the new line.
					if (text[i] == '\n')
						i--;
				}
			}
		// A trailing '\n' leaves nothing here, so no empty last line is added.
		if (lineStart < length) {
			// A tail too wide for one line is split once, at the last fitting break prev, and the
			// second part is not measured.
			if (font.charsWidth(text, lineStart, text.length - lineStart) < maxWidth)
				lines.addElement(new String(text, lineStart, length - lineStart));
			else {
				lines.addElement(new String(text, lineStart, prev - lineStart));
				lines.addElement(new String(text, prev + 1, text.length - prev - 1));
			}
		}
		return lines;
	}

	// fixed-point computation of targetSize * realSize / standardSize
	public static final int scale(int targetSize, int standardSize, int realSize) {
		// For scale(100, 240, 320): 100*256/240 = 106, then 106*320*256 >> 16 = 132, slightly
		// below the exact 133. Intermediate products must stay under 2^31.
		return (((((targetSize << 8)<<8) / (standardSize<<8))*(realSize<<8))>>8)>>8;
	}

	/**
	 * Returns null when the key is absent or anything fails, including X.instance not yet set.
	 */
	private static String readResourceString(String key, String resourcePath) {
		InputStream is = null;
		String retVal = null;
		try {
			is = X.instance.getClass().getResourceAsStream(resourcePath);
			DataInputStream di = new DataInputStream(is);
			// Resource layout is an int count, then count pairs of readUTF key and value strings.
			// The first matching key wins.
			int size = di.readInt();
			for (int i = 0; i < size; i++) {
				String tmpKey = di.readUTF();
				String value = di.readUTF();
				if (tmpKey.equals(key)) {
					retVal = value.trim();
					break;
				}
			}
		} catch (Throwable ex) {
			// a missing or unreadable resource yields no value
		} finally {
			if (is!=null)
				try { is.close(); } catch (Throwable ex) { }
        }
		return retVal;
	}

	

	/**
	 * The cache is never cleared, so each found key stays for the life of the class.
	 */
	@SuppressWarnings("unchecked")
    static final String lookup(String key, String resourcePath) {
		// The cache is keyed by key alone, so a different resourcePath still returns the value
		// read earlier for the same key.
		if (stringCache == null) stringCache = new Hashtable();
		if (stringCache.containsKey(key))
			return (String) stringCache.get(key);
		String value = readResourceString(key, resourcePath);
		// A missing key is not cached, since Hashtable takes no null values.
		if (value != null)
			stringCache.put(key, value);
		return value;
	}

}
