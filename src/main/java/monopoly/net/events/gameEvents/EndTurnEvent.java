/*
 * Lets the current player end their turn. The handler clears that player's timeout count and
 * dispatches NEXT_PLAYER on the game's dispatcher. Requests are ignored when the game has no
 * current player, when the sender is not the current player, or when the game has ended.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.gameEvents.EVENTS;

import org.apache.log4j.Logger;

public class EndTurnEvent extends BaseEventHandler {
    private static Logger log = Logger.getLogger(EndTurnEvent.class.getName());

    private GameFactory gameFactory;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if (game != null) {
            if (game.gameData.currentPlayer == null) {
                return;
            }
            if (game.gameData.currentPlayer.connection.connectionId != from.connectionId) {
                return;
            }
            if (game.isEnd) {
                return;
            }

            // The reset happens before NEXT_PLAYER is dispatched, so it applies to the player who
            // is finishing, not the next one.
            game.gameData.currentPlayer.timeOuts = 0;

            game.dispatcher.dispatch(EVENTS.NEXT_PLAYER);
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
