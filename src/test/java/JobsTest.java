/*
 * Runs the MIDlet's jobs end to end: Phone starts it in the emulator and feeds key releases to a
 * canvas, and the private helpers below read the canvas's private fields by reflection. The tests
 * run in name order because they share one running MIDlet, the static MidiPlayer volume and the
 * record store "s", and job6 ends the MIDlet. The result() helper fills in the whole form for job4
 * and job5.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One test a job, through the MIDlet running in the host; the last one ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	private static int screen(CompatibilityCanvas canvas) throws Exception {
		return ((Integer) Phone.get(canvas, "screen")).intValue();
	}

	private static String name(CompatibilityCanvas canvas, String field) throws Exception {
		return ((NameField) Phone.get(canvas, field)).getText();
	}

	private static int date(CompatibilityCanvas canvas, String field) throws Exception {
		return ((DateField) Phone.get(canvas, field)).getValue();
	}

	/**
	 * Joins the box's wrapped lines with single spaces, so a break made by wrapping compares equal
	 * to a space in the looked-up text.
	 */
	private static String text(CompatibilityCanvas canvas) throws Exception {
		Vector lines = (Vector) Phone.get(Phone.get(canvas, "textBox"), "lines");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
			text.append(i == 0 ? "" : " ").append(lines.elementAt(i));
		return text.toString();
	}

	@Test
	public void job1StartOpensSoundPrompt() throws Exception {
		// The first start shows screen 6. Left soft leaves it with the sound on, while key 5 on a
		// second canvas leaves it with the volume at 0.
		CompatibilityCanvas canvas = Phone.start();
		assertEquals(6, screen(canvas));
		Phone.keys(canvas, Phone.LEFT_SOFT);
		assertEquals(0, screen(canvas));
		assertTrue(MidiPlayer.getVolume() > 0);

		// Each new canvas starts again at screen 6, so the prompt comes with every construction.
		canvas = new CompatibilityCanvas();
		assertEquals(6, screen(canvas));
		Phone.keys(canvas, KEY_NUM5);
		assertEquals(0, screen(canvas));
		assertEquals(0, MidiPlayer.getVolume());
	}

	@Test
	public void job2NamesTakeMultiTap() throws Exception {
		CompatibilityCanvas canvas = Phone.form();
		// Pressing 2 twice cycles to its second letter, and the 3 key then starts a new letter,
		// giving "bd".
		Phone.keys(canvas, KEY_NUM2, KEY_NUM2, KEY_NUM3);
		assertEquals("bd", name(canvas, "nameField"));
		Phone.keys(canvas, KEY_POUND, KEY_POUND, KEY_POUND);
		assertEquals("", name(canvas, "nameField"));
		// Alternating the 2 and 3 keys makes each press a new letter, filling the name to
		// Util.maxLength letters before the 4 key is pressed.
		for (int i = 0; i < Util.maxLength; i++)
			Phone.keys(canvas, i % 2 == 0 ? KEY_NUM2 : KEY_NUM3);
		Phone.keys(canvas, KEY_NUM4);
		assertEquals("adadadag", name(canvas, "nameField"));
	}

	@Test
	public void job3DatesTakeDigitsAndSteps() throws Exception {
		CompatibilityCanvas canvas = Phone.form();
		// Each RIGHT moves focus to the next field, and the four digits land in the year as 1975.
		Phone.keys(canvas, Phone.RIGHT, KEY_NUM1, KEY_NUM9, KEY_NUM7, KEY_NUM5);
		assertEquals(1975, date(canvas, "birthYear"));
		Phone.keys(canvas, Phone.RIGHT, KEY_NUM2);
		assertEquals(1, date(canvas, "birthMonth"));
		Phone.keys(canvas, KEY_NUM1, KEY_NUM2, Phone.UP);
		assertEquals(12, date(canvas, "birthMonth"));
		Phone.keys(canvas, Phone.DOWN);
		assertEquals(11, date(canvas, "birthMonth"));
		Phone.keys(canvas, Phone.RIGHT, Phone.DOWN);
		assertEquals(1, date(canvas, "birthDay"));
		Phone.keys(canvas, Phone.UP);
		assertEquals(2, date(canvas, "birthDay"));

		// The focus is at 3 on the day field. Four more RIGHTs reach 7, one more wraps to 0, and
		// UP from 0 wraps back to 7.
		assertEquals(3, Phone.get(canvas, "focusIndex"));
		Phone.keys(canvas, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
		assertEquals(7, Phone.get(canvas, "focusIndex"));
		Phone.keys(canvas, Phone.RIGHT);
		assertEquals(0, Phone.get(canvas, "focusIndex"));
		Phone.keys(canvas, Phone.UP);
		assertEquals(7, Phone.get(canvas, "focusIndex"));
	}

	/** "ad" 1985-07-15 (Cancer, a Monday) and "be" 1990-03-05 (Pisces, a Monday): 90 + 5 + 3. */
	static CompatibilityCanvas result() throws Exception {
		CompatibilityCanvas canvas = Phone.form();
		// The keys fill the eight fields in focus order: name, year, month and day for the first
		// person, then the same for the second. 2,3 gives "ad", and 2,2,3,3 gives "be". Left soft
		// then submits.
		Phone.keys(canvas, KEY_NUM2, KEY_NUM3, Phone.RIGHT, KEY_NUM1, KEY_NUM9, KEY_NUM8, KEY_NUM5,
				Phone.RIGHT, KEY_NUM0, KEY_NUM7, Phone.RIGHT, KEY_NUM1, KEY_NUM5, Phone.RIGHT,
				KEY_NUM2, KEY_NUM2, KEY_NUM3, KEY_NUM3, Phone.RIGHT, KEY_NUM1, KEY_NUM9, KEY_NUM9, KEY_NUM0,
				Phone.RIGHT, KEY_NUM0, KEY_NUM3, Phone.RIGHT, KEY_NUM0, KEY_NUM5, Phone.LEFT_SOFT);
		return canvas;
	}

	@Test
	public void job4ScoreCountsUp() throws Exception {
		CompatibilityCanvas canvas = result();
		assertEquals(1, screen(canvas));
		assertEquals(98, canvas.score);
		// The percent climbs toward the score on its own. The loop waits up to 50 × 50 ms for it
		// to reach 98.
		for (int i = 0; i < 50 && canvas.percent != 98; i++)
			Thread.sleep(50);
		assertEquals(98, canvas.percent);

		// The percent keeps within the clip it is drawn in.
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		// A new Graphics draws in black, so the whole image starts black.
		g.fillRect(0, 0, 240, 320);
		// The clip covers only x below 120, and the text is centred on x = 120, so the glyphs
		// straddle the clip edge.
		g.setClip(0, 0, 120, 320);
		((BitmapFont) Phone.get(canvas, "percentFont")).drawText(g, "98%".toCharArray(), 120, 210, Graphics.HCENTER|Graphics.VCENTER);
		int[] pixels = new int[2];
		image.getRGB(pixels, 0, 1, 110, 210, 1, 1);
		image.getRGB(pixels, 1, 1, 130, 210, 1, 1);
		// -1 is opaque white: the glyph pixel at x = 110 is drawn inside the clip, while x = 130
		// stays black outside it.
		assertEquals(-1, pixels[0]);
		assertEquals(0xFF000000, pixels[1]);
	}

	@Test
	public void job5ResultTextOpensAndCloses() throws Exception {
		CompatibilityCanvas canvas = result();
		Phone.keys(canvas, Phone.FIRE);
		assertEquals(3, screen(canvas));
		assertEquals(Util.lookup("t9", "/s.bin"), text(canvas));
		// A key that is not in the table gives null.
		assertNull(Util.lookup("none", "/s.bin"));
		// DOWN and UP page the text but keep screen 3 open.
		Phone.keys(canvas, Phone.DOWN, Phone.UP);
		assertEquals(3, screen(canvas));
		Phone.keys(canvas, Phone.LEFT_SOFT);
		assertEquals(1, screen(canvas));
		Phone.keys(canvas, Phone.LEFT_SOFT);
		assertEquals(0, screen(canvas));
	}

	@Test
	public void job6MenuSetsVolumeShowsInstructionsAndExits() throws Exception {
		CompatibilityCanvas canvas = Phone.form();
		// Taken once and read again after the key presses, so the labels must change in this same
		// array.
		String[] items = (String[]) Phone.get(canvas, "menuItems");
		Phone.keys(canvas, Phone.RIGHT_SOFT, Phone.DOWN);
		assertEquals(2, screen(canvas));
		// Each FIRE on the second item raises the volume by 10, and the label shows the new
		// percent.
		Phone.keys(canvas, Phone.FIRE);
		assertEquals(10, MidiPlayer.getVolume());
		assertEquals(Util.lookup("snd", "/s.bin") + " 10%", items[1]);
		for (int i = 0; i < 9; i++)
			Phone.keys(canvas, Phone.FIRE);
		assertEquals(100, MidiPlayer.getVolume());
		// Past 100 the volume wraps to 0, and the label shows the "off" text in place of a
		// percent.
		Phone.keys(canvas, Phone.FIRE);
		assertEquals(0, MidiPlayer.getVolume());
		assertEquals(Util.lookup("snd", "/s.bin") + " " + Util.lookup("off", "/s.bin"), items[1]);
		// Two more steps give 20, which is written to the store at recordId as an int.
		Phone.keys(canvas, Phone.FIRE, Phone.FIRE);
		RecordStore store = RecordStore.openRecordStore("s", false);
		assertEquals(20, new DataInputStream(new ByteArrayInputStream(store.getRecord(CompatibilityCanvas.recordId))).readInt());
		store.closeRecordStore();
		// Zeroing the volume and then building a canvas shows that the constructor reads 20 back
		// from the store.
		new MidiPlayer().setVolume(0);
		new CompatibilityCanvas();
		assertEquals(20, MidiPlayer.getVolume());

		Phone.keys(canvas, Phone.UP, Phone.FIRE);
		assertEquals(4, screen(canvas));
		assertEquals(Util.lookup("ids", "/s.bin").replace('\n', ' '), text(canvas));
		Phone.keys(canvas, Phone.LEFT_SOFT);
		assertEquals(0, screen(canvas));
		Phone.keys(canvas, Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE);
		assertEquals(0, screen(canvas));

		final CompatibilityCanvas menu = canvas;
		Phone.keys(menu, Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN);
		// Ending the MIDlet leaves a repaint from this thread waiting, so the key goes on a thread of its own.
		Thread exit = new Thread(new Runnable() {
			public void run() {
				menu.keyReleased(Phone.FIRE);
			}
		});
		// Daemon, so the thread cannot hold the JVM open if its repaint never returns.
		exit.setDaemon(true);
		exit.start();
		// Polls up to 50 × 100 ms for the context to be removed when the MIDlet ends.
		for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(X.instance) != null; i++)
			Thread.sleep(100);
		assertNull(MIDletBridge.getMIDletContext(X.instance));
	}
}
