/*
 * Handles the current player upgrading a field. The checks run in a fixed order: field type, then
 * whether it has an owner, then whether the current player owns it, then whether they can afford
 * the upgrade price. The first check that fails sends one error to the current player and stops.
 * If all pass, the game upgrades the field and the other players are told which field was
 * upgraded.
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

public class UpgradeFieldEvent extends BaseEventHandler {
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

            Field currentField = game.gameField.getFieldData(fieldId);

            // only fields of type 1 can be upgraded
            if (currentField.type != 1) {
                // Error replies carry the field's index so the client can point at it.
                ErrorCommand errorCommand = (ErrorCommand) CommandsManager.getInstance().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.UPGRADE_FIELD_WRONG_TYPE, game.gameData.currentPlayer.connection, game, currentField.index);
            } else if (currentField.getOwner() == null) {
                // An unowned field fails here before any ownership comparison, so the owner is
                // known to be non-null below.
                ErrorCommand errorCommand = (ErrorCommand) CommandsManager.getInstance().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.UPGRADE_FIELD_NOT_HAVE_OWNER, game.gameData.currentPlayer.connection, game, currentField.index);
            } else if (currentField.getOwner() != null && currentField.getOwner().connection.connectionId != game.gameData.currentPlayer.connection.connectionId) {
                // Ownership is compared by connection id between the owner and the current player.
                ErrorCommand errorCommand = (ErrorCommand) CommandsManager.getInstance().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.UPGRADE_FIELD_NOT_YOUR, game.gameData.currentPlayer.connection, game, currentField.index);
            } else if (currentField.getUpgradePrice() > game.gameData.currentPlayer.money) {
                // Money must be at least the upgrade price: with price 300, a player holding 250
                // gets NOT_ENOUGH_MONEY, and one holding exactly 300 may upgrade.
                ErrorCommand errorCommand = (ErrorCommand) CommandsManager.getInstance().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.UPGRADE_FIELD_NOT_ENOUGH_MONEY, game.gameData.currentPlayer.connection, game, currentField.index);
            } else {

                // Taking the payment and raising the field's level are left to Game.upgradeField.
                game.upgradeField(fieldId);

                // Reply layout: sender id, then field id, sent to the other players.
                packet.input = new ArrayList<Object>();
                packet.input.add(from.connectionId);
                packet.input.add(fieldId);
                game.broadcast(packet, from);

                // Only a successful upgrade resets the timeout count.
                game.gameData.currentPlayer.timeOuts = 0;
            }
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
