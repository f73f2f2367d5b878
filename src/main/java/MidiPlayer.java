import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements Runnable {
	private static Player player = null;
	private static int volume = 100;
	private static int priority = 0;

	private static String resourcePath;
	private static int loopCount;

	/**
	 * A request with lower priority than the last accepted one is dropped; equal or higher
	 * replaces it, so priority never decreases.
	 */
	public final void play(String midiPath, int loop, int priority_) {
		if (volume == 0) return;
		if (priority > priority_) return;    
		priority = priority_;

		resourcePath = midiPath;
		loopCount = loop;

		(new Thread(this)).start(); // run in thread.

	}

	/**
	 * Release busy-waits until the player leaves STARTED, so it is done on a separate thread.
	 */
	private void stopAsync() {
		if (player != null) {
			(new Thread(new Runnable() {
				public final void run() {
					releaseInThread(MidiPlayer.this);
				}
			})).start();
		}
	}

	public final synchronized void run() {
		// Only one player exists at a time; the previous one is closed before a new one is
		// created, and requests made in quick succession take their turns.
		release();
		try {
			player = Manager.createPlayer(
					getClass().getResourceAsStream(resourcePath),
					"audio/midi");

			player.realize();
			player.prefetch();
			setVolume(volume);
			player.setLoopCount(loopCount);
			player.start();

		} catch (Exception ignore) {
		} // end of try statement
	} // end of method 

	public final void setVolume(int v) {
		volume = v;
		if (null != player) {
			// Volume 0 stops playback entirely, and play() then refuses new requests until volume
			// is raised.
			if (volume == 0) stopAsync();
			else {
				try {
					((VolumeControl) player.getControl("VolumeControl"))
						.setLevel(v);
				} catch (Exception ignore) {
				}
			} // end of else 
		} // end of if 
	} // end of method 

	public static int getVolume() {return volume;}

	private static void release() {
		if (player == null) return;
		if (player.getState() == Player.STARTED) {
			try {
				player.stop();
			} catch (Exception ignore) {

			}
		}
		while (player.getState() == Player.STARTED);
		try {
			player.deallocate();
		} catch (Exception ignore) {

		}
		try {
			player.close();
		} catch (Exception ignore) {

		}
		player = null;
	} // end of method 

	static void releaseInThread(MidiPlayer mp) {
		release();
	}
}
