/*
 * Handles a login packet by reading the login and password from the first two output slots, then
 * starting the inherited login flow. The password is kept in a field so the overridden login check
 * can compare it later.
 */
package monopoly.net.events;

import core.net.PlayerConnection;
import core.net.packets.BytePacket;

import org.apache.log4j.Logger;

public class StandartLoginEventHandler extends LoginEventHandler {
    private static Logger log = Logger.getLogger(StandartLoginEventHandler.class.getName());

    /**
     * Written by handle before doLogin, so the check compares the password from the latest packet.
     */
    private String password = "";

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        super.handle(packet, from);
        String login = (String) packet.output.get(0);
        password = (String) packet.output.get(1);
        log.debug("handle login from: " + from.getConnectionInfo() + ", login:" + login);
        doLogin(login);
    }

    @Override
    protected boolean checkLogin(String login){
        // The login is recorded on the user data and connection even when the password then fails
        // to match.
        if (super.checkLogin(login)){
            userData.login = login;
            from.login = login;
            return userData.password.equals(password);
        }
        return false;
    }
}
