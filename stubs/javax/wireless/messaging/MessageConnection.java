package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the Wireless Messaging API's MessageConnection (javax.wireless.messaging), which no
 * registry serves: the platform provides the real interface and its implementation, opened with
 * Connector.open("sms://" + number). Only the members the game calls.
 */
public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
