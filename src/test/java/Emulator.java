import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMIDlet in MicroEmulator's headless host, in this JVM, so the game's
 * classes are loaded (and rewritten) by MicroEmulator's MIDlet class loader as in a real run.
 * Each start gets a new class loader, so the game's statics start fresh. The game's classes are
 * reached by reflection through that loader.
 */
class Emulator {
	final Object midlet;
	/** Threads that ran before this start: not the game's. */
	private final java.util.Set<Thread> before = new java.util.HashSet<Thread>(Thread.getAllStackTraces().keySet());

	/** Starts the MIDlet; args go to MicroEmulator before the class name (e.g. --propertiesjad). */
	Emulator(String... args) throws Exception {
		String[] all = new String[args.length + 1];
		System.arraycopy(args, 0, all, 0, args.length);
		all[args.length] = "GameMIDlet";
		Headless.main(all);
		Object m = null;
		for (int i = 0; i < 100 && (m = MIDletBridge.getCurrentMIDlet()) == null; i++) {
			Thread.sleep(50);
		}
		midlet = m;
	}

	Class<?> cls(String name) throws ClassNotFoundException {
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	Object get(String className, String field) throws Exception {
		return field(cls(className), field).get(null);
	}

	Object get(Object target, String field) throws Exception {
		return field(target.getClass(), field).get(target);
	}

	void set(String className, String field, Object value) throws Exception {
		field(cls(className), field).set(null, value);
	}

	Object call(Object target, String method, Object... args) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(target instanceof Class ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Presses and releases a key through GameCanvas's own key handling. */
	void key(int keyCode) throws Exception {
		hold(keyCode, 200);
		Thread.sleep(200);
	}

	/** Holds a key down for the given time, then releases it. */
	void hold(int keyCode, long millis) throws Exception {
		press(keyCode);
		Thread.sleep(millis);
		release(keyCode);
	}

	void press(int keyCode) throws Exception {
		call(get("GameCore", "canvas"), "keyPressed", keyCode);
	}

	void release(int keyCode) throws Exception {
		call(get("GameCore", "canvas"), "keyReleased", keyCode);
	}

	/** Waits until the game thread runs the given method ("Class.method"); false on time-out. */
	boolean waitFor(String frame, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (showing(frame)) {
				return true;
			}
		}
		return false;
	}

	/** Whether some thread of the game is now inside the given method ("Class.method"). */
	boolean showing(String frame) {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (before.contains(t.getKey())) {
				continue;
			}
			for (StackTraceElement e : t.getValue()) {
				if (frame.equals(e.getClassName() + "." + e.getMethodName())) {
					return true;
				}
			}
		}
		return false;
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/** Polls the check until it holds; false on time-out. */
	static boolean until(Check check, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (check.ok()) {
				return true;
			}
		}
		return false;
	}

	/** The scene being played, or null. */
	Object stage() throws Exception {
		return get("GameCore", "currentMap");
	}

	/** The hero of the scene being played. */
	Object hero() throws Exception {
		return get(stage(), "currentSprite");
	}

	int heroInt(String field) throws Exception {
		return ((Integer) get(hero(), field)).intValue();
	}

	/** The stage that the last waitForScene found. */
	private Object lastStage;

	/** Waits until the given scene, built after the one waited for before, runs its loop. */
	boolean waitForScene(final int scene, long millis) throws Exception {
		return until(new Check() {
			public boolean ok() throws Exception {
				Object stage = stage();
				if (((Integer) get("GameCore", "sceneId")).intValue() == scene && stage != null && stage != lastStage
						&& showing("Stage.runLoop") && hero() != null) {
					lastStage = stage;
					return true;
				}
				return false;
			}
		}, millis);
	}

	/** Waits until the game's main loop has ended and the MIDlet let go of itself. */
	boolean waitForExit(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (get("GameMIDlet", "instance") == null) {
				return true;
			}
		}
		return false;
	}

	/** The pixels of the game's off-screen buffer, as the canvas shows them. */
	int[] screen() throws Exception {
		javax.microedition.lcdui.Image buffer = (javax.microedition.lcdui.Image) get(get("GameCore", "canvas"), "buffer");
		int[] rgb = new int[buffer.getWidth() * buffer.getHeight()];
		buffer.getRGB(rgb, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
		return rgb;
	}

	/** Ends the MIDlet and every thread it started, so the next start begins alone. */
	@SuppressWarnings("deprecation")
	void stop() throws Exception {
		MIDletBridge.getMIDletAccess().destroyApp(true);
		org.microemu.app.Common.dispose();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t != Thread.currentThread()) {
				t.stop();
			}
		}
	}

	/**
	 * As call, through a method handle. Method.invoke generates an accessor class after 15 calls of
	 * one method, which the MIDlet's class loader refuses (IllegalAccessError); a handle does not.
	 */
	Object invoke(Object target, String method, Object... args) throws Throwable {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					java.lang.invoke.MethodHandle h = java.lang.invoke.MethodHandles.lookup().unreflect(m);
					if (!(target instanceof Class)) {
						h = h.bindTo(target);
					}
					return h.invokeWithArguments(args);
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Sets a field of one of the game's objects. */
	void set(Object target, String field, Object value) throws Exception {
		field(target.getClass(), field).set(target, value);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Presses and releases a key the way the device does, through the display's event queue.
	 * Unlike key(), no reflective call: after some 15 Method.invoke calls of one method the JDK
	 * generates an accessor class, which the MIDlet class loader cannot load (IllegalAccessError),
	 * so tests with many key presses use this.
	 */
	void tap(int keyCode) throws Exception {
		org.microemu.DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(200);
		display.keyReleased(keyCode);
		Thread.sleep(200);
	}
}
