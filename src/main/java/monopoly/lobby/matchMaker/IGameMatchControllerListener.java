/*
 * Callback that receives a match so a game can be created for it.
 */
package monopoly.lobby.matchMaker;

public interface IGameMatchControllerListener {
    void handleCreateGame(Match match);
}
