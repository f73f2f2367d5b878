/*
 * Checks the rules the jobs rest on: the private scoring methods are reached by reflection on the
 * canvas of the running MIDlet, and TextBox and Util are called directly. Dates come from
 * Calendar, so the weekday tests depend on real calendar days.
 */
import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: the score's parts, paging and wrapping the texts, the bar's scale. */
public class RulesTest {

	/**
	 * Set once in startHost and shared by every test, since the reflection calls only need some
	 * canvas instance.
	 */
	private static CompatibilityCanvas canvas;
	private static Font font;

	@BeforeClass
	public static void startHost() throws Exception {
		canvas = Phone.start();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	/**
	 * Months here are zero-based, as the tests pass 0 for January and 11 for December.
	 */
	private static int sign(int day, int month) throws Exception {
		return ((Integer) Phone.call(canvas, "zodiacIndex", new Class[] {int.class, int.class}, day, month)).intValue();
	}

	private static Date date(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// Calendar months count from 0, hence month - 1. The time of day stays the current one.
		cal.set(year, month - 1, day);
		return cal.getTime();
	}

	private static int dates(Date first, Date second) throws Exception {
		return ((Integer) Phone.call(canvas, "dateMatchScore", new Class[] {Date.class, Date.class}, first, second)).intValue();
	}

	private static int names(String first, String second) throws Exception {
		return ((Integer) Phone.call(canvas, "nameMatchScore", new Class[] {String.class, String.class}, first, second)).intValue();
	}

	@Test
	public void signsChangeOnTheirBoundaries() throws Exception {
		// Sign 11 ends on January 19 and sign 0 begins on January 20. Sign 10 runs through
		// December 21 and sign 11 starts on December 22.
		assertEquals(11, sign(19, 0));
		assertEquals(0, sign(20, 0));
		assertEquals(10, sign(21, 11));
		assertEquals(11, sign(22, 11));
	}

	@Test
	public void sameWeekdayAddsFive() throws Exception {
		// 1985-07-15 and 1990-03-05 are Mondays, 1990-03-06 a Tuesday, all three Cancer or Pisces.
		assertEquals(95, dates(date(1985, 7, 15), date(1990, 3, 5)));
		// Moving the second date one day, to a Tuesday, drops the 5-point weekday bonus from 95 to
		// 90.
		assertEquals(90, dates(date(1985, 7, 15), date(1990, 3, 6)));
	}

	@Test
	public void namesScoreByParityAndLastDigitOfTheirSums() throws Exception {
		assertEquals(5, names("ab", "ba"));
		assertEquals(3, names("ab", "a"));
		assertEquals(-3, names("ab", "aa"));
	}

	@Test
	public void textBoxPagesStopAtBothEnds() {
		// The height fits seven lines plus 2 pixels of padding for 15 lines, so two DOWN presses
		// reach the last page. DOWN on the last page and UP on the first are still reported as
		// handled.
		TextBox box = new TextBox(0, 0, 200, font.getHeight() * 7 + 2, "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15", font, null, 1);
		assertTrue(box.isFirstPage());
		assertTrue(box.handleKey(Canvas.DOWN));
		assertFalse(box.isLastPage());
		assertTrue(box.handleKey(Canvas.DOWN));
		assertTrue(box.isLastPage());
		assertTrue(box.handleKey(Canvas.DOWN));
		assertTrue(box.isLastPage());
		assertFalse(box.isFirstPage());
		box.handleKey(Canvas.UP);
		box.handleKey(Canvas.UP);
		assertTrue(box.handleKey(Canvas.UP));
		assertTrue(box.isFirstPage());
		// FIRE is not a paging key, so the box reports it as not handled.
		assertFalse(box.handleKey(Canvas.FIRE));
	}

	@Test
	public void wrapTextBreaksAtSpacesBelowTheWidthAndAtNewlines() {
		int width = font.stringWidth("aa bb");
		// At exactly the width of "aa bb" the line breaks after "aa", and one more pixel keeps "aa
		// bb" together, so a line must be narrower than the width.
		assertEquals("aa", Util.wrapText("aa bb cc".toCharArray(), font, width).elementAt(0));
		assertEquals("aa bb", Util.wrapText("aa bb cc".toCharArray(), font, width + 1).elementAt(0));
		// A trailing newline does not add an empty line.
		Vector lines = Util.wrapText("aa\nbb cc\n".toCharArray(), font, 1000);
		assertEquals(2, lines.size());
		assertEquals("aa", lines.elementAt(0));
		assertEquals("bb cc", lines.elementAt(1));
	}

	@Test
	public void scaleRoundsDown() {
		assertEquals(132, Util.scale(100, 240, 320));
		assertEquals(111, Util.scale(100, 100, 111));
		// Half of 111 gives 55, not 56, so halves round down.
		assertEquals(55, Util.scale(50, 100, 111));
	}
}
