/*
 * Tells everyone in session -2 that a user took a seat in a match, sending the user's uid, the
 * match id and the place. The shared packet's input is replaced with a fresh list before each
 * broadcast.
 */
package monopoly.net.commands;

import core.net.Session;
import core.net.packets.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.data.UserData;
import monopoly.lobby.matchMaker.Match;

public class GameJoinCommand extends BaseCommand {
	
	private SessionManager sessionManager;
	
	private BytePacket gameJoinPacket;

	public void execute(UserData player, Match match, int place)
	{
		Session session = sessionManager.getSession(-2);
		ArrayList<Object> data = new ArrayList<Object>();
		gameJoinPacket.input = data;
		data.add(player.uid);
		data.add(match.matchId);
		data.add(place);
		session.broadcastForAll(gameJoinPacket);
	}
	
	public void setGameJoinPacket(BytePacket gameJoinPacket)
	{
		this.gameJoinPacket = gameJoinPacket;
	}
	
	public void setSessionManager(SessionManager sessionManager)
	{
		this.sessionManager = sessionManager;
	}

}
