/*
 * Settles the current player's answer on a racket field. A request from anyone else, or after the
 * game has ended, is dropped; a player standing on another field type gets an error instead. The
 * answer, together with the game's shared recketData, decides how much is taken from the player,
 * and each charge is followed by a money update sent to clients.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.ErrorCodes;
import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;
import monopoly.game.data.RecketData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.ErrorCommand;
import monopoly.net.commands.MoneyChangeCommand;

import org.apache.log4j.Logger;

public class RecketAnswerEventListener extends BaseEventHandler {
    private static Logger log = Logger.getLogger(RecketAnswerEventListener.class.getName());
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

            // The player's position, not any field sent by the client, decides which field is
            // checked.
            Field currentField = game.gameField.getFieldData(game.gameData.currentPlayer.currentField);

            // 12 is the racket field type
            if (currentField.type != 12) {

                // The error goes only to the current player and names the index of the field they
                // stand on.
                ErrorCommand errorCommand = (ErrorCommand) CommandsManager.getInstance().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.RAID_FIELD_WRONG_FIELD, game.gameData.currentPlayer.connection, game, currentField.index);

                return;
            }

            // The first packet value is the player's choice; 1 picks the path that depends on
            // recketSuccess.
            Integer answer = (Integer) packet.output.get(0);

            PlayerData currentPlayer = game.gameData.currentPlayer;
            RecketData recketData = game.gameData.recketData;


            log.debug("on recket answer " + currentPlayer + ", " + answer);

            if (answer == 1) {
                if (!recketData.recketSuccess) {
                    // With answer 1 and no success the player pays double: a recketValue of 100
                    // costs 200. With answer 1 and success nothing is charged and no money update
                    // is sent.
                    modifyMoney(game, currentPlayer, recketData.recketValue * 2);
                }
            } else {
                // Any answer other than 1 costs the plain recketValue, for example 100.
                modifyMoney(game, currentPlayer, recketData.recketValue);
            }

            game.gameData.currentPlayer.timeOuts = 0;
        }
    }


    /**
     * Subtracts the given value from the player's money with no lower bound applied here, then
     * runs MoneyChangeCommand so clients get the new amounts.
     */
    public void modifyMoney(Game game, PlayerData playerData, int value) {
        playerData.money -= value;
        MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) CommandsManager.getInstance().getCommand(MoneyChangeCommand.class);
        moneyChangeCommand.execute(game);
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
