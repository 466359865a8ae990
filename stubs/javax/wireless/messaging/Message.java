package javax.wireless.messaging;

/**
 * Stand-in for the Wireless Messaging API's Message (javax.wireless.messaging), which no registry
 * serves: the platform provides the real interface. The game only passes a message from
 * MessageConnection.newMessage to MessageConnection.send, so no member is declared here.
 */
public interface Message {
}
