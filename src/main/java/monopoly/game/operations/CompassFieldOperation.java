/*
 * Moves a player to a random priced field other than the one they stand on, then tells the game
 * through the registered CompassCommand.
 */
package monopoly.game.operations;

import java.util.ArrayList;
import java.util.Random;

import monopoly.game.Game;
import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.CompassCommand;

import org.apache.log4j.Logger;

public class CompassFieldOperation {
	private static Logger log = Logger.getLogger(CompassFieldOperation.class.getName());
	private Random random = new Random();

	public void doCompass(PlayerData playerData, Game game) {
		// Candidates are fields with price data, so unpriced fields are never chosen. The current
		// field is left out, so the player always moves.
		ArrayList<Field> targets = new ArrayList<>();
		for (Field field : game.gameField.fieldsList) {
			if (field.getPriceData() != null && field.index != playerData.currentField) {
				targets.add(field);
			}
		}
		// With no candidate, nextInt(0) throws IllegalArgumentException, so the board needs at
		// least one priced field besides the current one.
		int newField = targets.get(random.nextInt(targets.size())).index;
		log.debug("doCompass " + playerData + ", to " + newField);
		playerData.currentField = newField;

		// The position is changed before the command runs, so the command sees the new field.
		CompassCommand compassCommand = (CompassCommand) CommandsManager.getInstance().getCommand(CompassCommand.class);
		compassCommand.execute(game, newField);
	}
}
