/*
 * Announces to session -2 that a match has become a game, sending the match id, the game id, the
 * list of user ids and a list of sitting places.
 */
package monopoly.net.commands;

import core.net.Session;
import core.net.packets.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.data.UserData;
import monopoly.lobby.matchMaker.Match;

import org.apache.log4j.Logger;

public class GameStartCommand extends BaseCommand {

	private static Logger log = Logger.getLogger(GameStartCommand.class.getName());

	private SessionManager sessionManager;

	private BytePacket gameStartPacket;

	public void execute(Match match, int gameId)
	{
		Session session = sessionManager.getSession(-2);
		ArrayList<Object> data = new ArrayList<Object>();
		gameStartPacket.input = data;
		data.add(match.matchId);
		data.add(gameId);
		ArrayList<Integer> usersList = match.getUsersIds();
		data.add(usersList);
		// Places are collected in the order getPlayersList returns players, so they line up with
		// the user id list only if getUsersIds uses that same order.
		ArrayList<Integer> sittingPlaces = new ArrayList<>();
		for(UserData userData : match.getPlayersList())
		{
			sittingPlaces.add(userData.sittingPlace);
		}
		data.add(sittingPlaces);
		session.broadcastForAll(gameStartPacket);
	}

	public void setGameStartPacket(BytePacket gameStartPacket)
	{
		this.gameStartPacket = gameStartPacket;
	}

	public void setSessionManager(SessionManager sessionManager)
	{
		this.sessionManager = sessionManager;
	}

}
