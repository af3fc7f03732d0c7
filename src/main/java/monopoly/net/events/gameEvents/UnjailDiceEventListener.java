/*
 * Passes the current player's request to roll dice for leaving jail to DoUnjailDiceCommand, once
 * it has checked that the game is running and the sender is on turn.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.DoUnjailDiceCommand;

import org.apache.log4j.Logger;

public class UnjailDiceEventListener extends BaseEventHandler {
    private static Logger log = Logger.getLogger(UnjailDiceEventListener.class.getName());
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

            // All dice and jail logic lives in the command; this handler does not reset timeouts
            // or send a reply of its own.
            DoUnjailDiceCommand doUnjailDiceCommand = (DoUnjailDiceCommand) CommandsManager.getInstance().getCommand(DoUnjailDiceCommand.class);
            doUnjailDiceCommand.execute(game);

        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
