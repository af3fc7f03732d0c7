/*
 * Holds session-wide server state in public fields: counters, users indexed by id and by login,
 * presents, the lobby chat log and the experience table. putUser fills both user maps, so
 * getUserById and getUserByLogin return the same object.
 */
package monopoly.data;

import core.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplicationData
{
	public int gamesPlayedInSession = 0;
	public int loginRequestInSession = 0;
	public int registerUsersInSession = 0;
	public HashMap<Integer, UserData> usersToIdMap = new HashMap<Integer, UserData>();
	public HashMap<String, UserData> usersToLoginMap = new HashMap<String, UserData>();
	public HashMap<Integer, PresentData> presentsTable;
	public ArrayList<ChatMessage> lobbyMessagesLog = new ArrayList<ChatMessage>();
	public ExpTable standartExpTable;
	public int gamesLastUID = 0;
	public long startDate = 0l;

	/**
	 * A repeated login or uid replaces only the entry under that key, so an older user can stay
	 * reachable through the other map.
	 */
	public void putUser (UserData userData) {
		this.usersToLoginMap.put(userData.login, userData);
		this.usersToIdMap.put(userData.uid, userData);
	}

	public UserData getUserById(int id) {
		return this.usersToIdMap.get(id);
	}
	public UserData getUserByLogin(String login) {
		return this.usersToLoginMap.get(login);
	}

	
	
}
