/*
 * Handles the current player's notice that its move animation has finished. The game is found
 * through GameFactory by connection. The handler restarts the turn timer at the base turn time and
 * dispatches DO_FIELD_ACTION on the game's dispatcher. It then runs SendUpdateTimerCommand for the
 * game.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.TurnTimer;
import monopoly.game.gameEvents.EVENTS;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.SendUpdateTimerCommand;

import org.apache.log4j.Logger;

public class AnimationEndEvent extends BaseEventHandler {
    private static Logger log = Logger.getLogger(AnimationEndEvent.class.getName());

    private GameFactory gameFactory;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if (game != null) {
            // The request is ignored when the game has ended, when it has no current player, or
            // when the sender is not the current player. The null check must come before the
            // connection comparison that dereferences currentPlayer.
            if (game.isEnd) {
                return;
            }
            if (game.gameData.currentPlayer == null) {
                return;
            }
            if (game.gameData.currentPlayer.connection.connectionId != from.connectionId) {
                return;
            }

            // The timer is restarted before the field action is dispatched. The update command
            // runs last, so it sees the timer as restarted here and as left by the field action.
            game.turnTimer.start(TurnTimer.baseTurnTime);

            game.dispatcher.dispatch(EVENTS.DO_FIELD_ACTION);

            SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand) CommandsManager.getInstance().getCommand(SendUpdateTimerCommand.class);
            sendUpdateTimerCommand.execute(game);
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
