/*
 * Lists each game in GameFactory's activeGames as a link to its info.game page, followed by a
 * collapsible "info" details block with id, exit flag, size, stake, stake type and start date. A
 * break separates entries, with none before the first.
 */
package monopoly.game.info.writers.games;

import core.net.http.HttpRequestData;

import java.util.Date;
import java.util.Vector;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.info.HtmlInfoWriter;

public class GameInfoWriter extends HtmlInfoWriter {


    private GameFactory gameFactory;

    public GameInfoWriter(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        htmlInfoPrinter.b("active sessions");
        htmlInfoPrinter.br();

        Vector<Game> games = gameFactory.activeGames;

        // printBr starts false, so the first game gets no break and each later game gets one in
        // front of it.
        boolean printBr = false;
        for(Game game: games){

            if(printBr){
                htmlInfoPrinter.br();
            }else{
                printBr = true;
            }

            htmlInfoPrinter.print("<a href='info.game?id=" + game.id + "'>Game - " + game.getName() + "</a>");
            // addValue appends "name=value<br/>" pieces, e.g. id 7 adds "id=7<br/>", giving one
            // field per line in the details block.
            String details = "";
            details = addValue(details, "id=", game.id);
            details = addValue(details, "isExit=", game.getIsExit());
            details = addValue(details, "size=", game.size);
            details = addValue(details, "stake=", game.stake);
            details = addValue(details, "stakeType=", game.stakeType);
            details = addValue(details, "startDate=", new Date(game.gameData.gameStartTime).toString());
            htmlInfoPrinter.details("info", details);
        }
    }

    private String addValue(String s, String valueName, Object value){
        return s + valueName + value + "<br/>";
    }
}
