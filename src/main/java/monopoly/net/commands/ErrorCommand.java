/*
 * Sends an error packet holding errorId and extraData to one player, after printing a stack trace
 * tagged with the game id and connection id.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;

import org.apache.log4j.Logger;

public class ErrorCommand extends BaseCommand
{
	private BytePacket errorPacket;
	private static Logger log = Logger.getLogger(ErrorCommand.class.getName());

	public void execute(int errorId, PlayerConnection player, Game game, Integer extraData)
	{
		errorPacket.input = new ArrayList<Object>();
		errorPacket.input.add(errorId);
		errorPacket.input.add(extraData);
		try {
			// Throwing and catching here only prints the current call stack with the ids; nothing
			// propagates.
			throw new Exception("Error errorId="+errorId+" game="+game.id+" playerId="+player.connectionId+" extraData="+extraData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		player.send(errorPacket);
	}

	public void setErrorPacket(BytePacket errorPacket)
	{
		this.errorPacket = errorPacket;
	}
}
