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

	Emulator() throws Exception {
		Headless.main(new String[] { "GameMIDlet" });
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
		Object canvas = get("GameCore", "canvas");
		call(canvas, "keyPressed", keyCode);
		Thread.sleep(200);
		call(canvas, "keyReleased", keyCode);
		Thread.sleep(200);
	}

	void stop() throws Exception {
		MIDletBridge.getMIDletAccess().destroyApp(true);
		org.microemu.app.Common.dispose();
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
}
