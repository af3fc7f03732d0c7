/*
 * Applies jail rules to the game's players: entering jail, leaving it on a double roll or by
 * paying, and telling clients through commands from CommandsManager. All player state lives in
 * PlayerData, and this class keeps only its Game.
 */
package monopoly.game;

import monopoly.game.data.GameData;
import monopoly.game.data.PlayerData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.CompassCommand;
import monopoly.net.commands.MoneyChangeCommand;

import org.apache.log4j.Logger;

public class Jail
{
	private static Logger log = Logger.getLogger(Jail.class.getName());

	public static final int JAIL_FIELD = 30;
	public static final int UNJAIL_PRICE = 50000;

	private Game game;

	public Jail(Game game)
	{
		this.game = game;
	}

	public void doJailFieldAction()
	{
		PlayerData player = this.game.gameData.currentPlayer;
		// Players already jailed are left alone, so their turnsInJail count is not reset.
		if (!player.isJail)
			this.putInJail(player);
	}

	public void jailPlayer()
	{
		PlayerData player = this.game.gameData.currentPlayer;
		// The position is set before CompassCommand runs with the same field.
		player.currentField = JAIL_FIELD;
		this.putInJail(player);
		CompassCommand compassCommand = (CompassCommand) CommandsManager.getInstance().getCommand(CompassCommand.class);
		compassCommand.execute(this.game, JAIL_FIELD);
	}

	public void unjail(PlayerData player)
	{
		player.isJail = false;
		player.turnsInJail = 0;
		log.debug("unjail " + player);
	}

	public void tryUnjail(GameData gameData)
	{
		if (gameData.rollData.isDouble)
			this.unjail(gameData.currentPlayer);
	}

	public void payForUnjail(PlayerData player)
	{
		// Does nothing for a null or free player, so no money is taken.
		if (player == null || !player.isJail)
		{
			log.debug("pay for unjail but player is not in jail " + player);
			return;
		}
		// The price is taken and the player freed before MoneyChangeCommand runs with the game.
		player.money -= UNJAIL_PRICE;
		this.unjail(player);
		MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) CommandsManager.getInstance().getCommand(MoneyChangeCommand.class);
		moneyChangeCommand.execute(this.game);
	}

	private void putInJail(PlayerData player)
	{
		// Entering jail also clears the run of consecutive turns and the last-double flag.
		player.isJail = true;
		player.turnsInJail = 0;
		player.turnsInRow = 0;
		player.lastTurnDouble = false;
		log.debug("jail " + player);
	}
}
