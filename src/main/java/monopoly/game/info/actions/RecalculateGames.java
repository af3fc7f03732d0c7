/*
 * Rewrites every finished game row: it reads all games in uid order, skips rows whose endTime is
 * 0, and sends one update per game. Each update spreads the space-separated playersIds into
 * numbered player columns and sets isDraw from winner. Progress text goes through the inherited
 * htmlInfoPrinter, which is closed at the end.
 */
package monopoly.game.info.actions;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.http.HttpRequestData;

import java.sql.ResultSet;
import java.sql.SQLException;

import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;

public class RecalculateGames extends HtmlInfoWriter{
    private static Logger log = Logger.getLogger(RecalculateGames.class.getName());
    private DBManager dbManager;

    public RecalculateGames( DBManager dbManager){
        this.dbManager=dbManager;
    }

    public void writeInfo(HttpRequestData httpRequestData) {
        ResultSet result = dbManager.query("SELECT * FROM games ORDER BY uid");
        DBQueryData dbQueryData = new DBQueryData();

        htmlInfoPrinter.print("Recalculate games...");

        try {
            while (result.next()) {
                long endDate = result.getLong("endTime");
                // An endTime of 0 marks an unfinished game, which is left untouched.
                if( endDate==0 ) continue;

                String rawPlayers = result.getString("playersIds");
                String[] players = rawPlayers.split(" ");
                int winner = result.getInt("winner");

                // The builder is reused across rows, so clear() makes each update start empty.
                dbQueryData
                        .clear()
                        .addArgument("UPDATE").addArgument("games").addArgument("SET");


                for( int i=0 ;i < players.length ; i++){
                    int uid =Integer.parseInt(players[i]);
                    // The column index follows list position, so "7 12" sets player0=7 and
                    // player1=12.
                    dbQueryData.addData("player"+i,uid);
                }

                // A winner of 0 or less is stored as a draw (isDraw=1).
                if( winner>0  ){dbQueryData.addData("isDraw" , 0);}
                else{dbQueryData.addData("isDraw" , 1);}

                dbQueryData.addArgument("WHERE").addData("uid" , result.getInt("uid"));

                dbManager.insert(dbQueryData.getData());

            }

            result.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        // Runs even after a caught SQLException, because the catch does not rethrow.
        htmlInfoPrinter.close();
    }
}
