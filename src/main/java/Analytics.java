import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Analytics {

    public static int requestCount = 0;  
    static Connection connection = null;     
    static int pendingCount=0;
    public static String serverUrl ="";
    public static int errorCount =0;
  
                        
    /**
     * Sends serverURL (the report text) as an SMS to the number in postBody, through the
     * platform's messaging API. True only when the platform sent it; any failure (no SMS service,
     * refused, no network) answers false.
     */
    public static boolean sendRequest(String serverURL, String postBody) {
        boolean requestSent = false;
        try {
            connection = Connector.open("sms://" + postBody);
            MessageConnection messageConnection = (MessageConnection) connection;
            // Held as Message, so Analytics loads where the platform has no messaging API (MicroEmulator).
            Message message = messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            ((TextMessage) message).setPayloadText(serverURL);
            messageConnection.send(message);
            requestSent = true;
        } catch (Exception e) {
            requestSent = false;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
                connection = null;
            }
        }
        return requestSent;
    }

 
  
    /**
     * Fields are joined as "GID:g,CID:c,TID:t,PID:p,VID:v", followed by ",P:" and postParams only
     * when postParams holds non-blank text.
     */
    public static boolean reportEvent(String serverUrl, String apiKey, int gid, String cid, int pid, int vid, int tid, String postParams) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("GID:");
        stringBuffer.append(gid);
        stringBuffer.append(',');    
        stringBuffer.append("CID:");
        stringBuffer.append(cid);
        stringBuffer.append(',');  
        stringBuffer.append("TID:");
        stringBuffer.append(tid);
        stringBuffer.append(',');  
        stringBuffer.append("PID:");
        stringBuffer.append(pid);
        stringBuffer.append(',');  
        stringBuffer.append("VID:");
        stringBuffer.append(vid);

    
          if ((postParams != null) && !"".equals(postParams.trim()) ) {
            stringBuffer.append(',');
            stringBuffer.append("P:");
            stringBuffer.append(postParams);
            }
    
            // Counted whenever a report is built, whatever sendRequest returns.
            requestCount += 1;
        return sendRequest(serverUrl + stringBuffer.toString() , apiKey);
    }
}
