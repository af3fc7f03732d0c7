/*
 * Integer codes 1 to 5 for the game event types; the private constructor blocks instances.
 */
package monopoly.game.gameEvents;

public final class EVENTS {
    public static final int GAME_START = 1;
    public static final int NEXT_PLAYER = 2;
    public static final int ROLL = 3;
    public static final int DO_FIELD_ACTION = 4;
    public static final int CIRCLE_END = 5;

    private EVENTS() {
    }
}
