/*
 * Builds the top-list reply for a client and sends it back to the connection that asked. The five
 * lists come from TopListsController. The friends list is computed for the user that
 * ApplicationData holds under the requester's connection id. The controller, the application data
 * and the reply packet are all injected through setters and are used on every call.
 */
package monopoly.net.events;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.TopListsController;
import monopoly.data.ApplicationData;

import org.apache.log4j.Logger;

public class RequestTopListEventHandler extends BaseEventHandler {
    private static Logger log = Logger.getLogger(RequestTopListEventHandler.class.getName());

    private TopListsController topListsController;
    private BytePacket topListPacket;
    private ApplicationData applicationData;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        int mode = (int) packet.output.get(0);

        int count = (int) packet.output.get(1);

        // The shared reply packet gets a fresh input list on every call. The client must read the
        // five lists by position, 0 to 4, in the order added below.
        topListPacket.input = new ArrayList<Object>();

        topListPacket.input.add(topListsController.getWeekWinRateGameTop()); // 0 - weekWinRateGames
        topListPacket.input.add(topListsController.getWinRateGameTop());     // 1 - winRateGames
        topListPacket.input.add(topListsController.getMoneyGameTop("male")); // 2 - money male top
        topListPacket.input.add(topListsController.getMoneyGameTop("female"));// 3 - money female top
        // The friends top is built for the user whose id equals the requesting connection's id, so
        // it differs per caller while the other four lists do not.
        topListPacket.input.add(topListsController.getTopFriends(applicationData.getUserById(from.connectionId))); // 4 - friendsTop
        from.send(topListPacket);
    }

    public void setTopListPacket(BytePacket topListPacket) {
        this.topListPacket = topListPacket;
    }

    public void setTopListsController(TopListsController topListsController) {
        this.topListsController = topListsController;
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }
}
