import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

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
			// startApp has begun building the core: its canvas is the first thing it makes
			assertNotNull(emu.get("GameCore", "canvas"));
		} finally {
			emu.stop();
		}
	}
}
