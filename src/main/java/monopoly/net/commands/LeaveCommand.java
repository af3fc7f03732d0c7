/*
 * Tells every player of a game that one player has left, sending only that player's connection id
 * in a fresh input list on the shared packet.
 */
package monopoly.net.commands;

import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.data.PlayerData;

public class LeaveCommand extends BaseCommand
{
	private BytePacket leaveGamePacket;

	public void execute(Game game, PlayerData playerData)
	{
		leaveGamePacket.input = new ArrayList<Object>();
		leaveGamePacket.input.add(playerData.connection.connectionId);

		game.broadcastForAll(leaveGamePacket);
	}

	public void setLeaveGamePacket(BytePacket leaveGamePacket)
	{
		this.leaveGamePacket = leaveGamePacket;
	}

}
