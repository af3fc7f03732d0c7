/*
 * Base for admin-page writers: setPrinter casts the given printer to HtmlInfoPrinter, which
 * subclasses then write through.
 */
package monopoly.game.info;

public abstract class HtmlInfoWriter implements ObjectInfoWriter {

    protected HtmlInfoPrinter htmlInfoPrinter;

    public void setPrinter(InfoPrinter printer) {
        this.htmlInfoPrinter = (HtmlInfoPrinter) printer;
    }
}
