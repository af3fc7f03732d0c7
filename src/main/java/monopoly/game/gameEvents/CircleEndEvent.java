/*
 * Event of type CIRCLE_END that pays SALARY, 200000, to the current player and then runs
 * MoneyChangeCommand for the game. gameData and the inherited game must both be set before
 * handle() is called.
 */
package monopoly.game.gameEvents;

import monopoly.game.data.GameData;
import monopoly.game.data.PlayerData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.MoneyChangeCommand;

import org.apache.log4j.Logger;

public class CircleEndEvent extends GameEvent {
    private static Logger log = Logger.getLogger(CircleEndEvent.class.getName());

    public static final int SALARY = 200000;

    public GameData gameData;

    public CircleEndEvent() {
        type = EVENTS.CIRCLE_END;
    }

    @Override
    public void handle() {
        // The base handle() runs first and does nothing in GameEvent.
        super.handle();

        PlayerData currentPlayer = gameData.currentPlayer;
        currentPlayer.money += SALARY;
        log.debug("circle end " + currentPlayer + ", salary " + SALARY);

        MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) CommandsManager.getInstance().getCommand(MoneyChangeCommand.class);
        moneyChangeCommand.execute(game);
    }
}
