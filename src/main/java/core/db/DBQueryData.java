package core.db;

import org.apache.log4j.Logger;

/**
 * Builds an SQL statement word by word: addData writes `name`='value', with a comma between consecutive ones.
 */
public class DBQueryData {

    private static Logger log = Logger.getLogger(DBQueryData.class.getName());

    private final StringBuilder query = new StringBuilder();
    private boolean lastWasData;

    public DBQueryData clear() {
        query.setLength(0);
        lastWasData = false;
        return this;
    }

    public DBQueryData addArgument(String word) {
        separate();
        query.append(word);
        lastWasData = false;
        return this;
    }

    public DBQueryData addData(String name, Object value) {
        if (lastWasData) {
            query.append(", ");
        } else {
            separate();
        }
        query.append('`').append(name).append("`=");
        if (value == null) {
            query.append("NULL");
        } else {
            query.append('\'').append(escape(value.toString())).append('\'');
        }
        lastWasData = true;
        return this;
    }

    public String getData() {
        return query.toString();
    }

    private void separate() {
        if (query.length() > 0) {
            query.append(' ');
        }
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
