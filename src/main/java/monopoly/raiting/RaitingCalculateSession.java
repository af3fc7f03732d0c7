/*
 * Recomputes three leaderboard ranks for the users returned by dbManager.getUsersForRate. afterRun
 * sorts the list three times, each time with its own comparator, highest value first. It writes
 * the 1-based positions into rankMoneyGame, rankWinRate and rankWeeklyWinRate, then stores every
 * user's ranks in one multi-row INSERT with ON DUPLICATE KEY UPDATE. initialize registers the
 * session with sessionManager and runs one calculation at once.
 */
package monopoly.raiting;

import core.db.DBManager;
import core.net.Session;
import core.threading.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class RaitingCalculateSession extends Session {

  private static Logger log = Logger
          .getLogger(RaitingCalculateSession.class.getName());

  private SessionManager sessionManager;

  private DBManager dbManager;

  public RaitingCalculateSession() {
    super("RaitingCalculateSession", -3);
    this.sleepTime = 1000 * 60 * 60; // update every hour
  }

  @Override
  public void afterRun() {
    ArrayList<UserData> users = dbManager.getUsersForRate();
    if (users == null || users.isEmpty()) {
      return;
    }
    // Collections.sort is stable, so users with equal money keep the order they had in the list,
    // and ties still get distinct consecutive ranks.
    Collections.sort(users, new MoneyGameComparator());
    for (int i = 0; i < users.size(); ++i) {
      users.get(i).rankMoneyGame = i + 1;
    }

    // Each later sort starts from the order left by the previous one, so users with equal winCount
    // stay ordered by money_game, highest first.
    Collections.sort(users, new WinRateComparator());
    for (int i = 0; i < users.size(); ++i) {
      users.get(i).rankWinRate = i + 1;
    }

    Collections.sort(users, new WeeklyWinRateComparator());
    for (int i = 0; i < users.size(); ++i) {
      users.get(i).rankWeeklyWinRate = i + 1;
    }



    // Each user becomes one tuple; for a row whose key already exists, the ON DUPLICATE KEY clause
    // overwrites only the three rank columns.
    String queryPart1 = "INSERT IGNORE INTO user (uid, rankMoneyGame, rankWinRate, rankWeeklyWinRate) VALUES";
    String queryPart2 = " ON DUPLICATE KEY UPDATE rankMoneyGame=VALUES(rankMoneyGame),rankWinRate=VALUES(rankWinRate),rankWeeklyWinRate=VALUES(rankWeeklyWinRate);";
    String query = "";
    query += queryPart1;
    for (UserData user : users) {
      query += createDataValue(user.uid, user.rankMoneyGame, user.rankWinRate, user.rankWeeklyWinRate) + ", ";
    }
    // Removes the trailing ", " after the last tuple. The empty-list return above ensures at least
    // one tuple, for example "VALUES(1,2,1,1), (2,1,2,2)".
    query = query.substring(0, query.length() - 2);
    query += queryPart2;
    dbManager.insert(query);
  }

  private String createDataValue (int uid, int rankMoneyGame, int rankWinRate, int rankWeeklyWinRate) {
    return "(" + uid + "," + rankMoneyGame + "," + rankWinRate + "," + rankWeeklyWinRate +")";
  }

  public void initialize() {
    // Registers first, then computes the ranks once right away.
    sessionManager.addSession(this);
    afterRun();
  }

  public void setSessionManager(SessionManager sessionManager) {
    this.sessionManager = sessionManager;
  }

  public void setDBManager(DBManager dbManager) {
    this.dbManager = dbManager;
  }

  private class MoneyGameComparator implements Comparator<UserData> {

    public MoneyGameComparator() {
    }

    @Override
    public int compare(UserData o1, UserData o2) {
      // Returning -1 when o1 has more money puts larger money_game first, so rank 1 goes to the
      // highest balance.
      if (o1.getMoney_game() > o2.getMoney_game()) {
        return -1;
      } else if (o1.getMoney_game() < o2.getMoney_game()) {
        return 1;
      } else {
        return 0;
      }
    }
  }

  private class WinRateComparator implements Comparator<UserData> {

    public WinRateComparator() {
    }

    @Override
    public int compare(UserData o1, UserData o2) {
      // Higher winCount sorts first; equal counts return 0 and keep their current relative order.
      if (o1.winCount > o2.winCount) {
        return -1;
      } else if (o1.winCount < o2.winCount) {
        return 1;
      } else {
        return 0;
      }
    }
  }

  private class WeeklyWinRateComparator implements Comparator<UserData> {

    public WeeklyWinRateComparator() {
    }

    @Override
    public int compare(UserData o1, UserData o2) {
      // Orders by winCount, highest first, in the same way as WinRateComparator.
      if (o1.winCount > o2.winCount) {
        return -1;
      } else if (o1.winCount < o2.winCount) {
        return 1;
      } else {
        return 0;
      }
    }
  }
}
