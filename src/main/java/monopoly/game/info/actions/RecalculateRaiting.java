/*
 * Rebuilds each user's win, lose, draw and games-played totals from the games table and writes
 * them to the user table. writeInfo makes two passes. First it scans every finished game,
 * crediting each seated player in an in-memory map keyed by uid. Then it issues one UPDATE per uid
 * in that map. If reading the games fails, the second pass is skipped, so no user row is touched
 * and the escaped error text is shown on the page instead.
 */
package monopoly.game.info.actions;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.http.HttpRequestData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.game.info.HtmlInfoPrinter;
import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;

public class RecalculateRaiting extends HtmlInfoWriter {
    private static Logger log=Logger.getLogger(RecalculateRaiting.class.getName());

    private DBManager dbManager;
    private ApplicationData applicationData;

    /**
     * Mutable tally for one user; the counters start at zero both in their initializers and in the
     * constructor.
     */
    private class RaitingInfo{
        public RaitingInfo(){
            winCount=0;
            loseCount=0;
            drawCount=0;
            gamesPlayed=0;
            leaveCount=0;
        }

        @Override
        public String toString() {
            return "RaitingInfo{" +
                    "winCount=" + winCount +
                    ", loseCount=" + loseCount +
                    ", drawCount=" + drawCount +
                    ", gamesPlayed=" + gamesPlayed +
                    ", leaveCount=" + leaveCount +
                    '}';
        }

        public int winCount=0;
        public int loseCount=0;
        public int drawCount=0;
        public int gamesPlayed=0;
        public int leaveCount=0;
    }

    public RecalculateRaiting(DBManager dbManager, ApplicationData applicationData){
        this.dbManager=dbManager;
        this.applicationData=applicationData;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        ResultSet result=dbManager.query("SELECT * FROM games ORDER BY uid");
        // Keyed by uid; a user who appears in no finished game gets no entry, so that user's
        // stored counts are left untouched.
        HashMap<Integer,RaitingInfo> raitingMap=new HashMap<Integer,RaitingInfo>();

        try{
            while(result.next()){
                long endDate=result.getLong("endTime");
                // An endTime of zero marks a game that has not finished, and such a game counts
                // toward nothing.
                if(endDate==0)
                    continue;
                // size gives how many player columns hold seats in this row; a game of size 3
                // reads player0, player1 and player2.
                final int size=result.getInt("size");
                final int winnerUid=result.getInt("winner");
                // A draw overrides the winner column: every seated player gets a draw, even the
                // one whose uid matches winner.
                final boolean isDraw=result.getInt("isDraw")==1;

                for(int i=0; i<size; i++){
                    int uid=result.getInt("player"+i);
                    RaitingInfo currentInfo;
                    // The first sighting of a uid creates its tally, so each uid accumulates
                    // across all of its games.
                    if(raitingMap.containsKey(uid)){
                        currentInfo=raitingMap.get(uid);
                    }else{
                        currentInfo=new RaitingInfo();
                        raitingMap.put(uid,currentInfo);
                    }
                    currentInfo.gamesPlayed++;
                    // Each seat in a finished game adds exactly one of draw, win or loss, so
                    // gamesPlayed equals their sum. For example, a non-draw 4-player game won by
                    // uid 7 gives uid 7 one win and the other three one loss each.
                    if(isDraw)
                        currentInfo.drawCount++;
                    else if(uid==winnerUid)
                        currentInfo.winCount++;
                    else
                        currentInfo.loseCount++;
                }
            }

            result.close();
        }catch (SQLException e){
            e.printStackTrace();
            htmlInfoPrinter.print("games not read, nothing stored: " + HtmlInfoPrinter.escape(e.toString()));
            return;
        }

        // One builder is reused through clear() for every update; HashMap iteration means users
        // are updated in no particular order.
        DBQueryData dbQueryData=new DBQueryData();
        for(Map.Entry<Integer,RaitingInfo> entry:raitingMap.entrySet()){
            RaitingInfo currentInfo=entry.getValue();
            final int uid=entry.getKey();
            dbQueryData.clear().
                    addArgument("UPDATE").
                    addArgument("user").
                    addArgument("SET").
                    addData("drawCount",currentInfo.drawCount).
                    addData("loseCount",currentInfo.loseCount).
                    addData("gamesPlayed",currentInfo.gamesPlayed).
                    addData("winCount",currentInfo.winCount).
                    addArgument("WHERE").
                    addData("uid",uid);
            dbManager.insert(dbQueryData.getData());
        }

        // The printer is closed only on the success path, since the read-failure branch returns
        // early after printing.
        htmlInfoPrinter.close();
    }
}
