/*
 * Renders an HTML list of the games held in the game factory's active list. Each game gets a link
 * to its detail page, followed by a collapsible "info" block. That block is built as one string of
 * name=value lines covering the game's state, its turn timer and every current player. Entries
 * after the first are separated by a line break.
 */
package monopoly.game.info.writers.games;

import core.net.http.HttpRequestData;

import java.util.Date;
import java.util.Vector;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.PlayerData;
import monopoly.game.info.HtmlInfoWriter;

public class GamesInfoWriter extends HtmlInfoWriter {

    private GameFactory gameFactory;

    public GamesInfoWriter(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        htmlInfoPrinter.h1("active games");

        Vector<Game> games = gameFactory.activeGames;

        // A break is printed before every entry except the first, so three games produce two
        // breaks.
        boolean printBr = false;
        for (Game game : games) {

            if (printBr) {
                htmlInfoPrinter.br();
            } else {
                printBr = true;
            }

            htmlInfoPrinter.print("<a href='info.game?id=" + game.id + "'>Game - " + game.getName() + "</a>");
            // Each addValue call returns a longer copy, so details grows one br-terminated line
            // per call.
            String details = "";
            details = addValue(details, "id=", game.id);
            details = addValue(details, "isExit=", game.getIsExit());
            details = addValue(details, "isEnd=", game.isEnd);
            details = addValue(details, "size=", game.size);
            details = addValue(details, "stake=", game.stake);
            details = addValue(details, "stakeType=", game.stakeType);
            // The start time is read as epoch milliseconds by the Date constructor and shown in
            // the default time zone's string form.
            details = addValue(details, "startDate=", new Date(game.gameData.gameStartTime).toString());

            // An empty value makes the name act as a heading line, giving "timer info<br/>".
            details = addValue(details, "timer info", "");
            details = addValue(details, "isStop=", game.turnTimer.isStop);
            details = addValue(details, "delay=", game.turnTimer.delay);
            details = addValue(details, "endTime=", game.turnTimer.getEndTime());
            // Used as a name with an empty value, this adds an extra blank line between the timer
            // and the player sections.
            details = addValue(details, "</br>", "");

            details = addValue(details, "currentPlayersListSize=", game.gameData.currentPlayersList.size());

            details = addValue(details, "winner=", game.winner);

            // Each player adds a heading line plus four value lines, so two players add ten lines.
            for (PlayerData playerData : game.gameData.currentPlayersList) {

                details = addValue(details, "player info", "");
                details = addValue(details, "isPlay=", playerData.isPlay);
                details = addValue(details, "uid=", playerData.connection.connectionId);
                details = addValue(details, "money=", playerData.money);
                details = addValue(details, "ownFieldSize=", playerData.ownFields.size());
            }

            htmlInfoPrinter.details("info", details);
        }
    }

    /**
     * String concatenation converts the value with its string form, so a null value prints as
     * "null", e.g. ("", "winner=", null) gives "winner=null<br/>".
     */
    private String addValue(String s, String valueName, Object value) {
        return s + valueName + value + "<br/>";
    }
}
