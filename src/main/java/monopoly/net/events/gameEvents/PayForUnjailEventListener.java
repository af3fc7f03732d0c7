/*
 * Lets the current player pay to leave jail: after the usual checks that the game is running and
 * the sender is on turn, it has the jail take payment from the current player and announces the
 * sender's id to the other players. The announcement is sent in a separate packet set up once
 * through setPayForUnjailPacket.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.GameFactory;

import org.apache.log4j.Logger;

public class PayForUnjailEventListener extends BaseEventHandler {
    private static Logger log = Logger.getLogger(PayForUnjailEventListener.class.getName());
    private GameFactory gameFactory;
    /**
     * The announcement packet is shared by every call, so each call overwrites its input before
     * broadcasting. It must be set before the first packet arrives.
     */
    private BytePacket payForUnjailPacket;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if (game != null) {
            if (game.isEnd) {
                return;
            }

            if (game.gameData.currentPlayer.connection.connectionId != from.connectionId) {
                return;
            }

            // Payment is taken from the current player, which the earlier check has shown to be
            // the sender.
            game.jail.payForUnjail(game.gameData.currentPlayer);

            // The incoming packet's data is not used; only the sender id goes out.
            payForUnjailPacket.input = new ArrayList<Object>();
            payForUnjailPacket.input.add(from.connectionId);
            game.broadcast(payForUnjailPacket, from);

            game.gameData.currentPlayer.timeOuts = 0;
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }

    public void setPayForUnjailPacket(BytePacket payForUnjailPacket) {
        this.payForUnjailPacket = payForUnjailPacket;
    }
}
