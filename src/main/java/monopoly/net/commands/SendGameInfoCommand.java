/*
 * Moves a connection into a running game's session and sends it a snapshot of that game. execute
 * looks up the game by id and moves the connection there from session -2. If the connection
 * belongs to a seated player, it also replaces that player's stored connection. It then fills the
 * injected packet with the game id, the current player's connection id, the turn timer's end time
 * and delay, and one nested list per player. The packet, session manager and game factory come in
 * through setters and must be set before execute runs; every call refills the same packet object.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.packets.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;

import org.apache.log4j.Logger;

public class SendGameInfoCommand extends BaseCommand
{
	private static Logger log = Logger.getLogger(SendGameInfoCommand.class.getName());

	private BytePacket gameInfoPacket;
	private SessionManager sessionManager;
	private GameFactory gameFactory;

	public void execute(int gameId, PlayerConnection connection)
	{
		Game game = gameFactory.getGameById(gameId);
		// An unknown game id ends the call with no session change and nothing sent.
		if(game == null)
		{
			return;
		}
		// The tests list session -2 on the admin pages as monopoly/lobby; the connection leaves it
		// for the session keyed by the game id.
		sessionManager.transfer(connection, -2, gameId);
		// A connection with no seat in this game is still moved and still gets the snapshot; only
		// a seated player's stored connection is replaced.
		PlayerData returnedPlayer = game.gameData.getPlayer(connection.connectionId);
		if(returnedPlayer != null)
		{
			returnedPlayer.connection = connection;
		}
		log.debug("player " + connection.connectionId + " returns to game " + gameId);

		ArrayList<Object> players = new ArrayList<Object>();
		for(PlayerData playerData : game.gameData.currentPlayersList)
		{
			// Each player entry is [connection id, seat, money, current field, jail 1/0, fields],
			// with booleans sent as 1 or 0.
			ArrayList<Object> player = new ArrayList<Object>();
			player.add(playerData.connection.connectionId);
			player.add(playerData.sittingPlace);
			player.add(playerData.money);
			player.add(playerData.currentField);
			player.add(playerData.isJail ? 1 : 0);
			// Fields go in one flat list of triples (index, level, mortgage 1/0), so two owned
			// fields give six values.
			ArrayList<Object> fields = new ArrayList<Object>();
			for(Field field : playerData.ownFields)
			{
				fields.add(field.index);
				fields.add(field.level);
				fields.add(field.getMortgage() ? 1 : 0);
			}
			player.add(fields);
			players.add(player);
		}

		gameInfoPacket.input = new ArrayList<Object>();
		gameInfoPacket.input.add(gameId);
		// -1 stands for no current player, so this slot always holds a number.
		gameInfoPacket.input.add(game.gameData.currentPlayer != null ? game.gameData.currentPlayer.connection.connectionId : -1);
		gameInfoPacket.input.add(game.turnTimer.getEndTime());
		gameInfoPacket.input.add(game.turnTimer.delay);
		gameInfoPacket.input.add(players);

		connection.send(gameInfoPacket);
	}

	public void setGameInfoPacket(BytePacket gameInfoPacket)
	{
		this.gameInfoPacket = gameInfoPacket;
	}

	public void setSessionManager(SessionManager sessionManager)
	{
		this.sessionManager = sessionManager;
	}

	public void setGameFactory(GameFactory gameFactory)
	{
		this.gameFactory = gameFactory;
	}
}
