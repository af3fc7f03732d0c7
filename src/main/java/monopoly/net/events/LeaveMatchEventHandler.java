/*
 * Handles a client's leave-match packet by finding the user for the connection and passing that
 * user to GameMatchController.
 */
package monopoly.net.events;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.lobby.matchMaker.GameMatchController;

public class LeaveMatchEventHandler extends BaseEventHandler {

    private GameMatchController gameMatchController;
    private ApplicationData applicationData;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        // connectionId holds the user's uid once login has set it, so it serves as the user key.
        UserData user = applicationData.getUserById(from.connectionId);
        // A connection with no known user, such as one not yet logged in, is ignored.
        if (user != null) {
            gameMatchController.onPlayerLeaveMatch(user);
        }
    }

    public void setGameMatchController(GameMatchController gameMatchController) {
        this.gameMatchController = gameMatchController;
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }
}
