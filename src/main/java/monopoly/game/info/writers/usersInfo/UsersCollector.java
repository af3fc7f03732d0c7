/*
 * Contract for returning one page of user records, given a page index and page size.
 */
package monopoly.game.info.writers.usersInfo;

import java.util.ArrayList;

import monopoly.data.UserData;

public interface UsersCollector
{
	ArrayList<UserData> getUsers(int page, int pageSize);
}
