/*
 * Recomputes a user's three timed bonus flags from their expiry timestamps and, when any flag
 * changed or a send is forced, pushes a bonus update command to the player. setSessionManager has
 * to be called first, since checkBonusesExpired reads the session keyed -2.
 */
package monopoly.periodicServices;

import core.net.PlayerConnection;
import core.threading.SessionManager;

import monopoly.data.UserData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.PaydBonusUpdateCommand;

public class PaydBonusesService {

    private SessionManager sessionManager;

    public PaydBonusesService() {
    }

    public void checkBonusesExpired(UserData user, boolean forceSend) {
        long currentDate = System.currentTimeMillis();
        boolean wasUpdate = false;

        // An expiry equal to the current millisecond still counts as active.
        boolean vipStatus = user.vipBonusExpiredDate >= currentDate;
        boolean mafiaStatus = user.mafiaBonusExpiredDate >= currentDate;
        boolean bonusStatus = user.bonusBonusExpiredDate >= currentDate;

        // Compared before the flags are overwritten, so a change in any one of the three triggers
        // a send.
        if (user.vipBonusActive != vipStatus ||
                user.mafiaBonusActive != mafiaStatus ||
                user.bonusBonusActive != bonusStatus) wasUpdate = true;

        user.vipBonusActive = vipStatus;
        user.mafiaBonusActive = mafiaStatus;
        user.bonusBonusActive = bonusStatus;

        if (wasUpdate || forceSend) {
            PlayerConnection playerConnection = sessionManager.getSession(-2).get(user.uid);
            PaydBonusUpdateCommand paydBonusUpdateCommand = (PaydBonusUpdateCommand) CommandsManager.getInstance().getCommand(PaydBonusUpdateCommand.class);
            paydBonusUpdateCommand.execute(playerConnection, user, sessionManager.getSession(-2));
        }
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
}
