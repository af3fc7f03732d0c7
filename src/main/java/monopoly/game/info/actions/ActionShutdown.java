package monopoly.game.info.actions;

import core.net.http.HttpRequestData;

import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;

/**
 *   ends the process for good (status 0: the start command does not start it again)
 */
public class ActionShutdown extends HtmlInfoWriter {
    private static Logger log = Logger.getLogger(ActionShutdown.class.getName());

    public ActionShutdown() {

    }

    public void writeInfo(HttpRequestData httpRequestData) {
        log.info("shutdown requested from the admin panel");

        htmlInfoPrinter.print("Server is shutting down");
        htmlInfoPrinter.close();

        ActionRestart.exitAfterAnswer(0);
    }
}
