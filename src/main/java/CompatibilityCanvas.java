/*
 * Runs a two-person compatibility screen on a full-screen MIDP canvas. It shows a form of two
 * names and two birth dates, a result screen with an animated percentage, a soft-key menu, paged
 * text overlays and a startup sound prompt. The int field screen selects what refresh draws and
 * how keyReleased reacts, and each key branch changes screen and then calls refresh. The score is
 * a table value looked up by both birth signs, plus a same-weekday bonus and points from digit
 * sums of the names. ProgressTask steps percent toward score on its own thread, and the volume
 * persists as one int in record store "s".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Both the key-event thread (through keyReleased) and the ProgressTask thread call refresh, which
 * reads screen, percent and textBox.
 */
public final class CompatibilityCanvas extends GameCanvas
{
	// 0 input form, 1 result, 2 menu, 3 result text, 4 instructions, 5 date error, 6 sound prompt
	private int screen = 0;
	/**
	 * From their use, lowerFont draws the names, digitFont the date fields and percentFont the
	 * result number.
	 */
	private BitmapFont lowerFont = null;
	private BitmapFont digitFont = null;
	private BitmapFont percentFont = null;
	private Font font = null;

	private NameField nameField = null;
	private NameField partnerNameField = null;
	
	/**
	 * Year, month and day fields for each person; computeScore reads all six to build the two
	 * Calendar dates.
	 */
	private DateField birthDay = null;
	private DateField partnerBirthDay = null;
	private DateField birthMonth = null;
	private DateField partnerBirthMonth = null;
	private DateField birthYear = null;
	private DateField partnerBirthYear = null;

	/**
	 * textBox is rebuilt whenever screen 4 or 5 opens, or when a result is computed for screens 1
	 * and 3, so the overlay screens can rely on it being non-null.
	 */
	private TextBox textBox = null;

	private Image menuBackground = null;
	private Image resultBackground = null;
	private Image titleImage = null;
	private Image barImage = null;
	/**
	 * Holds b1.png to b14.png at indexes 0 to 13; refresh and drawOverlay choose between pairs of
	 * indexes depending on the screen.
	 */
	private Image icons[] = new Image[14];
	
	/**
	 * Items are matched by label text in keyReleased; index 1 is the sound label, which
	 * updateVolumeLabel rewrites through volumeIndex.
	 */
	private String[] menuItems = null;
	private int menuX = 0;
	private int menuY = 0;
	private int menuWidth = 0;
	private int menuHeight = 0;
	private int selectedIndex = 0;
	
	private int padding = 0;
	
	/**
	 * score is the raw result, between 2 and 100 given the tables and bonuses; percent is the
	 * value currently shown, written by ProgressTask.
	 */
	int score;
	int percent;
	
	private ProgressTask progressTask = null;
	
	/**
	 * Picks the form field: 0 name, 1 to 3 year, month and day, 4 partner name, 5 to 7 partner
	 * year, month and day.
	 */
	private int focusIndex = 0;
	private String soundPromptText = null;
	private String yesText = null;
	private String noText = null;
	private int volumeIndex = 0;
	
	// {first MMDD, last MMDD, sign index}
	private int[][] dateTable = {
		{120, 218, 0},
		{219, 320, 1},
		{321, 420, 2},
		{421, 520, 3},
		{521, 621, 4},
		{622, 722, 5},
		{723, 822, 6},
		{823, 922, 7},
		{923, 1022, 8},
		{1023, 1122, 9},
		{1123, 1221, 10},
		{1222, 1231, 11},
		{101, 119, 11}
	};
	// base score for each pair of sign indices
	private int[][] scoreTable = {
		{ 85, 55, 45, 30, 90, 50, 35, 65, 75,  5, 80, 40},
		{ 65, 65, 40, 65, 25, 85, 40, 30, 35, 90, 40, 75},
		{ 50, 40, 55, 75, 30, 10, 90, 50, 15, 55, 80, 20},
		{ 35, 65, 75, 85, 35, 65, 40, 90, 75, 10, 40, 85},
		{ 80, 25, 40, 35, 90, 55, 65, 40, 90, 40, 25, 35},
		{ 55, 90, 25, 75, 65, 75, 50, 75, 25, 85, 65, 35},
		{ 25, 30, 80, 30, 55, 55, 75, 50, 60, 35, 85, 55},
		{ 65, 30, 40, 90, 40, 70, 55, 60, 50, 65, 35, 90},
		{ 90, 30, 25, 75, 80, 30, 65, 55, 75, 50, 75, 25},
		{ 15, 90, 65, 25, 50, 85, 40, 65, 50, 55, 40, 55},
		{ 90, 40, 75, 40,  5, 65, 85, 30, 75, 40, 75, 65},
		{ 40, 75, 20, 90, 25, 40, 55, 80, 25, 55, 65, 90}
	};
	
	// id of the settings record holding the volume
	static int recordId = -1;
	
	MidiPlayer soundManager = new MidiPlayer();
	
	public CompatibilityCanvas()
	{
		// Passing false keeps key events flowing to keyReleased.
		super(false);
		setFullScreenMode(true);
		
		// Each image loads in its own try, so a missing resource leaves only that field null.
		try
		{
			menuBackground = Image.createImage("/1.png");
		}
		catch (Exception e) { }
		
		try
		{
			resultBackground = Image.createImage("/2.png");
		}
		catch (Exception e) { }

		try
		{
			titleImage = Image.createImage("/3.png");
		}
		catch (Exception e) { }

		try
		{
			barImage = Image.createImage("/4.png");
		}
		catch (Exception e) { }

		Image font1 = null;
		try
		{
			font1 = Image.createImage("/f1.png");
		}
		catch (Exception e) { }
		
		Image font2Image = null;
		try
		{
			font2Image = Image.createImage("/f2.png");
		}
		catch (Exception e) { }

		Image font3Image = null;
		try
		{
			font3Image = Image.createImage("/f3.png");
		}
		catch (Exception e) { }
		
		// Icon files are numbered from 1 but stored from index 0.
		for (int i = 1; i <= 14; i++)
		{
			try
			{
				icons[i - 1] = Image.createImage("/b" + i + ".png");
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		
		// Each short is the pixel width of one glyph, in the order of the characters.
		lowerFont = new BitmapFont(font1, "abcdefghijklm\nnopqrstuvwxyz".toCharArray(), new short[] {16, 14, 14, 16, 16, 16, 14, 19, 12, 14, 18, 15, 21, 19, 15, 15, 16, 17, 13, 16, 16, 17, 21, 17, 17, 15}, 0, 5);
		digitFont = new BitmapFont(font2Image, "0123456789".toCharArray(), new short[] {16, 16, 16, 16, 16, 16, 16, 16, 16, 16}, 0, 5);
		percentFont = new BitmapFont(font3Image, "0123456789%".toCharArray(), new short[] {27, 22, 28, 28, 30, 27, 27, 26, 27, 26, 35}, 0, 5);
		
		padding = getMargin();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		// Must run before menuItems is built, because the sound label shows the loaded volume.
		loadSettings();
		
		menuItems = new String[] {Util.lookup("ins", "/s.bin"), Util.lookup("snd", "/s.bin") + " " + (soundManager.getVolume() == 0 ? Util.lookup("off", "/s.bin") : soundManager.getVolume() + "%"), Util.lookup("exi", "/s.bin"), Util.lookup("bck", "/s.bin")};
		
		for (int p = 0; p < menuItems.length; p++)
		{
			int width;
			if (menuWidth < (width = font.stringWidth(menuItems[p])))
			{
				menuWidth = width;
			}
		}
		
		// Also measures the widest forms the sound label can take after a volume change ("100%"
		// and the off text). The box sized here is never resized, and updateVolumeLabel can still
		// fit its text.
		int width;
		if (menuWidth < (width = font.stringWidth(Util.lookup("snd", "/s.bin") + " 100%")))
		{
			menuWidth = width;
		}
		
		if (menuWidth < (width = font.stringWidth(Util.lookup("snd", "/s.bin") + Util.lookup("off", "/s.bin"))))
		{
			menuWidth = width;
		}

		// Example: with padding 6 and a widest label of 80 px, the box is 96 px wide. It sits 2 px
		// from the right and bottom screen edges.
		menuWidth += padding * 2 + 4;
		menuHeight = menuItems.length * font.getHeight() + padding * 2;
		menuX = Util.screenWidth - menuWidth - 2;
		menuY = Util.screenHeight - menuHeight - 2;
		
		initButtons();
		
		// Starts on the sound prompt; the first key released sets the volume and moves to the
		// form.
		screen = 6;
		soundPromptText = Util.lookup("sws", "/s.bin");
		yesText = Util.lookup("yes", "/s.bin");
		noText = Util.lookup("no", "/s.bin");
		// Index 1 is where the constructor placed the sound label in menuItems.
		volumeIndex = 1;
		refresh();
	}
	
	/**
	 * Places the eight form fields at fixed pixel positions; the partner's rows repeat the first
	 * person's, 92 px lower (104 to 196, 146 to 238).
	 */
	private void initButtons()
	{
		nameField = new NameField(34, 104, 172, 36, 15, lowerFont, this, Graphics.HCENTER|Graphics.VCENTER, true);
		nameField.maxLength = Util.maxLength;

		birthYear = new DateField(36, 146, 72, 36, 1800, 2100, 1980, digitFont, this, Graphics.HCENTER|Graphics.VCENTER, true);
		birthMonth = new DateField(116, 146, 40, 36, 1, 12, 1, digitFont, this, Graphics.HCENTER|Graphics.VCENTER, true);
		birthDay = new DateField(164, 146, 40, 36, 1, 31, 1, digitFont, this, Graphics.HCENTER|Graphics.VCENTER, true);

		partnerNameField = new NameField(34, 196, 172, 36, 15, lowerFont, this, Graphics.HCENTER|Graphics.VCENTER, true);
		partnerNameField.maxLength = Util.maxLength;

		partnerBirthYear = new DateField(36, 238, 72, 36, 1800, 2100, 1980, digitFont, this, Graphics.HCENTER|Graphics.VCENTER, true);
		partnerBirthMonth = new DateField(116, 238, 40, 36, 1, 12, 1, digitFont, this, Graphics.HCENTER|Graphics.VCENTER, true);
		partnerBirthDay = new DateField(164, 238, 40, 36, 1, 31, 1, digitFont, this, Graphics.HCENTER|Graphics.VCENTER, true);
	}

	/**
	 * Fills a column height pixels tall whose bottom is at y 177 by tiling barImage from the top
	 * down. The tile count rounds up and the clip trims the overflow. Example: height 111 with a
	 * 10 px tile gives 12 tiles, and the last is cut to 1 px. A height of 0 draws nothing.
	 */
	private void drawProgressBar(Graphics g, int height)
	{
		int tiles = height / barImage.getHeight();
		
		if (height % barImage.getHeight() != 0)
		{
			tiles++;
		}
		
		g.setClip(112, 177 - height, barImage.getWidth(), height);
		
		for (int i = 0; i < tiles; i++)
		{
			g.drawImage(barImage, 112, 177 - height + i * barImage.getHeight(), Graphics.LEFT|Graphics.TOP);
		}
		
		// Restores the full clip so later drawing in refresh is not cut to the bar.
		g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
	}

	/**
	 * Redraws the whole off-screen buffer for the current screen, then flushes it.
	 */
	void refresh()
	{
		Graphics g = getGraphics();
		
		switch (screen)
		{
		case 0:
		case 2:
		case 4:
		case 5:
			g.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
			
			// Fields show focus only on screen 0, so the menu and overlays draw the form behind
			// them without a focus border.
			nameField.draw(g, focusIndex == 0 && screen == 0);

			birthYear.draw(g, focusIndex == 1 && screen == 0);
			birthMonth.draw(g, focusIndex == 2 && screen == 0);
			birthDay.draw(g, focusIndex == 3 && screen == 0);

			partnerNameField.draw(g, focusIndex == 4 && screen == 0);
			
			partnerBirthYear.draw(g, focusIndex == 5 && screen == 0);
			partnerBirthMonth.draw(g, focusIndex == 6 && screen == 0);
			partnerBirthDay.draw(g, focusIndex == 7 && screen == 0);

			g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
			// Icons 2/3 and 12/13 swap with the screen: the first of each pair is shown on the
			// form, the second when the menu or an overlay covers it.
			g.drawImage(icons[screen == 0 ? 2 : 3], 3, 293, Graphics.LEFT|Graphics.TOP);
			g.drawImage(icons[screen == 0 ? 12 : 13], 237, 293, Graphics.RIGHT|Graphics.TOP);
			
			if (screen == 2)
			{
				drawMenu(g);
			}
			
			if (screen == 4 || screen == 5)
			{
				drawOverlay(g);
			}
			break;
		case 1:
		case 3:
			g.setColor(0x00000000);
			g.drawImage(resultBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
			percentFont.drawText(g, (percent + "%").toCharArray(), 120, 210, Graphics.HCENTER|Graphics.VCENTER);
			
			g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
			drawProgressBar(g, Util.scale(percent, 100, 111));
			// On the result screen the first icon of each pair is drawn, and the second is drawn
			// while the text overlay (screen 3) is open.
			g.drawImage(icons[screen == 1 ? 0 : 1], 3, 293, Graphics.LEFT|Graphics.TOP);
			g.drawImage(icons[screen == 1 ? 6 : 7], 93, 293, Graphics.LEFT|Graphics.TOP);
			g.drawImage(icons[screen == 1 ? 4 : 5], 237, 293, Graphics.RIGHT|Graphics.TOP);
			
			if (screen == 3)
			{
				drawOverlay(g);
			}
			
			// The animation thread starts on the first result redraw only. Code that resets
			// progressTask to null is what lets it start again.
			if (progressTask == null)
			{
				progressTask = new ProgressTask(this, score);
				(new Thread(progressTask)).start();
			}
			break;
		case 6:
			g.setColor(0x00000000);
			g.fillRect(0, 0, Util.screenWidth, Util.screenHeight);
			g.setColor(0x00FFFFFF);
			// The prompt sits just above the vertical centre, and the yes and no labels sit in the
			// bottom corners over the soft keys.
			g.drawString(soundPromptText, Util.screenWidth / 2, Util.screenHeight / 2, Graphics.HCENTER|Graphics.BOTTOM);
			g.drawString(yesText, 2, Util.screenHeight - 1, Graphics.LEFT|Graphics.BOTTOM);
			g.drawString(noText, Util.screenWidth - 2, Util.screenHeight - 1, Graphics.RIGHT|Graphics.BOTTOM);
			break;
		}
		
		flushGraphics();
	}
	
	/**
	 * Items are right-aligned in one column, one font height per row. The selected row is filled
	 * before its text is drawn, so the text stays on top.
	 */
	private void drawMenu(Graphics g)
	{
		drawBox(g, menuX, menuY, menuWidth, menuHeight, 0x00FFFFFF);
		g.setColor(0x00FFFFFF);
		g.setFont(font);
		
		for (int i = 0; i < menuItems.length; i++)
		{
			if (selectedIndex == i)
			{
				g.setColor(0x00DF3400);
				g.fillRect(menuX + padding, menuY + padding + i * font.getHeight(), menuWidth - padding * 2, font.getHeight());
				g.setColor(0x00FFFFFF);
			}
			
			g.drawString(menuItems[i], menuX + menuWidth - padding - 2, menuY + padding + i * font.getHeight(), Graphics.RIGHT|Graphics.TOP);
		}
	}
	
	/**
	 * The arrow icons switch to their other image (9 or 8 at the top, 11 or 10 at the bottom)
	 * depending on whether textBox is on its first or last page.
	 */
	private void drawOverlay(Graphics g)
	{
		drawBox(g, 10, 36, Util.screenWidth - 20, Util.screenHeight - 46, 0x00DF3400);
		g.drawImage(titleImage, Util.screenWidth / 2, 0, Graphics.HCENTER|Graphics.TOP);

		textBox.draw(g);
		
		g.drawImage(icons[0], 11, Util.screenHeight - 10 - 1, Graphics.LEFT|Graphics.BOTTOM);
		g.drawImage(icons[!textBox.isFirstPage() ? 9 : 8], Util.screenWidth - 10 - 1, textBox.arrowY, Graphics.RIGHT|Graphics.BOTTOM);
		g.drawImage(icons[!textBox.isLastPage() ? 11 : 10], Util.screenWidth - 10 - 1, Util.screenHeight - 10 - 1, Graphics.RIGHT|Graphics.BOTTOM);
	}
	
	/**
	 * The two fills, offset by one pixel, leave each corner pixel unpainted. The two nested
	 * rectangles in color form a 2-pixel border. drawRect covers width + 1 pixels, so width - 5 at
	 * x + 2 ends 2 pixels inside the right edge.
	 */
	private static void drawBox(Graphics g, int x, int y, int width, int height, int color)
	{
		g.setColor(0x00590434);
		g.fillRect(x + 1, y, width - 2, height);
		g.fillRect(x, y + 1, width, height - 2);
		g.setColor(color);
		g.drawRect(x + 2, y + 2, width - 5, height - 5);
		g.drawRect(x + 3, y + 3, width - 7, height - 7);
	}
	
	/**
	 * Shared inset for the menu box and the overlay text boxes.
	 */
	private static int getMargin()
	{
		return 6;
	}
	
	protected final void keyReleased(int keyCode)
	{
		// Compares absolute values, so a difference in sign between keyCode and the stored
		// soft-key codes still counts as a match.
		final boolean pressedLSK = Math.abs(keyCode) == Math.abs(Util.softKeyLeft);
		final boolean pressedRSK = Math.abs(keyCode) == Math.abs(Util.softKeyRight);
		
		// 999 remains when getGameAction throws for a key with no game action, so the key matches
		// none of the game action constants below.
		int gameCode = 999;
		
		try
		{
			gameCode = getGameAction(keyCode);
		}
		catch (Exception e) { }

		switch (screen)
		{
		case 5:
		case 4:
			// On both overlays of the form, the left soft key closes the overlay and every other
			// key goes to textBox for paging.
			if (pressedLSK)
			{
				screen = 0;
			}
			else
			{
				textBox.handleKey(gameCode);
			}
			refresh();
			break;
		case 3:
			if (pressedLSK)
			{
				screen = 1;
			}
			else
			{
				textBox.handleKey(gameCode);
			}
			refresh();
			break;
		case 1:
			// Any key on the result screen first ends the animation. progressTask is set here
			// because the redraw that showed screen 1 started it.
			progressTask.stopped = true;
			
			if (pressedLSK)
			{
				screen = 0;
				soundManager.play("/s.mid", 1, 100);
				refresh();
				break;
			}
			
			if (pressedRSK)
			{
				X.showEndAd();
				break;
			}
			
			// FIRE opens the result text overlay, using the textBox built when the score was
			// computed.
			if (gameCode == FIRE)
			{
				screen = 3;
				refresh();
				break;
			}
			break;
		case 2:
			if (gameCode == DOWN)
			{
				// Selection wraps at both ends of the list.
				selectedIndex++;
				
				if (selectedIndex == menuItems.length)
				{
					selectedIndex = 0;
				}
			}
			else if (gameCode == UP)
			{
				selectedIndex--;
				
				if (selectedIndex == -1)
				{
					selectedIndex = menuItems.length - 1;
				}
			}
			else if (gameCode == FIRE)
			{
				// Items are compared by label text; the sound item uses startsWith because its
				// label has the volume appended.
				if (menuItems[selectedIndex].equals(Util.lookup("ins", "/s.bin")))
				{
					screen = 4;
					
					textBox = null;
					textBox = new TextBox(10 + getMargin(), titleImage.getHeight(), Util.screenWidth - 20 - getMargin() * 2, Util.screenHeight - (titleImage.getHeight() + 10 + icons[0].getHeight() + 2), Util.lookup("ids", "/s.bin"), font, null, Graphics.HCENTER);
					textBox.backgroundColor = 0x00590434;
				}
				
				if (menuItems[selectedIndex].equals(Util.lookup("bck", "/s.bin")))
				{
					screen = 0;
				}
				else if (menuItems[selectedIndex].startsWith(Util.lookup("snd", "/s.bin")))
				{
					// The volume steps up by 10 and wraps after 100, e.g. 90, 100, 0, 10; the new
					// value is written to the record store at once.
					soundManager.setVolume(soundManager.getVolume() < 100 ? soundManager.getVolume() + 10 : 0);
					updateVolumeLabel();
					saveSettings();

					refresh();
				}
				else if (menuItems[selectedIndex].equals(Util.lookup("exi", "/s.bin")))
				{
					X.showEndAd();
				}
			}
			refresh();
			break;
		case 6:
			if (pressedLSK)
			{
				// The left soft key means yes: a stored volume of 0 becomes 50 so the tune is
				// audible. Any other key sets the volume to 0.
				if (soundManager.getVolume() == 0)
				{
					soundManager.setVolume(50);
				}
				
				soundManager.play("/s.mid", 1, 100);
			}
			else
			{
				soundManager.setVolume(0);
			}
			updateVolumeLabel();
			screen = 0;
			refresh();
			break;
		case 0:
			// The focused field sees the key first. Only a key it reports as unhandled can start
			// scoring, open the menu or move focus.
			boolean handled = false;

			switch (focusIndex)
			{
			case 0:
				handled = nameField.handleKey(keyCode);
				break;
			case 1:
				handled = birthYear.handleKey(keyCode, gameCode);
				break;
			case 2:
				handled = birthMonth.handleKey(keyCode, gameCode);
				break;
			case 3:
				handled = birthDay.handleKey(keyCode, gameCode);
				break;
			case 4:
				handled = partnerNameField.handleKey(keyCode);
				break;
			case 5:
				handled = partnerBirthYear.handleKey(keyCode, gameCode);
				break;
			case 6:
				handled = partnerBirthMonth.handleKey(keyCode, gameCode);
				break;
			case 7:
				handled = partnerBirthDay.handleKey(keyCode, gameCode);
				break;
			}
			
			if (!handled)
			{
				if (pressedLSK)
				{
					int result;

					if ((result = computeScore()) == 0)
					{
						soundManager.play("/e.mid", 1, 100);

						int i;
						
						// Clamps the score into 1..99 so that i / 10 names one of the text keys t0
						// to t9; e.g. 100 becomes 99 and gives t9, 57 gives t5.
						if ((i = score) == 100)
						{
							i = 99;
						}
						
						if (i == 0)
						{
							i = 1;
						}
						
						textBox = null;
						// Clearing progressTask lets the next result redraw start a fresh
						// animation toward the new score.
						progressTask = null;
						textBox = new TextBox(10 + getMargin(), titleImage.getHeight(), Util.screenWidth - 20 - getMargin() * 2, Util.screenHeight - (titleImage.getHeight() + 10 + icons[0].getHeight() + 2), Util.lookup("t" + (i / 10), "/s.bin"), font, null, Graphics.HCENTER);
						screen = 1;
					}
					else
					{
						// The '#' in the wd text becomes the digit of the failing date: -1 gives
						// '1', -2 gives '2'.
						textBox = null;
						progressTask = null;
						// the error code tells which of the two dates is invalid
						textBox = new TextBox(10 + getMargin(), titleImage.getHeight(), Util.screenWidth - 20 - getMargin() * 2, Util.screenHeight - (titleImage.getHeight() + 10 + icons[0].getHeight() + 2), Util.lookup("wd", "/s.bin").replace('#', String.valueOf(Math.abs(result)).charAt(0)), font, null, Graphics.HCENTER);
						screen = 5;
					}
					
					textBox.backgroundColor = 0x00590434;
				}
				else if (pressedRSK)
				{
					// Opening the menu always puts the selection on the first item.
					screen = 2;
					selectedIndex = 0;
				}
				else if (gameCode == DOWN || gameCode == RIGHT)
				{
					focusIndex++;
					
					// Focus wraps from the last field to the first, and the next branch wraps from
					// the first to the last.
					if (focusIndex > 7)
					{
						focusIndex = 0;
					}
				}
				else if (gameCode == UP || gameCode == LEFT)
				{
					focusIndex--;
					
					if (focusIndex < 0)
					{
						focusIndex = 7;
					}
				}
			}
			refresh();
			break;
		}
	}

	private void updateVolumeLabel()
	{
		// Only the label changes; the menu box keeps the width fixed in the constructor.
		menuItems[volumeIndex] = Util.lookup("snd", "/s.bin") + " " + (soundManager.getVolume() == 0 ? Util.lookup("off", "/s.bin") : soundManager.getVolume() + "%");
	}

	public final void drawFocusBorder(Graphics g, int x, int y, int width, int height, boolean focused)
	{
		g.setClip(0, 0, Util.screenWidth, Util.screenHeight);

		if (focused)
		{
			g.setColor(0x00FFFFFF);
			g.drawRect(x, y, width - 1, height - 1);
			g.drawRect(x + 1, y + 1, width - 3, height - 3);
		}
	}

	public final int getHorizontalPadding()
	{
		return 3;
	}

	public final int getVerticalPadding()
	{
		return 1;
	}
	
	// returns 0 on success, -1 if the first date is invalid, -2 if the second one is
	private int computeScore()
	{
		// error becomes -2 once the first date is built, so the catch reports which date failed.
		// The one Calendar is reused, and fields not set here carry over from getInstance for both
		// dates.
		int error = -1;

		try
		{
			Date date1;
			Date date2;
			Calendar cal = Calendar.getInstance();
			
			cal.set(Calendar.DAY_OF_MONTH, birthDay.getValue());
			cal.set(Calendar.MONTH, birthMonth.getValue() - 1);
			cal.set(Calendar.YEAR, birthYear.getValue());
			date1 = cal.getTime();

			error = -2;

			cal.set(Calendar.DAY_OF_MONTH, partnerBirthDay.getValue());
			cal.set(Calendar.MONTH, partnerBirthMonth.getValue() - 1);
			cal.set(Calendar.YEAR, partnerBirthYear.getValue());
			date2 = cal.getTime();
			score = dateMatchScore(date1, date2);
		} catch (Exception e) { return error; }

		// Name points are added only after both dates succeed; on failure score keeps its earlier
		// value.
		score += nameMatchScore(nameField.getText(), partnerNameField.getText());
		return 0;
	}

	/**
	 * Adds 3 when the two digit sums have the same parity and subtracts 3 otherwise, then adds 2
	 * when their last digits match, for a range of -3 to 5. Example: "ab" sums 7 + 8 = 15 and "cd"
	 * sums 9 + 0 = 9; both are odd, 5 differs from 9, so the result is 3.
	 */
	private int nameMatchScore(String name1, String name2)
	{
		int score = 0;
		int v1 = nameSum(name1);
		int v2 = nameSum(name2);

		if (v1 % 2 == v2 % 2)
		{
			score += 3;
		}
		else
		{
			score -= 3;
		}
		
		if (v1 % 10 == v2 % 10)
		{
			score += 2;
		}

		return score;
	}

	/**
	 * Sums the last decimal digit of each character code; an empty name gives 0.
	 */
	private static int nameSum(String name)
	{
		int sum = 0;
		int i;

		for (i = 0; i < name.length(); i++)
		{
			sum += name.charAt(i) % 10;
		}

		return sum;
	}

	/**
	 * Uses the first date's sign for the row and the second's for the column, then adds 5 when
	 * both dates fall on the same weekday.
	 */
	private int dateMatchScore(Date date1, Date date2)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		final int weekDay1 = cal.get(Calendar.DAY_OF_WEEK);
		final int zodiac1 = zodiacIndex(cal.get(Calendar.DATE), cal.get(Calendar.MONTH));
		cal.setTime(date2);
		final int weekDay2 = cal.get(Calendar.DAY_OF_WEEK);
		final int zodiac2 = zodiacIndex(cal.get(Calendar.DATE), cal.get(Calendar.MONTH));
		int score = scoreTable[zodiac1][zodiac2];
		
		if (weekDay1 == weekDay2)
		{
			score += 5;
		}
		
		return score;
	}

	// month is zero-based as returned by Calendar
	private int zodiacIndex(int day, int month)
	{
		// Builds an MMDD number, e.g. 5 January gives 105, which falls in the row {101, 119, 11},
		// so the index is 11.
		int date = (month + 1) * 100 + day;
		int i;

		for (i = 0; i < dateTable.length; i++)
		{
			if (date >= dateTable[i][0] && date <= dateTable[i][1])
			{
				return dateTable[i][2];
			}
		}
		
		// Reached only for values outside 101..1231, since the table ranges cover every MMDD in
		// between without gaps.
		return 0;
	}
	
	/**
	 * Opens the existing store without creating it and overwrites record recordId with the 4-byte
	 * volume. If the store is missing or recordId is still -1, the write fails and the stored
	 * volume stays as it was.
	 */
	private void saveSettings()
	{
		RecordStore rms = null;

		try
		{
			rms = RecordStore.openRecordStore("s", false);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(out);
			dos.writeInt(soundManager.getVolume());
			
			rms.setRecord(recordId, out.toByteArray(), 0, out.toByteArray().length);
			rms.closeRecordStore();
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Errors from this close are ignored; they cover a store already closed above or never
			// opened (rms null).
			try
			{
				rms.closeRecordStore();
			}
			catch (Throwable e)
			{
			}
		}
	}
	
	/**
	 * Takes the first record the enumeration returns and keeps its id in recordId, which
	 * saveSettings later overwrites.
	 */
	private void loadSettings()
	{
		RecordStore rms = null;

		try
		{
			rms = RecordStore.openRecordStore("s", false);
			RecordEnumeration re = rms.enumerateRecords(null, null, false);
			CompatibilityCanvas.recordId = re.nextRecordId();
			byte[] data = rms.getRecord(recordId);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			soundManager.setVolume(dis.readInt());
			rms.closeRecordStore();
		}
		catch (Exception e)
		{
			// Any failure while reading, such as a missing store, an empty store or a short
			// record, rebuilds the store with a default volume. The store is closed first, since an
			// open store cannot be deleted.
			try
			{
				rms.closeRecordStore();
			}
			catch (Throwable t)
			{
			}
			createRecord();
		}
		finally
		{
			try
			{
				rms.closeRecordStore();
			}
			catch (Throwable e)
			{
			}
		}
	}

	/**
	 * Deletes any existing store, failing quietly if there is none, then recreates it with a
	 * single record holding volume 50 and stores that record's id.
	 */
	private static void createRecord()
	{
		try
		{
			RecordStore.deleteRecordStore("s");
		}
		catch (Exception e)
		{
		}
		
		RecordStore rms = null;
		
		try
		{
			rms = RecordStore.openRecordStore("s", true);
			
			// After a successful delete the new store is empty, so the record is added. If records
			// remain, recordId is left unchanged.
			if (rms.getNumRecords() == 0)
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(out);
				dos.writeInt(50);
				recordId = rms.addRecord(out.toByteArray(), 0, out.toByteArray().length);
			}
			rms.closeRecordStore();
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				rms.closeRecordStore();
			}
			catch (Throwable e)
			{
			}
		}
	}
}
