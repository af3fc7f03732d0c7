/*
 * Answers a client's request for a page of its stored messages. The handler reads a group flag and
 * a from/to pair from the incoming packet and runs an OfflineMessages query for the requesting
 * connection's id. It then flattens the results into the injected reply packet and sends it back
 * to that same connection. The DBManager and the reply packet arrive only through the setters, so
 * both must be set before the first handle call.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.data.OfflineMessage;
import monopoly.database.OfflineMessages;

import org.apache.log4j.Logger;

public class RequestOfflineMessagesEventListener extends BaseEventHandler {
    private static Logger log = Logger.getLogger(RequestOfflineMessagesEventListener.class.getName());

    private DBManager dbManager;
    private BytePacket sendMessagesDataListPacket;

    private OfflineMessages offlineMessage;

    public void initialize() {

    }

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        // Packet values are read by position: group in slot 0, then the from and to bounds in
        // slots 1 and 2, each cast to int.
        int group = (int) packet.output.get(0); // 0 - inbox
        int fromMessage = (int) packet.output.get(1);
        int toMessage = (int) packet.output.get(2);

        // A new query object is built on every call and stored in the field, replacing the one
        // from the previous request.
        offlineMessage = new OfflineMessages(dbManager);
        offlineMessage.from = fromMessage;
        offlineMessage.to = toMessage;
        offlineMessage.userId = from.connectionId;
        // Any group value other than 0 runs the query with isInbox false.
        offlineMessage.isInbox = group == 0;
        offlineMessage.query();
        // When the query finds no messages the method returns, so the client gets no reply at all
        // for an empty page.
        if (offlineMessage.messages.size() == 0) {
            return;
        }
        // The reply holds the group followed by one flat list in which each message takes six
        // consecutive slots: uid, sender, receiver, read flag, date, text. Two messages give a
        // list of 12.
        ArrayList<Object> input = new ArrayList<Object>();
        // The shared reply packet's input is replaced rather than appended to, so nothing from an
        // earlier request is carried over.
        sendMessagesDataListPacket.input = new ArrayList<Object>();
        sendMessagesDataListPacket.input.add(group);
        sendMessagesDataListPacket.input.add(input);
        for (OfflineMessage messages : offlineMessage.messages) {
            input.add(messages.uid);
            input.add(messages.senderId);
            input.add(messages.receiverId);
            input.add(messages.readed);
            input.add(messages.date);
            input.add(messages.message);
        }

        if (input.size() < 5) {
            return;
        }

        from.send(sendMessagesDataListPacket);
    }

    public void setDbManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    public void setSendMessagesDataListPacket(BytePacket sendMessagesDataListPacket) {
        this.sendMessagesDataListPacket = sendMessagesDataListPacket;
    }
}
