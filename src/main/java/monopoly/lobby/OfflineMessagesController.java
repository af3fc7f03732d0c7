package monopoly.lobby;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.database.InboxMessagesCount;
import monopoly.database.OutboxMessagesCount;
import monopoly.database.ReadedInboxCount;
import monopoly.net.events.gameEvents.BuyFieldEvent;

import org.apache.log4j.Logger;

public class OfflineMessagesController {
    private static Logger log = Logger.getLogger(BuyFieldEvent.class.getName());

    private DBManager dbManager;
    private OutboxMessagesCount outboxMessagesCount;
    private InboxMessagesCount inboxMessagesCount;
    private ReadedInboxCount readedInboxCount;
    private BytePacket offlineMessagesCountPacket;

    private void initalize(){
        outboxMessagesCount = new OutboxMessagesCount(dbManager);
        inboxMessagesCount = new InboxMessagesCount(dbManager);
        readedInboxCount = new ReadedInboxCount(dbManager);
    }

    public void checkMessages(PlayerConnection playerConnection){
        inboxMessagesCount.uerId = playerConnection.connectionId;
        inboxMessagesCount.query();

        outboxMessagesCount.uerId = playerConnection.connectionId;
        outboxMessagesCount.query();

        readedInboxCount.uerId = playerConnection.connectionId;
        readedInboxCount.query();

        offlineMessagesCountPacket.input = new ArrayList<>();
        offlineMessagesCountPacket.input.add(inboxMessagesCount.messagesCount);
        offlineMessagesCountPacket.input.add(readedInboxCount.messagesCount);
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
