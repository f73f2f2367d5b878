/*
 * MIDlet entry point that either shows the main canvas or, before the main app has started, builds
 * an ad configuration table and hands it to a VservManager. The static VservManager.startMainApp
 * flag picks the path in startApp, and showEndAd builds a similar table for the end sequence.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class X extends MIDlet {

	public static X instance = null;

	public static X getInstance() {
		return instance;
	}

	private CompatibilityCanvas mainCanvas ;

	public void startMainApp() { 
		// The canvas is created once and the same object is shown again on later calls.
		if (mainCanvas == null) {
			mainCanvas = new CompatibilityCanvas();
		}
		// instance stays null until constructorMainApp has run, so that call must come first.
		Display.getDisplay(getInstance()).setCurrent(mainCanvas);
	}

	public void pauseMainApp() {
	}

	public void destroyApp(boolean mandatory) {
	}

	static Hashtable configHashTable;

	static MIDlet vservMidlet;

	static boolean isStartInstanceRunning = false;

	static boolean isEndInstanceRunning = false;

	public void pauseApp()
	{
		// Pause is forwarded only after the main app has been started.
		if(VservManager.startMainApp == false) return;
		pauseMainApp();
	}

	public void constructorMainApp() {
		mainCanvas = null;
		instance = this;
		Util.init();
	}	   

	protected void startApp()
	{
		if(VservManager.startMainApp) {startMainApp(); return;}

		// The flag is never reset, so repeated startApp calls create at most one start manager.
		if (isStartInstanceRunning) return;

		isStartInstanceRunning = true;

		configHashTable = new Hashtable();        
		configHashTable.put("zoneId","YOUR_ZONE_ID");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90"); 
		configHashTable.put("showAds", "true"); 
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention"); 
		configHashTable.put("staticAdPosition", "0"); 
		configHashTable.put("staticAdTemplate", "staticAd_start.txt");
		configHashTable.put("viewMandatory","true");
		configHashTable.put("staticAdOnlyOnFailure","false");

		VservManager vservManager = new VservManager(this, configHashTable);        
		vservManager.showAtStart();
	}
	static void showEndAd(){
		// destroyApp runs on every call because it comes before the guard.
		instance.destroyApp(true);
		vservMidlet = instance;
		if(isEndInstanceRunning) return; 
		isEndInstanceRunning = true;

		X.configHashTable = new Hashtable();
		configHashTable.put("zoneId","YOUR_ZONE_ID");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("showAds", "true");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention"); 
		configHashTable.put("staticAdPosition", "0"); 
		// Only the template differs from the start table.
		configHashTable.put("staticAdTemplate", "staticAd_end.txt");
		configHashTable.put("viewMandatory","true");
		configHashTable.put("staticAdOnlyOnFailure","false");

		VservManager vservManager = new VservManager(vservMidlet, configHashTable);        
		vservManager.showAtEnd(); 
	}
}
