/*
 * Announces the current player's compass move to a new field and restarts their turn timer. The
 * timer is restarted at the base turn time and the update-timer command runs before the compass
 * packet goes out; that packet carries the player's connection id and the target field.
 */
package monopoly.net.commands;

import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.TurnTimer;

public class CompassCommand extends BaseCommand
{
    private BytePacket compassPacket;

    public void execute(Game game, int newField)
    {
	compassPacket.input = new ArrayList<Object>();
	compassPacket.input.add(game.gameData.currentPlayer.connection.connectionId);
	compassPacket.input.add(newField);

	game.turnTimer.start(TurnTimer.baseTurnTime);
	SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand) CommandsManager
		.getInstance().getCommand(SendUpdateTimerCommand.class);
	sendUpdateTimerCommand.execute(game);
	game.broadcastForAll(compassPacket);
    }

    public void setCompassPacket(BytePacket compassPacket)
    {
	this.compassPacket = compassPacket;
    }
}
