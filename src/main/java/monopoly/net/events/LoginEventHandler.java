/*
 * Holds the shared login steps for a connection. handle only records the connection and counts the
 * request. doLogin looks the user up and refuses an unknown or banned user with an error packet.
 * Otherwise it binds the connection to the user, stamps the visit in the database, moves the
 * connection to the lobby session and sends the friend list. The current connection and user live
 * in fields, so handle must run before doLogin for the same request.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.SendFriendsCommand;

import org.apache.log4j.Logger;

public class LoginEventHandler extends BaseEventHandler {
    private static Logger log = Logger.getLogger(LoginEventHandler.class.getName());

    private static final int LOGIN_ERROR_WRONG_LOGIN_OR_PASSWORD = 1;
    private static final int LOGIN_ERROR_BANNED = 2;

    protected UserData userData;
    protected PlayerConnection from;

    /**
     * Error code sent on refusal. doLogin sets it to the wrong-login code, and checkLogin only
     * changes it to the banned code.
     */
    private int loginError;

    private ApplicationData applicationData;
    private DBManager dbManager;
    private DBQueryData dbQueryData = new DBQueryData();
    private SessionManager sessionManager;
    private BytePacket loginErrorPacket;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        this.from = from;
        // Clears the user left from an earlier request so doLogin never works on a stale one.
        this.userData = null;
        applicationData.loginRequestInSession++;
    }

    protected boolean checkLogin(String login) {
        // Cached users are tried first, then the database. If both miss, it returns false and
        // leaves loginError unchanged.
        userData = applicationData.getUserByLogin(login);
        if (userData == null) {
            userData = dbManager.getUserData(login);
        }
        if (userData == null) {
            return false;
        }
        // The user is banned while ban_time is in the future; once that time has passed, login is
        // allowed.
        if (userData.ban_time > System.currentTimeMillis()) {
            loginError = LOGIN_ERROR_BANNED;
            return false;
        }
        return true;
    }

    protected void doLogin(String login) {
        // This is the default reason, so an unknown login reports code 1 unless checkLogin finds a
        // ban and sets code 2.
        loginError = LOGIN_ERROR_WRONG_LOGIN_OR_PASSWORD;
        if (!checkLogin(login)) {
            log.debug("login refused: " + login + ", error " + loginError);
            loginErrorPacket.input = new ArrayList<Object>();
            loginErrorPacket.input.add(loginError);
            from.send(loginErrorPacket);
            return;
        }
        // The connection id becomes the uid, which other handlers use to find this user.
        from.connectionId = userData.uid;
        userData.lastVisitDate = System.currentTimeMillis();
        dbQueryData.clear()
                .addArgument("UPDATE")
                .addArgument("user")
                .addArgument("SET")
                .addData("lastVisitDate", userData.lastVisitDate)
                .addArgument("WHERE")
                .addData("uid", userData.uid);
        // Only lastVisitDate is written, for this uid.
        dbManager.insert(dbQueryData.getData());
        applicationData.putUser(userData);
        // Moves the connection from session -1 to -2, the lobby session the chat handler
        // broadcasts to.
        sessionManager.transfer(from, -1, -2);

        SendFriendsCommand sendFriendsCommand = (SendFriendsCommand) CommandsManager.getInstance().getCommand(SendFriendsCommand.class);
        sendFriendsCommand.execute(from, userData);
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public void setDbManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setLoginErrorPacket(BytePacket loginErrorPacket) {
        this.loginErrorPacket = loginErrorPacket;
    }
}
