/*
 * Builds pages by calling the inherited print() once per tag or element, and callers open and
 * close tags in order themselves, e.g. html(), head(), headEnd(), body(), bodyEnd(), htmlEnd().
 * Attribute values pass through escape(). Popup scripts are escaped twice, first as a JavaScript
 * string and then as HTML.
 */
package monopoly.game.info;

/**
 * Writes the admin panel's HTML. Text given as element content is written as it is (callers escape user text
 * with {@link #escape(String)}); attribute values are escaped here.
 */
public class HtmlInfoPrinter extends InfoPrinter {

    public static String escape(String text) {
        // A null becomes the literal text null rather than throwing.
        if (text == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Replaces the five characters that can end text or a quoted attribute; e.g. a<b
            // becomes a&lt;b.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String jsString(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 2).append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * out() and br() return this so calls can be chained.
     */
    public HtmlInfoPrinter out(String html) {
        print(html);
        return this;
    }

    public HtmlInfoPrinter br() {
        print("<br/>");
        return this;
    }

    public void doctype() {
        print("<!DOCTYPE html>");
    }

    public void html() {
        print("<html>");
    }

    public void htmlEnd() {
        print("</html>");
    }

    public void head() {
        print("<head>");
    }

    public void headEnd() {
        print("</head>");
    }

    public void body() {
        print("<body>");
    }

    public void bodyEnd() {
        print("</body>");
    }

    public void h1(String text) {
        print("<h1>" + text + "</h1>");
    }

    public void b(String text) {
        print("<b>" + text + "</b>");
    }

    public void a(String href, String text) {
        print("<a href=\"" + escape(href) + "\">" + text + "</a>");
    }

    public void button(String href, String label, boolean disabled) {
        // A disabled button gets no link, so href is not used.
        if (disabled) {
            print("<button type=\"button\" disabled>" + label + "</button>");
        } else {
            print("<a href=\"" + escape(href) + "\"><button type=\"button\">" + label + "</button></a>");
        }
    }

    public void details(String summary, String content) {
        print("<details><summary>" + summary + "</summary>" + content + "</details>");
    }

    public void openPopup(String url, String label, String windowName) {
        // Every character outside letters, digits and underscore becomes an underscore; e.g. game
        // 5 becomes game_5.
        String name = windowName.replaceAll("[^A-Za-z0-9_]", "_");
        // return false cancels the click's default action after the popup opens.
        String script = "window.open(" + jsString(url) + ", " + jsString(name) + ", 'width=700,height=800'); return false;";
        // The script is escaped again for HTML because it sits inside a double-quoted attribute.
        print("<button type=\"button\" onclick=\"" + escape(script) + "\">" + label + "</button>");
    }

    public void close() {
        print("<script>window.close();</script>");
    }

    public void form(String action) {
        // accept-charset asks the browser to send the form's values as UTF-8.
        print("<form method=\"get\" accept-charset=\"utf-8\" action=\"" + escape(action) + "\">");
    }

    public void formEnd() {
        print("</form>");
    }

    public void input(String type, String value) {
        print("<input type=\"" + escape(type) + "\" value=\"" + escape(value) + "\"/>");
    }

    public void input(String name, String type, String value) {
        print("<input type=\"" + escape(type) + "\" name=\"" + escape(name) + "\" value=\"" + escape(value) + "\"/>");
    }

    public void numericInput(String name, int size, String value) {
        print("<input type=\"number\" name=\"" + escape(name) + "\" size=\"" + size + "\" value=\"" + escape(value) + "\"/>");
    }

    public void textInput(String name, int size, String value, String pattern) {
        // An empty pattern leaves the attribute out entirely.
        String patternAttribute = pattern.isEmpty() ? "" : " pattern=\"" + escape(pattern) + "\"";
        print("<input type=\"text\" name=\"" + escape(name) + "\" size=\"" + size + "\" value=\"" + escape(value) + "\""
                + patternAttribute + "/>");
    }
}
