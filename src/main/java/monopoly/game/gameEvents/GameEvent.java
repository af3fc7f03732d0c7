/*
 * Base game event holding a type code, the game it acts on and a dispatcher that dispatch()
 * forwards to. setGameDispatcher must come before dispatch(), and destroy() clears both
 * references.
 */
package monopoly.game.gameEvents;

import monopoly.game.Game;

public class GameEvent {
    public int type;
    protected Game game;
    private IGameDispatcher gameDispatcher;

    public void setGame(Game game) {
        this.game = game;
    }

    public Game getGame() {
        return game;
    }

    public void setGameDispatcher(IGameDispatcher gameDispatcher) {
        this.gameDispatcher = gameDispatcher;
    }

    public void handle() {
    }

    public boolean dispatch(int eventType) {
        return gameDispatcher.dispatch(eventType);
    }

    public void destroy() {
        game = null;
        gameDispatcher = null;
    }
}
