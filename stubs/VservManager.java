import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Vserv ad SDK, an ad service that cannot be had here. It shows no ad: the start
 * ad hands over to the main app at once, and the end ad ends the MIDlet at once.
 */
public class VservManager {

	public static boolean startMainApp = false;

	private MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		((X) midlet).constructorMainApp();
		((X) midlet).startMainApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
