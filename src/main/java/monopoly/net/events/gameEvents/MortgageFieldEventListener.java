/*
 * Handles a request from the current player to mortgage one field: it drops the request if the
 * game has ended or the sender is not on turn, restarts the turn timer and tells clients about it,
 * asks the game to mortgage the field, then tells the other players which player mortgaged which
 * field.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.SendUpdateTimerCommand;

public class MortgageFieldEventListener extends BaseEventHandler {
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

            int fieldId = (Integer) packet.output.get(0);

            // The timer restarts before the mortgage is attempted, so it is reset even if
            // mortgageField changes nothing.
            game.turnTimer.start(10000);
            SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand) CommandsManager.getInstance().getCommand(SendUpdateTimerCommand.class);
            sendUpdateTimerCommand.execute(game);

            // Any rule on whether the field may be mortgaged is left to Game.mortgageField; this
            // handler does not check ownership.
            game.mortgageField(fieldId, from.connectionId);

            // The reply carries sender id then field id, and broadcast is given the sender so the
            // reply can go to the other players.
            packet.input = new ArrayList<Object>();
            packet.input.add(from.connectionId);
            packet.input.add(fieldId);
            game.broadcast(packet, from);

            // Resetting timeouts marks the current player as active.
            game.gameData.currentPlayer.timeOuts = 0;
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
