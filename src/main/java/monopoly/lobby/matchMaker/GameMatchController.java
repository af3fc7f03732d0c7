/*
 * Keeps a fixed table of fifteen lobby matches and moves players between them as they join, leave
 * or disconnect. The constructor fills matchesList in id order, so each match's id equals its
 * index, which getMatch relies on. Joining first releases any seat the player already holds, then
 * seats them in the requested match. When that seat fills the last slot, the match is started,
 * handed to the listener and emptied for reuse. The listener, the three commands and
 * applicationData must be set through the setters before player events arrive, since the join,
 * leave and start paths call them.
 */
package monopoly.lobby.matchMaker;

import core.net.PlayerConnection;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.net.commands.GameJoinCommand;
import monopoly.net.commands.GameLeaveCommand;
import monopoly.net.commands.GameStartCommand;

import org.apache.log4j.Logger;

public class GameMatchController {
    private static Logger log = Logger.getLogger(GameMatchController.class.getName());


    public Vector<PlayerConnection> playersInQueue = new Vector<>();
    public Vector<Match> matchesList = new Vector<>();


    private IGameMatchControllerListener listener;

    private GameJoinCommand gameJoinCommand;
    private GameLeaveCommand gameLeaveCommand;
    private GameStartCommand gameStartCommand;

    private ApplicationData applicationData;

    public Match getMatch(int matchId) {
        return matchesList.get(matchId);
    }

    public GameMatchController() {
        initialize();
    }

    /**
     * Builds three sizes (3, 4 and 5 seats) for each of five stakes, all with stake type 0. Ids
     * run from 0 to 14 in the order added; for example, id 7 is the 4-seat match at stake 1000.
     */
    private void initialize() {
        createGame(0, 3, 100, 0);
        createGame(1, 4, 100, 0);
        createGame(2, 5, 100, 0);
        createGame(3, 3, 500, 0);
        createGame(4, 4, 500, 0);
        createGame(5, 5, 500, 0);
        createGame(6, 3, 1000, 0);
        createGame(7, 4, 1000, 0);
        createGame(8, 5, 1000, 0);
        createGame(9, 3, 5000, 0);
        createGame(10, 4, 5000, 0);
        createGame(11, 5, 5000, 0);
        createGame(12, 3, 10000, 0);
        createGame(13, 4, 10000, 0);
        createGame(14, 5, 10000, 0);
    }

    private void createGame(int gameId, int gameSize, int stake, int stakeType) {
        Match match = new Match(gameSize, gameId, stake, stakeType);
        matchesList.add(match);
    }

    /**
     * Guards only notifyAboutMatches; the join, leave and start paths below do not take this lock.
     */
    final ReentrantLock lock = new ReentrantLock();

    //неэффективно) мы шлем лишние комманды тем кто не ожидает получения инфы
    public void notifyAboutMatches(UserData user) {
        // Uses tryLock rather than lock: if another thread is already broadcasting, this call
        // returns at once and sends nothing instead of waiting. The user argument is not read; the
        // loop replays a join command for every seated player of every match.
        if (!lock.tryLock()) {
            return;
        }

        try {
            for (Match match : matchesList) {
                for (UserData player : match.getPlayersList()) {
                    gameJoinCommand.execute(player, match, player.sittingPlace);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Handles a disconnect by removing the player from the first match that holds them and sending
     * a leave command. Unlike onPlayerLeaveMatch, it leaves sittingPlace unchanged. If the player
     * sits in no match, nothing is sent.
     */
    public void onPlayerPart(UserData player) {
        for (Match match : matchesList) {
            if (match.isContainsPlayer(player) == true) {
                leaveMatch(match, player);
                gameLeaveCommand.execute(player, match);
                break;
            }
        }
    }

    public void onPlayerLeaveMatch(UserData player) {
        for (Match match : matchesList) {
            if (match.isContainsPlayer(player) == true) {
                // Cleared to -1 only on this voluntary leave, before the player is removed.
                player.sittingPlace = -1;
                leaveMatch(match, player);
                gameLeaveCommand.execute(player, match);
                break;
            }
        }
    }

    public void onPlayerJoinMatch(UserData player, int matchId, int placeId) {
        for (Match match : matchesList) {
            // A player holds at most one seat. Any current seat is released first without a leave
            // command, even when the target is that same match.
            if (match.isContainsPlayer(player) == true) {
                leaveMatch(match, player);
                break;
            }
        }
        // An unknown matchId matches nothing, so the player ends up unseated and no join command
        // is sent.
        for (Match match : matchesList) {
            if (match.matchId == matchId) {
                joinToMatch(match, player, placeId);
                break;
            }
        }

    }

    private void leaveMatch(Match match, UserData player) {
        match.removePlayer(player);
    }

    private void joinToMatch(Match match, UserData player, int placeId) {
        player.sittingPlace = placeId;
        match.addPlayer(player);

        gameJoinCommand.execute(player, match, placeId);

        // True only on the join that takes the last slot, for example the third player in a 3-seat
        // match.
        if (match.isHaveFreeSlots() == false) {
            initMatch(match);
        }
    }

    private void initMatch(Match match) {
        // The new game's id is one past applicationData.gamesLastUID; this method does not advance
        // that counter itself.
        gameStartCommand.execute(match, applicationData.gamesLastUID + 1);

        //игра все еще создается, но ее еще нет в списке, они знают что происходит что то веселое
        listener.handleCreateGame(match);
        // Clearing reopens the same lobby slot for new players. The listener runs before this
        // line, so any player data it needs later must be copied during handleCreateGame, because
        // a kept reference to this Match is emptied here.
        match.clear();
    }

    public void setListener(IGameMatchControllerListener listener) {
        this.listener = listener;
    }

    public void setGameJoinCommand(GameJoinCommand gameJoinCommand) {
        this.gameJoinCommand = gameJoinCommand;
    }

    public void setGameLeaveCommand(GameLeaveCommand gameLeaveCommand) {
        this.gameLeaveCommand = gameLeaveCommand;
    }

    public void setGameStartCommand(GameStartCommand gameStartCommand) {
        this.gameStartCommand = gameStartCommand;
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }
}
