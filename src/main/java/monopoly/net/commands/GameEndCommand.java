/*
 * Settles a finished game for one player by updating their win, draw or loss counter, paying any
 * stake, passing experience to the experience controller and broadcasting the outcome to the game.
 * Each public method ends in sendEndGame, whose packet carries the player id, one of the status
 * constants and the amount won.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.Game;
import monopoly.game.GameExpController;

import org.apache.log4j.Logger;

public class GameEndCommand extends BaseCommand
{
	private static Logger log = Logger.getLogger(GameEndCommand.class.getName());

	private BytePacket gameEndPacket;
	private GameExpController gameExpController;
	private ApplicationData applicationData;

	public static int GAME_END_STATUS_WIN = 0;
	public static int GAME_END_STATUS_DRAW = 1;
	public static int GAME_END_STATUS_LOSE = 2;

	/**
	 * A loss pays nothing, and when isLeave is set a leave is also counted; isLeave is a Boolean
	 * that is unboxed, so a null value throws NullPointerException.
	 */
	public void lose(PlayerConnection player, Game game, Boolean isLeave)
	{
		UserData userData = applicationData.getUserById(player.connectionId);
		userData.loseCount++;
		if(isLeave)
		{
			userData.leaveCount++;
		}
		gameExpController.addExpToLooser(game, userData, player);
		sendEndGame(player.connectionId, GAME_END_STATUS_LOSE, 0, game);
	}
	
	public void win(PlayerConnection player, Game game)
	{
		UserData userData = applicationData.getUserById(player.connectionId);
		userData.winCount++;
		payStake(userData, game, game.stake);
		gameExpController.addExpToWinner(game, userData, player);
		sendEndGame(player.connectionId, GAME_END_STATUS_WIN, game.stake, game);
	}
	
	public void draw(PlayerConnection player, Game game)
	{
		UserData userData = applicationData.getUserById(player.connectionId);
		userData.drawCount++;
		// A draw pays half the stake with integer division, so a stake of 75 pays 37.
		payStake(userData, game, game.stake / 2);
		gameExpController.addExpToDraw(game, userData, player);
		sendEndGame(player.connectionId, GAME_END_STATUS_DRAW, game.stake / 2, game);
	}

	/**
	 * Stake type 0 credits game money through addMoneyGame, and any other type adds straight to
	 * money_real.
	 */
	private void payStake(UserData userData, Game game, int value)
	{
		if(game.stakeType == 0)
		{
			userData.addMoneyGame(value);
		}
		else
		{
			userData.money_real += value;
		}
	}

	private void sendEndGame(int id, int status, int winValue, Game game)
	{
		gameEndPacket.input = new ArrayList<Object>();
		gameEndPacket.input.add(id);
		gameEndPacket.input.add(status);
		gameEndPacket.input.add(winValue);
		game.broadcastForAll(gameEndPacket);
	}

	public void setGameExpController(GameExpController gameExpController)
	{
		this.gameExpController = gameExpController;
	}
	
	public void setApplicationData(ApplicationData applicationData)
	{
		this.applicationData = applicationData;
	}

	public void setGameEndPacket(BytePacket gameEndPacket)
	{
		this.gameEndPacket = gameEndPacket;
	}

}
