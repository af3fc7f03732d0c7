/*
 * Handles a jailed player paying to get out: after the usual checks it charges the sender through
 * the jail, tells every player including the sender, makes the sender the current player, and
 * starts a roll.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.gameEvents.EVENTS;

public class UnjailPayEventListener extends BaseEventHandler {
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

            // The payer is looked up by connection id, which the earlier check has shown matches
            // the current player.
            game.jail.payForUnjail(game.gameData.getPlayer(from.connectionId));
            packet.input = new ArrayList<Object>();
            packet.input.add(from.connectionId);

            // broadcastForAll is used here, unlike most handlers in this package, so the payer
            // also receives the reply.
            game.broadcastForAll(packet);
            // Current player is set again from the sender's id before ROLL is dispatched, so the
            // roll applies to the player who paid.
            game.gameData.currentPlayer = game.gameData.getPlayer(from.connectionId);
            // The timeout reset comes after the dispatch, so it applies to whichever player is
            // current once the ROLL handling returns.
            game.dispatcher.dispatch(EVENTS.ROLL);

            game.gameData.currentPlayer.timeOuts = 0;
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
