/*
 * Rebuilds each user's level and experience from the stored win, draw and lose counts, then writes
 * them back to the user table. writeInfo reads every user row in uid order. It turns the three
 * counts into total experience using GameExpController's base amount and its lose and draw rates.
 * It then walks the standard experience table, spending each level's cost until the remainder is
 * smaller than the next cost. The level, the leftover experience and the next level's cost go into
 * one UPDATE per row, built with a single reused DBQueryData.
 */
package monopoly.game.info.actions;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.http.HttpRequestData;

import java.sql.ResultSet;
import java.sql.SQLException;

import monopoly.data.ApplicationData;
import monopoly.data.ExpTable;
import monopoly.game.GameExpController;
import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;

public class RecalculateLevel extends HtmlInfoWriter {
    private static Logger log=Logger.getLogger(RecalculateLevel.class.getName());

    private DBManager dbManager;
    private ApplicationData applicationData;

    public RecalculateLevel(DBManager dbManager, ApplicationData applicationData){
        this.dbManager=dbManager;
        this.applicationData=applicationData;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        ResultSet result=dbManager.query("SELECT * FROM user ORDER BY uid");
        DBQueryData dbQueryData=new DBQueryData();

        htmlInfoPrinter.print("Recalculate games...");
        ExpTable expTable=applicationData.standartExpTable;
        int level=0;

        try{
            while(result.next()){
                int winCount=result.getInt("winCount"),
                        drawCount=result.getInt("drawCount"),
                        loseCount=result.getInt("loseCount");
                // The cast drops any fraction left after the rates are applied, so partial
                // experience from losses and draws is cut off once per user, not once per game.
                int exp = (int) (winCount * GameExpController.BASE_EXP + loseCount * GameExpController.BASE_EXP * GameExpController.LOSE_EXP_RATE + drawCount * GameExpController.BASE_EXP * GameExpController.DRAW_EXP_RATE);
                // Reset on every row because level is declared outside the loop; without it, each
                // user would start counting from the previous user's level.
                level = 0;
                // Subtracts each level's cost in turn. With costs 100, 200, 300 and exp 350, it
                // passes level 0 (250 left) and level 1 (50 left), then stops at level 2 with exp
                // 50.
                while(exp>=expTable.getLevel(level)){
                    exp-=expTable.getLevel(level);
                    level++;
                }

                // clear() lets the one builder be reused for every row; expToLevel stores the cost
                // of the level the user is now working toward.
                dbQueryData.clear().
                        addArgument("UPDATE").
                        addArgument("user").
                        addArgument("SET").
                        addData("level",level).
                        addData("currentExp", exp).
                        addData("expToLevel",expTable.getLevel(level));
                dbQueryData.addArgument("WHERE").
                        addData("uid",result.getInt("uid"));
                dbManager.insert(dbQueryData.getData());
            }

            result.close();
        }catch (SQLException e){
            // A SQLException stops processing at the current row, but rows already updated stay
            // updated, and the printer is still closed below.
            e.printStackTrace();
        }

        htmlInfoPrinter.close();
    }
}
