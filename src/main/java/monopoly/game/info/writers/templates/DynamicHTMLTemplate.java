/*
 * Builds an HTML string by appending tags and raw fragments to one buffer. Every builder method
 * returns this so calls chain, and getTemplate reads the result.
 */
package monopoly.game.info.writers.templates;

public class DynamicHTMLTemplate {

    private StringBuilder template = new StringBuilder();

    public DynamicHTMLTemplate detailsOpen() {
        template.append("<details>");
        return this;
    }

    public DynamicHTMLTemplate detailClose() {
        template.append("</details>");
        return this;
    }

    public DynamicHTMLTemplate summaryOpen() {
        template.append("<summary>");
        return this;
    }

    public DynamicHTMLTemplate summaryClose() {
        template.append("</summary>");
        return this;
    }

    /**
     * Appends html exactly as given, with no escaping.
     */
    public DynamicHTMLTemplate out(String html) {
        template.append(html);
        return this;
    }

    public DynamicHTMLTemplate br() {
        template.append("<br/>");
        return this;
    }

    public String getTemplate() {
        return template.toString();
    }

    /**
     * Empties the buffer so the same object can build a new string.
     */
    public void clear() {
        template.setLength(0);
    }
}
