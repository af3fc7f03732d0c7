/*
 * Gathers the users behind the client connections of every live session and returns one page of
 * them. It walks each session's client map and looks up each connection id in the application
 * data. It keeps users that are found and whose connection is not closed, then pages the combined
 * list in memory.
 */
package monopoly.game.info.writers.usersInfo;

import core.net.PlayerConnection;
import core.net.Session;
import core.threading.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;

public class OnlineUsersCollector implements UsersCollector {
	private SessionManager sessionManager;
	private ApplicationData applicationData;

	public OnlineUsersCollector(SessionManager sessionManager, ApplicationData applicationData) {
		this.sessionManager = sessionManager;
		this.applicationData = applicationData;
	}

	@Override
	public ArrayList<UserData> getUsers(int page, int pageSize) {

		ArrayList<UserData> userDatas = new ArrayList<UserData>();
		HashMap<Integer, Session> sessionsList = sessionManager.getSessionsList();
		for (Map.Entry<Integer, Session> sessionsEntry : sessionsList.entrySet()) {
			Session session = sessionsEntry.getValue();
			ConcurrentHashMap<Integer, PlayerConnection> clients = session.getClients();
			for (Map.Entry<Integer, PlayerConnection> clientsEntry : clients.entrySet()) {
				PlayerConnection playerConnection = clientsEntry.getValue();
				UserData userData = applicationData.getUserById(playerConnection.connectionId);
				// Connections with no matching user record, and closed connections, are skipped. A
				// user reached through several open connections is added once for each.
				if(userData!=null&&!playerConnection.closed){
					userDatas.add(userData);
				}
			}
		}
		// Both bounds are clamped to the list size, so a page past the end comes back empty: with
		// 30 users, page 1 of size 50 becomes subList(30, 30).
		return new ArrayList<UserData>(userDatas.subList(Math.min(page * pageSize, userDatas.size()), Math.min((page + 1) * pageSize, userDatas.size())));
	}
}
