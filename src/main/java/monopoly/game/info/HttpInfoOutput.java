/*
 * Sends printed text to the HTTP response by forwarding it to HttpServer.writeOut; setHttpServer
 * must be called before out.
 */
package monopoly.game.info;

import core.net.http.HttpServer;

public class HttpInfoOutput implements InfoOutput {

    private HttpServer httpServer;

    public HttpInfoOutput(){

    }

    public void setHttpServer(HttpServer httpServer) {
        this.httpServer = httpServer;
    }

    public void out(String html) {
        httpServer.writeOut(html);
    }
}
