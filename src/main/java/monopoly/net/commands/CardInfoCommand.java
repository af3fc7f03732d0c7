/*
 * Broadcasts a single card id to every player of a game, reusing one injected packet whose input
 * list is replaced on each call.
 */
package monopoly.net.commands;

import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;

import org.apache.log4j.Logger;

public class CardInfoCommand extends BaseCommand
{

	private static Logger log = Logger.getLogger(CardInfoCommand.class.getName());

	private BytePacket cardInfoPacket;

	public void execute(Game game, int cardId)
	{
		// A fresh list keeps earlier card ids from piling up.
		cardInfoPacket.input = new ArrayList<Object>();
		cardInfoPacket.input.add(cardId);

		game.broadcastForAll(cardInfoPacket);
	}
	
	public void setCardInfoPacket(BytePacket cardInfoPacket)
	{
		this.cardInfoPacket = cardInfoPacket;
	}
}
