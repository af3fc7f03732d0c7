/*
 * Rolls the dice for the current player trying to leave jail and broadcasts the result as player
 * id, first die, second die. On a double the turn timer is restarted and the player moves by the
 * dice total; otherwise the turn passes to the next player.
 */
package monopoly.net.commands;

import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.TurnTimer;
import monopoly.game.gameEvents.EVENTS;

import org.apache.log4j.Logger;

public class DoUnjailDiceCommand extends BaseCommand
{
    private static Logger log = Logger.getLogger(DoUnjailDiceCommand.class.getName());

    private BytePacket unjailDicePacket;

    public void execute(Game game)
    {
	game.gameData.rollData.roll();
	int playerId = game.gameData.currentPlayer.connection.connectionId;
	game.jail.tryUnjail(game.gameData);
	unjailDicePacket.input = new ArrayList<Object>();
	unjailDicePacket.input.add(playerId);
	unjailDicePacket.input.add(game.gameData.rollData.dice1);
	unjailDicePacket.input.add(game.gameData.rollData.dice2);
	// Only a double keeps the turn, and in both branches the packet is broadcast before any event
	// is dispatched.
	if(game.gameData.rollData.isDouble)
	{
	    game.turnTimer.start(TurnTimer.baseTurnTime);
	    SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand) CommandsManager
		    .getInstance().getCommand(SendUpdateTimerCommand.class);
	    sendUpdateTimerCommand.execute(game);
	    game.broadcastForAll(unjailDicePacket);
	    // moving player after he rolls
	    game.gameData.currentPlayer.currentField += game.gameData.rollData.diceTotal;
	    // handling circle end
	    if(game.gameData.currentPlayer.currentField >= 40)
	    {
		game.gameData.currentPlayer.currentField -= 40;
		game.dispatcher.dispatch(EVENTS.CIRCLE_END);
	    }
	}
	else
	{
	    game.broadcastForAll(unjailDicePacket);
	    game.dispatcher.dispatch(EVENTS.NEXT_PLAYER);
	}
    }

    public void setUnjailDicePacket(BytePacket unjailDicePacket)
    {
	this.unjailDicePacket = unjailDicePacket;
    }
}
