/*
 * Broadcasts a player's two bonus flags to everyone in a given session. The injected packet is
 * reused: each call replaces its input with the mafia flag, the bonus flag (each sent as 1 or 0)
 * and the player's connection id, in that order.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.Session;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.data.UserData;

public class BonusForGameUpdateCommand extends BaseCommand
{

	private BytePacket bonusForGameUpdatePacket;

	public void execute(PlayerConnection playerConnection, UserData userData, Session session)
	{
		bonusForGameUpdatePacket.input = new ArrayList<Object>();
		bonusForGameUpdatePacket.input.add(userData.mafiaBonusActive ? 1 : 0);
		bonusForGameUpdatePacket.input.add(userData.bonusBonusActive ? 1 : 0);
		bonusForGameUpdatePacket.input.add(playerConnection.connectionId);

		session.broadcastForAll(bonusForGameUpdatePacket);
	}

	public void setBonusForGameUpdatePacket(BytePacket bonusForGameUpdatePacket)
	{
		this.bonusForGameUpdatePacket = bonusForGameUpdatePacket;
	}
}
