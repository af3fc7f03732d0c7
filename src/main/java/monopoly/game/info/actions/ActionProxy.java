/*
 * Admin page action that sends a GET request to the address given in the request's url variable.
 * It writes the response body, HTML-escaped, into the page, whatever the status code. Errors are
 * logged and shown on the page instead of thrown.
 */
package monopoly.game.info.actions;

import core.net.http.HttpRequestData;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import monopoly.game.info.HtmlInfoPrinter;
import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;

/**
 *   fetches the address given in the url variable and writes what came back
 */
public class ActionProxy extends HtmlInfoWriter {
    private static Logger log = Logger.getLogger(ActionProxy.class.getName());

    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    /**
     * Shared by every request of this instance. NORMAL follows redirects except from https to
     * http.
     */
    private HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(TIMEOUT)
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    public ActionProxy() {

    }

    public void writeInfo(HttpRequestData httpRequestData) {
        if (!httpRequestData.urlVariables.containsKey("url")) {
            htmlInfoPrinter.print("url is not defined");
            return;
        }

        String url = httpRequestData.urlVariables.get("url");
        try {
            url = URLDecoder.decode(url, StandardCharsets.UTF_8);
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT).GET().build();
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            htmlInfoPrinter.print(HtmlInfoPrinter.escape(response.body()));
        } catch (IOException | IllegalArgumentException e) {
            log.error("proxy request to " + url + " failed", e);
            htmlInfoPrinter.print(HtmlInfoPrinter.escape("proxy error: " + e));
        } catch (InterruptedException e) {
            // Restores the interrupt flag that send cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
            htmlInfoPrinter.print(HtmlInfoPrinter.escape("proxy error: " + e));
        }
    }
}
