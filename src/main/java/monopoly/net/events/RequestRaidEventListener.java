/*
 * Handles a raid request from a connected player by finding that player's game through the game
 * factory and running the raid command for them. The game factory must be set through the setter
 * before any packet arrives.
 */
package monopoly.net.events;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.RaidCommand;

import org.apache.log4j.Logger;

public class RequestRaidEventListener extends BaseEventHandler {
    private static Logger log = Logger.getLogger(RequestRaidEventListener.class.getName());
    
    /**
     * Maps a sender connection to its game; null here makes handle fail.
     */
    private GameFactory gameFactory;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        // A sender not in any game is ignored, and the player is then looked up by connection id.
        if (game != null) {
            RaidCommand command = (RaidCommand) CommandsManager.getInstance().getCommand(RaidCommand.class);
            command.execute(game, game.gameData.getPlayer(from.connectionId));
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
