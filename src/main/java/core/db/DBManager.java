/*
 * Reads and writes the game database over a single JDBC connection. That connection is checked
 * before each use and opened again when the check fails. Every public method is synchronized on
 * the instance. All user lookups go through readUsers, which runs a prepared statement with
 * positional parameters and turns each row into a UserData with readUser. It then fills each
 * user's friend list with a second query. On an SQL error the lookups log and return an empty list
 * or null, and insert and query log the error instead of throwing.
 */
package core.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Collectors;

import monopoly.data.UserData;

import org.apache.log4j.Logger;

/**
 * The database (MariaDB through JDBC) on one shared connection, opened again when it is no longer valid.
 */
public class DBManager {

    private static Logger log = Logger.getLogger(DBManager.class.getName());

    /**
     * Number of seconds isValid waits for an answer before the connection is treated as lost.
     */
    private static final int VALIDATION_TIMEOUT = 2;

    /**
     * Read every time a connection is opened, so they must be set before the first database call.
     */
    private String url;
    private String user;
    private String password;
    private Connection connection;

    public DBManager() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Failures are only logged with the SQL text, so the caller cannot tell whether the statement
     * took effect.
     */
    public synchronized void insert(String sql) {
        try (Statement statement = getConnection().createStatement()) {
            statement.executeUpdate(sql);
        } catch (SQLException e) {
            log.error("sql failed: " + sql, e);
        }
    }

    /**
     * The result of the query, or null when it failed; closing the result closes its statement.
     */
    public synchronized ResultSet query(String sql) {
        // Declared outside the try so the catch can close a statement that was created but whose
        // query failed.
        Statement statement = null;
        try {
            statement = getConnection().createStatement();
            // The statement closes itself once the caller closes the returned ResultSet. Without
            // this, each successful query would leave its statement open.
            statement.closeOnCompletion();
            return statement.executeQuery(sql);
        } catch (SQLException e) {
            log.error("sql failed: " + sql, e);
            closeQuietly(statement);
            return null;
        }
    }

    public synchronized UserData getUserData(int uid) {
        // first turns both "no row matched" and "the read failed" into null.
        return first(readUsers("SELECT * FROM user WHERE uid = ?", uid));
    }

    public synchronized UserData getUserData(String login) {
        return first(readUsers("SELECT * FROM user WHERE login = ?", login));
    }

    public synchronized ArrayList<UserData> getUsersData(int offset, int count) {
        // LIMIT ?, ? takes the offset first. For example, offset 20 and count 10 return the 21st
        // to the 30th users in uid order.
        return readUsers("SELECT * FROM user ORDER BY uid LIMIT ?, ?", offset, count);
    }

    public synchronized ArrayList<UserData> getUsersFiltredData(int offset, int count, String whereClause) {
        // The clause is placed as given between "user " and " ORDER BY", so a filter must include
        // its own WHERE keyword. A null clause gives the same rows as getUsersData.
        String where = whereClause == null ? "" : whereClause;
        return readUsers("SELECT * FROM user " + where + " ORDER BY uid LIMIT ?, ?", offset, count);
    }

    public synchronized ArrayList<UserData> getUsersForRate() {
        return readUsers("SELECT * FROM user ORDER BY uid");
    }

    private Connection getConnection() throws SQLException {
        // A live connection is reused. Otherwise a new one is opened with the current url, user
        // and password.
        if (connection != null && connection.isValid(VALIDATION_TIMEOUT)) {
            return connection;
        }
        if (connection != null) {
            log.warn("database connection lost, opening it again");
            // The old connection may already be broken, so errors while closing it are ignored.
            closeQuietly(connection);
        }
        connection = DriverManager.getConnection(url, user, password);
        return connection;
    }

    private ArrayList<UserData> readUsers(String sql, Object... parameters) {
        ArrayList<UserData> users = new ArrayList<>();
        try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
            // JDBC placeholders are numbered from 1, so parameters[0] fills the first ?.
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    users.add(readUser(result));
                }
            }
            // Runs after the user result set is closed, on the same connection.
            readFriends(users);
        } catch (SQLException e) {
            log.error("reading users failed: " + sql, e);
            // Drops any users read before the error, so a failure returns an empty list rather
            // than part of a page.
            users.clear();
        }
        return users;
    }

    private UserData readUser(ResultSet result) throws SQLException {
        UserData userData = new UserData();
        userData.uid = result.getInt("uid");
        userData.login = result.getString("login");
        userData.password = result.getString("password");
        userData.email = result.getString("email");
        userData.name = result.getString("name");
        // gender and photo_url become "" when the column is NULL. login, password, email and name
        // keep null.
        userData.gender = notNull(result.getString("gender"));
        userData.photo_url = notNull(result.getString("photo_url"));
        userData.money_real = result.getInt("money_real");
        // money_game goes in through setMoney; every other column is assigned directly.
        userData.setMoney(result.getInt("money_game"));
        userData.money_earn = result.getInt("money_earn");
        userData.level = result.getInt("level");
        userData.currentExp = result.getInt("currentExp");
        userData.expToLevel = result.getInt("expToLevel");
        userData.energy = result.getInt("energy");
        userData.energyMax = result.getInt("energyMax");
        userData.lastEnergyRegenTime = result.getLong("lastEnergyRegenTime");
        userData.rankMoneyGame = result.getInt("rankMoneyGame");
        userData.rankWinRate = result.getInt("rankWinRate");
        userData.rankWeeklyWinRate = result.getInt("rankWeeklyWinRate");
        userData.chat_ban_time = result.getLong("chat_ban_time");
        userData.ban_time = result.getLong("ban_time");
        userData.rightsLevel = result.getInt("rightsLevel");
        userData.vipBonusExpiredDate = result.getLong("vipBonusExpiredDate");
        userData.mafiaBonusExpiredDate = result.getLong("mafiaBonusExpiredDate");
        userData.bonusBonusExpiredDate = result.getLong("bonusBonusExpiredDate");
        userData.dailyBonusLastReceivedDate = result.getLong("dailyBonusLastReceivedDate");
        userData.lastVisitDate = result.getLong("lastVisitDate");
        userData.winCount = result.getInt("winCount");
        userData.drawCount = result.getInt("drawCount");
        userData.loseCount = result.getInt("loseCount");
        userData.leaveCount = result.getInt("leaveCount");
        userData.gamesPlayed = result.getInt("gamesPlayed");
        userData.dayLoginIn = result.getInt("dayLoginIn");
        return userData;
    }

    /**
     * Loads the friends of all listed users in one query. Users without rows in friends keep their
     * friendsList unchanged.
     */
    private void readFriends(ArrayList<UserData> users) throws SQLException {
        if (users.isEmpty()) {
            return;
        }
        // If two users share a uid, the later one replaces the earlier in this map, so only the
        // later one gets friends added.
        HashMap<Integer, UserData> usersById = new HashMap<>();
        for (UserData userData : users) {
            usersById.put(userData.uid, userData);
        }
        // The keys are ints, so the list holds only digits and commas. For example, uids 3, 7 and
        // 12 give "WHERE uid IN (3,7,12)".
        String ids = usersById.keySet().stream().map(String::valueOf).collect(Collectors.joining(","));
        String sql = "SELECT uid, friendId FROM friends WHERE uid IN (" + ids + ")";
        try (Statement statement = getConnection().createStatement(); ResultSet result = statement.executeQuery(sql)) {
            while (result.next()) {
                // Each row's uid comes from the IN list, so the lookup finds one of the users read
                // above.
                usersById.get(result.getInt("uid")).friendsList.add(result.getInt("friendId"));
            }
        }
    }

    private static UserData first(ArrayList<UserData> users) {
        return users.isEmpty() ? null : users.get(0);
    }

    private static String notNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Close errors are logged only at debug level, so they never hide the failure that led to the
     * close.
     */
    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            log.debug("close failed", e);
        }
    }
}
