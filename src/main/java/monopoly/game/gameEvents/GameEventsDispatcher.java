/*
 * Keeps the registered game events and routes an event type code to the first registered event of
 * that type, calling its handle synchronously. addEvent wires each event to the shared Game and
 * back to this dispatcher, and destroy tears them all down.
 */
package monopoly.game.gameEvents;

import core.IDestroyable;

import java.util.ArrayList;

import monopoly.game.Game;

public class GameEventsDispatcher implements IGameDispatcher, IDestroyable{
    private ArrayList<GameEvent> eventsList =new ArrayList<GameEvent>();
    private Game game;
    public GameEventsDispatcher(Game game){
        this.game = game;
    }

    public ArrayList<GameEvent> getEventsList() {
        return eventsList;
    }

    public void setEventsList(GameEvent[] events) {
        for(GameEvent event : events )addEvent(event);
    }

    /**
     * setGame runs before the event is stored, so events that build helpers from the Game, such as
     * FieldActionEvent, are ready by the first dispatch.
     */
    public void addEvent(GameEvent event) {
        event.setGame(game);
        eventsList.add(event);
        event.setGameDispatcher(this);
    }

    /**
     * Returns false when no event matches; if two events share a type, only the earliest added is
     * handled.
     */
    public boolean dispatch(int event) {
        for( GameEvent gameEvent:eventsList){
            if( gameEvent.type == event ){
                gameEvent.handle();
                return true;
            }
        }
        return false;
    }

    /**
     * After this the list is null, so addEvent and dispatch must not be called again.
     */
    public void destroy() {
        game=null;
        for( GameEvent gameEvent:eventsList){
            gameEvent.destroy();
        }
        eventsList=null;
    }
}
