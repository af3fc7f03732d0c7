/*
 * Fetches one page of all users from the database manager, with no filter applied.
 */
package monopoly.game.info.writers.usersInfo;

import core.db.DBManager;

import java.util.ArrayList;

import monopoly.data.UserData;

public class DBUsersCollector implements UsersCollector {
	private DBManager dbManager;

	public DBUsersCollector(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	@Override
	public ArrayList<UserData> getUsers(int page, int pageSize) {
		// The offset is page times pageSize, so page 0 starts at the first row.
		return dbManager.getUsersData(page * pageSize, pageSize);
	}
}
