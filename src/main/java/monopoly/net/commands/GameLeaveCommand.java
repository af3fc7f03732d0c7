/*
 * Tells everyone in session -2 that a user left a match, sending the user's uid, the match id and
 * a fixed 0 in the third slot, where the join packet carries the place. The packet's input is
 * replaced on each call.
 */
package monopoly.net.commands;

import core.net.Session;
import core.net.packets.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.data.UserData;
import monopoly.lobby.matchMaker.Match;

public class GameLeaveCommand extends BaseCommand {

	private SessionManager sessionManager;

	private BytePacket gameLeavePacket;

	public void execute(UserData player, Match match)
	{
		Session session = sessionManager.getSession(-2);
		ArrayList<Object> data = new ArrayList<Object>();
		gameLeavePacket.input = data;
		data.add(player.uid);
		data.add(match.matchId);
		data.add(0);
		session.broadcastForAll(gameLeavePacket);
	}

	public void setGameLeavePacket(BytePacket gameLeavePacket)
	{
		this.gameLeavePacket = gameLeavePacket;
	}

	public void setSessionManager(SessionManager sessionManager)
	{
		this.sessionManager = sessionManager;
	}

}
