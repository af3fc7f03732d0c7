/*
 * Sends the shop's present list to one connection as a single flat list, nested as the only item
 * of the packet input.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.data.ApplicationData;
import monopoly.data.PresentData;

public class SendShopPresentsCommand extends BaseCommand
{
	private BytePacket shopPresentsPacket;
	private ApplicationData applicationData;

	public void execute(PlayerConnection connection)
	{
		// The list holds flat pairs: presents 7 at 300 and 9 at 500 give [7, 300, 9, 500], in the
		// map's iteration order.
		ArrayList<Object> presents = new ArrayList<Object>();
		// A missing table still sends a packet, holding an empty list.
		if(applicationData.presentsTable != null)
		{
			for(PresentData present : applicationData.presentsTable.values())
			{
				presents.add(present.presentId);
				presents.add(present.price);
			}
		}
		// The packet is shared, so a fresh input list replaces the one from the last call.
		shopPresentsPacket.input = new ArrayList<Object>();
		shopPresentsPacket.input.add(presents);

		connection.send(shopPresentsPacket);
	}

	public void setShopPresentsPacket(BytePacket shopPresentsPacket)
	{
		this.shopPresentsPacket = shopPresentsPacket;
	}

	public void setApplicationData(ApplicationData applicationData)
	{
		this.applicationData = applicationData;
	}
}
