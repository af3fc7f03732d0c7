/*
 * Sends the injected close-game packet unchanged to every player of the given game; it carries no
 * per-call data.
 */
package monopoly.net.commands;

import core.net.packets.BytePacket;

import monopoly.game.Game;

public class CloseGameCommand extends BaseCommand
{
	private BytePacket closeGamePacket;

	public void execute(Game game)
	{
		game.broadcastForAll(closeGamePacket);
	}

	public void setCloseGamePacket(BytePacket closeGamePacket)
	{
		this.closeGamePacket = closeGamePacket;
	}
}
