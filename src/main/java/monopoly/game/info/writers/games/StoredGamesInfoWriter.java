/*
 * Renders a paged HTML view of stored game records, read ten rows at a time from the games table
 * in uid order. The page number comes from the "page" URL variable. Each row shows its dates,
 * stake fields and size, then either a draw flag or a winner link, then one link per player
 * column. User names are resolved through the application data. After the rows, it prints a count
 * and writeMenu draws the previous and next buttons from the page number and that count.
 */
package monopoly.game.info.writers.games;

import core.db.DBManager;
import core.net.http.HttpRequestData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import monopoly.data.ApplicationData;
import monopoly.game.info.HtmlInfoWriter;

public class StoredGamesInfoWriter extends HtmlInfoWriter {

    private DBManager dbManager;
    private ApplicationData applicationData;

    public StoredGamesInfoWriter(DBManager dbManager, ApplicationData applicationData){
        this.dbManager = dbManager;
        this.applicationData = applicationData;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        htmlInfoPrinter.h1("Games info");

        // Page defaults to 0 when there is no request or no "page" variable; a non-numeric value
        // makes parseInt throw NumberFormatException.
        int page = 0;
        if(httpRequestData != null && httpRequestData.urlVariables.containsKey("page")){
            page = Integer.parseInt(httpRequestData.urlVariables.get("page"));
        }

        int resultSize = 0;
        // The offset is page*10, so page 2 gives "LIMIT 20, 10", which is rows 21 to 30.
        ResultSet result = dbManager.query("SELECT * FROM games ORDER BY uid LIMIT "+(page*10)+ ", 10;");

        htmlInfoPrinter.br();

        // Try-with-resources on the existing variable closes the ResultSet after the loop or when
        // an exception escapes it.
        try (result) {
            while (result.next()){

                // Size is read first because it decides how many player columns are read below.
                int size = result.getInt("size");

                htmlInfoPrinter.b("game uid "+result.getInt("uid"));
                htmlInfoPrinter.br();

                htmlInfoPrinter.print("startDate="+new Date(result.getLong("startTime")).toString());
                htmlInfoPrinter.br();
                htmlInfoPrinter.print("endDate="+new Date(result.getLong("endTime")).toString());
                htmlInfoPrinter.br();
                htmlInfoPrinter.print("stakeType="+result.getInt("stakeType"));
                htmlInfoPrinter.br();
                htmlInfoPrinter.print("stake="+result.getInt("stake"));
                htmlInfoPrinter.br();
                htmlInfoPrinter.print("size="+size);
                htmlInfoPrinter.br();

                // The draw flag is stored as an int where 1 means a draw; a draw prints no winner
                // line.
                boolean isDraw = result.getInt("isDraw") == 1;
                if(isDraw){
                    htmlInfoPrinter.print("isDraw="+isDraw);
                    htmlInfoPrinter.br();
                }else{
                    int winnerId = result.getInt("winner");

                    // A known user's name is escaped before being inserted; an unknown id falls
                    // back to the number itself as the link text.
                    if(applicationData.getUserById(winnerId) != null) {
                        htmlInfoPrinter.print("winner=<a href='info.user?id=" + winnerId + "'>" + escapeHtml(applicationData.getUserById(winnerId).name) + "</a>");
                    }else {
                        htmlInfoPrinter.print("winner=<a href='info.user?id=" + winnerId + "'>" + winnerId + "</a>");
                    }
                    htmlInfoPrinter.br();
                }

                htmlInfoPrinter.print("Users: ");
                // With size 4, this reads columns player0 through player3.
                for(int i = 0; i < size; i++){
                    int userId = result.getInt("player" + i);

                    if(applicationData.getUserById(userId) != null) {
                        htmlInfoPrinter.a("info.user?id=" + userId, escapeHtml(applicationData.getUserById(userId).name));
                    }else{
                        htmlInfoPrinter.a("info.user?id=" + userId, String.valueOf(userId));
                    }
                }
                htmlInfoPrinter.br();
                htmlInfoPrinter.br();

                resultSize++;
            }
        } catch (SQLException e) {
            // On an SQL error the stack trace is printed, and the page still gets the count and
            // menu for the rows rendered so far.
            e.printStackTrace();
        }

        htmlInfoPrinter.print("Count="+resultSize);
        htmlInfoPrinter.br();
        writeMenu(page, resultSize);
    }

    /**
     * Replaces &, <, >, " and ' with entities, so Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;;
     * null input returns null rather than an empty string.
     */
    private static String escapeHtml(Object value) {
        if (value == null) {
            return null;
        }
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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

    /**
     * The previous-page button gets true as its third argument only on page 0.
     */
    private void writeMenu(int page, int resultSize){
        if(page != 0) {
            htmlInfoPrinter.button("info.stored_games?page=" + (page - 1), "prevPage", false);
        }else{
            htmlInfoPrinter.button("info.stored_games?page=" + (page - 1), "prevPage", true);
        }

        htmlInfoPrinter.print(" ");

        // Next gets false only when a full page of 10 rows came back; 7 rows passes true.
        if(resultSize >= 10) {
            htmlInfoPrinter.button("info.stored_games?page=" + (page + 1), "nextPage", false);
        }else{
            htmlInfoPrinter.button("info.stored_games?page=" + (page + 1), "nextPage", true);
        }

        htmlInfoPrinter.br();
    }
}
