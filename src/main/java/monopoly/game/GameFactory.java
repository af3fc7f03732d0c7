/*
 * Creates games from matches and tears them down at the end, keeping the running ones in
 * activeGames. Once initialize has registered it with the match controller, handleCreateGame
 * charges each player, moves them from the lobby session (-2) into the new game session, writes
 * user and games rows and starts the game. onGameEnd sends remaining clients back to the lobby,
 * closes the games row, then unregisters and destroys the game. The three lookups scan activeGames
 * linearly and return the first match or null.
 */
package monopoly.game;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.threading.SessionManager;

import java.util.Map;
import java.util.Vector;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.data.PlayerData;
import monopoly.lobby.Lobby;
import monopoly.lobby.matchMaker.GameMatchController;
import monopoly.lobby.matchMaker.IGameMatchControllerListener;
import monopoly.lobby.matchMaker.Match;
import monopoly.periodicServices.EnergyService;

import org.apache.log4j.Logger;

public class GameFactory implements IGameMatchControllerListener {

	private SessionManager sessionManager;
	private GameMatchController gameMatchController;
	private DBManager dbManager;
	private DBQueryData dbQueryData = new DBQueryData();
	public Vector<Game> activeGames = new Vector<Game>();
	private ApplicationData applicationData;
	private EnergyService energyService;
	private static Logger log = Logger.getLogger(GameFactory.class.getName());

	public Game getGameById(int gameId) {
		for (Game activeGame : this.activeGames) {
			if (activeGame.id == gameId) {
				return activeGame;
			}
		}

		return null;
	}

	public Game getGameByClient(PlayerConnection player) {
		for (Game activeGame : this.activeGames) {
			if (activeGame.get(player.connectionId) != null) {
				return activeGame;
			}
		}

		return null;
	}

	/**
	 * Unlike getGameByClient, this matches only players still in the current list who have a
	 * connection and whose isPlay flag is set.
	 */
	public Game getGameByPlayer(PlayerConnection player) {
		for (Game activeGame : this.activeGames) {
			for (PlayerData playerData : activeGame.gameData.currentPlayersList) {

				if (playerData.connection != null && player.connectionId == playerData.connection.connectionId && playerData.isPlay) {
					return activeGame;
				}
			}
		}

		return null;
	}

	/**
	 * Players go back to the lobby before the session is removed. Closed connections are skipped,
	 * and the row is keyed by game.gameId, not game.id.
	 */
	public void onGameEnd(Game game) {

		for (Map.Entry<Integer, PlayerConnection> entry : game.getClients().entrySet()) {
			PlayerConnection playerConnection = entry.getValue();

			if (playerConnection.closed) {
				continue;
			}

			// Return the player to the lobby session
			sessionManager.transfer(playerConnection, game.id, -2);
		}
		
		dbQueryData.clear()
		.addArgument("UPDATE")
		.addArgument("games")
		.addArgument("SET")
		.addData("endTime", System.currentTimeMillis());
		// Stores either the winner's connection id or the draw flag, never both.
		if(game.winner != null) {
			dbQueryData.addData("winner", game.winner.connection.connectionId);
			
		} else {
			dbQueryData.addData("isDraw", 1);
		}
		dbQueryData.addArgument("WHERE")
		.addData("uid", game.gameId);
		dbManager.insert(dbQueryData.getData());

		sessionManager.removeSession(game);

		this.activeGames.remove(game);

		game.destroy();
	}

	@Override
	public void handleCreateGame(Match match) {
		this.applicationData.gamesLastUID++;
		int gameid = this.applicationData.gamesLastUID;
		String gameName = "monopoly/game" + gameid;

		Game newGame = new Game(gameName, gameid, this);
		newGame.stake = match.stake * match.matchSizeTotal;
		newGame.stakeType = match.stakeType;
		newGame.size = match.matchSizeTotal;

		this.sessionManager.addSession(newGame);

		Lobby lobby = (Lobby) this.sessionManager.getSession(-2);
		String playerIds = "";
		
		Vector<PlayerConnection> playerConnectionList = new Vector<PlayerConnection>();
		for(UserData userData: match.getPlayersList()) {
			playerConnectionList.add(lobby.get(userData.uid));
		}
		
		String playersPart = "";
		String playersArgumentsPart = "";
		
		int i = 0;
		for (PlayerConnection playerConnection: playerConnectionList) {
			// The connection id is used as the user id key here, matching the lobby lookup by uid
			// above.
			UserData userData = this.applicationData.getUserById(playerConnection.connectionId);

			energyService.decrementEnergy(userData, playerConnection);
			
			// Stake type 0 is paid in game money, otherwise in real money
			if(match.stakeType == 0) {
				userData.addMoneyGame(-(match.stake));
				
			} else {
				userData.money_real -= match.stake;
			}
			
			userData.gamesPlayed++;
			
			sessionManager.transfer(playerConnection, -2, gameid);
			
			
			dbQueryData.clear()
			.addArgument("UPDATE")
			.addArgument("user")
			.addArgument("SET")
			.addData("money_game", userData.getMoney_game())
			.addData("money_real", userData.money_real)
			.addData("gamesPlayed", userData.gamesPlayed)
			.addArgument("WHERE")
			.addData("uid", userData.uid);
			dbManager.insert(dbQueryData.getData());
			
			// For players 7 and 9 this builds "`player0`,`player1`" and "'7','9'", and playerIds
			// "7 9" after trimming.
			playersPart +="`player" + i + "`,";
			
			playersArgumentsPart +="'" + playerConnection.connectionId + "',";
			playerIds += playerConnection.connectionId + " ";
			i++;
		}
		// This trim needs at least one player. With none, the string is empty and the substring
		// bounds are invalid.
		playersPart = playersPart.substring(0, playersPart.length() - 1);
		playersArgumentsPart = playersArgumentsPart.substring(0, playersArgumentsPart.length() - 1);
		if(playerIds.length() > 0) {
			playerIds = playerIds.substring(0, playerIds.length() - 1);
		}
		
		String query = "INSERT INTO `games` (`startTime`, `stakeType`, `stake`, `size`, `playersIds`, " + playersPart + ") " +
				"VALUES ("+
				"'" + System.currentTimeMillis() + "', " +
				"'" + match.stakeType + "', " +
				"'" + match.stake + "', " +
				"'" + match.matchSizeTotal + "', " +
				"'" + playerIds + "', " +
				playersArgumentsPart +
				");";
		dbManager.insert(query);
		
		// The game is registered and configured before initGame and start run.
		newGame.sessionManager = this.sessionManager;

		this.activeGames.add(newGame);

		newGame.setApplicationData(this.applicationData);
		newGame.initGame(match);
		newGame.start();
		
		applicationData.gamesPlayedInSession++;
	}

	/**
	 * setGameMatchController must already have been called.
	 */
	public void initialize() {
		this.gameMatchController.setListener(this);
	}

	// ///////////////////SETTERS///////////////////////////////////////////////
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void setGameMatchController(GameMatchController gameMatchController) {
		this.gameMatchController = gameMatchController;

	}
	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
	public void setEnergyService(EnergyService energyService) {
		this.energyService = energyService;
	}
	public void setDBManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
	
}
