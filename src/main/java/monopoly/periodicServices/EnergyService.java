/*
 * Keeps per-user energy that refills one point per energyRegenerationRate milliseconds, up to
 * energyMax. checkEnergyRegeneration catches up on every whole interval since lastEnergyRegenTime,
 * and decrementEnergy spends one point. Both persist energy and lastEnergyRegenTime through
 * saveUserData, which then runs EnergyRegenCommand for the player's connection.
 */
package monopoly.periodicServices;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.threading.SessionManager;

import monopoly.data.UserData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.EnergyRegenCommand;

import org.apache.log4j.Logger;

public class EnergyService {

    private static Logger log = Logger
            .getLogger(EnergyService.class.getName());

    public static long energyRegenerationRate = 10800000L; //3 hours

    private DBManager dbManager;
    /**
     * Reused for every save; saveUserData clears it before building each query.
     */
    private DBQueryData dbQueryData = new DBQueryData();
    private SessionManager sessionManager;

    public void checkEnergyRegeneration(UserData user, PlayerConnection playerConnection) {
        if (user.energy >= user.energyMax) return;
        long currentTime =  System.currentTimeMillis();
        Boolean isRegen = false;
        // Adds one point per full interval. Example: energy 2 of 5, last regen at 0 and now 7
        // hours: the 3h and 6h marks pass, energy becomes 4 and lastEnergyRegenTime moves to 6h,
        // so the extra hour counts toward the next point.
        while (user.lastEnergyRegenTime + energyRegenerationRate <= currentTime && user.energy < user.energyMax) {
            user.energy++;
            user.lastEnergyRegenTime += energyRegenerationRate;
            isRegen = true;
            log.debug("Regenerate energy "+ user.name + " "+ user.energy + " "+ user.lastEnergyRegenTime);
        }
        if (isRegen) {
            // Once energy is full, the clock is reset to now so leftover time does not carry into
            // a later refill.
            if (user.energy >= user.energyMax) user.lastEnergyRegenTime = currentTime;
            saveUserData(user, playerConnection);
        }
    }

    public void decrementEnergy(UserData user, PlayerConnection playerConnection) {
        // Spending from full energy starts the regeneration clock now; below max, the clock that
        // is already running is kept.
        if (user.energy == user.energyMax) {
            user.lastEnergyRegenTime = System.currentTimeMillis();
        }
        user.energy--;
        saveUserData(user, playerConnection);
    }

    private void saveUserData(UserData user, PlayerConnection playerConnection) {
        dbQueryData.clear()
                .addArgument("UPDATE")
                .addArgument("user")
                .addArgument("SET")
                .addData("energy", user.energy)
                .addData("lastEnergyRegenTime", user.lastEnergyRegenTime)
                .addArgument("WHERE")
                .addData("uid", user.uid);
        // Writes the built UPDATE, then runs EnergyRegenCommand with the connection and the
        // updated user.
        dbManager.insert(dbQueryData.getData());
        EnergyRegenCommand energyRegenCommand = (EnergyRegenCommand) CommandsManager.getInstance().getCommand(EnergyRegenCommand.class);
        energyRegenCommand.execute(playerConnection, user);
    }

    public void setDBManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
}
