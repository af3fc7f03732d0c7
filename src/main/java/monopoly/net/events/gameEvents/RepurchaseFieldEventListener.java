/*
 * Handles the current player buying back one field: after checking that the game is running and
 * the sender is on turn, it logs the request, has the game repurchase the field, and announces the
 * sender and field id to the other players.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.GameFactory;

import org.apache.log4j.Logger;

public class RepurchaseFieldEventListener extends BaseEventHandler {
    private static Logger log = Logger.getLogger(RepurchaseFieldEventListener.class.getName());
    private GameFactory gameFactory;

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

            // The field id is the only value read from the request.
            int fieldId = (Integer) packet.output.get(0);

            log.debug("repurchase operation from " + game.gameData.getPlayer(from.connectionId) + ", " + from);

            // Whether the repurchase is allowed is decided inside Game.repurchaseField; the
            // announcement below is sent either way.
            game.repurchaseField(fieldId, from.connectionId);

            // Reply layout: sender id, then field id.
            packet.input = new ArrayList<Object>();
            packet.input.add(from.connectionId);
            packet.input.add(fieldId);
            game.broadcast(packet, from);

            // Marks the current player as active again.
            game.gameData.currentPlayer.timeOuts = 0;
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
