/*
 * Stores a message from the sending connection as a new row in the messages table. If the receiver
 * has a live session, the handler queries that receiver's inbox for the entry at the newest
 * position and pushes it to them in the injected single-message packet. The handler relies on
 * OfflineMessages for the lookup and on SessionManager to find the receiver. The setters must run
 * before initialize, because initialize builds the query object from the DBManager that is set at
 * that moment.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.data.ApplicationData;
import monopoly.data.OfflineMessage;
import monopoly.database.InboxMessagesCount;
import monopoly.database.OfflineMessages;

import org.apache.log4j.Logger;

public class SendOfflineMessageEventListener extends BaseEventHandler {
    private static Logger log = Logger.getLogger(SendOfflineMessageEventListener.class.getName());

    private ApplicationData applicationData;
    private DBManager dbManager;
    private BytePacket singleMessagePacket;
    private SessionManager sessionManager;

    private OfflineMessages offlineMessage;

    public void initialize() {
        // Captures the current dbManager, so setDbManager has to be called first, and handle
        // relies on initialize having run.
        offlineMessage = new OfflineMessages(dbManager);
    }

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        int senderId = from.connectionId;

        // The receiver id and the text come from slots 0 and 1. The sender is always the
        // connection the packet arrived on, never a value from the packet.
        int receiverId = (int) packet.output.get(0);
        String message = (String) packet.output.get(1);
        // The stored date is the epoch time in milliseconds at the moment of receipt.
        long date = System.currentTimeMillis();

        // The text is placed inside a quoted SQL literal. Each backslash is doubled first, then
        // each single quote is doubled, so a text of it's appears as it''s in the statement.
        String query = "INSERT INTO `messages` (`date`, `senderId`, `receiverId`, `message`) VALUES ('" + date + "','"
                + senderId + "','" + receiverId + "','" + message.replace("\\", "\\\\").replace("'", "''") + "');";

        dbManager.insert(query);

        // Only a receiver with a live session is sent anything; for anyone else the inserted row
        // is the only result.
        PlayerConnection receiver = sessionManager.getPlayer(receiverId);
        if (receiver != null) {
            InboxMessagesCount inboxMessagesCount = new InboxMessagesCount(dbManager);
            inboxMessagesCount.userId = receiverId;
            inboxMessagesCount.query();
            // The receiver's inbox is counted and from is set to count minus 1 with to set to 1,
            // aiming at the newest inbox position. With 5 messages from becomes 4. Math.max keeps
            // from at 0 when the count is 0.
            offlineMessage.from = Math.max(0, inboxMessagesCount.messagesCount - 1);
            offlineMessage.to = 1;
            offlineMessage.userId = receiverId;
            offlineMessage.isInbox = true;
            offlineMessage.query();
            // Unlike the paged reply, this packet carries only the six-slots-per-message list,
            // with no group value in front of it.
            singleMessagePacket.input = new ArrayList<Object>();
            ArrayList<Object> input = new ArrayList<Object>();
            singleMessagePacket.input.add(input);
            for (OfflineMessage messages : offlineMessage.messages) {
                input.add(messages.uid);
                input.add(messages.senderId);
                input.add(messages.receiverId);
                input.add(messages.readed);
                input.add(messages.date);
                input.add(messages.message);
            }
            receiver.send(singleMessagePacket);
        }
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public void setDbManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    public void setSingleMessagePacket(BytePacket singleMessagePacket) {
        this.singleMessagePacket = singleMessagePacket;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
}
