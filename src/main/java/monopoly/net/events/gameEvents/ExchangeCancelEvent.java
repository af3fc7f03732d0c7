/*
 * Lets the player who received a trade offer decline it. The incoming packet is forwarded to the
 * offering player's connection and the pending exchange data is cleared. Any other sender is
 * ignored.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;

import org.apache.log4j.Logger;

public class ExchangeCancelEvent extends BaseEventHandler {
    private static Logger log = Logger.getLogger(ExchangeCancelEvent.class.getName());

    private GameFactory gameFactory;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if (game != null) {
            if (game.isEnd) {
                return;
            }

            // Only the wanted player may cancel, which is the same sender check
            // ExchangeAcceptEvent uses.
            if (from.connectionId != game.gameData.exchangeData.wantPlayerId) {
                return;
            }
            // The packet is forwarded unchanged to the connection that game.get returns for
            // offerPlayerId, before the exchange data is cleared.
            game.get(game.gameData.exchangeData.offerPlayerId).send(packet);
            game.gameData.exchangeData.clear();
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
