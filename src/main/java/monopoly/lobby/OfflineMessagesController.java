/*
 * Counts a player's stored inbox, unread inbox and outbox messages in the database and sends the
 * three counts to that player in one packet. Three query objects are kept and reused across calls:
 * each call sets its userId to the connection id, runs its query and then reads messagesCount.
 * initalize builds these query objects from dbManager, so setDbManager must come first.
 */
package monopoly.lobby;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.database.InboxMessagesCount;
import monopoly.database.OutboxMessagesCount;
import monopoly.database.UnreadInboxCount;

import org.apache.log4j.Logger;

public class OfflineMessagesController {
    private static Logger log = Logger.getLogger(OfflineMessagesController.class.getName());

    private DBManager dbManager;
    private OutboxMessagesCount outboxMessagesCount;
    private InboxMessagesCount inboxMessagesCount;
    private UnreadInboxCount unreadInboxCount;
    private BytePacket offlineMessagesCountPacket;

    private void initalize(){
        outboxMessagesCount = new OutboxMessagesCount(dbManager);
        inboxMessagesCount = new InboxMessagesCount(dbManager);
        unreadInboxCount = new UnreadInboxCount(dbManager);
    }

    /**
     * Uses the connection id as the user id for all three queries.
     */
    public void checkMessages(PlayerConnection playerConnection){
        inboxMessagesCount.userId = playerConnection.connectionId;
        inboxMessagesCount.query();

        outboxMessagesCount.userId = playerConnection.connectionId;
        outboxMessagesCount.query();

        unreadInboxCount.userId = playerConnection.connectionId;
        unreadInboxCount.query();

        // A new list each call so old counts are not resent; the client reads the order inbox
        // total, unread, outbox.
        offlineMessagesCountPacket.input = new ArrayList<>();
        offlineMessagesCountPacket.input.add(inboxMessagesCount.messagesCount);
        offlineMessagesCountPacket.input.add(unreadInboxCount.messagesCount);
        offlineMessagesCountPacket.input.add(outboxMessagesCount.messagesCount);
        playerConnection.send(offlineMessagesCountPacket);
    }


    public void setDbManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    public void setOfflineMessagesCountPacket(BytePacket offlineMessagesCountPacket) {
        this.offlineMessagesCountPacket = offlineMessagesCountPacket;
    }
}
