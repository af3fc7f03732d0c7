/*
 * Prints a one-line stamp made of the escaped request path and the current server time.
 */
package monopoly.game.info.writers;

import core.net.http.HttpRequestData;

import java.util.Date;

import monopoly.game.info.HtmlInfoPrinter;
import monopoly.game.info.HtmlInfoWriter;

public class GenerateInfoWriter extends HtmlInfoWriter {

    private HttpRequestData httpRequestData;

    public GenerateInfoWriter(HttpRequestData httpRequestData) {
        this.httpRequestData = httpRequestData;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        // The path comes from the request given to the constructor; the argument of writeInfo is
        // not read.
        htmlInfoPrinter.print(HtmlInfoPrinter.escape(this.httpRequestData.path) + " generated at " + new Date());
    }
}
