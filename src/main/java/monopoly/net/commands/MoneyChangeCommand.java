/*
 * Broadcasts the current player's money to the whole game, packed as connection id then money. It
 * always reports the current player, so it has to be called while the player whose money changed
 * is still current.
 */
package monopoly.net.commands;

import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;

import org.apache.log4j.Logger;

public class MoneyChangeCommand extends BaseCommand
{

	private static Logger log = Logger.getLogger(MoneyChangeCommand.class.getName());

	private BytePacket gamePlayerStatusPacket;

	public void execute(Game game)
	{
		
		gamePlayerStatusPacket.input = new ArrayList<Object>();
		gamePlayerStatusPacket.input.add(game.gameData.currentPlayer.connection.connectionId);
		gamePlayerStatusPacket.input.add(game.gameData.currentPlayer.money);

		game.broadcastForAll(gamePlayerStatusPacket);
	}
	
	public void setGamePlayerStatusPacket(BytePacket gamePlayerStatusPacket)
	{
		this.gamePlayerStatusPacket = gamePlayerStatusPacket;
	}
}
