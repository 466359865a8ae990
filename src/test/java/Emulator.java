import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMIDlet in MicroEmulator's headless host, in this JVM, so the game's
 * classes are loaded (and rewritten) by MicroEmulator's MIDlet class loader as in a real run.
 * Each start gets a new class loader, so the game's statics start fresh. The game's classes are
 * reached by reflection through that loader.
 */
class Emulator {
	/**
	 * Soft-key codes as the canvas receives them.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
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
		// Polls for up to 5 s (100 × 50 ms). midlet stays null if none appeared, and cls then
		// fails.
		for (int i = 0; i < 100 && (m = MIDletBridge.getCurrentMIDlet()) == null; i++) {
			Thread.sleep(50);
		}
		midlet = m;
	}

	Class<?> cls(String name) throws ClassNotFoundException {
		// Loads and initialises the class through this start's MIDlet loader, so the statics
		// belong to this run.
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

	/**
	 * Calls a game method through a method handle. Method.invoke generates an accessor class after 15
	 * calls of one method, which the MIDlet's class loader refuses (IllegalAccessError); a handle does not.
	 */
	Object call(Object target, String method, Object... args) throws Exception {
		// A Class target means a static method; anything else is called on the object.
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// Matches by name and argument count only. The first match wins, searching the
				// subclass first, so overloads with the same count are not told apart.
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					// Must come before unreflect, or private methods are refused.
					m.setAccessible(true);
					java.lang.invoke.MethodHandle h = java.lang.invoke.MethodHandles.lookup().unreflect(m);
					if (!(target instanceof Class)) {
						h = h.bindTo(target);
					}
					try {
						// invokeWithArguments unboxes the arguments, so Integer values reach int
						// parameters.
						return h.invokeWithArguments(args);
					} catch (Exception | Error e) {
						// Exceptions and errors pass through unchanged; only other Throwables get
						// wrapped.
						throw e;
					} catch (Throwable t) {
						throw new Exception(t);
					}
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Left soft in a scene opens the system menu; 8 moves down to the row, 5 picks it. */
	void systemMenu(int row) throws Exception {
		key(LEFT_SOFT);
		assertTrue("system menu", waitFor("Hud.showSystemMenu", 3000));
		for (int i = 0; i < row; i++) {
			key('8');
		}
		key('5');
	}

	/** Right soft in a scene opens the character menu; 8 moves down to the tab, 5 opens it. */
	void characterMenu(int tab, String screen) throws Exception {
		key(RIGHT_SOFT);
		assertTrue("character menu", waitFor("Hud.runTabMenu", 3000));
		for (int i = 0; i < tab; i++) {
			key('8');
		}
		key('5');
		assertTrue(screen, waitFor(screen, 3000));
	}

	/**
	 * A press that exactly one frame sees: it goes down while the game waits between two frames,
	 * early in the wait (a screen's frame and a tip's first draw end with GameCanvas.resetKeys,
	 * which drops a key pressed before), and comes up while it waits after the next one (the buy
	 * dialog and the hand-in list step on every frame a key is held; a press that comes and goes
	 * between two frames leaves the lists' repeat counter running, and they miss the next
	 * presses); then it waits for a frame to see the key up.
	 */
	void key(int keyCode) throws Exception {
		nextFrame(down(keyCode));
		// The release is timed after the next frame has begun, so exactly one frame sees the key
		// held.
		int frame = waitBetweenFrames();
		release(keyCode);
		nextFrame(frame);
	}

	/** Presses a key early in a wait between two frames (as key()); returns the frame count. */
	int down(int keyCode) throws Exception {
		// Waits for a new frame to begin first, so the press lands early in the following wait,
		// not at its end.
		nextFrame(ticks());
		int frame = waitBetweenFrames();
		press(keyCode);
		return frame;
	}

	/** Waits until the game has drawn a whole new frame. */
	void frame() throws Exception {
		nextFrame(ticks());
		waitBetweenFrames();
	}

	/** Presses a key through GameCanvas's own key handling, at once, in this thread. */
	void press(int keyCode) throws Exception {
		call(get("GameCore", "canvas"), "keyPressed", keyCode);
	}

	void release(int keyCode) throws Exception {
		call(get("GameCore", "canvas"), "keyReleased", keyCode);
	}

	/** Holds a key until the check holds (or the time runs out), then lets it go. */
	boolean holdUntil(int keyCode, Check check, long millis) throws Exception {
		press(keyCode);
		try {
			return until(check, millis);
		} finally {
			release(keyCode);
		}
	}

	/** The game's frame count (GameCanvas.advanceFrame). */
	int ticks() throws Exception {
		return ((Integer) get("GameCanvas", "tickCount")).intValue();
	}

	/** Waits until the game has begun the frame after the given one (3 s at most: a loading). */
	void nextFrame(int frame) throws Exception {
		// Gives up after 3 s, so a loading that stops frames cannot hang the test.
		for (long end = System.currentTimeMillis() + 3000; ticks() == frame && System.currentTimeMillis() < end;) {
			Thread.sleep(2);
		}
	}

	/** Waits (3 s at most) until the game waits between two frames; returns the frame count. */
	int waitBetweenFrames() throws Exception {
		for (long end = System.currentTimeMillis() + 3000; !betweenFrames() && System.currentTimeMillis() < end;) {
			Thread.sleep(2);
		}
		return ticks();
	}

	/** The tips that wait, then drop the keys (GameCanvas.resetKeys), then wait for a key. */
	static final java.util.List<String> TIPS = java.util.Arrays.asList("UiRenderer.showTip", "UiRenderer.showTipAuto",
			"UiRenderer.showTitledTip");

	/**
	 * Whether the game's threads wait out a frame: in Stage.runLoop's wait or in a screen's
	 * waitMillis (the tests' own frames and the threads of earlier starts do not count).
	 */
	boolean betweenFrames() {
		boolean waiting = false;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// Threads from before this start get an empty stack, so they are skipped.
			StackTraceElement[] stack = before.contains(t.getKey()) ? new StackTraceElement[0] : t.getValue();
			for (int i = 0; i < stack.length; i++) {
				String c = stack[i].getClassName();
				// Skips library frames (dotted class names) and the tests' own frames, so the
				// topmost game frame decides.
				if (c.indexOf('.') >= 0 || c.startsWith("Emulator") || c.matches(".*Test(\\$.*)?")) {
					continue;
				}
				String frame = c + "." + stack[i].getMethodName();
				// Stage.runLoop only counts when it is not the topmost game frame, that is, while
				// it sits in a call. A waitMillis counts only when no tip called it.
				if (!(frame.equals("Stage.runLoop") && i > 0) && !(frame.equals("GameCore.waitMillis") && i + 1 < stack.length
						&& !TIPS.contains(stack[i + 1].getClassName() + "." + stack[i + 1].getMethodName()))) {
					// Any game thread busy elsewhere means the game is mid-frame.
					return false;
				}
				waiting = true;
				break;
			}
		}
		// False when no game thread is waiting at all.
		return waiting;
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

	/** Waits until no thread of the game runs the given method ("Class.method"); false on time-out. */
	boolean waitLeft(final String frame, long millis) throws Exception {
		return until(new Check() {
			public boolean ok() {
				return !showing(frame);
			}
		}, millis);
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
				// Comparing with lastStage keeps the stage already found from matching again, so
				// re-entering the same scene waits for the new build.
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

	/**
	 * Ends the MIDlet and the threads that run its or the emulator's code, so the next start begins
	 * alone. The JDK's shared threads (AWT's Image Fetcher, Java2D Disposer ...) stay: a stopped
	 * Image Fetcher leaves a later MediaTracker.waitForID waiting for ever.
	 */
	@SuppressWarnings("deprecation")
	void stop() throws Exception {
		// Ends the app unconditionally before the emulator's shared state is disposed.
		MIDletBridge.getMIDletAccess().destroyApp(true);
		org.microemu.app.Common.dispose();
		// A thread may catch what stop() throws into it (a loading shows its fatal message and
		// waits): it is stopped again until it ends.
		for (int pass = 0; pass < 20; pass++) {
			boolean alive = false;
			for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				if (!before.contains(t.getKey()) && t.getKey() != Thread.currentThread() && runsGame(t.getValue())) {
					// Thread.stop is the only way to end a thread that ignores interrupts. Each
					// join waits 100 ms.
					t.getKey().stop();
					t.getKey().join(100);
					alive |= t.getKey().isAlive();
				}
			}
			if (!alive) {
				return;
			}
		}
	}

	private static boolean runsGame(StackTraceElement[] stack) {
		for (StackTraceElement e : stack) {
			String c = e.getClassName();
			// Game classes have no package, so any undotted name marks a game frame.
			if (c.indexOf('.') < 0 || c.startsWith("org.microemu.") || c.startsWith("javax.microedition.")) {
				return true;
			}
		}
		return false;
	}

	/** Sets a field of one of the game's objects. */
	void set(Object target, String field, Object value) throws Exception {
		field(target.getClass(), field).set(target, value);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		// Searches up through the superclasses. A field declared in a subclass shadows one of the
		// same name above it.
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
}
