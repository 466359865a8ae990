/*
 * Starts the game in an Emulator and checks that MicroEmulator's MIDlet class loader loaded the
 * MIDlet, that it is the object held in GameMIDlet.instance, and that startApp set up the core's
 * canvas and reached GameCore.run within five seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMIDletTest {
	@Test
	public void midletIsLoadedAndStartedThroughMicroEmulator() throws Exception {
		Emulator emu = new Emulator();
		try {
			assertNotNull("no MIDlet started", emu.midlet);
			assertEquals("GameMIDlet", emu.midlet.getClass().getName());
			assertEquals("org.microemu.app.classloader.MIDletClassLoader",
					emu.midlet.getClass().getClassLoader().getClass().getName());
			assertSame(emu.midlet, emu.get("GameMIDlet", "instance"));
			// startApp built the core and started its thread
			assertNotNull(emu.get("GameCore", "canvas"));
			assertTrue(emu.waitFor("GameCore.run", 5000));
		} finally {
			emu.stop();
		}
	}
}
