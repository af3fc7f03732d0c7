/*
 * Accepts an open draw offer on behalf of the requesting connection. It acts only while
 * gameData.isDrawPoll is set and only when the sender is not the current player. Otherwise it
 * calls game.acceptDraw.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;

import org.apache.log4j.Logger;

public class DrawPollAcceptEventListener extends BaseEventHandler {
    private static Logger log = Logger.getLogger(DrawPollAcceptEventListener.class.getName());

    private GameFactory gameFactory;

    private BytePacket drawRejectPacket;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if (game != null) {
            if (game.isEnd) {
                return;
            }

            log.debug("draw request "+game.gameData.isDrawPoll);
            // Only acts while a draw poll is open; DrawPollRequestEventListener sets this flag.
            if (!game.gameData.isDrawPoll) {
                return;
            }
            // The current player is the one who opened the poll, since only the current player can
            // request a draw. So only the other player's accept reaches acceptDraw.
            if (game.gameData.currentPlayer.connection.connectionId == from.connectionId) {
                return;
            }

            game.acceptDraw();
        }
    }

    public void setDrawRejectPacket(BytePacket drawRejectPacket) {
        this.drawRejectPacket = drawRejectPacket;
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
