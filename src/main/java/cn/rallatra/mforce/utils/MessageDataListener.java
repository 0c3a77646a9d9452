/*
 * Receives the msg_data string of a reply matched by DirectMessageSender.
 */
package cn.rallatra.mforce.utils;

public interface MessageDataListener {
    
    public void onMessageData(String data);
    
}
