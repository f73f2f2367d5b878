import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts X in MicroEmulator in this JVM, on the handset in stubs/ with a record store in memory,
 * and sends keys to the canvas the way the phone does.
 */
final class Phone {

	/**
	 * LEFT_SOFT and RIGHT_SOFT equal the codes Util.init() sets.
	 */
	static final int LEFT_SOFT = -1, RIGHT_SOFT = -4, UP = -11, DOWN = -12, RIGHT = -14, FIRE = -15;

	static CompatibilityCanvas start() throws Exception {
		// The MIDlet starts once per JVM, and later calls reuse it.
		if (X.instance == null)
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--device", "handset/device.xml", "X"});
		// Waits up to 100 × 100 ms = 10 s for the first screen.
		for (int i = 0; i < 100 && (X.instance == null || Display.getDisplay(X.instance).getCurrent() == null); i++)
			Thread.sleep(100);
		return (CompatibilityCanvas) Display.getDisplay(X.instance).getCurrent();
	}

	/** A new canvas, as the MIDlet builds it, past the sound prompt with the sound off. */
	static CompatibilityCanvas form() throws Exception {
		start();
		CompatibilityCanvas canvas = new CompatibilityCanvas();
		canvas.keyReleased(Canvas.KEY_NUM0);
		return canvas;
	}

	static void keys(CompatibilityCanvas canvas, int... codes) {
		for (int code : codes)
			canvas.keyReleased(code);
	}

	/**
	 * getDeclaredField sees only fields declared on the target's own class, not inherited ones.
	 */
	static Object get(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	static Object call(Object target, String name, Class[] types, Object... args) throws Exception {
		Method method = target.getClass().getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(target, args);
	}
}
