/*
 * Writes the confirmation form for a server restart: a heading, a note that the lobby is warned
 * and every session ends, and one submit button.
 */
package monopoly.game.info.popups;

import core.net.http.HttpRequestData;

import monopoly.game.info.HtmlInfoWriter;

public class RestartPopupWriter extends HtmlInfoWriter {

    public RestartPopupWriter() {

    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        htmlInfoPrinter.form("action.restart");
        htmlInfoPrinter.h1("Restart server");
        htmlInfoPrinter.print("The lobby is warned, every session is ended and the players are disconnected.");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("Restart the server now?");
        htmlInfoPrinter.br();
        htmlInfoPrinter.br();
        // The submit button sends the form opened with action.restart; formEnd below closes that
        // form.
        htmlInfoPrinter.input("submit", "restart");

        htmlInfoPrinter.formEnd();
    }
}
