/*
 * Sends a player's three paid-bonus expiry dates, in the order vip, mafia, bonus, followed by
 * their connection id, to everyone in the given session.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.Session;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.data.UserData;

public class PaydBonusUpdateCommand extends BaseCommand
{

	private BytePacket paydBonusUpdatePacket;

	public void execute(PlayerConnection playerConnection, UserData userData, Session session)
	{
		// Without a connection there is no id to send, so nothing is broadcast and userData and
		// session are not touched.
		if(playerConnection == null)
		{
			return;
		}
		paydBonusUpdatePacket.input = new ArrayList<Object>();
		paydBonusUpdatePacket.input.add(userData.vipBonusExpiredDate);
		paydBonusUpdatePacket.input.add(userData.mafiaBonusExpiredDate);
		paydBonusUpdatePacket.input.add(userData.bonusBonusExpiredDate);
		paydBonusUpdatePacket.input.add(playerConnection.connectionId);

		session.broadcastForAll(paydBonusUpdatePacket);
	}

	public void setPaydBonusUpdatePacket(BytePacket paydBonusUpdatePacket)
	{
		this.paydBonusUpdatePacket = paydBonusUpdatePacket;
	}
}
