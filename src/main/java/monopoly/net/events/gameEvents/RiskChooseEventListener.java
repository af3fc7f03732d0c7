/*
 * Runs the risk game for the current player standing on a risk field. The client sends a risk
 * level and a bet; the bet must be between zero and the player's money. Two dice totals are
 * rolled, and the player wins the bet times a multiplier chosen from the risk level if the first
 * total is higher, or loses the bet otherwise. A money update is then sent to clients.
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
import monopoly.game.data.RollData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.ErrorCommand;
import monopoly.net.commands.MoneyChangeCommand;

import org.apache.log4j.Logger;

public class RiskChooseEventListener extends BaseEventHandler {
    private static Logger log = Logger.getLogger(RiskChooseEventListener.class.getName());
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

            // The field type comes from the player's stored position, not from the request.
            Field currentField = game.gameField.getFieldData(game.gameData.currentPlayer.currentField);

            // 4 is the risk field type
            if (currentField.type != 4) {
                // A player not standing on a risk field gets an error naming their field index,
                // and no bet is placed.
                ErrorCommand errorCommand = (ErrorCommand) CommandsManager.getInstance().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.RISK_FIELD_WRONG_FIELD, game.gameData.currentPlayer.connection, game, currentField.index);
                return;
            }

            // First value is the risk level, second the bet amount.
            Integer riskRate = (Integer) packet.output.get(0);
            Integer betMoney = (Integer) packet.output.get(1);

            PlayerData currentPlayer = game.gameData.currentPlayer;
            // Requests with an invalid bet are dropped with no reply: with 250 in hand, a bet of
            // 300 is ignored.
            if (betMoney < 0 || betMoney > currentPlayer.money) {
                return;
            }

            // Risk levels 0, 1 and 2 map to multipliers 1, 2 and 3; any other level keeps 0, so
            // winning adds nothing while losing still costs the bet.
            int rate = 0;
            if (riskRate == 0)
                rate = 1;
            else if (riskRate == 1)
                rate = 2;
            else if (riskRate == 2)
                rate = 3;

            // One RollData is rolled twice, and diceTotal is read after each roll so the first
            // total is kept before the second overwrites it.
            RollData dice = new RollData();
            dice.roll();
            int diceValue1 = dice.diceTotal;

            dice.roll();
            int diceValue2 = dice.diceTotal;

            // Ties go against the player. Example: a bet of 50 at level 1 gives plus 100 if the
            // first total is higher, otherwise minus 50.
            if (diceValue1 > diceValue2) {
                currentPlayer.money += betMoney * rate;
            } else {
                currentPlayer.money -= betMoney;
            }

            MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) CommandsManager.getInstance().getCommand(MoneyChangeCommand.class);
            moneyChangeCommand.execute(game);

            game.gameData.currentPlayer.timeOuts = 0;
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
