/*
 * Runs a session that serves HTTP on port 6789 and sorts each request by content. An info.server
 * path gets fixed status text, and a hub.challenge URL variable is echoed back. Any other request
 * with a raw body is parsed as JSON, and its first entry's id goes to getPaymentDetails. The
 * constructor builds the server and registers this object as its listener, but listening only
 * starts in afterRun.
 */
package monopoly.net;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import core.net.Session;
import core.net.http.HttpDataListener;
import core.net.http.HttpRequestData;
import core.net.http.HttpServer;

import facebook.FacebookManager;

import java.io.IOException;

import org.apache.log4j.Logger;

public class FBPaymentCallbackSession extends Session implements HttpDataListener {

    static Logger log = Logger.getLogger(FBPaymentCallbackSession.class.getName());

    private HttpServer httpServer;
    private FacebookManager facebookManager = new FacebookManager();

    public FBPaymentCallbackSession() {
        super("FBPaymentCallbackSession", 5);
        initialize();
    }

    private void initialize() {
        httpServer = new HttpServer(6789);
        httpServer.setListener(this);
    }

    @Override
    public void afterRun() {
        super.afterRun();
        httpServer.listen();
    }

    @Override
    public void handleHttpRequest(HttpServer httpServer, HttpRequestData httpRequestData) {
        log.debug("http request " + httpRequestData.path + " " + httpRequestData.url);
        // The order of checks matters: the status path wins over a challenge, and a body is parsed
        // only when neither matches.
        if ("info.server".equals(httpRequestData.path)) {
            httpServer.writeOut("server info");
            httpServer.writeOut("games - started/active: ");
        } else if (httpRequestData.urlVariables != null && httpRequestData.urlVariables.containsKey("hub.challenge")) {
            // subscription verification: echo the challenge back
            httpServer.writeOut(httpRequestData.urlVariables.get("hub.challenge"));
        } else if (httpRequestData.rawContent != null) {

            ObjectMapper objectMapper = new ObjectMapper();
            try {
                JsonNode jsonNode = objectMapper.readTree(httpRequestData.rawContent);
                // For example, a body of {"entry":[{"id":"123"}]} gives paymentId 123; any later
                // entries are ignored.
                ArrayNode valuesArray = (ArrayNode) jsonNode.get("entry");
                JsonNode entry = valuesArray.get(0);
                long paymentId = entry.get("id").asLong();

                facebookManager.getPaymentDetails(paymentId);
            } catch (IOException e) {
                // Unparseable JSON is only printed, and the request gets no reply text.
                e.printStackTrace();
            }
        }
    }

}
