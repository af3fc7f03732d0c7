/*
 * Lets the current player switch the game's state, which restarts the turn timer with a length
 * chosen by the state value. The handler then runs SendUpdateTimerCommand for the game. Requests
 * from ended games or from players whose turn it is not are dropped.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.SendUpdateTimerCommand;

import org.apache.log4j.Logger;

public class ChangePlayerStateEventListener extends BaseEventHandler {
    private static Logger log = Logger.getLogger(ChangePlayerStateEventListener.class.getName());

    private GameFactory gameFactory;

    private BytePacket updateTimerPacket;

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

            // State 0 restarts the timer with 10000 and state 1 with 30000. Any other value leaves
            // the timer untouched, but the update command below still runs.
            int gameState = (int) packet.output.get(0);

            if (gameState == 0) {
                game.turnTimer.start(10000);
            } else if (gameState == 1) {
                game.turnTimer.start(30000);
            }

            SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand) CommandsManager.getInstance().getCommand(SendUpdateTimerCommand.class);
            sendUpdateTimerCommand.execute(game);
        }
    }

    public void setUpdateTimerPacket(BytePacket updateTimerPacket) {
        this.updateTimerPacket = updateTimerPacket;
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
