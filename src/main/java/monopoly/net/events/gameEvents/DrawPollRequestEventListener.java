/*
 * Opens a draw poll when the current player asks for one in a two-player game. The handler sets
 * gameData.isDrawPoll and forwards the requester's id to every other player. It then restarts the
 * turn timer and runs SendUpdateTimerCommand. DrawPollAcceptEventListener reads the same flag to
 * decide whether an accept counts.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.PlayerData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.SendUpdateTimerCommand;

import org.apache.log4j.Logger;

public class DrawPollRequestEventListener extends BaseEventHandler {
    private static Logger log = Logger.getLogger(DrawPollRequestEventListener.class.getName());

    private GameFactory gameFactory;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if (game != null) {
            if (game.isEnd) {
                return;
            }
            if (game.gameData.currentPlayer.connection.connectionId != from.connectionId) {
                return;
            }
            // A request while a poll is already open is ignored, so the flag is set only once per
            // poll.
            if (game.gameData.isDrawPoll) {
                return;
            }

            // Draw polls are allowed only when currentPlayersList holds exactly two players.
            if (game.gameData.currentPlayersList.size() != 2) {
                return;
            }
            game.gameData.isDrawPoll = true;

            // The incoming packet is reused with the requester's id as its only input. With two
            // players it reaches exactly one opponent.
            packet.input = new ArrayList<Object>();
            packet.input.add(from.connectionId);

            for (PlayerData playerData : game.gameData.currentPlayersList) {
                if (playerData.connection.connectionId != from.connectionId) {
                    game.send(packet, playerData.connection);
                }
            }

            // While the poll is open the turn timer is restarted with 30000, and the update
            // command then runs for the game.
            game.turnTimer.start(30000);

            SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand) CommandsManager.getInstance().getCommand(SendUpdateTimerCommand.class);
            sendUpdateTimerCommand.execute(game);
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
