/*
 * Grants a once-per-day money bonus that grows with consecutive login days, saves the new totals
 * to the database and tells the player. Days are calendar dates in the server's default time zone,
 * so a login just after local midnight counts as a new day.
 */
package monopoly.periodicServices;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.net.packets.BytePacket;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;

import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class DailyBonus {

    private static Logger log = Logger.getLogger(DailyBonus.class.getName());

    private static final int BONUS_PER_DAY = 500;
    private static final int MAX_BONUS_DAYS = 5;

    private DBManager dbManager;
    private DBQueryData dbQueryData = new DBQueryData();
    private BytePacket dailyBonusPacket;

    public void checkDailyBonus(PlayerConnection playerConnection, UserData user) {
        long currentTime = System.currentTimeMillis();
        LocalDate today = toDate(currentTime);
        // A stored date of 0 means no bonus has been paid yet, so the streak starts at day 1.
        if (user.dailyBonusLastReceivedDate > 0) {
            LocalDate lastDay = toDate(user.dailyBonusLastReceivedDate);
            // If the bonus was already paid today, or the stored date is later than today, nothing
            // changes and nothing is sent.
            if (!lastDay.isBefore(today)) {
                return;
            }
            // A payment yesterday continues the streak and any gap resets it. Last paid Monday
            // with a streak of 3: Tuesday gives 4, Wednesday gives 1.
            user.dayLoginIn = lastDay.plusDays(1).equals(today) ? user.dayLoginIn + 1 : 1;
        } else {
            user.dayLoginIn = 1;
        }
        // Capped at 5 days: day 2 gives 1000, and day 5 or later gives 2500.
        int bonus = BONUS_PER_DAY * Math.min(user.dayLoginIn, MAX_BONUS_DAYS);
        user.addMoneyGame(bonus);
        // The full timestamp is stored, but only its date is compared on the next check.
        user.dailyBonusLastReceivedDate = currentTime;
        log.debug("Daily bonus " + user.name + " day " + user.dayLoginIn + " bonus " + bonus);

        dbQueryData.clear()
                .addArgument("UPDATE")
                .addArgument("user")
                .addArgument("SET")
                .addData("money_game", user.getMoney_game())
                .addData("money_earn", user.money_earn)
                .addData("dayLoginIn", user.dayLoginIn)
                .addData("dailyBonusLastReceivedDate", user.dailyBonusLastReceivedDate)
                .addArgument("WHERE")
                .addData("uid", user.uid);
        dbManager.insert(dbQueryData.getData());

        // Sends the streak day, the bonus and the new game money.
        dailyBonusPacket.input = new ArrayList<Object>();
        dailyBonusPacket.input.add(user.dayLoginIn);
        dailyBonusPacket.input.add(bonus);
        dailyBonusPacket.input.add(user.getMoney_game());
        playerConnection.send(dailyBonusPacket);
    }

    private LocalDate toDate(long time) {
        return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public void setDbManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    public void setDailyBonusPacket(BytePacket dailyBonusPacket) {
        this.dailyBonusPacket = dailyBonusPacket;
    }
}
