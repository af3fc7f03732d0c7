/*
 * Holds one chat message: the sending user's id, the group id and the text, all public fields set
 * by the constructor.
 */
package core;

import org.apache.log4j.Logger;

public class ChatMessage {

    private static Logger log = Logger.getLogger(ChatMessage.class.getName());

    public int userId;
    public int groupId;
    public String message;

    public ChatMessage(int userId, int groupId, String message) {
        this.userId = userId;
        this.groupId = groupId;
        this.message = message;
    }
}
