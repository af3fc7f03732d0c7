/*
 * Reads player rankings from the user table through DBManager and returns them as flat lists ready
 * to put in a packet, six values per user in the order of USER_COLUMNS. Each public query builds a
 * condition string that queryUsers appends to the shared SELECT. The DBManager must be set before
 * any query runs.
 */
package monopoly;

import core.db.DBManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class TopListsController {
    private static Logger log = Logger.getLogger(TopListsController.class.getName());

    private static final String USER_COLUMNS = "SELECT uid, name, photo_url, level, money_game, winCount FROM user ";
    /**
     * Largest number of rows any ranked list returns.
     */
    private static final int TOP_SIZE = 10;

    private DBManager dbManager;

    public ArrayList<Object> getWeekWinRateGameTop() {
        // Only users with a positive weekly rank, lowest rank number first.
        return queryUsers("WHERE rankWeeklyWinRate>0 ORDER BY rankWeeklyWinRate LIMIT " + TOP_SIZE);
    }

    public ArrayList<Object> getWinRateGameTop() {
        return queryUsers("ORDER BY winCount DESC LIMIT " + TOP_SIZE);
    }

    public ArrayList<Object> getMoneyGameTop(String gender) {
        // Backslashes and single quotes in gender are doubled before it goes between the quotes.
        return queryUsers("WHERE gender='" + gender.replace("\\", "\\\\").replace("'", "''") + "' ORDER BY money_game DESC LIMIT " + TOP_SIZE);
    }

    public ArrayList<Object> getTopFriends(UserData user) {
        if (user == null) {
            return new ArrayList<Object>();
        }
        // Copied so that adding the user's own uid leaves friendsList unchanged; the user is
        // ranked among the friends, and with no friends the list holds the user alone.
        ArrayList<Integer> ids = new ArrayList<Integer>(user.friendsList);
        ids.add(user.uid);
        return queryUsers("WHERE uid IN (" + joinIds(ids) + ") ORDER BY winCount DESC LIMIT " + TOP_SIZE);
    }

    public ArrayList<Object> getFriendsList(ArrayList<Integer> ids) {
        // Returns without a query for an empty list, as IN () is not valid SQL; unlike the tops,
        // this list has no LIMIT.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<Object>();
        }
        return queryUsers("WHERE uid IN (" + joinIds(ids) + ")");
    }

    private String joinIds(ArrayList<Integer> ids) {
        StringBuilder list = new StringBuilder();
        // Example: [3, 8, 15] becomes 3,8,15.
        for (Integer id : ids) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(id.intValue());
        }
        return list.toString();
    }

    private ArrayList<Object> queryUsers(String condition) {
        ArrayList<Object> users = new ArrayList<Object>();
        ResultSet result = dbManager.query(USER_COLUMNS + condition);
        // A null result from DBManager yields an empty list.
        if (result == null) {
            return users;
        }
        try {
            while (result.next()) {
                // Six entries per row, uid first; e.g. two users give twelve entries.
                users.add(result.getInt("uid"));
                users.add(result.getString("name"));
                users.add(result.getString("photo_url"));
                users.add(result.getInt("level"));
                users.add(result.getInt("money_game"));
                users.add(result.getInt("winCount"));
            }
        } catch (SQLException e) {
            // On a failure partway through, the rows already read are still returned.
            log.error("top list query failed: " + condition, e);
        } finally {
            try {
                result.close();
            } catch (SQLException e) {
                log.error(e);
            }
        }
        return users;
    }

    public void setDbManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }
}
