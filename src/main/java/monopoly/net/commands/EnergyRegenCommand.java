/*
 * Sends a player's energy, its maximum and the time of the next regeneration in one packet.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.data.UserData;
import monopoly.periodicServices.EnergyService;

public class EnergyRegenCommand extends BaseCommand
{
	private BytePacket energyPacket;

	public void execute(PlayerConnection playerConnection, UserData userData)
	{
		if(playerConnection == null)
		{
			// With no connection, nothing is sent and no error is raised.
			return;
		}
		// The packet object is reused, so its input is replaced on each call rather than added to.
		energyPacket.input = new ArrayList<Object>();
		energyPacket.input.add(userData.energy);
		energyPacket.input.add(userData.energyMax);
		// Next regeneration time: a last regen at 1000 plus a rate of 60000 sends 61000.
		energyPacket.input.add(userData.lastEnergyRegenTime + EnergyService.energyRegenerationRate);

		playerConnection.send(energyPacket);
	}

	public void setEnergyPacket(BytePacket energyPacket)
	{
		this.energyPacket = energyPacket;
	}
}
