/*
 * Fetches one page of users whose rights level is above zero, reading them from the database
 * manager.
 */
package monopoly.game.info.writers.usersInfo;

import core.db.DBManager;

import java.util.ArrayList;

import monopoly.data.UserData;

public class AdminsUsersCollector implements UsersCollector {
	private DBManager dbManager;

	public AdminsUsersCollector(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	@Override
	public ArrayList<UserData> getUsers(int page, int pageSize) {		
		// Pages are zero-based, so page 2 with size 20 starts at row offset 40.
		return dbManager.getUsersFiltredData(page * pageSize, pageSize, "where rightsLevel>0");
	}
}
