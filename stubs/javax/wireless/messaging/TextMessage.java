package javax.wireless.messaging;

/**
 * Stand-in for the Wireless Messaging API's TextMessage (javax.wireless.messaging), which no
 * registry serves: the platform provides the real interface. Only the member the game calls.
 */
public interface TextMessage extends Message {
	void setPayloadText(String data);
}
