/*
 * Rolls an amount and a success flag into the game's shared RecketData, then runs RecketCommand
 * for the player.
 */
package monopoly.game.operations;

import java.util.Random;

import monopoly.game.Game;
import monopoly.game.data.PlayerData;
import monopoly.game.data.RecketData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.RecketCommand;

import org.apache.log4j.Logger;

public class RecketFieldOperation {
	private static Logger log = Logger.getLogger(RecketFieldOperation.class.getName());
	private Random random = new Random();

	public void doBonus(PlayerData playerData, Game game) {
		RecketData recketData = game.gameData.recketData;
		// nextInt(16) gives 0 to 15, so the value is 5 to 20 times 10000, which is 50000 to 200000
		// in steps of 10000.
		recketData.recketValue = (5 + random.nextInt(16)) * 10000;
		// Success is a fair coin. The result is only stored here and is acted on by the command.
		recketData.recketSuccess = random.nextBoolean();
		log.debug("doRecket " + playerData + ", " + recketData.recketValue + ", " + recketData.recketSuccess);

		RecketCommand recketCommand = (RecketCommand) CommandsManager.getInstance().getCommand(RecketCommand.class);
		recketCommand.execute(game, playerData);
	}
}
