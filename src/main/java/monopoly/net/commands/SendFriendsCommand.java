/*
 * Sends a user's friends list to one connection: TopListsController turns userData.friendsList
 * into the list entries, and the packet carries the user's uid followed by that list. Both setters
 * must run before execute.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.TopListsController;
import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class SendFriendsCommand extends BaseCommand {

    private static Logger log = Logger.getLogger(SendFriendsCommand.class.getName());

    private BytePacket friendsListPacket;

    private TopListsController topListsController;

    public void execute(PlayerConnection connection, UserData userData) {
        ArrayList<Object> usersDataList = topListsController.getFriendsList(userData.friendsList);
        // The input list is replaced on each call, so only this user's uid and list are sent.
        friendsListPacket.input = new ArrayList<Object>();
        friendsListPacket.input.add(userData.uid);
        friendsListPacket.input.add(usersDataList);
        connection.send(friendsListPacket);
    }

    public void setTopListsController(TopListsController topListsController) {
        this.topListsController = topListsController;
    }

    public void setFriendListPacket(BytePacket friendListPacket) {
        this.friendsListPacket = friendListPacket;
    }

}
