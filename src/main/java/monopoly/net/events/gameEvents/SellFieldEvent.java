/*
 * Handles the current player selling one of their fields: after the running-game and turn checks,
 * it looks up the field, sends an error if the current player does not own it, and otherwise has
 * the game sell it, restarts the turn timer, and announces the sale to the other players.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.ErrorCodes;
import monopoly.game.data.Field;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.ErrorCommand;
import monopoly.net.commands.SendUpdateTimerCommand;

import org.apache.log4j.Logger;

public class SellFieldEvent extends BaseEventHandler {
    private static Logger log = Logger.getLogger(SellFieldEvent.class.getName());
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

            // The field id comes straight from the request and is passed to getFieldData without a
            // range check here.
            Field currentField = game.gameField.getFieldData(fieldId);
            // Ownership is tested by comparing the owner object with the current player object,
            // not by connection id.
            if (currentField.getOwner() != game.gameData.currentPlayer) {

                ErrorCommand errorCommand = (ErrorCommand) CommandsManager.getInstance().getCommand(ErrorCommand.class);
                // The error carries the field's index and goes only to the current player; nothing
                // is broadcast.
                errorCommand.execute(ErrorCodes.SELL_FIELD_WRONG_OWNER, game.gameData.currentPlayer.connection, game, currentField.index);

            } else {

                // The sale happens before the timer restart and announcement, so clients hear of
                // it only after Game.sellField has run.
                game.sellField(fieldId);

                // The timer restarts only on a successful sale, unlike the mortgage handler, which
                // restarts it first.
                game.turnTimer.start(10000);
                SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand) CommandsManager.getInstance().getCommand(SendUpdateTimerCommand.class);
                sendUpdateTimerCommand.execute(game);

                // Reply layout: sender id, then field id.
                packet.input = new ArrayList<Object>();
                packet.input.add(from.connectionId);
                packet.input.add(fieldId);
                game.broadcast(packet, from);

                // Only a successful sale resets the timeout count.
                game.gameData.currentPlayer.timeOuts = 0;
            }
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
