/*
 * Writes the games index page: a bold heading, then links to the active games and stored games
 * info pages, one per line.
 */
package monopoly.game.info.writers.games;

import core.net.http.HttpRequestData;

import monopoly.game.info.HtmlInfoWriter;

public class GamesInfoMainPage extends HtmlInfoWriter {

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        htmlInfoPrinter.b("Games info");
        htmlInfoPrinter.br();
        htmlInfoPrinter.br();
        htmlInfoPrinter.a("info.active_games", "Active games");
        htmlInfoPrinter.br();
        htmlInfoPrinter.a("info.stored_games", "Stored games");
        htmlInfoPrinter.br();
    }
}
