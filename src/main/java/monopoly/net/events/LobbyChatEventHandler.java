/*
 * Takes a chat line from a logged-in user, stores it in the lobby log and broadcasts it to
 * everyone in the lobby session.
 */
package monopoly.net.events;

import core.ChatMessage;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;
import core.threading.SessionManager;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.SendChatMessageCommand;

public class LobbyChatEventHandler extends BaseEventHandler {

    private ApplicationData applicationData;
    private SessionManager sessionManager;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        // The first packet value must be a String; anything else throws ClassCastException.
        String message = (String) packet.output.get(0);
        UserData user = applicationData.getUserById(from.connectionId);
        // The message is dropped for an unknown user, for null or empty text, or for a user whose
        // chat ban ends later than now. A ban time of 0 never blocks.
        if (user == null || message == null || message.isEmpty() || user.chat_ban_time > System.currentTimeMillis()) {
            return;
        }
        // -2 is the lobby session id, the same one used to look up the session below.
        ChatMessage chatMessage = new ChatMessage(user.uid, -2, message);
        // The message is added to the log before it is sent, so the log keeps the line even if
        // broadcasting throws.
        applicationData.lobbyMessagesLog.add(chatMessage);

        SendChatMessageCommand chatMessageCommand = (SendChatMessageCommand) CommandsManager.getInstance().getCommand(SendChatMessageCommand.class);
        chatMessageCommand.broadcastForAll(chatMessage, sessionManager.getSession(-2));
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
}
