/*
 * Sends every player in the game the current player's connection id with the turn timer's end time
 * and delay. It refills one injected packet on each call and expects a current player to be set.
 */
package monopoly.net.commands;

import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;

public class SendUpdateTimerCommand extends BaseCommand
{
	private BytePacket updateTimerPacket;

	public void execute(Game game)
	{
		updateTimerPacket.input = new ArrayList<Object>();
		updateTimerPacket.input.add(game.gameData.currentPlayer.connection.connectionId);
		updateTimerPacket.input.add(game.turnTimer.getEndTime());
		updateTimerPacket.input.add(game.turnTimer.delay);

		game.broadcastForAll(updateTimerPacket);
	}

	public void setUpdateTimerPacket(BytePacket updateTimerPacket)
	{
		this.updateTimerPacket = updateTimerPacket;
	}
}
