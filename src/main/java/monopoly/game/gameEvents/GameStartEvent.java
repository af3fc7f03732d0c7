/*
 * Starts a game by dispatching NEXT_PLAYER, so the first player is chosen by the same path used
 * between turns.
 */
package monopoly.game.gameEvents;

import org.apache.log4j.Logger;

public class GameStartEvent extends GameEvent {

     private static Logger log = Logger.getLogger(GameStartEvent.class.getName());

    public GameStartEvent() {
        type=EVENTS.GAME_START;
    }

    @Override
    public void handle() {
        super.handle();

        dispatch(EVENTS.NEXT_PLAYER);
    }

}
