import javax.microedition.io.Connection;

public class Analytics {

    public static int requestCount = 0;  
    static Connection connection = null;     
    static int pendingCount=0;
    public static String serverUrl ="";
    public static int errorCount =0;
  
                        
    public static boolean sendRequest(String serverURL, String postBody) {
        boolean requestSent = true;
         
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
