/*
 * Plays SMS purchases against MicroEmulator's sms Connection, whose static accept switch decides
 * whether a send succeeds and whose sent list records each number and text. firstLevel starts with
 * a file record store, deletes the save once the prompt shows and takes the spear into the first
 * level. saved taps # until record 2 of that store holds the expected smsSentCount. The tests
 * cover a refused send, a one-message unlock and a two-message gold purchase, and the last one
 * loads Analytics without javax.wireless to see how sendRequest answers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * SMS purchases from the system menu of the first level. MicroEmulator has no SMS service, so a
 * purchase is refused; only Connection.accept(true) makes the platform send the message.
 */
public class PurchaseTest {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/**
	 * The name of the record store that the game saves to.
	 */
	static final String STORE = "470gamesave";
	Emulator emu;

	@After
	public void stop() throws Exception {
		// accept is static, so it is reset to false so that it cannot carry into later tests.
		Connection.accept(false);
		if (emu != null) {
			emu.stop();
		}
	}

	/** Starts with an empty file record store, music off, new game, the spear: the first level. */
	void firstLevel() throws Exception {
		emu = new Emulator("--rms", "file");
		assertTrue(emu.waitFor("GameCore.showMusicPrompt", 8000));
		try {
			// Deleted once the prompt shows, so that the new game writes into an empty store and
			// unlockRecord sees only what this test caused.
			RecordStore.deleteRecordStore(STORE);
		} catch (RecordStoreNotFoundException e) {
			// nothing saved yet
		}
		emu.key(RIGHT_SOFT);
		assertTrue(emu.waitFor("UiRenderer.runMainMenu", 5000));
		emu.key('5');
		assertTrue("home scene", emu.waitForScene(292, 10000));
		emu.key('5');
		assertTrue("first level", emu.waitForScene(0, 10000));
	}

	int gold() throws Exception {
		return (Integer) emu.get(emu.hero(), "gold");
	}

	int sentCount() throws Exception {
		return (Integer) emu.get("GameCore", "smsSentCount");
	}

	/** Record 2 (the unlocks, GameCore.writeExtra) as its 14 ints, or null when not written. */
	int[] unlockRecord() throws Exception {
		RecordStore rs = RecordStore.openRecordStore(STORE, true);
		try {
			// Record ids start at 1, so fewer than two records means record 2 has not been
			// written.
			if (rs.getNumRecords() < 2) {
				return null;
			}
			// Reads 14 ints with DataInputStream. Index 10 is the sent count that saved checks,
			// and indexes 0 and 1 are unlockTutorial and unlockPistol.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(2)));
			int[] r = new int[14];
			for (int i = 0; i < r.length; i++) {
				r[i] = in.readInt();
			}
			return r;
		} finally {
			rs.closeRecordStore();
		}
	}

	/** Taps # (which only ends the banners) until record 2 holds the given sent count. */
	void saved(final int smsSentCount) throws Exception {
		assertTrue("saveGame(2)", Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				emu.key('#');
				int[] r = unlockRecord();
				return r != null && r[10] == smsSentCount;
			}
		}, 20000));
	}

	@Test
	public void doubleExpFromTheSystemMenuIsRefusedHereAndUnlocksNothing() throws Exception {
		firstLevel();
		int gold = gold();
		emu.systemMenu(1);
		assertTrue("double EXP offer", emu.waitFor("Hud.runTextChoiceWithOption", 3000));
		emu.key(LEFT_SOFT);
		assertTrue("短信发送失败, then the offer again", Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				// Analytics has counted one request, the banner is gone and the offer is back, so
				// the refused send has finished.
				return (Integer) emu.get("Analytics", "requestCount") == 1 && !emu.showing("UiRenderer.showCenterBanner")
						&& emu.showing("Hud.runTextChoiceWithOption");
			}
		}, 5000));
		assertEquals(1, emu.get("GameCore", "unlockPistol"));
		assertEquals(0, sentCount());
		assertEquals(gold, gold());
		assertTrue(Connection.sent.isEmpty());
		assertEquals("nothing saved", null, unlockRecord());

		emu.key(RIGHT_SOFT);
		assertTrue(emu.waitLeft("Hud.runTextChoiceWithOption", 3000));
		assertTrue("no: back in the system menu", emu.showing("Hud.showSystemMenu"));
		assertEquals(1, emu.get("GameCore", "unlockPistol"));
	}

	@Test
	public void whenThePlatformSendsTheMessageDoubleExpIsUnlockedAndSaved() throws Exception {
		// Set before the emulator starts, so that the platform sends the message.
		Connection.accept(true);
		firstLevel();
		emu.systemMenu(1);
		assertTrue(emu.waitFor("Hud.runTextChoiceWithOption", 3000));
		emu.key(LEFT_SOFT);
		saved(0);
		assertEquals(2, emu.get("GameCore", "unlockPistol"));
		assertEquals("record 2: unlockTutorial, unlockPistol", "0 2", unlockRecord()[0] + " " + unlockRecord()[1]);
		List<String[]> sent = Connection.sent;
		assertEquals(1, sent.size());
		assertEquals("106610985", sent.get(0)[0]);
		// The text carries the channel id read from GameUtils, with TID 10 for double EXP; the
		// gold purchase uses TID 11.
		assertEquals("J 272GID:47,CID:" + emu.get("GameUtils", "channelId") + ",TID:10,PID:10,VID:100", sent.get(0)[1]);
		assertTrue("back in the system menu", emu.waitFor("Hud.showSystemMenu", 3000));
		assertFalse(emu.showing("Hud.runTextChoiceWithOption"));
	}

	@Test
	public void twentyThousandGoldNeedsTwoMessagesAndComesOnlyAfterTheSecond() throws Exception {
		Connection.accept(true);
		firstLevel();
		int gold = gold();
		emu.systemMenu(2);
		assertTrue("gold offer", emu.waitFor("Hud.runSmsSendMenu", 3000));
		// 8 picks the second row of the gold offer, 20000 gold for two messages.
		emu.key('8');
		emu.key(LEFT_SOFT);
		// After the first message smsSentCount is 1 and saved. The second send resets it to 0 and
		// pays the gold.
		saved(1);
		assertEquals("第1条短信发送成功: no gold yet", gold, gold());
		assertEquals(1, sentCount());
		assertTrue("the offer again", emu.showing("Hud.runSmsSendMenu"));

		emu.key(LEFT_SOFT);
		saved(0);
		assertEquals(gold + 20000, gold());
		assertEquals(0, sentCount());
		assertEquals(2, Connection.sent.size());
		assertEquals("J 272GID:47,CID:" + emu.get("GameUtils", "channelId") + ",TID:11,PID:10,VID:100", Connection.sent.get(1)[1]);
	}

	/**
	 * MicroEmulator (the README's start) has no messaging API at all: Analytics must still load,
	 * and a send answers unpaid, as the emulator's missing "sms" connection makes it.
	 */
	@Test
	public void withoutTheMessagingApiASendAnswersUnpaid() throws Exception {
		URL classes = PurchaseTest.class.getClassLoader().getResource("Analytics.class");
		// Refuses every javax.wireless class, as a device without the messaging API would, while
		// other javax classes come from the test's loader.
		ClassLoader noMessaging = new URLClassLoader(new URL[] { new URL(classes, ".") }, null) {
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				if (name.startsWith("javax.wireless.")) {
					throw new ClassNotFoundException(name);
				}
				return name.startsWith("javax.") ? PurchaseTest.class.getClassLoader().loadClass(name) : super.findClass(name);
			}
		};
		Class<?> analytics = Class.forName("Analytics", true, noMessaging);
		// Analytics must still initialize, and sendRequest returns false rather than failing.
		assertEquals(false, analytics.getMethod("sendRequest", String.class, String.class).invoke(null, "J 272", "106610985"));
	}
}
