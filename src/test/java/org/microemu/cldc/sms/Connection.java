package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Test stand-in for a platform SMS service. MicroEmulator's Connector opens "sms://number" through
 * the class org.microemu.cldc.sms.Connection when one is on its class path; MicroEmulator itself
 * has none. This one refuses like a missing service until a test calls accept(true); while it
 * accepts, every sent text message is recorded in sent as {number, text}.
 */
public class Connection implements ConnectionImplementation, MessageConnection {
	/**
	 * Set from the test thread and read on the thread the game sends from.
	 */
	private static volatile boolean accepting;
	/** Messages the "platform" sent: {number, text}. */
	public static final List<String[]> sent = new CopyOnWriteArrayList<String[]>();

	private String number;

	/** Makes the platform accept (true) or refuse (false) messages; clears the record. */
	public static void accept(boolean on) {
		accepting = on;
		sent.clear();
	}

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		if (!accepting) {
			// Thrown as for a missing service; Connector passes it on to the game.
			throw new ConnectionNotFoundException("no SMS service");
		}
		Connection c = new Connection();
		c.number = name.substring("sms://".length());
		return c;
	}

	public Message newMessage(String type) {
		// The type is ignored; every message is a text message.
		return new Text();
	}

	public void send(Message msg) throws IOException {
		if (!accepting) {
			throw new IOException("no SMS service");
		}
		// The cast assumes the message came from newMessage.
		sent.add(new String[] { number, ((Text) msg).text });
	}

	public void close() {
	}

	private static class Text implements TextMessage {
		String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
