/*
 * Base class for packet handlers; Session looks one up by packet id and calls handle, which does
 * nothing by default.
 */
package core.net.events;

import core.net.PlayerConnection;
import core.net.packets.BytePacket;

import org.apache.log4j.Logger;

public abstract class BaseEventHandler {

    private static Logger log = Logger.getLogger(BaseEventHandler.class.getName());

    public void handle(BytePacket packet, PlayerConnection from) {
    }
}
