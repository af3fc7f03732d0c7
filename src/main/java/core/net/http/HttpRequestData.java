/*
 * Plain holder for one HTTP request: path, url, url variables by name, and the raw content text.
 */
package core.net.http;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class HttpRequestData {

    private static Logger log = Logger.getLogger(HttpRequestData.class.getName());

    public String path;
    public String url;
    public HashMap<String, String> urlVariables = new HashMap<>();
    public String rawContent;
}
