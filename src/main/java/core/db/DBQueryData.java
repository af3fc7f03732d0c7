package core.db;

import org.apache.log4j.Logger;

/**
 * Builds an SQL statement word by word: addData writes `name`='value', with a comma between consecutive ones.
 */
public class DBQueryData {

    private static Logger log = Logger.getLogger(DBQueryData.class.getName());

    private static class Statement {
        final StringBuilder query = new StringBuilder();
        boolean lastWasData;
    }

    // one statement per thread: an instance kept by a service is used by several sessions' threads at once
    private final ThreadLocal<Statement> statement = ThreadLocal.withInitial(Statement::new);

    public DBQueryData clear() {
        statement.get().query.setLength(0);
        statement.get().lastWasData = false;
        return this;
    }

    public DBQueryData addArgument(String word) {
        Statement current = statement.get();
        separate(current.query);
        current.query.append(word);
        current.lastWasData = false;
        return this;
    }

    public DBQueryData addData(String name, Object value) {
        Statement current = statement.get();
        if (current.lastWasData) {
            current.query.append(", ");
        } else {
            separate(current.query);
        }
        current.query.append('`').append(name).append("`=");
        if (value == null) {
            current.query.append("NULL");
        } else {
            current.query.append('\'').append(escape(value.toString())).append('\'');
        }
        current.lastWasData = true;
        return this;
    }

    public String getData() {
        return statement.get().query.toString();
    }

    private static void separate(StringBuilder query) {
        if (query.length() > 0) {
            query.append(' ');
        }
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
