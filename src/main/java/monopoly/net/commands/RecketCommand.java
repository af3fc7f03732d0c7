/*
 * Sends the game's current recket value to a single player's connection rather than broadcasting
 * it, reusing the shared packet with a fresh input list on each call.
 */
package monopoly.net.commands;

import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.data.PlayerData;

import org.apache.log4j.Logger;

public class RecketCommand extends BaseCommand
{
	private static Logger log = Logger.getLogger(RecketCommand.class.getName());

	private BytePacket recketPacket;

	public void execute(Game game, PlayerData playerData)
	{
		recketPacket.input = new ArrayList<Object>();
		recketPacket.input.add(game.gameData.recketData.recketValue);
		game.send(recketPacket, playerData.connection);
	}

	public void setRecketPacket(BytePacket recketPacket)
	{
		this.recketPacket = recketPacket;
	}

}
