/*
 * Callback that receives an HTTP request's parsed data together with the server it came through.
 */
package core.net.http;

public interface HttpDataListener {

    void handleHttpRequest(HttpServer httpServer, HttpRequestData httpRequestData);
}
