/*
 * Announces a move to every player in the game: the current player's connection id, both dice from
 * the game's roll data, and the field the player now stands on. It reads whatever values are
 * stored, so the roll and position must already be updated when execute runs.
 */
package monopoly.net.commands;

import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.data.PlayerData;
import monopoly.game.data.RollData;

public class TurnCommand extends BaseCommand
{
	private BytePacket turnPacket;

	public void execute(Game game)
	{
		PlayerData playerData = game.gameData.currentPlayer;
		RollData rollData = game.gameData.rollData;
		turnPacket.input = new ArrayList<Object>();
		turnPacket.input.add(playerData.connection.connectionId);
		turnPacket.input.add(rollData.dice1);
		turnPacket.input.add(rollData.dice2);
		turnPacket.input.add(playerData.currentField);

		game.broadcastForAll(turnPacket);
	}

	public void setTurnPacket(BytePacket turnPacket)
	{
		this.turnPacket = turnPacket;
	}
}
