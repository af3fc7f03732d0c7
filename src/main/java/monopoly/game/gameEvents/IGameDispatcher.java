/*
 * Registers game events and dispatches them by event type code.
 */
package monopoly.game.gameEvents;

public interface IGameDispatcher {
    void addEvent(GameEvent event);

    boolean dispatch(int eventType);
}
