/*
 * Contract for handlers that answer an HTTP request by writing through a given InfoPrinter.
 */
package monopoly.game.info;

import core.net.http.HttpRequestData;

public interface ObjectInfoWriter {

    public void writeInfo(HttpRequestData httpRequestData);

    public void setPrinter(InfoPrinter printer);

}
