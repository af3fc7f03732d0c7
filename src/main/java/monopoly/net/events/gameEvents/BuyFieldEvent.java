/*
 * Handles a request from the current player to buy the field they stand on. Checks run in order,
 * and the first one that fails sends an error code to the current player through ErrorCommand. If
 * every check passes, game.buyOperation does the purchase and the incoming packet is reused to
 * broadcast the buyer's id. In every outcome past the turn checks, the player's timeout count is
 * reset.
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

import org.apache.log4j.Logger;

public class BuyFieldEvent extends BaseEventHandler {
    private static Logger log = Logger.getLogger(BuyFieldEvent.class.getName());

    private GameFactory gameFactory;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if (game != null) {
            if (game.isEnd) {
                return;
            }
            if (game.gameData.currentPlayer == null) {
                return;
            }
            if (game.gameData.currentPlayer.connection.connectionId != from.connectionId) {
                return;
            }
            // Looks up the data for the field at the current player's position index.
            Field currentField = game.gameField.getFieldData(game.gameData.currentPlayer.currentField);
            // A purchase needs a field of type 1 with no owner and a buy price no greater than the
            // player's money. For example, a price of 200 against 150 money yields
            // BUY_FIELD_NO_ENOUGH_MONEY. Each error carries the field index.
            if (currentField.type != 1) {
                ErrorCommand errorCommand = (ErrorCommand) CommandsManager.getInstance().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.BUY_FIELD_WRONG_TYPE, game.gameData.currentPlayer.connection, game, currentField.index);
            } else if (currentField.getOwner() != null) {
                ErrorCommand errorCommand = (ErrorCommand) CommandsManager.getInstance().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.BUY_FIELD_ALREADY_HAVE_OWNER, game.gameData.currentPlayer.connection, game, currentField.index);
            } else if (currentField.getBuyPrice() > game.gameData.currentPlayer.money) {
                ErrorCommand errorCommand = (ErrorCommand) CommandsManager.getInstance().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.BUY_FIELD_NO_ENOUGH_MONEY, game.gameData.currentPlayer.connection, game, currentField.index);
            } else {
                // If buyOperation throws, the stack trace is printed and the method returns before
                // the broadcast and before timeOuts is reset.
                try {
                    game.buyOperation();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The incoming packet is reused as the notice: its input is replaced by the
                // buyer's id and it is passed to broadcast along with from.
                packet.input = new ArrayList<Object>();
                packet.input.add(from.connectionId);
                game.broadcast(packet, from);
            }
            // This line is reached after any of the three error branches as well as after a
            // successful purchase, so a rejected buy also clears the current player's timeout
            // count.
            game.gameData.currentPlayer.timeOuts = 0;
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
